/*
 * Serializable bean for a registration order: an int business type, plus fee, order id and order
 * type as Strings.
 */
package com.zalvilio.domain;

import java.io.Serializable;

public class RegisterOrder implements Serializable {

	private static final long serialVersionUID = 1L;
	private int busiType;
	/**
	 * Text, so the fee keeps whatever format it was set with; nothing here parses or rounds it.
	 */
	private String fee;
	private String orderId;
	private String orderType;

	public int getBusiType() {
		return busiType;
	}

	public void setBusiType(int busiType) {
		this.busiType = busiType;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

}
