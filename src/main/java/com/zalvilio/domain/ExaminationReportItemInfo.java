/*
 * Holds one result line of an examination report as plain strings and can nest further instances
 * in subItemJson, so an item can form a tree of any depth. No field is validated or converted:
 * values, ranges and dates stay as the text that was set.
 */
package com.zalvilio.domain;

import java.io.Serializable;
import java.util.List;

/**电子体检报告项目明细对象*/
public class ExaminationReportItemInfo implements Serializable{
	
	/**
	 * Deserialization accepts a stream only when it carries this same value of 1L; otherwise it
	 * fails with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	private String itemId;   //项目Id
	private String itemName; //项目名称
	private String checkValue; //项目结果
	private String dw;    //项目单位
	private String refer; //项目参考范围
	private String valueInfo; //项目描述信息
	private String checkDate; //检查日期
	private String itemLevel; //项目等级
	/**
	 * Stays null until set; each child has this same type, so code walking the tree must handle
	 * both nesting and null.
	 */
	private List<ExaminationReportItemInfo> subItemJson; //子项目信息
	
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
	public String getCheckValue() {
		return checkValue;
	}
	public void setCheckValue(String checkValue) {
		this.checkValue = checkValue;
	}
	public String getDw() {
		return dw;
	}
	public void setDw(String dw) {
		this.dw = dw;
	}
	public String getRefer() {
		return refer;
	}
	public void setRefer(String refer) {
		this.refer = refer;
	}
	public String getValueInfo() {
		return valueInfo;
	}
	public void setValueInfo(String valueInfo) {
		this.valueInfo = valueInfo;
	}
	public String getCheckDate() {
		return checkDate;
	}
	public void setCheckDate(String checkDate) {
		this.checkDate = checkDate;
	}
	public String getItemLevel() {
		return itemLevel;
	}
	public void setItemLevel(String itemLevel) {
		this.itemLevel = itemLevel;
	}
	
	/**
	 * Returns the stored list itself rather than a copy, so changes made through it show up in
	 * this object.
	 */
	public List<ExaminationReportItemInfo> getSubItemJson() {
		return subItemJson;
	}
	public void setSubItemJson(List<ExaminationReportItemInfo> subItemJson) {
		this.subItemJson = subItemJson;
	}
	/**
	 * @return the serialversionuid
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}	

}
