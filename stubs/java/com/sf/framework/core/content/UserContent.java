/*
 * Host stand-in for the client shell's signed-in user context (com.sf.framework.core.content.UserContent).
 */
package com.sf.framework.core.content;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sf.common.domain.AddressInfoFx;
import com.sf.common.domain.BusinesscfgFx;
import com.sf.framework.core.transport.ClientTransport;
import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;
import com.sf.framework.util.lang.BeanUtil;
import com.sf.framework.util.lang.CommonUtil;
import com.sf.integration.clientrpc.domain.AddressInfo;
import com.sf.integration.clientrpc.domain.BusinessConfig;
import com.sf.integration.clientrpc.domain.ClientUser;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * The signed-in user and what the host loads for it from the company server: business
 * configurations, shipper addresses, foreign districts, and the express types per customer as
 * the module fetches them. The two lists are the same instances for the whole run, so screens
 * that show them see every later change.
 */
public final class UserContent {

	private static final Logger logger = LoggerFactory.getLogger(UserContent.class);

	private static final UserContent INSTANCE = new UserContent();

	private final ObservableList<BusinesscfgFx> businessConfig = FXCollections.observableArrayList();

	private final ObservableList<AddressInfoFx> shipperAddress = FXCollections.observableArrayList();

	private final Map<String, String> districtForeignMap = new LinkedHashMap<>();

	private final Map<String, Map<Integer, String>> expressType4cust = new ConcurrentHashMap<>();

	private volatile ClientUser user;

	private UserContent() {
	}

	public static UserContent getInstance() {
		return INSTANCE;
	}

	/**
	 * Stand-in only (the real host has a sign-in screen): signs the user of that login in through
	 * the stub URLs of the company server and loads its context. Throws when the login is unknown.
	 */
	@SuppressWarnings("unchecked")
	public void signIn(String login) throws Exception {
		Object reply = ClientTransport.sendData("/stub/login", login);
		if (!(reply instanceof ClientUser)) {
			throw new IllegalArgumentException("unknown login: " + login);
		}
		ClientUser signedIn = (ClientUser) reply;
		List<AddressInfo> addresses = (List<AddressInfo>) ClientTransport.sendData("/stub/getShipperAddress", signedIn.getId());
		Map<String, String> districts = (Map<String, String>) ClientTransport.sendData("/stub/getDistrictForeign", null);
		List<BusinessConfig> configs = (List<BusinessConfig>) ClientTransport.sendData("/weightandorder/getBusinessConfig", signedIn.getId());

		user = signedIn;
		shipperAddress.clear();
		if (addresses != null) {
			addresses.forEach(a -> shipperAddress.add(toFx(a)));
		}
		districtForeignMap.clear();
		if (districts != null) {
			districtForeignMap.putAll(districts);
		}
		// Each BusinessConfig becomes a BusinesscfgFx, its address an AddressInfoFx, as
		// BusinessConfigFormFX.beforeUIinitData does.
		businessConfig.clear();
		if (configs != null) {
			for (BusinessConfig bc : configs) {
				BusinesscfgFx fx = new BusinesscfgFx();
				BeanUtil.copyProperties(bc, fx);
				if (bc.getConsignorAddress() != null) {
					fx.setConsignorAddress(toFx(bc.getConsignorAddress()));
				}
				businessConfig.add(fx);
			}
		}
		logger.info("signed in " + getUsername() + ": " + businessConfig.size() + " business configurations, "
				+ shipperAddress.size() + " shipper addresses");
	}

	private static AddressInfoFx toFx(AddressInfo address) {
		AddressInfoFx fx = new AddressInfoFx();
		BeanUtil.copyProperties(address, fx);
		return fx;
	}

	/** null before sign-in. */
	public ClientUser getUser() {
		return user;
	}

	public String getUsername() {
		return user == null ? "" : CommonUtil.toString(user.getUsername());
	}

	public int getUserType() {
		return user == null ? 0 : CommonUtil.toInt(user.getUserType());
	}

	/** The user's weight unit, "KG" or "LBS" ("KG" when the user has none). */
	public String getDefaultUnit() {
		String unit = user == null ? "" : CommonUtil.toString(user.getDefaultUnit());
		return unit.isEmpty() ? "KG" : unit;
	}

	public ObservableList<BusinesscfgFx> getBusinessConfig() {
		return businessConfig;
	}

	public ObservableList<AddressInfoFx> getShipperAddress() {
		return shipperAddress;
	}

	/** Foreign district code to name. */
	public Map<String, String> getDistrictForeignMap() {
		return districtForeignMap;
	}

	/** Express types (code to name) cached per customer code; the module fills it. */
	public Map<String, Map<Integer, String>> getExpressType4cust() {
		return expressType4cust;
	}

	/** The customer's cached express types, or an empty map when none are cached. */
	public Map<Integer, String> getExpressType(String custCode) {
		Map<Integer, String> types = custCode == null ? null : expressType4cust.get(custCode);
		return types == null ? new HashMap<>() : types;
	}
}
