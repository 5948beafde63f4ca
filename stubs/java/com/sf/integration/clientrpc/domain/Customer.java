/*
 * Stand-in for the company server's client-RPC bean com.sf.integration.clientrpc.domain.Customer:
 * a customer account with its shipper details.
 */
package com.sf.integration.clientrpc.domain;

import java.io.Serializable;

/**
 * A customer: its monthly account code and the shipper's company, contact name, phone and mobile.
 */
public class Customer implements Serializable {

	private static final long serialVersionUID = 1L;

	private String custCode;
	private String sendCustComp;
	private String sendCustName;
	private String sendCustPhone;
	private String sendCustMobile;

	public String getCustCode() {
		return custCode;
	}

	public String getSendCustComp() {
		return sendCustComp;
	}

	public String getSendCustName() {
		return sendCustName;
	}

	public String getSendCustPhone() {
		return sendCustPhone;
	}

	public String getSendCustMobile() {
		return sendCustMobile;
	}
}
