/*
 * Serializable bean for one history point of an item, a date and a value, both Strings;
 * HistoryCompareItemInfo keeps a list of these.
 */
package com.zalvilio.domain;

import java.io.Serializable;

public class HistoryResultInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String date;
	private String value;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
