/*
 * Serializable bean with one doctor's profile: department and hospital names, intro text, photo,
 * sex, specialty, user id and user name. Every field is a String, and setters store values as
 * given, with none checked, trimmed or required.
 */
package com.zalvilio.domain;

import java.io.Serializable;

public class Doctor implements Serializable {

	private static final long serialVersionUID = 1L;
	private String departmentName;
	private String hospitalName;
	private String intro;
	private String photo;
	/**
	 * Free text; no allowed values are defined or enforced here.
	 */
	private String sex;
	private String specialty;
	/**
	 * A String, so an id such as "007" keeps its leading zeros; nothing here parses it.
	 */
	private String userId;
	private String userName;

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSpecialty() {
		return specialty;
	}

	public void setSpecialty(String specialty) {
		this.specialty = specialty;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
