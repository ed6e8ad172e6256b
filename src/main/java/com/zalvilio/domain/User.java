/*
 * Serializable bean for a user's account details: login info id, user name, member flag, phone
 * number and phyexamUserId, all Strings with plain accessors.
 */
package com.zalvilio.domain;

import java.io.Serializable;

public class User implements Serializable {

	private static final long serialVersionUID = 1L;
	private String loginInfoId;
	private String userName;
	/**
	 * A String flag; no values for it are defined or checked here.
	 */
	private String memberFlag;
	private String phoneNumber;
	/**
	 * Kept apart from loginInfoId; the two ids are set independently.
	 */
	private String phyexamUserId;

	public String getLoginInfoId() {
		return loginInfoId;
	}

	public void setLoginInfoId(String loginInfoId) {
		this.loginInfoId = loginInfoId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMemberFlag() {
		return memberFlag;
	}

	public void setMemberFlag(String memberFlag) {
		this.memberFlag = memberFlag;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPhyexamUserId() {
		return phyexamUserId;
	}

	public void setPhyexamUserId(String phyexamUserId) {
		this.phyexamUserId = phyexamUserId;
	}

}
