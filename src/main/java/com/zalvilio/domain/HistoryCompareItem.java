/*
 * Serializable bean with just an item's id, name and logo image, all Strings. These are the same
 * identifying fields that ExaminationQuoto and UPloadQuoto carry.
 */
package com.zalvilio.domain;

import java.io.Serializable;

public class HistoryCompareItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private String itemId;
	private String itemName;
	private String logoImg;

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

}
