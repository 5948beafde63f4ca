/*
 * Holds one confirmed shipment order as a plain mutable bean on top of OfflineEntity: sender and
 * recipient details, customs and payment codes, weights, sub-orders and declared cargo items. Most
 * fields carry a @FieldType annotation giving an external key name, and a subset of those are also
 * marked send = true. Fields without the annotation, such as the dimensions, value-added services,
 * sub-order counters, weight type, destination, prepare status, unit and cargo list, have no such
 * key. Every accessor reads or writes its field directly with no validation or derivation, so
 * keeping related fields consistent is left to callers. The constructor sets the inherited
 * sucprocssmode to "2".
 */
package com.sf.module.weight.beans;

import com.sf.framework.offline.domain.OfflineEntity;
import com.sf.module.weight.util.FieldType;

import java.util.ArrayList;
import java.util.List;

/**
 * The boxed Long, Double and Integer fields start as null, so code reading them must check for
 * null before unboxing. Only subOrderNumber, subOrderDealedNumber and prepare_status are
 * primitives, starting at 0, 0 and false.
 */
public class IBSOrderConfirmed extends OfflineEntity {
	/**
	 * Java serialization compares this value with the one recorded in a stored form, so changing
	 * it makes forms written under the old value unreadable.
	 */
	private static final long serialVersionUID = 8415518704120666731L;
	@FieldType(value = "mailno", send = true)
	private String mailNo;// 运单号
	@FieldType(value = "j_company", send = true)
	private String sendCompany;// 寄件人公司
	@FieldType(value = "j_contact", send = true)
	private String sendContact;// 寄件人人
	@FieldType(value = "j_tel", send = true)
	private String sendTel;// 寄件人电话
	@FieldType(value = "j_area_code", send = true)
	private String sendAreaCode;// 寄件人地区代码
	@FieldType(value = "j_country", send = true)
	private String sendCountry;// 寄件人国家
	@FieldType(value = "j_province", send = true)
	private String sendProvince;// 寄件人省
	@FieldType(value = "j_city", send = true)
	private String sendCity;// 寄件人市
	@FieldType(value = "j_address", send = true)
	private String sendAddress;// 寄件人地址
	@FieldType(value = "j_post_code", send = true)
	private String sendPostCode;// 寄件人邮编
	@FieldType(value = "j_cus_no", send = true)
	private String sendCusNo;// 寄件人海关编号
	/**
	 * referenceNo1 has a key but no send flag, unlike the sender fields above, and referenceNo2
	 * just below has no annotation at all.
	 */
	@FieldType(value = "reference_no1")
	private String referenceNo1;// 订单编号1
	private String referenceNo2;// 订单编号2
	@FieldType(value = "d_email", send = true)
	private String recEmail;// 收件人邮箱
	@FieldType(value = "d_company", send = true)
	private String recCompany;// 收件人公司
	@FieldType(value = "d_contact", send = true)
	private String recContact;// 收件人姓名
	@FieldType(value = "order_name",send=true)
	private String orderName;// T1T2标志
	@FieldType(value = "d_tel", send = true)
	private String recTel;// 收件人电话
	private String recAreaCode;// 收件人地区代码
	@FieldType(value = "d_country", send = true)
	private String recCountry;// 收件人国家
	@FieldType(value = "d_province", send = true)
	private String recProvince;// 收件人省
	@FieldType(value = "d_city", send = true)
	private String recCity;// 收件人市
	@FieldType(value = "d_address", send = true)
	private String recAddress;// 收件人地址
	@FieldType(value = "d_post_code", send = true)
	private String recPostCode;// 收件人邮编
	@FieldType(value = "d_tax_no", send = true)
	private String recTaxNo;// 收件人税号
	@FieldType(value = "customs_batchs", send = true)
	private String customsBatchs;// 报关批次号
	/**
	 * The three dimensions carry no key, unlike pkgVolume, and nothing in this class computes
	 * pkgVolume from them.
	 */
	private Double cargoLength;// 长（厘米）
	private Double cargoWidth;// 宽（厘米）
	private Double cargoHeight;// 高（厘米）
	@FieldType(value = "ddp_remark", send = true)
	private String ddpRemark;// DDP标志：0 非DDP；1 DDP
	@FieldType(value = "express_type", send = true)
	private Long expressType;// 快件产品类别I
	/**
	 * realWeightQty, volumeWeightQty and pkgVolume are stored independently of each other and of
	 * weightType; no setter here updates one from another.
	 */
	@FieldType(value = "realweightqty", send = true)
	private Double realWeightQty;// 计费重量/所填重量
	@FieldType(value = "volumeweightqty", send = true)
	private Double volumeWeightQty;// 加泡重量（退货单必传）
	@FieldType(value = "volume", send = true)
	private Double pkgVolume;// 包裹体积
	@FieldType(value = "currency", send = true)
	private String currency;// 三字码
	@FieldType(value = "rec_userno", send = true)
	private String empCode;// 员工编号/下单员工(必填 :最大长度:20)
	/**
	 * Field initializers such as those of subOrders and cargos run right after super() wherever
	 * they are declared, and sucprocssmode is assigned last, replacing any value the OfflineEntity
	 * constructor left in it.
	 */
	public IBSOrderConfirmed() {
		super();
		this.sucprocssmode="2";
	}
	/**
	 * Starts as an empty list so getSubOrders returns non-null on a new instance. setSubOrders
	 * stores the caller's reference as is, so a null or shared list passed in is what later
	 * readers get.
	 */
	private List<IBSSubOrder> subOrders = new ArrayList<IBSSubOrder>();// 子单
	private String subMailNo;// 子单号
	/**
	 * subOrderNumber, subOrderDealedNumber and subMailNo are set independently of subOrders, and
	 * nothing here keeps the counts equal to the list size. For example, adding three sub-orders
	 * to the list leaves subOrderNumber at 0 until setSubOrderNumber is called.
	 */
	private int subOrderNumber;// 子单数量
	private int subOrderDealedNumber;// 以处理子单数量
	/**
	 * From here to isSelfReceive the annotated fields carry a key but no send = true, with
	 * recShippercode as the only exception.
	 */
	@FieldType(value = "express_reason_content")
	private String expressReasonContent;// 出口原因详情（退货单必填）
	@FieldType(value = "buss_remark")
	private String bussRemark;// 运单备注
	@FieldType(value = "express_reason")
	private Long expressReason; // 出口原因（退货单必填）
	@FieldType(value = "trade_condition")
	private String tradeCondition;// 贸易条款
	@FieldType(value = "thd3_pay_area")
	private String thd3PayArea;// 第三方付款方地域
	@FieldType(value = "j_custid")
	private String sendCustId;// （寄件人必填：长度：1-20）
	/**
	 * Each value-added service code, content and charge count is a plain String without a key, and
	 * the count is neither parsed nor checked here.
	 */
	private String accService1;// 增值服务代码1
	private String accService1Content;// 增值服务内容1
	private String accService1Num;// 增值服务计费数1
	private String accService2;// 增值服务代码2
	private String accService2Content;// 增值服务内容2
	private String accService2Num;// 增值服务计费数2
	@FieldType(value = "parcel_quantity")
	private Long parcelQuantity;// 包裹数 必填 最大长度：1
									// 默认 1表示1票，当需要返回子母单的时候 该字段需要维护 总共多少个子单 返回时按照子单1
									// 子单2 子单3这样顺序返回
	@FieldType(value = "tax_pay_type")
	private Long taxPayType;// 关税付款方式

