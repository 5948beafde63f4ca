/*
 * Stand-in for the company server behind ClientTransport (replacement server, in-process): one
 * handler per URL the module calls, plus the stub-only sign-in URLs of the host stand-in.
 */
package com.sf.server.company;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import com.sf.common.domain.ClientWeightVolume;
import com.sf.common.domain.LoadOrders;
import com.sf.common.domain.Order;
import com.sf.common.domain.page.PageRequest;
import com.sf.common.domain.page.PageResponse;
import com.sf.framework.HostSettings;
import com.sf.framework.dbcache.CacheManager;
import com.sf.framework.util.lang.BeanUtil;
import com.sf.framework.util.lang.CommonUtil;
import com.sf.framework.util.system.ValidateUtil;
import com.sf.integration.clientrpc.domain.AddressInfo;
import com.sf.integration.clientrpc.domain.BusinessConfig;
import com.sf.integration.clientrpc.domain.ClientUser;
import com.sf.integration.clientrpc.domain.Common.CommonRespInfo;
import com.sf.integration.clientrpc.domain.Customer;
import com.sf.module.weight.beans.ClientWeightOperate;
import com.sf.module.weight.beans.LoadWeightingLog;
import com.sf.module.weight.beans.WeightNation;

import javafx.beans.property.Property;

/**
 * The replacement company server. What it is sent (business configurations, volume items,
 * uploaded weighings) it keeps in file stores under the data folder; what only the real server
 * knows (users, customers, orders awaiting weighing, express types, shipper addresses, foreign
 * districts) comes from the seed file {@code /seed/seed.json}. Bodies and replies are copied by
 * serialization, so client and server never share an instance.
 */
public final class CompanyServer {

	/** Rows per page of the paged queries. */
	static final int PAGE_SIZE = 20;

	private static CompanyServer instance;

	private final Seed seed;
	private final CacheManager configs;
	private final CacheManager volumes;
	private final CacheManager weightLogs;
	private final Map<String, Handler> handlers = new HashMap<>();

	/** One URL's handler: computes the reply from the request body. */
	private interface Handler {
		Object handle(Object body) throws Exception;
	}

	public static synchronized CompanyServer getInstance() {
		if (instance == null) {
			instance = new CompanyServer();
		}
		return instance;
	}

	/**
	 * Reads the seed and opens the stores, as the server does when it starts. The seed user's
	 * business configurations go into the configuration store when that store is first made.
	 */
	CompanyServer() {
		try (InputStream in = CompanyServer.class.getResourceAsStream("/seed/seed.json")) {
			seed = CommonUtil.getObjectByJSON(new String(in.readAllBytes(), StandardCharsets.UTF_8), Seed.class);
		} catch (Exception e) {
			throw new IllegalStateException("cannot read /seed/seed.json", e);
		}
		boolean newStore = !new File(HostSettings.getDataDir(), "server_bizcfg.store").exists();
		configs = new CacheManager("server_bizcfg");
		volumes = new CacheManager("server_volume");
		weightLogs = new CacheManager("server_weightlog");
		if (newStore) {
			seed.users.forEach(u -> u.businessConfigs.forEach(bc -> {
				bc.setConsignorAddress(resolveAddress(bc));
				configs.save(bc);
			}));
			configs.commit();
		}

		handlers.put("/stub/login", body -> seed.users.stream().filter(u -> u.login.equals(body)).findFirst()
				.orElseThrow(() -> new IllegalArgumentException("Unknown login " + body)).user);
		handlers.put("/stub/getShipperAddress", body -> findUser((Long) body).map(u -> u.shipperAddresses)
				.orElse(new ArrayList<>()));
		handlers.put("/stub/getDistrictForeign", body -> seed.districtForeign);
		handlers.put("/weightandorder/getBusinessConfig", body -> configs.query(BusinessConfig.class).stream()
				.filter(c -> body.equals(c.getUserID())).sorted(Comparator.comparing(BusinessConfig::getId))
				.collect(Collectors.toList()));
		handlers.put("/weightandorder/saveBusinessConfig", body -> saveBusinessConfig((BusinessConfig) body));
		handlers.put("/weightandorder/updBusinessConfig", body -> updBusinessConfig((BusinessConfig) body));
		handlers.put("/weightandorder/delBusinessConfig", body -> delBusinessConfig((BusinessConfig) body));
		handlers.put("/weightandorder/getCustInfo", body -> findCustomer((String) body));
		handlers.put("/weightandorder/getExpressTypeByCustCode", body -> seed.expressTypes.get(body));
		handlers.put("/weightandorder/searchOrders4Weight", body -> searchOrders((String) body));
		handlers.put("/weightandorder/findClientWeightVolumesPageBy", body -> findVolumes((String) body));
		handlers.put("/weightandorder/saveClientWeightVolume", body -> saveVolume((String) body));
		handlers.put("/weightandorder/deleteClientWeightVolumes", body -> deleteVolume((String) body));
		handlers.put("/weightandorder/uploadWeight", body -> uploadWeight((WeightNation) body));
		handlers.put("/weightandorder/searchWeightLogNew", body -> searchWeightLog((String) body));
	}

