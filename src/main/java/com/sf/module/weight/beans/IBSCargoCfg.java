/*
 * Holds one declared cargo line of an order as JavaFX properties on top of BaseQueryCfg. Values
 * are read and written through plain getters and setters, and fourteen of the nineteen fields can
 * also be observed or bound through their xxxProperty() accessors. Every getter and setter
 * delegates to its backing property object, so a change made through a setter fires any listeners
 * attached to that property.
 */
package com.sf.module.weight.beans;

import com.sf.framework.uishell.fx.domain.BaseQueryCfg;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * Each property object is created once when the bean is built and is never reassigned here, so a
 * listener or binding attached to the object returned by an xxxProperty() method stays attached
 * for the life of the bean.
 */
public class IBSCargoCfg extends BaseQueryCfg {
	/**
	 * id, orderId, referenceNo1, name and count have no xxxProperty() accessor, so outside code
	 * can reach them only through their getters and setters. String properties such as this one
	 * start as null until set.
	 */
	private StringProperty id = new SimpleStringProperty();// 数据逻辑主键
	private StringProperty orderId = new SimpleStringProperty(); // 所属订单号
	private StringProperty referenceNo1 = new SimpleStringProperty(); // 订单扩展参数1
	private StringProperty name = new SimpleStringProperty();// 申报货品名称
	/**
	 * Backed by a primitive long: getCount never returns null and reads 0 on a new bean, while
	 * setCount(null) throws NullPointerException when the Long is unboxed.
	 */
	private LongProperty count = new SimpleLongProperty();// 申报数量
	private StringProperty unit = new SimpleStringProperty();// 数量单位 对应名称
	/**
	 * The Double properties amount, weight and totalValue start at 0.0 rather than null, and
	 * passing null to their setters fails on unboxing in the same way as setCount.
	 */
	private DoubleProperty amount = new SimpleDoubleProperty();// 申报金额
	private DoubleProperty weight = new SimpleDoubleProperty();// 申报重量
	private DoubleProperty totalValue = new SimpleDoubleProperty();// 总金额
	private StringProperty currency = new SimpleStringProperty();// 币种
	private StringProperty sourceArea = new SimpleStringProperty();// 原产国
	private StringProperty productRecordNo = new SimpleStringProperty();// 产品备案号
	private StringProperty specialOffers = new SimpleStringProperty();// 特惠信息
	private StringProperty brand = new SimpleStringProperty();// 品牌
	private StringProperty specialOffersExplain = new SimpleStringProperty();// 特惠说明
	private StringProperty parcelTaxId = new SimpleStringProperty();// 邮包税号
	private StringProperty statebarcode = new SimpleStringProperty();// 国标商品编号
	private StringProperty specifications = new SimpleStringProperty();// 商品型号
	private StringProperty goods_code = new SimpleStringProperty();// 商品条码
	public String getId() {
		return this.id.get();
	}
	public void setId(String id) {
		this.id.set(id);
	}
	public String getOrderId() {
		return this.orderId.get();
	}
	public void setOrderId(String orderId) {
		this.orderId.set(orderId);
	}
	public String getReferenceNo1() {
		return this.referenceNo1.get();
	}
	public void setReferenceNo1(String referenceNo1) {
		this.referenceNo1.set(referenceNo1);
	}
	public String getName() {
		return this.name.get();
	}
	public void setName(String name) {
		this.name.set(name);
	}
	public Long getCount() {
		return this.count.get();
	}
	public void setCount(Long count) {
		this.count.set(count);
	}
	public String getUnit() {
		return this.unit.get();
	}
	/**
	 * Returns the live property object, not a copy, so a binding made here follows later setUnit
	 * calls, and setting the property directly has the same effect as calling setUnit.
	 */
	public StringProperty unitProperty(){
		return this.unit;
	}
	public void setUnit(String unit) {
		this.unit.set(unit);
	}
	public Double getAmount() {
		return this.amount.get();
	}
	public DoubleProperty amountProperty(){
		return this.amount;
	}
	public void setAmount(Double amount) {
		this.amount.set(amount);
	}
	public Double getWeight() {
		return this.weight.get();
	}
	public DoubleProperty weightProperty(){
		return this.weight;
	}
	public void setWeight(Double weight) {
		this.weight.set(weight);
	}
	public Double getTotalValue() {
		return this.totalValue.get();
	}
	public DoubleProperty totalValueProperty(){
		return this.totalValue;
	}
	public void setTotalValue(Double totalValue) {
		this.totalValue.set(totalValue);
	}
	public String getCurrency() {
		return this.currency.get();
	}
	public StringProperty currencyProperty() {
		return this.currency;
	}
	public void setCurrency(String currency) {
		this.currency.set(currency);
	}
	public String getSourceArea() {
		return this.sourceArea.get();
	}
	public StringProperty sourceAreaProperty() {
		return this.sourceArea;
	}
	public void setSourceArea(String sourceArea) {
		this.sourceArea.set(sourceArea);
	}
	public String getProductRecordNo() {
		return this.productRecordNo.get();
	}
	public StringProperty productRecordNoProperty() {
		return this.productRecordNo;
	}
	public void setProductRecordNo(String productRecordNo) {
		this.productRecordNo.set(productRecordNo);
	}
	public String getSpecialOffers() {
		return this.specialOffers.get();
	}
	public StringProperty specialOffersProperty() {
		return this.specialOffers;
	}
	public void setSpecialOffers(String specialOffers) {
		this.specialOffers.set(specialOffers);
	}
	public String getBrand() {
		return this.brand.get();
	}
	public StringProperty brandProperty() {
		return this.brand;
	}
	public void setBrand(String brand) {
		this.brand.set(brand);
	}
	public String getSpecialOffersExplain() {
		return this.specialOffersExplain.get();
	}
	public StringProperty specialOffersExplainProperty() {
		return this.specialOffersExplain;
	}
	public void setSpecialOffersExplain(String specialOffersExplain) {
		this.specialOffersExplain.set(specialOffersExplain);
	}
	public String getParcelTaxId() {
		return this.parcelTaxId.get();
	}
	public StringProperty parcelTaxIdProperty() {
		return this.parcelTaxId;
	}
	public void setParcelTaxId(String parcelTaxId) {
		this.parcelTaxId.set(parcelTaxId);
	}
	public String getStatebarcode() {
		return this.statebarcode.get();
	}
	public StringProperty statebarcodeProperty() {
		return this.statebarcode;
	}
	public void setStatebarcode(String statebarcode) {
		this.statebarcode.set(statebarcode);
	}
	public String getSpecifications() {
		return this.specifications.get();
	}
	public StringProperty specificationsProperty() {
		return this.specifications;
	}
	public void setSpecifications(String specifications) {
		this.specifications.set(specifications);
	}
	public String getGoods_code() {
		return this.goods_code.get();
	}
	/**
	 * Keeps the underscore of the field name, so the accessor names are goods_codeProperty,
	 * getGoods_code and setGoods_code.
	 */
	public StringProperty goods_codeProperty() {
		return this.goods_code;
	}
	public void setGoods_code(String goods_code) {
		this.goods_code.set(goods_code);
	}
	
	
}