	/**
	 * Of the two shipper codes, only the recipient one, recShippercode, is marked send = true.
	 */
	@FieldType(value = "j_shippercode")
	private String sendShippercode;

	@FieldType(value = "d_shippercode", send = true)
	private String recShippercode;
	@FieldType(value = "custid")
	private String custId;// 付款人客户编号(必填 :最大长度:20)
	@FieldType(value = "d_cus_no")
	private String recCusNo;// 收件人海关编号
	@FieldType(value = "declared_value")
	private Double declaredValue;// 申报总金额

	@FieldType(value = "cust_no")
	private String custNo;// 客户账号
	@FieldType(value = "pay_method")
	private Long payMethod;// 付款方式:收件人日结-2, 寄件人日结/现结-1,第三方付款-3 月结-4
	@FieldType(value="oneself_pickup_flg")
	private Long isSelfReceive;//客户来取件 0：否；1：是
	/**
	 *  该字段非Offline属性
	 *  称重类型：
	 *  0 实重
	 *  1 加泡
	 *  2 允许加泡（只用于返回结果）
	 */
	private Integer weightType;
	/**
	 * 下单用户
	 */
	private String opUser;
	/**
	 * 快件所到网点三字码
	 */
	private String destCode;
	/**
	 * 快件所到网点名称
	 */
	private String destName;

