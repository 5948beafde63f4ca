/*
 * Stand-in for the host's domain bean com.sf.common.domain.Order: an order awaiting weighing as the
 * company server sends it (JSON).
 */
package com.sf.common.domain;

import java.io.Serializable;
import java.util.List;

/**
 * An order: its waybill number, customer, destination, express type, cargo size and child orders
 * (one per further parcel, each with its own waybill number).
 */
public class Order implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mailNo;
	private String custCode;
	private String destCode;
	private Integer expressType;
	private String cargoLength;
	private String cargoWidth;
	private String cargoHeight;
	private List<Order> childOrders;

	public String getMailNo() {
		return mailNo;
	}

	public String getCustCode() {
		return custCode;
	}

	public String getDestCode() {
		return destCode;
	}

	public Integer getExpressType() {
		return expressType;
	}

	public String getCargoLength() {
		return cargoLength;
	}

	public String getCargoWidth() {
		return cargoWidth;
	}

	public String getCargoHeight() {
		return cargoHeight;
	}

	public List<Order> getChildOrders() {
		return childOrders;
	}
}
