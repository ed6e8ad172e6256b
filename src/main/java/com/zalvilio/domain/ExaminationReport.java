/*
 * Serializable bean for the header of one examination report: report id, check number and name,
 * phone number, hospital name and image, check date, a summing-up text and the doctor's advice.
 * Each field is a String with a plain getter and setter, and nothing is validated.
 */
package com.zalvilio.domain;

import java.io.Serializable;

public class ExaminationReport implements Serializable {

	private static final long serialVersionUID = 1L;
	private String reportId;
	private String checkNum;
	private String checkName;
	/**
	 * A String, so leading zeros, a "+" or spaces in the number survive unchanged.
	 */
	private String phoneNumber;
	private String hospitalName;
	private String hospitalImg;
	/**
	 * Free-form text, so sorting reports by this field orders them by date only if every value
	 * uses one fixed format.
	 */
	private String checkDate;
	private String checkSumUp;
	private String doctorAdvice;

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public String getCheckNum() {
		return checkNum;
	}

	public void setCheckNum(String checkNum) {
		this.checkNum = checkNum;
	}

	public String getCheckName() {
		return checkName;
	}

	public void setCheckName(String checkName) {
		this.checkName = checkName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public String getHospitalImg() {
		return hospitalImg;
	}

	public void setHospitalImg(String hospitalImg) {
		this.hospitalImg = hospitalImg;
	}

	public String getCheckDate() {
		return checkDate;
	}

	public void setCheckDate(String checkDate) {
		this.checkDate = checkDate;
	}

	public String getCheckSumUp() {
		return checkSumUp;
	}

	public void setCheckSumUp(String checkSumUp) {
		this.checkSumUp = checkSumUp;
	}

	public String getDoctorAdvice() {
		return doctorAdvice;
	}

	public void setDoctorAdvice(String doctorAdvice) {
		this.doctorAdvice = doctorAdvice;
	}

}
