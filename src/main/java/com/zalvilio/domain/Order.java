/*
 * Serializable bean for one purchase order: String id and product name, real price as a float, an
 * int pay status, a buy count, and a creation time as a long. Primitive fields read 0 until set,
 * and no status values are defined or checked here.
 */
package com.zalvilio.domain;

import java.io.Serializable;

public class Order implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String productName;
	private float realPrice;
	private int payOrderStatus;
	private int buyCount;
	private long createTime;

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

	public float getRealPrice() {
		return realPrice;
	}

	public void setRealPrice(float realPrice) {
		this.realPrice = realPrice;
	}

	public int getPayOrderStatus() {
		return payOrderStatus;
	}

	public void setPayOrderStatus(int payOrderStatus) {
		this.payOrderStatus = payOrderStatus;
	}

	public int getBuyCount() {
		return buyCount;
	}

	public void setBuyCount(int buyCount) {
		this.buyCount = buyCount;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

}
