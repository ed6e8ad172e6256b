/*
 * Serializable holder for a hospital's id, name, logo image, address and phyGuide text, all
 * strings with plain accessors.
 */
package com.zalvilio.domain;

import java.io.Serializable;

public class Hospital implements Serializable {

	/**
	 * Deserialization accepts a stream only when it carries the same value of 1L; any other value
	 * makes it fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String hId;
	private String hName;
	private String logoImg;
	private String addr;
	private String phyGuide;

	public String gethId() {
		return hId;
	}

	public void setHId(String hId) {
		this.hId = hId;
	}

	public String gethName() {
		return hName;
	}

	public void setHName(String hName) {
		this.hName = hName;
	}

	public String getLogoImg() {
		return logoImg;
	}

	public void setLogoImg(String logoImg) {
		this.logoImg = logoImg;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getPhyGuide() {
		return phyGuide;
	}

	public void setPhyGuide(String phyGuide) {
		this.phyGuide = phyGuide;
	}

	/**
	 * @return the serialversionuid
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
