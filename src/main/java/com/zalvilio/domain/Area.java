/*
 * Serializable holder for an area record: an id, a name and a city id, all strings read and
 * written through plain getters and setters.
 */
package com.zalvilio.domain;

import java.io.Serializable;

public class Area implements Serializable {
	
	private String aId;
	private String aName;
	private String cId;
	public String getaId() {
		return aId;
	}
	public void setAId(String aId) {
		this.aId = aId;
	}
	public String getaName() {
		return aName;
	}
	public void setAName(String aName) {
		this.aName = aName;
	}
	public String getcId() {
		return cId;
	}
	public void setCId(String cId) {
		this.cId = cId;
	}
	
	

}
