/*
 * Stand-in for the host's domain bean com.sf.common.domain.OrderCfgFx: a downloaded IBS order as
 * the download table shows it.
 */
package com.sf.common.domain;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * One row of the IBS order download table: the order, its sender (j...) and its receiver (d...).
 * The sender and receiver countries are set as country codes; the receiver area code has no
 * setter, the order data carry none.
 */
public class OrderCfgFx extends FxBean {

	private static final long serialVersionUID = 1L;

	private final StringProperty mailNo = new SimpleStringProperty();
	private final StringProperty custCode = new SimpleStringProperty();
	private final StringProperty clientCode = new SimpleStringProperty();
	private final StringProperty orderId = new SimpleStringProperty();
	private final StringProperty childNo = new SimpleStringProperty();
	private final IntegerProperty expressType = new SimpleIntegerProperty();
	private final StringProperty jCompany = new SimpleStringProperty();
	private final StringProperty jContact = new SimpleStringProperty();
	private final StringProperty jTel = new SimpleStringProperty();
	private final StringProperty sourceCountryCode = new SimpleStringProperty();
	private final StringProperty jProvince = new SimpleStringProperty();
	private final StringProperty jCity = new SimpleStringProperty();
	private final StringProperty jAddress = new SimpleStringProperty();
	private final StringProperty dCompany = new SimpleStringProperty();
	private final StringProperty dContact = new SimpleStringProperty();
	private final StringProperty dTel = new SimpleStringProperty();
	private final StringProperty destCountryCode = new SimpleStringProperty();
	private final StringProperty dProvince = new SimpleStringProperty();
	private final StringProperty dCity = new SimpleStringProperty();
	private final StringProperty dAreaCode = new SimpleStringProperty();
	private final StringProperty dpostalCode = new SimpleStringProperty();
	private final StringProperty dAddress = new SimpleStringProperty();

	public StringProperty mailNoProperty() {
		return mailNo;
	}

	public void setMailNo(String mailNo) {
		this.mailNo.set(mailNo);
	}

	public StringProperty custCodeProperty() {
		return custCode;
	}

	public void setCustCode(String custCode) {
		this.custCode.set(custCode);
	}

	public StringProperty clientCodeProperty() {
		return clientCode;
	}

	public void setClientCode(String clientCode) {
		this.clientCode.set(clientCode);
	}

	public StringProperty orderIdProperty() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId.set(orderId);
	}

	public StringProperty childNoProperty() {
		return childNo;
	}

	public void setChildNo(String childNo) {
		this.childNo.set(childNo);
	}

	public IntegerProperty expressTypeProperty() {
		return expressType;
	}

	public void setExpressType(int expressType) {
		this.expressType.set(expressType);
	}

	public StringProperty jCompanyProperty() {
		return jCompany;
	}

	public void setJCompany(String jCompany) {
		this.jCompany.set(jCompany);
	}

	public StringProperty jContactProperty() {
		return jContact;
	}

	public void setJContact(String jContact) {
		this.jContact.set(jContact);
	}

	public StringProperty jTelProperty() {
		return jTel;
	}

	public void setJTel(String jTel) {
		this.jTel.set(jTel);
	}

	public StringProperty sourceCountryCodeProperty() {
		return sourceCountryCode;
	}

	/** The sender country code. */
	public void setSourceCountryCode(String value) {
		this.sourceCountryCode.set(value);
	}

	public StringProperty jProvinceProperty() {
		return jProvince;
	}

	public void setJProvince(String jProvince) {
		this.jProvince.set(jProvince);
	}

	public StringProperty jCityProperty() {
		return jCity;
	}

	public void setJCity(String jCity) {
		this.jCity.set(jCity);
	}

	public StringProperty jAddressProperty() {
		return jAddress;
	}

	public void setJAddress(String jAddress) {
		this.jAddress.set(jAddress);
	}

	public StringProperty dCompanyProperty() {
		return dCompany;
	}

	public void setDCompany(String dCompany) {
		this.dCompany.set(dCompany);
	}

	public StringProperty dContactProperty() {
		return dContact;
	}

	public void setDContact(String dContact) {
		this.dContact.set(dContact);
	}

	public StringProperty dTelProperty() {
		return dTel;
	}

	public void setDTel(String dTel) {
		this.dTel.set(dTel);
	}

	public StringProperty destCountryCodeProperty() {
		return destCountryCode;
	}

	/** The receiver country code. */
	public void setDestCountryCode(String value) {
		this.destCountryCode.set(value);
	}

	public StringProperty dProvinceProperty() {
		return dProvince;
	}

	public void setDProvince(String dProvince) {
		this.dProvince.set(dProvince);
	}

	public StringProperty dCityProperty() {
		return dCity;
	}

	public void setDCity(String dCity) {
		this.dCity.set(dCity);
	}

	public StringProperty dAreaCodeProperty() {
		return dAreaCode;
	}

	public StringProperty dpostalCodeProperty() {
		return dpostalCode;
	}

	/** The receiver postal code. */
	public void setDpostalCode(String value) {
		this.dpostalCode.set(value);
	}

	public StringProperty dAddressProperty() {
		return dAddress;
	}

	public void setDAddress(String dAddress) {
		this.dAddress.set(dAddress);
	}
}
