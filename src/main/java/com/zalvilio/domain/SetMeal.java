/*
 * Serializable bean for one examination package. It holds id, name, new and old price, count,
 * object, content and item texts, a telephone, two images, a type, an int left, and a hospital id
 * and name. TipsPagerAdapter can carry a list of these beside its pages; there is no logic here
 * beyond getters and setters.
 */
package com.zalvilio.domain;

import java.io.Serializable;

public class SetMeal implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String productName;
	/**
	 * Both prices are Strings, so compared as text "100" sorts before "20"; parse them before any
	 * arithmetic or ordering.
	 */
	private String newPrice;
	private String oldPrice;
	/**
	 * A String, while left below is an int, so the two can only be compared after parsing this
	 * one.
	 */
	private String count;
	private String productObject;
	private String productContent;
	private String productItem;
	private String telephone;
	private String productImg;
	/**
	 * A second image field next to productImg; each is set on its own, and either may be null.
	 */
	private String productImg1;
	private String type;
	private int left;
	/**
	 * hospitalId and hospitalName are set separately; nothing here keeps them matched.
	 */
	private String hospitalId;
	private String hospitalName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getNewPrice() {
		return newPrice;
	}

	public void setNewPrice(String newPrice) {
		this.newPrice = newPrice;
	}

	public String getOldPrice() {
		return oldPrice;
	}

	public void setOldPrice(String oldPrice) {
		this.oldPrice = oldPrice;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getProductObject() {
		return productObject;
	}

	public void setProductObject(String productObject) {
		this.productObject = productObject;
	}

	public String getProductContent() {
		return productContent;
	}

	public void setProductContent(String productContent) {
		this.productContent = productContent;
	}

	public String getProductItem() {
		return productItem;
	}

	public void setProductItem(String productItem) {
		this.productItem = productItem;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getProductImg() {
		return productImg;
	}

	public void setProductImg(String productImg) {
		this.productImg = productImg;
	}

	public String getProductImg1() {
		return productImg1;
	}

	public void setProductImg1(String productImg1) {
		this.productImg1 = productImg1;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public String getHospitalId() {
		return hospitalId;
	}

	public void setHospitalId(String hospitalId) {
		this.hospitalId = hospitalId;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

}
