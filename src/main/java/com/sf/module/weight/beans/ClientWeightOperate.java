/*
 * Carries one client weighing operation as plain nullable fields: waybill numbers, weight and
 * dimensions, fees, insurance and COD flags, addressee details and the operation result. It holds
 * no logic. Every accessor reads or writes its field directly, so any field stays null until it is
 * set. ClientWeightOperateCfg keeps the same field names as JavaFX properties, but several types
 * differ there, so values moving between the two need converting.
 */
package com.sf.module.weight.beans;

import java.util.Date;

public class ClientWeightOperate
{
	//客户编码
	private String custCode;
	//客户订单号
	private String orderId;
	//主运单号
	private String mhaWbNo;
	//子运单号
	private String childWbNo;
	//重量
	private Double totalWeight;
	//sourceZone
	private String sourceZoneCode;
	//部门代码
	private String deptCode;
	//录入快件员工代码	
	private String empCode;
	//快件类型	
	private String expressType;
	//运费 
	private Double freightFee;
	//COD服务费
	private Double codServiceFee;
	//保价服务费	
	private Double insureServiceFee;
	//客户业务类型
	private String businessTypeClient;
	//收货公司
	private String jCompany;
	//件数
	private Double parcelQuantity;
	//发件人姓名
	private String sourceName;
	//收件人姓名
	private String destName;
	//收件人手机
	private String destTel;
	//是否保价
	private Long isInsure;
	//保价费
	private Double insureFee;
	//是否COD
	private Long isCod; 
	//COD费用
	private Double codFee;
	//COD卡号
	private String codCardNo;
	//转单号
	private String returnTrackingNo;
	   
	private String opUser;
	private String  port;//收货公司代码
	/**
	 * This is a Double here, but ClientWeightOperateCfg keeps weightType as a String, so copying
	 * across needs a conversion, for example 1.0 to "1.0".
	 */
	private Double  weightType;
	private Date opDate;
	/**
	 * opResult is a Long here but a String property in ClientWeightOperateCfg, as are
	 * isVolumnWeight and isForeignWeight. This class never interprets their values.
	 */
	private Long opResult;
	private String  opRemark;
	//付款方式
	private String payMethod;
	/**
	 * The three dimensions are only stored here and may be null. ClientWeightOperateCfg passes its
	 * own copies of them to WeightUtil.calculationThrowingWeight.
	 */
	private Double cargoLength;
	private Double cargoWidth;
	private Double cargoHeight;
	private Date clientOpDate;
	/**
	 * This Long flag is stored as given; no accepted values are checked.
	 */
	private Long isVolumnWeight;
	//报关批次
	private String customsBatchs;
	//国外称重
	private Long isForeignWeight;
	
