/*
 * Stand-in for the company server's client-RPC bean com.sf.integration.clientrpc.domain.AddressInfo:
 * a shipper address as the server sends and receives it.
 */
package com.sf.integration.clientrpc.domain;

import java.io.Serializable;

/**
 * A shipper address. The same property names as {@link com.sf.common.domain.AddressInfoFx}, so
 * BeanUtil copies between the two. A business configuration refers to its address by id.
 */
public class AddressInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String province;
	private String city;
	private String county;
	private String address;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
