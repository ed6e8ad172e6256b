/*
 * Serializable bean that pairs one item's reference data with a list of HistoryResultInfo points,
 * each a date and a value. The reference data is min, max, desc, id, name, ts and dw, all Strings.
 * toString prints every field, including the list.
 */
package com.zalvilio.domain;

import java.io.Serializable;
import java.util.List;

public class HistoryCompareItemInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String max;
	private String min;
	private String desc;
	private String itemId;
	private String itemName;
	private String ts;
	private String dw;
	/**
	 * Holds the caller's list itself, not a copy, so later changes to that list show here; it
	 * stays null until set.
	 */
	private List<HistoryResultInfo> historyData;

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

	public String getTs() {
		return ts;
	}

	public void setTs(String ts) {
		this.ts = ts;
	}

	public String getDw() {
		return dw;
	}

	public void setDw(String dw) {
		this.dw = dw;
	}

	public List<HistoryResultInfo> getHistoryData() {
		return historyData;
	}

	public void setHistoryData(List<HistoryResultInfo> historyData) {
		this.historyData = historyData;
	}

	@Override
	public String toString() {
		// The list part uses List.toString, and HistoryResultInfo has no toString of its own. Each
		// point therefore prints as class name and hash rather than its date and value, and an
		// unset list prints "null".
		return "HistoryCompareItemInfo [max=" + max + ", min=" + min + ", desc=" + desc + ", itemId=" + itemId + ", itemName=" + itemName + ", ts=" + ts + ", dw=" + dw + ", historyData=" + historyData + "]";
	}

}
