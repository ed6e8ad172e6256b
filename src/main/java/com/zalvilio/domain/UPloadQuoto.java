/*
 * Serializable bean for an item with its id, name, logo image, min and max bounds, dw and an intro
 * text, all Strings. It shares six field names with ExaminationQuoto (item id, name, logo, max,
 * min, dw) but holds no measured value or date.
 */
package com.zalvilio.domain;

import java.io.Serializable;

public class UPloadQuoto implements Serializable {

	private static final long serialVersionUID = 1L;
	private String itemId;
	private String itemName;
	private String logoImg;
	/**
	 * Bounds are Strings; nothing checks that they parse or that min is below max.
	 */
	private String max;
	private String min;
	private String dw;
	private String intro;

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

	public String getDw() {
		return dw;
	}

	public void setDw(String dw) {
		this.dw = dw;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

}