	/**
	 * Answers one call. The body and the reply are copies, as if they had crossed the network.
	 *
	 * @throws IllegalArgumentException for a URL the server does not serve or an unknown login
	 */
	public synchronized Object handle(String url, Object body) throws Exception {
		Handler handler = handlers.get(url);
		if (handler == null) {
			throw new IllegalArgumentException("No handler for " + url);
		}
		return copy(handler.handle(copy(body)));
	}

	private Optional<Seed.User> findUser(Long userId) {
		return seed.users.stream().filter(u -> u.user.getId().equals(userId)).findFirst();
	}

	private Customer findCustomer(String custCode) {
		return seed.customers.stream().filter(c -> c.getCustCode().equals(custCode)).findFirst().orElse(null);
	}

	/** The user's full shipper address that the config refers to by id, or else the address sent. */
	private AddressInfo resolveAddress(BusinessConfig bc) {
		AddressInfo sent = bc.getConsignorAddress();
		return sent == null ? null : findUser(bc.getUserID()).flatMap(u -> u.shipperAddresses.stream()
				.filter(a -> a.getId() == sent.getId()).findFirst()).orElse(sent);
	}

	private CommonRespInfo<Long> saveBusinessConfig(BusinessConfig bc) {
		bc.setId(nextId(configs.query(BusinessConfig.class), BusinessConfig::getId));
		bc.setConsignorAddress(resolveAddress(bc));
		configs.save(bc);
		configs.commit();
		return new CommonRespInfo<>(true, bc.getId());
	}

	private CommonRespInfo<Long> updBusinessConfig(BusinessConfig bc) {
		boolean known = configs.exist(bc, "id");
		if (known) {
			bc.setConsignorAddress(resolveAddress(bc));
			configs.update(bc, "id");
			configs.commit();
		}
		return new CommonRespInfo<>(known, bc.getId());
	}

	private CommonRespInfo<Long> delBusinessConfig(BusinessConfig bc) {
		boolean known = configs.exist(bc, "id");
		if (known) {
			configs.delete(bc, "id");
			configs.commit();
		}
		return new CommonRespInfo<>(known, bc.getId());
	}

	/** JSON LoadOrders (customer, waybill numbers) to JSON LoadOrders whose data are the matching orders. */
	private String searchOrders(String json) {
		LoadOrders query = CommonUtil.getObjectByJSON(json, LoadOrders.class);
		List<String> waybills = query.getWaybillNo() == null ? new ArrayList<>() : query.getWaybillNo();
		String custCode = query.getCustCode();
		query.setData(seed.orders.stream().filter(o -> waybills.contains(o.getMailNo())
				&& (custCode == null || custCode.isEmpty() || custCode.equals(o.getCustCode())))
				.collect(Collectors.toList()));
		return CommonUtil.getJSONByObject(query);
	}

	/**
	 * JSON PageRequest to a JSON page of the volume items whose name contains params["itemName"],
	 * newest first. The request's page index counts from 1, the reply's from 0.
	 */
	private String findVolumes(String json) {
		PageRequest request = CommonUtil.getObjectByJSON(json, PageRequest.class);
		String name = CommonUtil.toString(request.getParams().get("itemName")).trim();
		List<ClientWeightVolume> found = volumes.query(ClientWeightVolume.class).stream()
				.filter(v -> CommonUtil.toString(v.getItemName()).contains(name))
				.sorted(Comparator.comparing(ClientWeightVolume::getId).reversed()).collect(Collectors.toList());
		PageResponse<ClientWeightVolume> page = page(found, request.getPageIndex());
		page.setPageIndex(page.getPageIndex() - 1);
		return CommonUtil.getJSONByObject(page);
	}

