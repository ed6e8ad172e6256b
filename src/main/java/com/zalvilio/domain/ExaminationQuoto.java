/*
 * Serializable bean for one measured item of an examination. It holds the item's id, name and logo
 * image, its reference range as min and max, a description, the measured value with valueInfo, dw,
 * and the check date. All fields are Strings, stored exactly as set.
 */
package com.zalvilio.domain;

import java.io.Serializable;

public class ExaminationQuoto implements Serializable {

	private static final long serialVersionUID = 1L;
	private String itemId;
	private String itemName;
	private String logoImg;
	/**
	 * Range bounds are text, so any range test must parse them first; nothing here checks that min
	 * is below max.
	 */
	private String max;
	private String min;
	private String desc;
	private String value;
	private String valueInfo;
	private String dw;
	/**
	 * Date kept as text, in whatever format it was set with.
	 */
	private String checkDate;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getLogoImg() {
		return logoImg;
	}

	public void setLogoImg(String logoImg) {
		this.logoImg = logoImg;
	}

	public String getMax() {
		return max;
	}

	public void setMax(String max) {
		this.max = max;
	}

	public String getMin() {
		return min;
	}

	public void setMin(String min) {
		this.min = min;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValueInfo() {
		return valueInfo;
	}

	public void setValueInfo(String valueInfo) {
		this.valueInfo = valueInfo;
	}

	public String getDw() {
		return dw;
	}

	public void setDw(String dw) {
		this.dw = dw;
	}

	public String getCheckDate() {
		return checkDate;
	}

	public void setCheckDate(String checkDate) {
		this.checkDate = checkDate;
	}

}
