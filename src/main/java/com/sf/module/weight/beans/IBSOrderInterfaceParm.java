package com.sf.module.weight.beans;

/**
 * Parameters of one IBS web service call; {@code WebServiceCall.xmlAppend} turns them into the
 * request XML.
 */
public class IBSOrderInterfaceParm {

	private String username;// never set, so never sent
	private String serviceName;// OrderQueryService, CustomerQueryService or OrderConfirmService
	private String trackingno;// mail, sub mail or reference number to look up
	private String ip;// local address of the caller
	private String custid;// customer code, or several joined by commas
	private String starttime;// yyyy-MM-dd HH:mm:ss
	private String endtime;// yyyy-MM-dd HH:mm:ss
	private String orderListString;// Orders XML of OrderConfirmService

	public String getUsername() {
		return username;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getTrackingno() {
		return trackingno;
	}

	public void setTrackingno(String trackingno) {
		this.trackingno = trackingno;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getCustid() {
		return custid;
	}

	public void setCustid(String custid) {
		this.custid = custid;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getOrderListString() {
		return orderListString;
	}

	public void setOrderListString(String orderListString) {
		this.orderListString = orderListString;
	}
}
