/*
 * Wraps one client weighing record in JavaFX properties, so views can bind to each field through
 * its xxxProperty accessor while the plain getters and setters read and write the same values.
 * Setters change the value inside each property instead of replacing the property object, so
 * existing bindings stay attached. Numeric properties hold primitives, so their getters never
 * return null and their setters throw on null. toWeightNation copies the current values into a new
 * WeightNation, renaming several fields and converting the weight and two flags along the way.
 * getThrowingWeight derives a value from the three cargo dimensions on demand.
 */
package com.sf.module.weight.beans;

import com.sf.framework.uishell.fx.domain.BaseQueryCfg;
import com.sf.framework.util.lang.BeanUtil;
import com.sf.module.weight.util.WeightUtil;

import java.util.Date;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class ClientWeightOperateCfg extends BaseQueryCfg
{

	/**
	 * Each property is created once here and holds its value. Numeric ones start at 0 and string
	 * or Date ones at null, so an unset record reports a weight of 0.0 and fees of 0.0, not
	 * missing values.
	 */
	private LongProperty id = new SimpleLongProperty();
	private StringProperty custCode = new SimpleStringProperty();
	private StringProperty orderId = new SimpleStringProperty();
	private StringProperty mhaWbNo = new SimpleStringProperty();
	private StringProperty childWbNo = new SimpleStringProperty();
	private DoubleProperty totalWeight = new SimpleDoubleProperty();
	private StringProperty sourceZoneCode = new SimpleStringProperty();
	private StringProperty deptCode = new SimpleStringProperty();
	private StringProperty empCode = new SimpleStringProperty();
	private StringProperty expressType = new SimpleStringProperty();
	private DoubleProperty freightFee = new SimpleDoubleProperty();
	private DoubleProperty codServiceFee = new SimpleDoubleProperty();
	private DoubleProperty insureServiceFee = new SimpleDoubleProperty();
	private StringProperty businessTypeClient = new SimpleStringProperty();
	private StringProperty jCompany = new SimpleStringProperty();
	/**
	 * This is an Integer property, unlike the Double parcel quantity in ClientWeightOperate. A
	 * value such as 2.0 must become 2 before it is set here.
	 */
	private IntegerProperty parcelQuantity = new SimpleIntegerProperty();
	private StringProperty sourceName = new SimpleStringProperty();
	private StringProperty destName = new SimpleStringProperty();
	private StringProperty destTel = new SimpleStringProperty();
	private LongProperty isInsure = new SimpleLongProperty();
	private DoubleProperty insureFee = new SimpleDoubleProperty();
	private LongProperty isCod = new SimpleLongProperty();
	private DoubleProperty codFee = new SimpleDoubleProperty();
	private StringProperty codCardNo = new SimpleStringProperty();
	private StringProperty returnTrackingNo = new SimpleStringProperty();
	private StringProperty opUser = new SimpleStringProperty();
	private StringProperty port = new SimpleStringProperty();
	/**
	 * weightType, opResult, isVolumnWeight and isForeignWeight are held as strings here, although
	 * ClientWeightOperate stores them as numbers.
	 */
	private StringProperty weightType = new SimpleStringProperty();
	private ObjectProperty<Date> opDate = new SimpleObjectProperty();
	private StringProperty opResult = new SimpleStringProperty();
	private StringProperty opRemark = new SimpleStringProperty();
	private StringProperty payMethod = new SimpleStringProperty();
	private DoubleProperty cargoLength = new SimpleDoubleProperty();
	private DoubleProperty cargoWidth = new SimpleDoubleProperty();
	private DoubleProperty cargoHeight = new SimpleDoubleProperty();
	private ObjectProperty<Date> clientOpDate = new SimpleObjectProperty();
	private StringProperty isVolumnWeight = new SimpleStringProperty();
	private StringProperty customsBatchs = new SimpleStringProperty();
	private StringProperty isForeignWeight = new SimpleStringProperty();
	
	// 原始对象
	private WeightNation originObject;
	
	public LongProperty idProperty()
	{
		return id;
	}
	/**
	 * Returns the WeightNation kept beside the properties. It is not observable, and
	 * toWeightNation builds a new object instead of returning or updating this one, so property
	 * edits do not reach it.
	 */
	public WeightNation getOriginObject()
	{
		return originObject;
	}
	public void setOriginObject(WeightNation originObject)
	{
		this.originObject = originObject;
	}
	/**
	 * Auto-boxes the primitive property value, so it returns 0 rather than null when no id was
	 * set.
	 */
	public Long getId()
	{
		return id.get();
	}
	/**
	 * Unboxes its argument, so passing null throws NullPointerException. The same holds for every
	 * Double, Long and Integer setter in this class.
	 */
	public void setId(Long id)
	{
		this.id.set(id);
	}
	public StringProperty custCodeProperty()
	{
		return custCode;
	}
	public String getCustCode()
	{
		return custCode.get();
	}
	public void setCustCode(String custCode)
	{
		this.custCode.set(custCode);
	}
	public StringProperty orderIdProperty()
	{
		return orderId;
	}
	public String getOrderId()
	{
		return orderId.get();
	}
	public void setOrderId(String orderId)
	{
		this.orderId.set(orderId);
	}
	public StringProperty mhaWbNoProperty()
	{
		return mhaWbNo;
	}
	public String getMhaWbNo()
	{
		return mhaWbNo.get();
	}
	public void setMhaWbNo(String mhaWbNo)
	{
		this.mhaWbNo.set(mhaWbNo);
	}
	public StringProperty childWbNoProperty()
	{
		return childWbNo;
	}
	public String getChildWbNo()
	{
		return childWbNo.get();
	}
	public void setChildWbNo(String childWbNo)
	{
		this.childWbNo.set(childWbNo);
	}
	public DoubleProperty totalWeightProperty()
	{
		return totalWeight;
	}
	/**
	 * Never null, because the boxed value comes from a primitive property; an unset weight gives
	 * 0.0.
	 */
	public Double getTotalWeight()
	{
		return totalWeight.get();
	}
	public void setTotalWeight(Double totalWeight)
	{
		this.totalWeight.set(totalWeight);
	}
	public StringProperty sourceZoneCodeProperty()
	{
		return sourceZoneCode;
	}
	public String getSourceZoneCode()
	{
		return sourceZoneCode.get();
	}
	public void setSourceZoneCode(String sourceZoneCode)
	{
		this.sourceZoneCode.set(sourceZoneCode);
	}
	public StringProperty deptCodeProperty()
	{
		return deptCode;
	}
	public String getDeptCode()
	{
		return deptCode.get();
	}
	public void setDeptCode(String deptCode)
	{
		this.deptCode.set(deptCode);
	}
	public StringProperty empCodeProperty()
	{
		return empCode;
	}
	public String getEmpCode()
	{
		return empCode.get();
	}
	public void setEmpCode(String empCode)
	{
		this.empCode.set(empCode);
	}
	public StringProperty expressTypeProperty()
	{
		return expressType;
	}
	public String getExpressType()
	{
		return expressType.get();
	}
	public void setExpressType(String expressType)
	{
		this.expressType.set(expressType);
	}
	public DoubleProperty freightFeeProperty()
	{
		return freightFee;
	}
	public Double getFreightFee()
	{
		return freightFee.get();
	}
	public void setFreightFee(Double freightFee)
	{
		this.freightFee.set(freightFee);
	}
	public DoubleProperty codServiceFeeProperty()
	{
		return codServiceFee;
	}
	public Double getCodServiceFee()
	{
		return codServiceFee.get();
	}
	public void setCodServiceFee(Double codServiceFee)
	{
		this.codServiceFee.set(codServiceFee);
	}
	public DoubleProperty insureServiceFeeProperty()
	{
		return insureServiceFee;
	}
	public Double getInsureServiceFee()
	{
		return insureServiceFee.get();
	}
	public void setInsureServiceFee(Double insureServiceFee)
	{
		this.insureServiceFee.set(insureServiceFee);
	}
	public StringProperty businessTypeClientProperty()
	{
		return businessTypeClient;
	}
	public String getBusinessTypeClient()
	{
		return businessTypeClient.get();
	}
	public void setBusinessTypeClient(String businessTypeClient)
	{
		this.businessTypeClient.set(businessTypeClient);
	}
	public StringProperty jCompanyProperty()
	{
		return jCompany;
	}
	public String getJCompany()
	{
		return jCompany.get();
	}
	public void setJCompany(String jCompany)
	{
		this.jCompany.set(jCompany);
	}
	public IntegerProperty parcelQuantityProperty()
	{
		return parcelQuantity;
	}
	public Integer getParcelQuantity()
	{
		return parcelQuantity.get();
	}
	public void setParcelQuantity(Integer parcelQuantity)
	{
		this.parcelQuantity.set(parcelQuantity);
	}
	public StringProperty sourceNameProperty()
	{
		return sourceName;
	}
	public String getSourceName()
	{
		return sourceName.get();
	}
	public void setSourceName(String sourceName)
	{
		this.sourceName.set(sourceName);
	}
	public StringProperty destNameProperty()
	{
		return destName;
	}
	public String getDestName()
	{
		return destName.get();
	}
	public void setDestName(String destName)
	{
		this.destName.set(destName);
	}
	public StringProperty destTelProperty()
	{
		return destTel;
	}
	public String getDestTel()
	{
		return destTel.get();
	}
	public void setDestTel(String destTel)
	{
		this.destTel.set(destTel);
	}
	public LongProperty isInsureProperty()
	{
		return isInsure;
	}
	/**
	 * Returns 0 for an unset record, which toWeightNation turns into setInsure(true).
	 */
	public Long getIsInsure()
	{
		return isInsure.get();
	}
	public void setIsInsure(Long isInsure)
	{
		this.isInsure.set(isInsure);
	}
	public DoubleProperty insureFeeProperty()
	{
		return insureFee;
	}
	public Double getInsureFee()
	{
		return insureFee.get();
	}
	public void setInsureFee(Double insureFee)
	{
		this.insureFee.set(insureFee);
	}
	public LongProperty isCodProperty()
	{
		return isCod;
	}
	/**
	 * Defaults to 0 like isInsure, which toWeightNation turns into setCod(true).
	 */
	public Long getIsCod()
	{
		return isCod.get();
	}
	public void setIsCod(Long isCod)
	{
		this.isCod.set(isCod);
	}
	public DoubleProperty codFeeProperty()
	{
		return codFee;
	}
	public Double getCodFee()
	{
		return codFee.get();
	}
	public void setCodFee(Double codFee)
	{
		this.codFee.set(codFee);
	}
	public StringProperty codCardNoProperty()
	{
		return codCardNo;
	}
	public String getCodCardNo()
	{
		return codCardNo.get();
	}
	public void setCodCardNo(String codCardNo)
	{
		this.codCardNo.set(codCardNo);
	}
	public StringProperty returnTrackingNoProperty()
	{
		return returnTrackingNo;
	}
	public String getReturnTrackingNo()
	{
		return returnTrackingNo.get();
	}
	public void setReturnTrackingNo(String returnTrackingNo)
	{
		this.returnTrackingNo.set(returnTrackingNo);
	}
	public StringProperty opUserProperty()
	{
		return opUser;
	}
	public String getOpUser()
	{
		return opUser.get();
	}
	public void setOpUser(String opUser)
	{
		this.opUser.set(opUser);
	}
	public StringProperty portProperty()
	{
		return port;
	}
	public String getPort()
	{
		return port.get();
	}
	public void setPort(String port)
	{
		this.port.set(port);
	}
	public StringProperty weightTypeProperty()
	{
		return weightType;
	}
	public String getWeightType()
	{
		return weightType.get();
	}
	public void setWeightType(String weightType)
	{
		this.weightType.set(weightType);
	}
	public StringProperty opResultProperty()
	{
		return opResult;
	}
	public String getOpResult()
	{
		return opResult.get();
	}
	public void setOpResult(String opResult)
	{
		this.opResult.set(opResult);
	}
	public StringProperty opRemarkProperty()
	{
		return opRemark;
	}
	public String getOpRemark()
	{
		return opRemark.get();
	}
	public void setOpRemark(String opRemark)
	{
		this.opRemark.set(opRemark);
	}
	public StringProperty payMethodProperty() {
		return payMethod;
	}
	public String getPayMethod() {
		return payMethod.get();
	}
	public void setPayMethod(String payMethod) {
		this.payMethod.set(payMethod);
	}
	/**
	 * The three dimension properties default to 0.0, so getThrowingWeight receives zeros, not
	 * nulls, for a parcel that was never measured.
	 */
	public DoubleProperty cargoLengthProperty() {
		return cargoLength;
	}
	public Double getCargoLength() {
		return cargoLength.get();
	}
	public void setCargoLength(Double cargoLength) {
		this.cargoLength.set(cargoLength);
	}
	public DoubleProperty cargoWidthProperty() {
		return cargoWidth;
	}
	public Double getCargoWidth() {
		return cargoWidth.get();
	}
	public void setCargoWidth(Double cargoWidth) {
		this.cargoWidth.set(cargoWidth);
	}
	public DoubleProperty cargoHeightProperty() {
		return cargoHeight;
	}
	public Double getCargoHeight() {
		return cargoHeight.get();
	}
	public void setCargoHeight(Double cargoHeight) {
		this.cargoHeight.set(cargoHeight);
	}
	/**
	 * Holds a Date reference; setOpDate stores the caller's object without copying it.
	 */
	public ObjectProperty<Date> opDateProperty() {
		return opDate;
	}
	public Date getOpDate() {
		return opDate.get();
	}
	public void setOpDate(Date opDate) {
		this.opDate.set(opDate);
	}
	public ObjectProperty<Date> clientOpDateProperty() {
		return clientOpDate;
	}
	public Date getClientOpDate() {
		return clientOpDate.get();
	}
	public void setClientOpDate(Date clientOpDate) {
		this.clientOpDate.set(clientOpDate);
	}
	/**
	 * Computed on each call from the current length, width and height, with null as the fourth
	 * argument. It is not a property, so bound views are not told when a dimension changes.
	 */
	public String getThrowingWeight() {
		return WeightUtil.calculationThrowingWeight(getCargoLength(), getCargoWidth(), getCargoHeight(),null);
	}
	public StringProperty isVolumnWeightProperty() {
		return isVolumnWeight;
	}
	public String getIsVolumnWeight() {
		return isVolumnWeight.get();
	}
	public void setIsVolumnWeight(String isVolumnWeight) {
		this.isVolumnWeight.set(isVolumnWeight);
	}
	
	/**
	 * Unlike the numeric fields, this string property returns null until it is set.
	 */
	public String getIsForeignWeight() {
		return isForeignWeight.get();
	}
	public StringProperty isForeignWeightProperty() {
		return isForeignWeight;
	}
	public void setIsForeignWeight(String isForeignWeight) {
		this.isForeignWeight.set(isForeignWeight);
	}
	public StringProperty getCustomsBatchsProperty() {
		return customsBatchs;
	}
	public String getCustomsBatchs() {
		return customsBatchs.get();
	}
	public void setCustomsBatchs(String customsBatchs) {
		this.customsBatchs.set(customsBatchs);
	}
	
	/**
	 * Builds a fresh WeightNation on every call, so repeated calls give independent objects that
	 * reflect the property values at that moment.
	 */
	public WeightNation toWeightNation()
	{
		// 对象转换
		WeightNation weightNation = new WeightNation();
		// The generic copy runs first, so the explicit setter calls below overwrite whatever it
		// wrote to the same WeightNation fields.
		BeanUtil.copyProperties(this, weightNation);
		
		// The explicit mappings are needed because several names differ: orderId goes to
		// setOrderid, mhaWbNo to setMhawbNo and childWbNo to setChildwbNo.
		weightNation.setCustCode(getCustCode());
		weightNation.setOrderid(getOrderId());
		weightNation.setMhawbNo(getMhaWbNo());
		// The weight is passed as text; for example, 12.5 becomes "12.5" and an unset weight
		// becomes "0.0".
		weightNation.setActualWeight(null == getTotalWeight() ? "" : String.valueOf(getTotalWeight()));
		weightNation.setSourceZoneCode(getSourceZoneCode());
		weightNation.setDestCode(getDeptCode());
		weightNation.setEmpCode(getEmpCode());
		weightNation.setExpressType(getExpressType());
		weightNation.setFreightFee(getFreightFee());
		weightNation.setCodServiceFee(getCodServiceFee());
		weightNation.setInsureServiceFee(getInsureServiceFee());
		weightNation.setBusinessType_client(getBusinessTypeClient());
		weightNation.setPayMethod(getPayMethod());
		weightNation.setChildwbNo(getChildWbNo());
		weightNation.setJCompany(getJCompany());
		// Passes the Integer count straight through, which is 0 when it was never set.
		weightNation.setParcelQuantity(getParcelQuantity());
		weightNation.setSourceName(getSourceName());
		weightNation.setDestName(getDestName());
		weightNation.setDestTel(getDestTel());
		getIsInsure();
		weightNation.setInsureFee(getInsureFee());
		// Each flag is true only when its numeric value is 0: isInsure 0 gives setInsure(true) and
		// 1 gives false. Any exception here is swallowed, and one thrown by the first call skips
		// the COD flag.
		try
		{
			weightNation.setInsure(0 == getIsInsure().intValue());
			weightNation.setCod(0 == getIsCod().intValue());
		}
		catch (Exception e)
		{
		}
	
		// The COD and return fields are set after the flag block, so they are filled even when
		// that block throws.
		weightNation.setCodFee(getCodFee());
		weightNation.setCodCardNo(getCodCardNo());
		weightNation.setReturnTrackingNo(getReturnTrackingNo());
		// Every converted record gets type "1", whatever its fields hold.
		weightNation.setType("1");
		return weightNation;
	}

	
}
