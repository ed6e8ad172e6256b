/*
 * Serializable holder for a city's id, name and a province id, with a toString that prints all
 * three fields.
 */
package com.zalvilio.domain;

import java.io.Serializable;

public class City implements Serializable {
	private String cId;
	private String cName;
	private String pId;

	public String getcId() {
		return cId;
	}

	public void setCId(String cId) {
		this.cId = cId;
	}

	public String getcName() {
		return cName;
	}

	public void setCName(String cName) {
		this.cName = cName;
	}

	public String getpId() {
		return pId;
	}

	public void setPId(String pId) {
		this.pId = pId;
	}

	@Override
	public String toString() {
		// Example: City [cId=1, cName=A, pId=2]; a null field prints as the text null.
		return "City [cId=" + cId + ", cName=" + cName + ", pId=" + pId + "]";
	}

}
