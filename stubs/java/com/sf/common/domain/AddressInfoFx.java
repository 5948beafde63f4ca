/*
 * Stand-in for the host's domain bean com.sf.common.domain.AddressInfoFx: a shipper address as the
 * screens show it (address combo, business-config table).
 */
package com.sf.common.domain;

import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * A shipper address of the signed-in user. The same property names as
 * {@link com.sf.integration.clientrpc.domain.AddressInfo}, so BeanUtil copies between the two.
 */
public class AddressInfoFx extends FxBean {

	private static final long serialVersionUID = 1L;

	private final LongProperty id = new SimpleLongProperty();
	private final StringProperty province = new SimpleStringProperty();
	private final StringProperty city = new SimpleStringProperty();
	private final StringProperty county = new SimpleStringProperty();
	private final StringProperty address = new SimpleStringProperty();

	public long getId() {
		return id.get();
	}

	public void setId(long id) {
		this.id.set(id);
	}

	public String getProvince() {
		return province.get();
	}

	public void setProvince(String province) {
		this.province.set(province);
	}

	public String getCity() {
		return city.get();
	}

	public void setCity(String city) {
		this.city.set(city);
	}

	public String getCounty() {
		return county.get();
	}

	public void setCounty(String county) {
		this.county.set(county);
	}

	public String getAddress() {
		return address.get();
	}

	public void setAddress(String address) {
		this.address.set(address);
	}

	/** The full address as one line, e.g. "Guangdong Shenzhen Nanshan 1 Keji Road". */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] { getProvince(), getCity(), getCounty(), getAddress() }) {
			if (part != null && !part.isEmpty()) {
				sb.append(sb.length() > 0 ? " " : "").append(part);
			}
		}
		return sb.toString();
	}
}