	/** JSON ClientWeightVolume to its id; an id already stored means an update. */
	private Long saveVolume(String json) {
		ClientWeightVolume volume = CommonUtil.getObjectByJSON(json, ClientWeightVolume.class);
		if (volumes.exist(volume, "id")) {
			volumes.update(volume, "id");
		} else {
			volume.setId(nextId(volumes.query(ClientWeightVolume.class), ClientWeightVolume::getId));
			volumes.save(volume);
		}
		volumes.commit();
		return volume.getId();
	}

	private Boolean deleteVolume(String id) {
		ClientWeightVolume volume = new ClientWeightVolume();
		volume.setId(Long.valueOf(id.trim()));
		boolean known = volumes.exist(volume, "id");
		if (known) {
			volumes.delete(volume, "id");
			volumes.commit();
		}
		return known;
	}

	/** Keeps an uploaded weighing as a weight log, with the time it arrived and its result. */
	private Boolean uploadWeight(WeightNation w) {
		ClientWeightOperate log = new ClientWeightOperate();
		BeanUtil.copyProperties(w, log);
		log.setOrderId(w.getOrderid());
		log.setMhaWbNo(w.getMhawbNo());
		log.setChildWbNo(w.getChildwbNo());
		log.setDeptCode(w.getDestCode());
		log.setBusinessTypeClient(w.getBusinessType_client());
		double weight = CommonUtil.toDouble(w.getActualWeight() != null ? w.getActualWeight() : w.getTotalWeight());
		log.setTotalWeight(weight);
		log.setParcelQuantity(w.getParcelQuantity() == null ? null : w.getParcelQuantity().doubleValue());
		log.setWeightType(w.getWeightType() == null ? null : w.getWeightType().doubleValue());
		log.setIsVolumnWeight(w.getIsVolumnWeight() == null ? null : w.getIsVolumnWeight().longValue());
		log.setIsForeignWeight(w.getIsForeignWeight() == null ? null : w.getIsForeignWeight().longValue());
		// 0 means yes, as the history screen reads these flags back for a resubmission.
		log.setIsInsure(w.isInsure() ? 0L : 1L);
		log.setIsCod(w.isCod() ? 0L : 1L);
		log.setOpDate(new Date());
		log.setClientOpDate(w.getCreateTm() != null ? w.getCreateTm() : log.getOpDate());
		String error = checkWeighing(w, weight);
		log.setOpResult(error == null ? 1L : 0L);
		log.setOpRemark(error == null ? "" : error);
		weightLogs.save(new WeightLog(CommonUtil.getJSONByObject(log)));
		weightLogs.commit();
		return Boolean.TRUE;
	}

	/** Why the server refuses a weighing, or null when it takes it. */
	private String checkWeighing(WeightNation w, double weight) {
		if (findCustomer(w.getCustCode()) == null) {
			return "Unknown customer " + CommonUtil.toString(w.getCustCode());
		}
		if (CommonUtil.isEmpty(w.getMhawbNo()) && CommonUtil.isEmpty(w.getOrderid())) {
			return "No waybill number";
		}
		if (CommonUtil.isNotEmpty(w.getMhawbNo()) && !ValidateUtil.validateWayillNo(w.getMhawbNo())) {
			return "Invalid waybill number " + w.getMhawbNo();
		}
		return weight > 0 ? null : "No weight";
	}

	/**
	 * JSON PageRequest whose params["query"] is a JSON LoadWeightingLog, to a JSON page of the
	 * matching weight logs, newest first.
	 */
	private String searchWeightLog(String json) {
		PageRequest request = CommonUtil.getObjectByJSON(json, PageRequest.class);
		LoadWeightingLog q = CommonUtil.getObjectByJSON(CommonUtil.toString(request.getParams().get("query")),
				LoadWeightingLog.class);
		List<ClientWeightOperate> found = weightLogs.query(WeightLog.class).stream()
				.map(l -> CommonUtil.<ClientWeightOperate>getObjectByJSON(l.json, ClientWeightOperate.class))
				.filter(l -> matches(q, l))
				.sorted(Comparator.comparing(ClientWeightOperate::getClientOpDate).reversed())
				.collect(Collectors.toList());
		return CommonUtil.getJSONByObject(page(found, q.getCurrentPage()));
	}

