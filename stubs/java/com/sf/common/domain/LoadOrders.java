/*
 * Stand-in for the host's domain bean com.sf.common.domain.LoadOrders: the order query of the
 * weighing screens and its answer (both sent as JSON).
 */
package com.sf.common.domain;

import java.io.Serializable;
import java.util.List;

/**
 * Asks for the orders of a customer with the given waybill numbers; the answer carries them in
 * {@code data}.
 */
public class LoadOrders implements Serializable {

	private static final long serialVersionUID = 1L;

	private String custCode;
	private List<String> waybillNo;
	private List<Order> data;

	public String getCustCode() {
		return custCode;
	}

	public void setCustCode(String custCode) {
		this.custCode = custCode;
	}

	public List<String> getWaybillNo() {
		return waybillNo;
	}

	public void setWaybillNo(List<String> waybillNo) {
		this.waybillNo = waybillNo;
	}

	public List<Order> getData() {
		return data;
	}

	public void setData(List<Order> data) {
		this.data = data;
	}
}
