/*
 * A WeightNation extends OfflineEntity and holds all data for one weighing of a shipment: waybill
 * numbers, weights as text, zone and employee codes, fees, insurance and COD flags, cargo
 * dimensions and order flags. Most fields are plain values, but the success flag and the message
 * are JavaFX properties, so a UI can observe the outcome of a weighing. Three helpers turn text
 * fields into numbers with fallbacks: getExpressTypeInt, getPayMethodByDefault and
 * getOtherFeeByDefault. They log a parse failure and return -1 instead of throwing.
 */
package com.sf.module.weight.beans;

import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;
import com.sf.framework.offline.domain.OfflineEntity;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * 称重
 */
public class WeightNation extends OfflineEntity {
    
    /**
     * One logger shared by every instance; the parse helpers below write their caught exceptions
     * to it.
     */
    private static final Logger logger = LoggerFactory.getLogger(WeightNation.class);
    
    // 客户编码
    private String custCode; 
    
    // 合作编号
    private String orderid; 
    
    // 母运单号
    private String mhawbNo; 
    
    // 货物重量
    private String actualWeight;
    
    /**
     * Held as text, like actualWeight, and never parsed anywhere in this class.
     */
    private String totalWeight; 

    // 原寄地网点代码
    private String sourceZoneCode; 

    // 目的网点
    private String destCode; 

    // 工号
    private String empCode;

    // 产品类型
    private String expressType; 

    // 运费
    private Double freightFee; 

    // COD服务费 
    private Double codServiceFee;

    // 保价服务费
    private Double insureServiceFee; 

    // 产品类型
    private String businessType_client; 

    // 子运单号，多个子运单号用逗号分隔
    private String mailNos; 
    
    // 其他费用
    private Double otherFee; 
    
    // 付款方式（1,寄方付 2,收方付,3,第三方付）
    private String payMethod; 
    
    // 子运单号
    private String childwbNo; 
    
    // 寄件人
    private String jCompany; 
    
    // 包裹数
    private Integer parcelQuantity; 
    
    // 原寄地名称
    private String sourceName; 
    
    // 目的地名称
    private String destName; 
    
    // 收件电话
    private String destTel; 
    
    // 是否保价
    private boolean isInsure; 
    
    // 保价费
    private Double insureFee; 
    
    // 是否代收货款
    private boolean isCod;
    
    // 代收货款费
    private Double codFee;
    
    // 代收卡号
    private String codCardNo; 
    
    // 退件单号
    private String returnTrackingNo; 
    
    // 操作人编号
    private String opUser; 

    // 称重类型
    private Integer weightType; 
    
    // 端口号
    private String port;
    
    /** 是否称重成功*/
    private BooleanProperty isSuccess = new SimpleBooleanProperty();

    /** 消息*/
    private StringProperty msg = new SimpleStringProperty();
    
    // 货物长度
    private Double cargoLength;
    
    //货物宽度
    private Double cargoWidth;
    
    //货物高度
    private Double cargoHeight;
    
    // 是否泡货称重
    private Integer isVolumnWeight;
    
    // 报关批次
    private String customsBatchs;
	
	// 订单类型  0--国内订单, 1--代理订单
    private Integer isForeignWeight; 
    
    // 是否称重复核  0,--否 1--是
    private String isDoubleCheck;
    
    
    /**
     * The flag is a String, unlike the Integer and boolean flags elsewhere in this class, so
     * callers compare it with "0" or "1" as text.
     */
    public String getIsDoubleCheck() {		
		return isDoubleCheck;
	}

	public void setIsDoubleCheck(String isDoubleCheck) {
		this.isDoubleCheck = isDoubleCheck;
	}

    public void setSuccess(boolean isSuccess) {
		// Writes through the BooleanProperty, so listeners on it are notified when the value
		// changes; the property starts as false.
		this.isSuccess.setValue(isSuccess);
	}	
	public String getMsg() {		
		// Null until setMsg is called, because SimpleStringProperty starts with a null value.
		return this.msg.get();
	}
	public void setMsg(String msg) {
		this.msg.setValue(msg);
	}	
	
	public Integer getExpressTypeInt() {
		// -1 is the value returned whenever parsing fails, so a caller cannot tell a failed parse
		// from a stored "-1".
		Integer result = -1;
		try {
			// Integer.parseInt throws NumberFormatException for null, empty or non-numeric text;
			// "12" gives 12, while null or "abc" is logged and gives -1.
			result = Integer.parseInt(this.getExpressType());
		} catch(Exception e) {
			logger.error(e);
		}
		return result;
	}
	
	/**
	 * 默认返回寄方付
	 */
	public Integer getPayMethodByDefault() {
		// -1 survives only when non-empty text fails to parse.
		Integer result = -1;
		String pm = this.getPayMethod();
		// Null and "" both map to 1, the same code the field comment gives for sender pays.
		if(pm==null||"".equals(pm)) {
			result = 1;
		} else {
			try {
				// "2" gives 2; text such as "x" is logged and leaves -1. Text like " 2" with
				// spaces is not trimmed, so it also fails.
				result = Integer.parseInt(pm);
			} catch(Exception e) {
				logger.error(e);
			}
		}
		return result;
	}
	
	/**
	 * 默认返回"0.0"
	 */
	public String getOtherFeeByDefault() {
		// Double.toString gives "12.5" for 12.5, and a stored 0.0 also gives "0.0", so an absent
		// fee and a zero fee produce the same string.
		return this.otherFee!=null?this.otherFee.toString():"0.0";
	}
	
