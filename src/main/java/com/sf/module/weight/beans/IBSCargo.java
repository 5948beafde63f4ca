/*
 * Holds one goods line as a mutable bean whose getters and setters store and return each instance
 * field unchanged, with no checks or derived values. XMLConvertUtil fills it by reflection from a
 * Cargo element, matching each non-static field to the attribute named by the field's snake_case
 * form, so the field names here decide which reply attributes get read.
 */
package com.sf.module.weight.beans;

import java.io.Serializable;

/**
 * One declared goods line of an IBS order, the stored counterpart of {@link IBSCargoCfg} (the two are
 * copied into each other by property name). Kept inside {@link IBSOrderConfirmed}, so it is
 * serializable.
 */
public class IBSCargo implements Serializable {

	/**
	 * Changing this value makes copies serialized under the old value fail to deserialize with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String id;// data key
	private String orderId;// order the cargo belongs to
	/**
	 * Renaming a field changes the attribute it is read from: referenceNo1 comes from
	 * reference_no1 and sourceArea from source_area.
	 */
	private String referenceNo1;// order reference 1
	private String name;// declared goods name
	/**
	 * XMLConvertUtil parses this with Long.valueOf, so count="3" gives 3, but count="3.0" throws
	 * and empties the whole order list of that reply; an empty attribute leaves it null.
	 */
	private Long count;// declared quantity
	private String unit;// quantity unit
	/**
	 * The Double fields are parsed with Double.valueOf after trimming, so amount=" 12.5" gives
	 * 12.5.
	 */
	private Double amount;// declared unit value
	private Double weight;// declared weight
	private Double totalValue;// count x amount
	private String currency;
	private String sourceArea;// country of origin
	private String productRecordNo;
	private String specialOffers;
	private String brand;
	private String specialOffersExplain;
	private String parcelTaxId;
	private String statebarcode;
	private String specifications;
	/**
	 * Already lower case with an underscore, so snakeCase leaves it unchanged and it is read from
	 * the attribute goods_code.
	 */
	private String goods_code;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getReferenceNo1() {
		return referenceNo1;
	}

	public void setReferenceNo1(String referenceNo1) {
		this.referenceNo1 = referenceNo1;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getCount() {
		return count;
	}

	public void setCount(Long count) {
		this.count = count;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public Double getWeight() {
		return weight;
	}

	public void setWeight(Double weight) {
		this.weight = weight;
	}

	public Double getTotalValue() {
		return totalValue;
	}

	/**
	 * Stores the value as given; nothing in this class recomputes it when count or amount change.
	 */
	public void setTotalValue(Double totalValue) {
		this.totalValue = totalValue;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getSourceArea() {
		return sourceArea;
	}

	public void setSourceArea(String sourceArea) {
		this.sourceArea = sourceArea;
	}

	public String getProductRecordNo() {
		return productRecordNo;
	}

	public void setProductRecordNo(String productRecordNo) {
		this.productRecordNo = productRecordNo;
	}

	public String getSpecialOffers() {
		return specialOffers;
	}

	public void setSpecialOffers(String specialOffers) {
		this.specialOffers = specialOffers;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getSpecialOffersExplain() {
		return specialOffersExplain;
	}

	public void setSpecialOffersExplain(String specialOffersExplain) {
		this.specialOffersExplain = specialOffersExplain;
	}

	public String getParcelTaxId() {
		return parcelTaxId;
	}

	public void setParcelTaxId(String parcelTaxId) {
		this.parcelTaxId = parcelTaxId;
	}

	public String getStatebarcode() {
		return statebarcode;
	}

	public void setStatebarcode(String statebarcode) {
		this.statebarcode = statebarcode;
	}

	public String getSpecifications() {
		return specifications;
	}

	public void setSpecifications(String specifications) {
		this.specifications = specifications;
	}

	public String getGoods_code() {
		return goods_code;
	}

	public void setGoods_code(String goods_code) {
		this.goods_code = goods_code;
	}
}
