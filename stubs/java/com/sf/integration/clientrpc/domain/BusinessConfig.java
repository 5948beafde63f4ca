/*
 * Stand-in for the company server's client-RPC bean
 * com.sf.integration.clientrpc.domain.BusinessConfig: a business configuration as the server keeps
 * it.
 */
package com.sf.integration.clientrpc.domain;

import java.io.Serializable;

/**
 * A user's business configuration: customer account, pickup employee, shipper and shipper
 * address. The same property names as {@link com.sf.common.domain.BusinesscfgFx}, so BeanUtil
 * copies both ways.
 */
public class BusinessConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private Long userID;
	private String userName;
	private String businessType_client;
	private String customerAcctCode;
	private String recipientEmploy;
	private String consignorCompName;
	private String consignorContName;
	private String consignorPhone;
	private String consignorMobile;
	private AddressInfo consignorAddress;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getUserID() {
		return userID;
	}

	public void setUserID(Long userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getBusinessType_client() {
		return businessType_client;
	}

	public void setBusinessType_client(String businessType_client) {
		this.businessType_client = businessType_client;
	}

	public String getCustomerAcctCode() {
		return customerAcctCode;
	}

	public void setCustomerAcctCode(String customerAcctCode) {
		this.customerAcctCode = customerAcctCode;
	}

	public String getRecipientEmploy() {
		return recipientEmploy;
	}

	public void setRecipientEmploy(String recipientEmploy) {
		this.recipientEmploy = recipientEmploy;
	}

	public String getConsignorCompName() {
		return consignorCompName;
	}

	public void setConsignorCompName(String consignorCompName) {
		this.consignorCompName = consignorCompName;
	}

	public String getConsignorContName() {
		return consignorContName;
	}

	public void setConsignorContName(String consignorContName) {
		this.consignorContName = consignorContName;
	}

	public String getConsignorPhone() {
		return consignorPhone;
	}

	public void setConsignorPhone(String consignorPhone) {
		this.consignorPhone = consignorPhone;
	}

	public String getConsignorMobile() {
		return consignorMobile;
	}

	public void setConsignorMobile(String consignorMobile) {
		this.consignorMobile = consignorMobile;
	}

	public AddressInfo getConsignorAddress() {
		return consignorAddress;
	}

	public void setConsignorAddress(AddressInfo consignorAddress) {
		this.consignorAddress = consignorAddress;
	}
}