	/**
	 * Returns the same field as isPrepare_status, so if one of these two getters is changed the
	 * other must be changed the same way to keep them agreeing.
	 */
	public boolean getPrepare_status() {
		return this.prepare_status;
	}

	/**
	 * 销售单准备状态 1：准备中，0未准备
	 */
	private boolean prepare_status;
	/**
	 * 快件重量单位（K:千克  G:克 M:毫克）
	 */
	private String unit;
	/**
	 * 申报品列表
	 */
	private List<IBSCargo> cargos = new ArrayList<IBSCargo>();
	
	public void setPrepare_status(boolean prepare_status) {
		this.prepare_status = prepare_status;
	}

	public String getMailNo() {
		return mailNo;
	}

	public void setMailNo(String mailNo) {
		this.mailNo = mailNo;
	}

	public String getSendCompany() {
		return sendCompany;
	}

	public void setSendCompany(String sendCompany) {
		this.sendCompany = sendCompany;
	}

	public String getSendContact() {
		return sendContact;
	}

	public void setSendContact(String sendContact) {
		this.sendContact = sendContact;
	}

	public String getSendTel() {
		return sendTel;
	}

	public void setSendTel(String sendTel) {
		this.sendTel = sendTel;
	}

	public String getSendAreaCode() {
		return sendAreaCode;
	}

	public void setSendAreaCode(String sendAreaCode) {
		this.sendAreaCode = sendAreaCode;
	}

	public String getSendCountry() {
		return sendCountry;
	}

	public void setSendCountry(String sendCountry) {
		this.sendCountry = sendCountry;
	}

	public String getSendProvince() {
		return sendProvince;
	}

	public void setSendProvince(String sendProvince) {
		this.sendProvince = sendProvince;
	}

	public String getSendCity() {
		return sendCity;
	}

	public void setSendCity(String sendCity) {
		this.sendCity = sendCity;
	}

	public String getSendAddress() {
		return sendAddress;
	}

	public void setSendAddress(String sendAddress) {
		this.sendAddress = sendAddress;
	}

	public String getSendPostCode() {
		return sendPostCode;
	}

	public void setSendPostCode(String sendPostCode) {
		this.sendPostCode = sendPostCode;
	}

	public String getSendCusNo() {
		return sendCusNo;
	}

	public void setSendCusNo(String sendCusNo) {
		this.sendCusNo = sendCusNo;
	}

	public String getReferenceNo1() {
		return referenceNo1;
	}

	public void setReferenceNo1(String referenceNo1) {
		this.referenceNo1 = referenceNo1;
	}

	public String getReferenceNo2() {
		return referenceNo2;
	}

	public void setReferenceNo2(String referenceNo2) {
		this.referenceNo2 = referenceNo2;
	}

	public String getRecEmail() {
		return recEmail;
	}

	public void setRecEmail(String recEmail) {
		this.recEmail = recEmail;
	}

	public String getRecCompany() {
		return recCompany;
	}

	public void setRecCompany(String recCompany) {
		this.recCompany = recCompany;
	}

	public String getRecContact() {
		return recContact;
	}

	public void setRecContact(String recContact) {
		this.recContact = recContact;
	}

	public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	public String getRecTel() {
		return recTel;
	}

	public void setRecTel(String recTel) {
		this.recTel = recTel;
	}

