/*
 * Both the filter set and the result holder for a paged lookup of weighing-operation logs. A
 * caller fills the customer, date range, operator, employee, weight type, result, volume flag and
 * master waybill filters and sets currentPage. It then reads getStart(limit) to get the row offset
 * and writes back totalSize, totalPage and the page of ClientWeightOperate rows in data.
 */
package com.sf.module.weight.beans;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LoadWeightingLog {
    
    private String custCode;
    
    /**
     * Pages are counted from 1, so a new instance asks for the first page at offset 0.
     */
    private int currentPage = 1;
    
    public long getStart(long limit) {
        // The int page is widened to long before the multiply; page 3 with limit 20 gives (3-1)*20
        // = 40, page 1 gives 0, and a page of 0 gives -limit.
        return (currentPage-1)*limit;
    }

    public String getCustCode() {
        return custCode;
    }

    public void setCustCode(String custCode) {
        this.custCode = custCode;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
    
    private Date opDateFrom;
    private Date opDateTo;
    private String opUser;
    private String empCode;
    private Long weightType;
    private Long opResult;
    private String isVolumnWeight;
    /**
     * This value and totalPage are only stored here; nothing in this class computes them from data
     * or from the page size.
     */
    private long totalSize;
    private long totalPage;
    /**
     * Starts as an empty list, so getData returns a non-null list until setData is called with
     * null.
     */
    private List<ClientWeightOperate> data = new ArrayList<ClientWeightOperate>();
    private String mhawbNo;
   
    public Date getOpDateFrom() {
        return opDateFrom;
    }
    public void setOpDateFrom(Date opDateFrom) {
        this.opDateFrom = opDateFrom;
    }
    public Date getOpDateTo() {
        return opDateTo;
    }
    public void setOpDateTo(Date opDateTo) {
        this.opDateTo = opDateTo;
    }
    public String getOpUser() {
        return opUser;
    }
    public void setOpUser(String opUser) {
        this.opUser = opUser;
    }
    public String getEmpCode() {
        return empCode;
    }
    public void setEmpCode(String empCode) {
        this.empCode = empCode;
    }
    public Long getWeightType() {
        return weightType;
    }
    public Double getWeightTypeDouble() {
        // Converts for callers that need a Double; 2L becomes 2.0, and null stays null because the
        // conditional expression has type Double, so no unboxing takes place.
        return weightType != null ? weightType.doubleValue(): null;
    }
    public void setWeightType(Long weightType) {
        this.weightType = weightType;
    }
    public Long getOpResult() {
        return opResult;
    }
    public void setOpResult(Long opResult) {
        this.opResult = opResult;
    }
    public long getTotalSize() {
        return totalSize;
    }
    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
    public long getTotalPage() {
        return totalPage;
    }
    public void setTotalPage(long totalPage) {
        this.totalPage = totalPage;
    }
    public List<ClientWeightOperate> getData() {
        return data;
    }
    public void setData(List<ClientWeightOperate> data) {
        this.data = data;
    }
    public String getMhawbNo() {
        return mhawbNo;
    }
    public void setMhawbNo(String mhawbNo) {
        this.mhawbNo = mhawbNo;
    }

	/**
	 * Held as a String here, while IBSOrderWeight and WeightNation hold the same flag as an
	 * Integer, so values passed between them need converting.
	 */
	public String getIsVolumnWeight() {
		return isVolumnWeight;
	}

	public void setIsVolumnWeight(String isVolumnWeight) {
		this.isVolumnWeight = isVolumnWeight;
	}
    
}