    public String getMailNos() {
		// Returned as one comma-joined string; no splitting or counting is done in this class.
		return mailNos;
	}
	public void setMailNos(String mailNos) {
		this.mailNos = mailNos;
	}
	public Double getOtherFee() {
		return otherFee;
	}
	public void setOtherFee(Double otherFee) {
		this.otherFee = otherFee;
	}
	public String getPayMethod() {
		return payMethod;
	}
	public void setPayMethod(String payMethod) {
		this.payMethod = payMethod;
	}
	public String getCustCode() {
        return custCode;
    }
    public void setCustCode(String custCode) {
        this.custCode = custCode;
    }
    public String getOrderid() {
        return orderid;
    }
    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }
    public String getMhawbNo() {
        return mhawbNo;
    }
    public void setMhawbNo(String mhawbNo) {
        this.mhawbNo = mhawbNo;
    }
    public String getTotalWeight() {
        return totalWeight;
    }
    public void setTotalWeight(String totalWeight) {
        this.totalWeight = totalWeight;
    }
    public String getSourceZoneCode() {
        return sourceZoneCode;
    }
    public void setSourceZoneCode(String sourceZoneCode) {
        this.sourceZoneCode = sourceZoneCode;
    }
    public String getEmpCode() {
        return empCode;
    }
    public void setEmpCode(String empCode) {
        this.empCode = empCode;
    }
    public String getDestCode() {
        return destCode;
    }
    public void setDestCode(String destCode) {
        this.destCode = destCode;
    }
    public String getExpressType() {
        return expressType;
    }
    public void setExpressType(String expressType) {
        this.expressType = expressType;
    }
    public Double getFreightFee() {
        return freightFee;
    }
    public void setFreightFee(Double freightFee) {
        this.freightFee = freightFee;
    }
    public Double getCodServiceFee() {
        return codServiceFee;
    }
    public void setCodServiceFee(Double codServiceFee) {
        this.codServiceFee = codServiceFee;
    }
    public Double getInsureServiceFee() {
        return insureServiceFee;
    }
    public void setInsureServiceFee(Double insureServiceFee) {
        this.insureServiceFee = insureServiceFee;
    }
	public String getChildwbNo() {
		return childwbNo;
	}
	public void setChildwbNo(String childwbNo) {
		this.childwbNo = childwbNo;
	}
	public String getJCompany() {
		return jCompany;
	}
	public void setJCompany(String company) {
		// The parameter name differs from the field, so the unqualified assignment still targets
		// the field jCompany.
		jCompany = company;
	}
	public String getBusinessType_client() {
		return businessType_client;
	}
	public void setBusinessType_client(String businessType_client) {
		this.businessType_client = businessType_client;
	}
	public Integer getParcelQuantity() {
		// Boxed, so an unset count is null, and unboxing it into an int throws
		// NullPointerException.
		return parcelQuantity;
	}
	public void setParcelQuantity(Integer parcelQuantity) {
		this.parcelQuantity = parcelQuantity;
	}
	public String getSourceName() {
		return sourceName;
	}
	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}
	public String getDestName() {
		return destName;
	}
	public void setDestName(String destName) {
		this.destName = destName;
	}
	public String getDestTel() {
		return destTel;
	}
	public void setDestTel(String destTel) {
		this.destTel = destTel;
	}
	public boolean isInsure() {
		// A primitive boolean that defaults to false, so "never set" and "set to false" look the
		// same; insureFee is a separate nullable Double.
		return isInsure;
	}
	public void setInsure(boolean isInsure) {
		this.isInsure = isInsure;
	}
	public Double getInsureFee() {
		return insureFee;
	}
	public void setInsureFee(Double insureFee) {
		this.insureFee = insureFee;
	}
	public boolean isCod() {
		// The same rule applies here: the flag defaults to false independently of codFee and
		// codCardNo, and nothing in this class keeps them consistent.
		return isCod;
	}
	public void setCod(boolean isCod) {
		this.isCod = isCod;
	}
	public Double getCodFee() {
		return codFee;
	}
	public void setCodFee(Double codFee) {
		this.codFee = codFee;
	}
	public String getCodCardNo() {
		return codCardNo;
	}
	public void setCodCardNo(String codCardNo) {
		this.codCardNo = codCardNo;
	}
	public String getReturnTrackingNo() {
		return returnTrackingNo;
	}
	public void setReturnTrackingNo(String returnTrackingNo) {
		this.returnTrackingNo = returnTrackingNo;
	}
	public String getOpUser() {
		return opUser;
	}
	public void setOpUser(String opUser) {
		this.opUser = opUser;
	}
	public Integer getWeightType() {
		// Integer here, while LoadWeightingLog uses a Long for its weight-type filter, so values
		// passed between them need converting.
		return weightType;
	}
	public void setWeightType(Integer weightType) {
		this.weightType = weightType;
	}
    public String getPort() {
        return port;
    }
    public void setPort(String port) {
        this.port = port;
    }
	public String getActualWeight() {
		return actualWeight;
	}
	public void setActualWeight(String actualWeight) {
		this.actualWeight = actualWeight;
	}
	public Double getCargoLength() {
		// Each dimension is a nullable Double; this class derives no volume from length, width and
		// height.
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
	public Integer getIsVolumnWeight() {
		return isVolumnWeight;
	}
	public void setIsVolumnWeight(Integer isVolumnWeight) {
		this.isVolumnWeight = isVolumnWeight;
	}

	public String getCustomsBatchs() {
		return customsBatchs;
	}
	public void setCustomsBatchs(String customsBatchs) {
		this.customsBatchs = customsBatchs;
	}
	public Integer getIsForeignWeight() {
		// Boxed, so besides 0 for domestic and 1 for agent orders the value can be null, and
		// callers must handle that before comparing or unboxing.
		return isForeignWeight;
	}
	public void setIsForeignWeight(Integer isForeignWeight) {
		this.isForeignWeight = isForeignWeight;
	}

}