	public String getRecAreaCode() {
		return recAreaCode;
	}

	public void setRecAreaCode(String recAreaCode) {
		this.recAreaCode = recAreaCode;
	}

	public String getRecCountry() {
		return recCountry;
	}

	public void setRecCountry(String recCountry) {
		this.recCountry = recCountry;
	}

	public String getRecProvince() {
		return recProvince;
	}

	public void setRecProvince(String recProvince) {
		this.recProvince = recProvince;
	}

	public String getRecCity() {
		return recCity;
	}

	public void setRecCity(String recCity) {
		this.recCity = recCity;
	}

	public String getRecAddress() {
		return recAddress;
	}

	public void setRecAddress(String recAddress) {
		this.recAddress = recAddress;
	}

	public String getRecPostCode() {
		return recPostCode;
	}

	public void setRecPostCode(String recPostCode) {
		this.recPostCode = recPostCode;
	}

	public String getRecTaxNo() {
		return recTaxNo;
	}

	public void setRecTaxNo(String recTaxNo) {
		this.recTaxNo = recTaxNo;
	}

	public String getCustomsBatchs() {
		return customsBatchs;
	}

	public void setCustomsBatchs(String customsBatchs) {
		this.customsBatchs = customsBatchs;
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

	public String getDdpRemark() {
		return ddpRemark;
	}

	public void setDdpRemark(String ddpRemark) {
		this.ddpRemark = ddpRemark;
	}

	public Long getExpressType() {
		return expressType;
	}

	public void setExpressType(Long expressType) {
		this.expressType = expressType;
	}

	public Double getRealWeightQty() {
		return realWeightQty;
	}

	public void setRealWeightQty(Double realWeightQty) {
		this.realWeightQty = realWeightQty;
	}

	public Double getVolumeWeightQty() {
		return volumeWeightQty;
	}

	public void setVolumeWeightQty(Double volumeWeightQty) {
		this.volumeWeightQty = volumeWeightQty;
	}

	public Double getPkgVolume() {
		return pkgVolume;
	}

	public void setPkgVolume(Double pkgVolume) {
		this.pkgVolume = pkgVolume;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getEmpCode() {
		return empCode;
	}

	public void setEmpCode(String empCode) {
		this.empCode = empCode;
	}

	/**
	 * Returns the live list rather than a copy, so a caller's add or remove changes this order's
	 * sub-orders directly.
	 */
	public List<IBSSubOrder> getSubOrders() {
		return subOrders;
	}

	public void setSubOrders(List<IBSSubOrder> subOrders) {
		this.subOrders = subOrders;
	}

	public String getSubMailNo() {
		return subMailNo;
	}

	public void setSubMailNo(String subMailNo) {
		this.subMailNo = subMailNo;
	}

	public int getSubOrderNumber() {
		return subOrderNumber;
	}

	public void setSubOrderNumber(int subOrderNumber) {
		this.subOrderNumber = subOrderNumber;
	}

	public int getSubOrderDealedNumber() {
		return subOrderDealedNumber;
	}

	public void setSubOrderDealedNumber(int subOrderDealedNumber) {
		this.subOrderDealedNumber = subOrderDealedNumber;
	}

	public String getExpressReasonContent() {
		return expressReasonContent;
	}

	public void setExpressReasonContent(String expressReasonContent) {
		this.expressReasonContent = expressReasonContent;
	}

	public String getBussRemark() {
		return bussRemark;
	}

	public void setBussRemark(String bussRemark) {
		this.bussRemark = bussRemark;
	}

	public Long getExpressReason() {
		return expressReason;
	}

	public void setExpressReason(Long expressReason) {
		this.expressReason = expressReason;
	}

	public String getTradeCondition() {
		return tradeCondition;
	}

	public void setTradeCondition(String tradeCondition) {
		this.tradeCondition = tradeCondition;
	}

	public String getThd3PayArea() {
		return thd3PayArea;
	}

	public void setThd3PayArea(String thd3PayArea) {
		this.thd3PayArea = thd3PayArea;
	}

	public String getSendCustId() {
		return sendCustId;
	}

	public void setSendCustId(String sendCustId) {
		this.sendCustId = sendCustId;
	}

	public String getAccService1() {
		return accService1;
	}

	public void setAccService1(String accService1) {
		this.accService1 = accService1;
	}

	public String getAccService1Content() {
		return accService1Content;
	}

	public void setAccService1Content(String accService1Content) {
		this.accService1Content = accService1Content;
	}

	public String getAccService1Num() {
		return accService1Num;
	}

	public void setAccService1Num(String accService1Num) {
		this.accService1Num = accService1Num;
	}

	public String getAccService2() {
		return accService2;
	}

	public void setAccService2(String accService2) {
		this.accService2 = accService2;
	}

	public String getAccService2Content() {
		return accService2Content;
	}

	public void setAccService2Content(String accService2Content) {
		this.accService2Content = accService2Content;
	}

	public String getAccService2Num() {
		return accService2Num;
	}

	public void setAccService2Num(String accService2Num) {
		this.accService2Num = accService2Num;
	}

	public Long getParcelQuantity() {
		return parcelQuantity;
	}

	public void setParcelQuantity(Long parcelQuantity) {
		this.parcelQuantity = parcelQuantity;
	}

	public Long getTaxPayType() {
		return taxPayType;
	}

	public void setTaxPayType(Long taxPayType) {
		this.taxPayType = taxPayType;
	}

	public String getSendShippercode() {
		return sendShippercode;
	}

	public void setSendShippercode(String sendShippercode) {
		this.sendShippercode = sendShippercode;
	}

	public String getRecShippercode() {
		return recShippercode;
	}

	public void setRecShippercode(String recShippercode) {
		this.recShippercode = recShippercode;
	}

	public String getCustId() {
		return custId;
	}

	public void setCustId(String custId) {
		this.custId = custId;
	}

	public String getRecCusNo() {
		return recCusNo;
	}

	public void setRecCusNo(String recCusNo) {
		this.recCusNo = recCusNo;
	}

	public Double getDeclaredValue() {
		return declaredValue;
	}

	public void setDeclaredValue(Double declaredValue) {
		this.declaredValue = declaredValue;
	}

	public String getCustNo() {
		return custNo;
	}

	public void setCustNo(String custNo) {
		this.custNo = custNo;
	}

	/**
	 * Null on a new instance, since the Integer has no initializer, so no default weighing type is
	 * implied.
	 */
	public Integer getWeightType() {
		return weightType;
	}

	public void setWeightType(Integer weightType) {
		this.weightType = weightType;
	}
	
	public String getOpUser() {
		return opUser;
	}
	
	public void setOpUser(String opUser) {
		this.opUser = opUser;
	}
	
	public String getDestCode() {
		return destCode;
	}
	
	public void setDestCode(String destCode) {
		this.destCode = destCode;
	}
	
	public String getDestName() {
		return destName;
	}
	
	public void setDestName(String destName) {
		this.destName = destName;
	}

	/**
	 * Second getter for prepare_status alongside getPrepare_status; both read the same boolean,
	 * which is false until set.
	 */
	public boolean isPrepare_status() {
		return prepare_status;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * Returns the live cargo list, so items added by a caller become part of this order without
	 * calling setCargos.
	 */
	public List<IBSCargo> getCargos() {
		return cargos;
	}

	/**
	 * Stores the given reference without copying; passing null makes later getCargos calls return
	 * null instead of an empty list.
	 */
	public void setCargos(List<IBSCargo> cargos) {
		this.cargos = cargos;
	}

	public Long getPayMethod() {
		return payMethod;
	}

	public void setPayMethod(Long payMethod) {
		this.payMethod = payMethod;
	}

	/**
	 * Despite the is prefix this returns a Long, which is null until set rather than a false
	 * value.
	 */
	public Long getIsSelfReceive() {
		return isSelfReceive;
	}

	public void setIsSelfReceive(Long isSelfReceive) {
		this.isSelfReceive = isSelfReceive;
	}
	
	
	
	
	
	
}