	/** Empty filters match everything; the date range applies to the time of weighing. */
	private static boolean matches(LoadWeightingLog q, ClientWeightOperate l) {
		String no = q.getMhawbNo();
		return (q.getOpDateFrom() == null || !l.getClientOpDate().before(q.getOpDateFrom()))
				&& (q.getOpDateTo() == null || !l.getClientOpDate().after(q.getOpDateTo()))
				&& emptyOrEqual(q.getCustCode(), l.getCustCode())
				&& emptyOrEqual(q.getEmpCode(), l.getEmpCode())
				&& emptyOrEqual(q.getOpUser(), l.getOpUser())
				&& (q.getWeightType() == null
						|| l.getWeightType() != null && q.getWeightType() == l.getWeightType().longValue())
				&& (q.getOpResult() == null || q.getOpResult().equals(l.getOpResult()))
				&& emptyOrEqual(q.getIsVolumnWeight(), String.valueOf(l.getIsVolumnWeight()))
				&& (CommonUtil.isEmpty(no) || no.equals(l.getMhaWbNo()) || no.equals(l.getOrderId())
						|| Arrays.asList(CommonUtil.toString(l.getChildWbNo()).split(",")).contains(no));
	}

	private static boolean emptyOrEqual(String filter, String value) {
		return CommonUtil.isEmpty(filter) || filter.equals(value);
	}

	/** Page {@code pageIndex} (from 1) of the rows, with its place and the totals. */
	private static <T> PageResponse<T> page(List<T> rows, int pageIndex) {
		int index = Math.max(pageIndex, 1);
		PageResponse<T> page = new PageResponse<>();
		page.setPageIndex(index);
		page.setPageSize(PAGE_SIZE);
		page.setTotalSize(rows.size());
		page.setTotalPage((rows.size() + PAGE_SIZE - 1) / PAGE_SIZE);
		page.setPageBegin(Math.min((index - 1) * PAGE_SIZE, rows.size()));
		page.setPageEnd(Math.min(index * PAGE_SIZE, rows.size()));
		page.setData(new ArrayList<>(rows.subList(page.getPageBegin(), page.getPageEnd())));
		return page;
	}

	private static <T> Long nextId(List<T> stored, Function<T, Long> idOf) {
		return stored.stream().map(idOf).filter(Objects::nonNull).mapToLong(Long::longValue).max().orElse(0) + 1;
	}

	/**
	 * A deep copy by a serialization round trip. JavaFX properties (e.g. those of WeightNation) are
	 * not Serializable, so each crosses as its class and value and is rebuilt on the other side.
	 */
	private static Object copy(Object o) throws Exception {
		if (o == null) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes) {
			{
				enableReplaceObject(true);
			}

			@Override
			protected Object replaceObject(Object obj) {
				return obj instanceof Property && !(obj instanceof Serializable) ? new PropertyValue((Property<?>) obj) : obj;
			}
		}) {
			out.writeObject(o);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
			{
				enableResolveObject(true);
			}

			@Override
			protected Object resolveObject(Object obj) throws IOException {
				return obj instanceof PropertyValue ? ((PropertyValue) obj).rebuild() : obj;
			}
		}) {
			return in.readObject();
		}
	}

	/** A JavaFX property in a copied object: its class and its value. */
	private static final class PropertyValue implements Serializable {

		private static final long serialVersionUID = 1L;

		private final Class<?> type;
		private final Object value;

		PropertyValue(Property<?> property) {
			this.type = property.getClass();
			this.value = property.getValue();
		}

		@SuppressWarnings("unchecked")
		Object rebuild() throws IOException {
			try {
				Property<Object> property = (Property<Object>) type.getDeclaredConstructor().newInstance();
				property.setValue(value);
				return property;
			} catch (ReflectiveOperationException e) {
				throw new InvalidObjectException("cannot rebuild " + type.getName() + ": " + e);
			}
		}
	}

	/** A stored weight log: a ClientWeightOperate as JSON. */
	static final class WeightLog implements Serializable {

		private static final long serialVersionUID = 1L;

		private final String json;

		WeightLog(String json) {
			this.json = json;
		}
	}

	/** The seed file's content: what only the real server knows. */
	static final class Seed {

		/** A user who can sign in, with what the server knows about them. */
		static final class User {
			String login;
			ClientUser user;
			List<AddressInfo> shipperAddresses;
			List<BusinessConfig> businessConfigs;
		}

		List<User> users;
		List<Customer> customers;
		/** Per customer code: express type code to name. */
		HashMap<String, HashMap<Integer, String>> expressTypes;
		List<Order> orders;
		/** Foreign district code to name. */
		HashMap<String, String> districtForeign;
	}
}
