/*
 * Serializable holder for a province's id and name, set and read through plain accessors.
 */
package com.zalvilio.domain;

import java.io.Serializable;

public class Province implements Serializable {
	private String pId;
	private String pName;

	public String getpId() {
		return pId;
	}

	public void setPId(String pId) {
		this.pId = pId;
	}

	public String getpName() {
		return pName;
	}

	public void setPName(String pName) {
		this.pName = pName;
	}

}
