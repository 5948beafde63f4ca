/*
 * Stand-in for the host's domain bean com.sf.common.domain.BusinesscfgFx: a business configuration
 * (customer account, pickup employee, shipper) as the screens show and edit it.
 */
package com.sf.common.domain;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * One business configuration of the signed-in user. The same property names as
 * {@link com.sf.integration.clientrpc.domain.BusinessConfig}, so BeanUtil copies both ways; the
 * address differs in type (AddressInfoFx here) and is copied by the callers.
 */
public class BusinesscfgFx extends FxBean {

	private static final long serialVersionUID = 1L;

	private final ObjectProperty<Long> id = new SimpleObjectProperty<>();
	private final ObjectProperty<Long> userID = new SimpleObjectProperty<>();
	private final StringProperty userName = new SimpleStringProperty();
	private final StringProperty businessType_client = new SimpleStringProperty();
	private final StringProperty customerAcctCode = new SimpleStringProperty();
	private final StringProperty recipientEmploy = new SimpleStringProperty();
	private final StringProperty consignorCompName = new SimpleStringProperty();
	private final StringProperty consignorContName = new SimpleStringProperty();
	private final StringProperty consignorPhone = new SimpleStringProperty();
	private final StringProperty consignorMobile = new SimpleStringProperty();
	private final ObjectProperty<AddressInfoFx> consignorAddress = new SimpleObjectProperty<>();

	public ObjectProperty<Long> idProperty() {
		return id;
	}

	public Long getId() {
		return id.get();
	}

	public void setId(Long id) {
		this.id.set(id);
	}

	public Long getUserID() {
		return userID.get();
	}

	public void setUserID(Long userID) {
		this.userID.set(userID);
	}

	public StringProperty userNameProperty() {
		return userName;
	}

	public String getUserName() {
		return userName.get();
	}

	public void setUserName(String userName) {
		this.userName.set(userName);
	}

	public String getBusinessType_client() {
		return businessType_client.get();
	}

	public void setBusinessType_client(String businessType_client) {
		this.businessType_client.set(businessType_client);
	}

	public StringProperty customerAcctCodeProperty() {
		return customerAcctCode;
	}

	public String getCustomerAcctCode() {
		return customerAcctCode.get();
	}

	public void setCustomerAcctCode(String customerAcctCode) {
		this.customerAcctCode.set(customerAcctCode);
	}

	public StringProperty recipientEmployProperty() {
		return recipientEmploy;
	}

	public String getRecipientEmploy() {
		return recipientEmploy.get();
	}

	public void setRecipientEmploy(String recipientEmploy) {
		this.recipientEmploy.set(recipientEmploy);
	}

	public StringProperty consignorCompNameProperty() {
		return consignorCompName;
	}

	public String getConsignorCompName() {
		return consignorCompName.get();
	}

	public void setConsignorCompName(String consignorCompName) {
		this.consignorCompName.set(consignorCompName);
	}

	public StringProperty consignorContNameProperty() {
		return consignorContName;
	}

	public String getConsignorContName() {
		return consignorContName.get();
	}

	public void setConsignorContName(String consignorContName) {
		this.consignorContName.set(consignorContName);
	}

	public StringProperty consignorPhoneProperty() {
		return consignorPhone;
	}

	public String getConsignorPhone() {
		return consignorPhone.get();
	}

	public void setConsignorPhone(String consignorPhone) {
		this.consignorPhone.set(consignorPhone);
	}

	public StringProperty consignorMobileProperty() {
		return consignorMobile;
	}

	public String getConsignorMobile() {
		return consignorMobile.get();
	}

	public void setConsignorMobile(String consignorMobile) {
		this.consignorMobile.set(consignorMobile);
	}

	public ObjectProperty<AddressInfoFx> consignorAddressProperty() {
		return consignorAddress;
	}

	public AddressInfoFx getConsignorAddress() {
		return consignorAddress.get();
	}

	public void setConsignorAddress(AddressInfoFx consignorAddress) {
		this.consignorAddress.set(consignorAddress);
	}
}