	/**
	 * Returns the stored Date object itself, not a copy, so a caller that mutates it also changes
	 * this record.
	 */
	public Date getClientOpDate() {
		return clientOpDate;
	}
	public void setClientOpDate(Date clientOpDate) {
		this.clientOpDate = clientOpDate;
	}
	public String getCustCode()
	{
		return custCode;
	}
	public void setCustCode(String custCode)
	{
		this.custCode = custCode;
	}
	public String getOrderId()
	{
		return orderId;
	}
	public void setOrderId(String orderId)
	{
		this.orderId = orderId;
	}
	public String getMhaWbNo()
	{
		return mhaWbNo;
	}
	public void setMhaWbNo(String mhaWbNo)
	{
		this.mhaWbNo = mhaWbNo;
	}
	public String getChildWbNo()
	{
		return childWbNo;
	}
	public void setChildWbNo(String childWbNo)
	{
		this.childWbNo = childWbNo;
	}
	public Double getTotalWeight()
	{
		return totalWeight;
	}
	public void setTotalWeight(Double totalWeight)
	{
		this.totalWeight = totalWeight;
	}
	public String getSourceZoneCode()
	{
		return sourceZoneCode;
	}
	public void setSourceZoneCode(String sourceZoneCode)
	{
		this.sourceZoneCode = sourceZoneCode;
	}
	public String getDeptCode()
	{
		return deptCode;
	}
	public void setDeptCode(String deptCode)
	{
		this.deptCode = deptCode;
	}
	public String getEmpCode()
	{
		return empCode;
	}
	public void setEmpCode(String empCode)
	{
		this.empCode = empCode;
	}
	public String getExpressType()
	{
		return expressType;
	}
	public void setExpressType(String expressType)
	{
		this.expressType = expressType;
	}
	public Double getFreightFee()
	{
		return freightFee;
	}
	public void setFreightFee(Double freightFee)
	{
		this.freightFee = freightFee;
	}
	public Double getCodServiceFee()
	{
		return codServiceFee;
	}
	public void setCodServiceFee(Double codServiceFee)
	{
		this.codServiceFee = codServiceFee;
	}
	public Double getInsureServiceFee()
	{
		return insureServiceFee;
	}
	public void setInsureServiceFee(Double insureServiceFee)
	{
		this.insureServiceFee = insureServiceFee;
	}
	public String getBusinessTypeClient()
	{
		return businessTypeClient;
	}
	public void setBusinessTypeClient(String businessTypeClient)
	{
		this.businessTypeClient = businessTypeClient;
	}
	public String getJCompany()
	{
		return jCompany;
	}
	public void setJCompany(String jCompany)
	{
		this.jCompany = jCompany;
	}
	/**
	 * Returned as a Double, while ClientWeightOperateCfg holds parcel quantity as an Integer
	 * property, so a value such as 2.0 has to be narrowed to 2 when copied across.
	 */
	public Double getParcelQuantity()
	{
		return parcelQuantity;
	}
	public void setParcelQuantity(Double parcelQuantity)
	{
		this.parcelQuantity = parcelQuantity;
	}
	public String getSourceName()
	{
		return sourceName;
	}
	public void setSourceName(String sourceName)
	{
		this.sourceName = sourceName;
	}
	public String getDestName()
	{
		return destName;
	}
	public void setDestName(String destName)
	{
		this.destName = destName;
	}
	public String getDestTel()
	{
		return destTel;
	}
	public void setDestTel(String destTel)
	{
		this.destTel = destTel;
	}
	/**
	 * May return null. ClientWeightOperateCfg.toWeightNation maps an isInsure of 0 to
	 * setInsure(true), so a caller converting this value must check for null before calling
	 * intValue.
	 */
	public Long getIsInsure()
	{
		return isInsure;
	}
	public void setIsInsure(Long isInsure)
	{
		this.isInsure = isInsure;
	}
	public Double getInsureFee()
	{
		return insureFee;
	}
	public void setInsureFee(Double insureFee)
	{
		this.insureFee = insureFee;
	}
	/**
	 * Same null rule as isInsure; in the Cfg conversion, 0 maps to setCod(true).
	 */
	public Long getIsCod()
	{
		return isCod;
	}
	public void setIsCod(Long isCod)
	{
		this.isCod = isCod;
	}
	public Double getCodFee()
	{
		return codFee;
	}
	public void setCodFee(Double codFee)
	{
		this.codFee = codFee;
	}
	public String getCodCardNo()
	{
		return codCardNo;
	}
	public void setCodCardNo(String codCardNo)
	{
		this.codCardNo = codCardNo;
	}
	public String getReturnTrackingNo()
	{
		return returnTrackingNo;
	}
	public void setReturnTrackingNo(String returnTrackingNo)
	{
		this.returnTrackingNo = returnTrackingNo;
	}
	public String getOpUser()
	{
		return opUser;
	}
	public void setOpUser(String opUser)
	{
		this.opUser = opUser;
	}
	public String getPort()
	{
		return port;
	}
	public void setPort(String port)
	{
		this.port = port;
	}
	public Double getWeightType()
	{
		return weightType;
	}
	public void setWeightType(Double weightType)
	{
		this.weightType = weightType;
	}
	/**
	 * As with clientOpDate, the Date object is shared with callers in both directions, not copied.
	 */
	public Date getOpDate()
	{
		return opDate;
	}
	public void setOpDate(Date opDate)
	{
		this.opDate = opDate;
	}
	public Long getOpResult()
	{
		return opResult;
	}
	public void setOpResult(Long opResult)
	{
		this.opResult = opResult;
	}
	public String getOpRemark()
	{
		return opRemark;
	}
	public void setOpRemark(String opRemark)
	{
		this.opRemark = opRemark;
	}
	public String getPayMethod() {
		return payMethod;
	}
	public void setPayMethod(String payMethod) {
		this.payMethod = payMethod;
	}
	public Double getCargoLength() {
		return cargoLength;
	}
	public void setCargoLength(Double cargoLength) {
		this.cargoLength = cargoLength;
	}
	public Double getCargoWidth() {
		return cargoWidth;
	}
	public void setCargoWidth(Double cargoWidth) {
		this.cargoWidth = cargoWidth;
	}
	public Double getCargoHeight() {
		return cargoHeight;
	}
	public void setCargoHeight(Double cargoHeight) {
		this.cargoHeight = cargoHeight;
	}
	/**
	 * Null until set. Unbox it only after a null check, or a NullPointerException follows.
	 */
	public Long getIsVolumnWeight() {
		return isVolumnWeight;
	}
	public void setIsVolumnWeight(Long isVolumnWeight) {
		this.isVolumnWeight = isVolumnWeight;
	}
	public String getCustomsBatchs() {
		return customsBatchs;
	}
	public void setCustomsBatchs(String customsBatchs) {
		this.customsBatchs = customsBatchs;
	}
	/**
	 * Like the other Long flags, this returns null until set; the Cfg class holds the same flag as
	 * a String.
	 */
	public Long getIsForeignWeight() {
		return isForeignWeight;
	}
	public void setIsForeignWeight(Long isForeignWeight) {
		this.isForeignWeight = isForeignWeight;
	}
}
