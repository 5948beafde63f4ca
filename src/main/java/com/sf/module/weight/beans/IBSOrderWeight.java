/*
 * A plain mutable holder for one weighing submission: destination name and code, weight as text,
 * operator, weight type, volume flag, customer, product and collector code. There is no logic and
 * no validation, so every field is null until set.
 */
package com.sf.module.weight.beans;

public class IBSOrderWeight {
    // 目的地名称
    private String destName;

    public String getDestName() {
		return destName;
	}

	public void setDestName(String destName) {
		this.destName = destName;
	}

	// 目的网点编号
    private String destCode;

    public String getDestCode() {
		return destCode;
	}

	public void setDestCode(String destCode) {
		this.destCode = destCode;
	}

	// 货物重量
    private String actualWeight;

    // 操作人员工号
    private String opUser;

    // 称重类型
    private Integer weightType;

    // 是否泡货
    private Integer isVolumnWeight;

    // 客户编码
    private String custCode;

    // 产品
    private String businessType_client;

    //揽货员编码
    private String empCode;
    
	/**
	 * The weight is kept as a String, so this class neither parses it nor checks its format;
	 * "12.5" and "abc" are stored alike.
	 */
	public String getActualWeight() {
		return actualWeight;
	}

	public void setActualWeight(String actualWeight) {
		this.actualWeight = actualWeight;
	}

	public String getOpUser() {
		return opUser;
	}

	public void setOpUser(String opUser) {
		this.opUser = opUser;
	}

	/**
	 * Boxed Integer, so an unset weight type is null rather than 0, and callers comparing it must
	 * check for null first.
	 */
	public Integer getWeightType() {
		return weightType;
	}

	public void setWeightType(Integer weightType) {
		this.weightType = weightType;
	}

	public Integer getIsVolumnWeight() {
		return isVolumnWeight;
	}

	public void setIsVolumnWeight(Integer isVolumnWeight) {
		this.isVolumnWeight = isVolumnWeight;
	}

	public String getCustCode() {
		return custCode;
	}

	public void setCustCode(String custCode) {
		this.custCode = custCode;
	}

	public String getBusinessType_client() {
		return businessType_client;
	}

	public void setBusinessType_client(String businessType_client) {
		this.businessType_client = businessType_client;
	}

	public String getEmpCode() {
		return empCode;
	}

	public void setEmpCode(String empCode) {
		this.empCode = empCode;
	}

}
