package com.sf.server.company;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.sf.common.domain.ClientWeightVolume;
import com.sf.common.domain.LoadOrders;
import com.sf.common.domain.Order;
import com.sf.common.domain.page.PageRequest;
import com.sf.common.domain.page.PageResponse;
import com.sf.framework.core.content.UserContent;
import com.sf.framework.core.transport.ClientTransport;
import com.sf.framework.offline.OfflineBiz;
import com.sf.framework.offline.task.OfflineTask;
import com.sf.framework.util.db.DBUtil;
import com.sf.framework.util.lang.CommonUtil;
import com.sf.framework.util.net.NetUtil;
import com.sf.framework.util.system.WaybillNoValidator;
import com.sf.integration.clientrpc.domain.BusinessConfig;
import com.sf.integration.clientrpc.domain.Common.CommonRespInfo;
import com.sf.integration.clientrpc.domain.Customer;
import com.sf.module.weight.beans.ClientWeightOperate;
import com.sf.module.weight.beans.LoadWeightingLog;
import com.sf.module.weight.beans.WeightNation;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The company server's handlers as the module calls them through ClientTransport (bodies and replies in the
 * callers' forms), and the upload of a weighing from the offline push cache by the host's task.
 */
class CompanyServerTest {

	private static final String STAMP = String.valueOf(System.currentTimeMillis());

	@BeforeAll
	static void signIn() throws Exception {
		System.setProperty("host.data.dir", Files.createTempDirectory("company").toString());
		UserContent.getInstance().signIn("weigher");
	}

	@Test
	@SuppressWarnings("unchecked")
	void customerLookupAndExpressTypesPerCustomer() throws Exception {
		Customer known = (Customer) ClientTransport.sendData("/weightandorder/getCustInfo", "0219876543");
		assertEquals("Shanghai Harbor Trading Co.", known.getSendCustComp());
		assertNull(ClientTransport.sendData("/weightandorder/getCustInfo", "0219876500"));

		// as the weighing screens do: fetched once, then read from UserContent's cache
		assertTrue(UserContent.getInstance().getExpressType("7551234567").isEmpty());
		Map<Integer, String> types = (Map<Integer, String>) ClientTransport.sendData("/weightandorder/getExpressTypeByCustCode", "7551234567");
		UserContent.getInstance().getExpressType4cust().put("7551234567", types);
		assertEquals("Ground Express", UserContent.getInstance().getExpressType("7551234567").get(16));
		assertEquals(Set.of(1, 2, 5, 16), types.keySet());
		assertNull(ClientTransport.sendData("/weightandorder/getExpressTypeByCustCode", "0219876500"));
	}

	@Test
	void ordersForWeighingOfTheCustomer() throws Exception {
		LoadOrders lo = new LoadOrders();
		lo.setCustCode("7551234567");
		lo.setWaybillNo(Arrays.asList("755100000016", "020200000022"));
		Object reply = ClientTransport.sendData("/weightandorder/searchOrders4Weight", new Gson().toJson(lo));
		List<Order> orders = new Gson().fromJson(reply.toString(), LoadOrders.class).getData();
		assertEquals(1, orders.size(), "the other customer's order is not sent");
		Order order = orders.get(0);
		assertEquals("010", order.getDestCode());
		assertEquals(Integer.valueOf(1), order.getExpressType());
		assertEquals(Arrays.asList("30", "20", "15"), Arrays.asList(order.getCargoLength(), order.getCargoWidth(), order.getCargoHeight()));
		assertEquals(Arrays.asList("755110000112", "755110000121"),
				order.getChildOrders().stream().map(Order::getMailNo).collect(Collectors.toList()));
	}

	@Test
	void volumeItemsSavedUpdatedPagedByNameAndDeleted() throws Exception {
		List<Long> ids = new ArrayList<>();
		for (int i = 0; i < 21; i++) {
			ids.add(saveVolume(null, "crate " + STAMP + " " + i, 10.0 + i));
		}
		Long other = saveVolume(null, "drum " + STAMP, 5.0);
		assertEquals(21, new HashSet<>(ids).size(), "each new item its own id");
		assertEquals(ids.get(3), saveVolume(ids.get(3), "crate " + STAMP + " 3", 99.0), "an id present is an update");

		PageResponse<ClientWeightVolume> first = volumes("crate " + STAMP, 1);
		assertEquals(21, first.getTotalSize());
		assertEquals(2, first.getTotalPage());
		assertEquals(20, first.getData().size());
		PageResponse<ClientWeightVolume> second = volumes("crate " + STAMP, 2);
		assertEquals(1, second.getData().size());
		assertEquals(99.0, first.getData().stream().filter(v -> ids.get(3).equals(v.getId())).findFirst().get().getItemLength());

		ids.add(other);
		for (Long id : ids) {
			assertEquals(Boolean.TRUE, ClientTransport.sendData("/weightandorder/deleteClientWeightVolumes", id.toString()));
		}
		assertEquals(0, volumes(STAMP, 1).getTotalSize());
	}

	@Test
	void businessConfigsSurviveARestart() throws Exception {
		BusinessConfig bc = new BusinessConfig();
		bc.setUserID(1003L);
		bc.setCustomerAcctCode("76912345");
		bc.setRecipientEmploy("307777");
		CommonRespInfo<?> saved = (CommonRespInfo<?>) new CompanyServer().handle("/weightandorder/saveBusinessConfig", bc);
		assertTrue(saved.getIsSucc());

		@SuppressWarnings("unchecked")
		List<BusinessConfig> after = (List<BusinessConfig>) new CompanyServer().handle("/weightandorder/getBusinessConfig", 1003L);
		assertEquals(1, after.size());
		assertEquals(saved.getResponseBody(), after.get(0).getId());
		assertEquals("307777", after.get(0).getRecipientEmploy());
	}

	@Test
	void uploadTaskTakesAPendingWeighingToDoneAndTheSearchFiltersByCustomer() throws Exception {
		WeightNation w = weighing(STAMP.substring(STAMP.length() - 8));
		assertTrue(OfflineBiz.saveDate(w).getIsSucc());
		assertEquals(0, w.getStatus());

		Set<Thread> before = Thread.getAllStackTraces().keySet();
		new OfflineTask().start();
		try {
			for (int i = 0; i < 100 && w.getStatus() != 2; i++) {
				Thread.sleep(100);
			}
		} finally {
			// this test's task stops here, so it uploads no other test's pending weighings
			Thread.getAllStackTraces().keySet().stream().filter(t -> !before.contains(t)
					&& "OfflineTask".equals(t.getName())).forEach(Thread::interrupt);
		}
		assertEquals(2, w.getStatus(), "done within the task's period");
		assertNotNull(w.getDealTm());

		List<ClientWeightOperate> found = weightLogs("0105550199", w.getMhawbNo());
		assertEquals(1, found.size());
		assertEquals(Long.valueOf(1), found.get(0).getOpResult());
		assertEquals(4.75, found.get(0).getTotalWeight());
		assertTrue(weightLogs("7551234567", w.getMhawbNo()).isEmpty(), "another customer's search");
		DBUtil.getOfflienPushCacheManager().delete(w);
		DBUtil.getOfflienPushCacheManager().commit();

		WeightNation resent = weighing(STAMP.substring(STAMP.length() - 9, STAMP.length() - 1));
		OfflineTask.sendOfflineWeightData(Arrays.asList(resent));
		assertEquals(2, resent.getStatus(), "sent by hand: done at once");
	}

	/** A weighing of a seed customer as the weighing screens make it. */
	private static WeightNation weighing(String digits) {
		WeightNation w = new WeightNation();
		w.setMhawbNo("010" + digits + WaybillNoValidator.genCheckCode(digits));
		w.setCustCode("0105550199");
		w.setWeightType(2);
		w.setActualWeight("4.75");
		w.setIsVolumnWeight(0);
		w.setParcelQuantity(1);
		w.setOpUser(CommonUtil.toString(UserContent.getInstance().getUser().getId()));
		return w;
	}

	/** Saves as ThrowingWeightVolumeController does: the item as JSON, the new or same id back. */
	private static Long saveVolume(Long id, String name, double length) throws Exception {
		ClientWeightVolume v = new ClientWeightVolume();
		v.setId(id);
		v.setItemName(name);
		v.setItemLength(length);
		v.setItemWidth(10.0);
		v.setItemHeight(10.0);
		return (Long) ClientTransport.sendData("/weightandorder/saveClientWeightVolume", new Gson().toJson(v));
	}

	private static PageResponse<ClientWeightVolume> volumes(String name, int page) throws Exception {
		PageRequest request = new PageRequest();
		request.setPageIndex(page);
		request.getParams().put("itemName", name);
		return NetUtil.responseBy(NetUtil.queryPage("/weightandorder/findClientWeightVolumesPageBy", request), ClientWeightVolume.class);
	}

	/** Today's weight logs of the customer and waybill, as the history screen asks for them. */
	private static List<ClientWeightOperate> weightLogs(String cust, String waybill) throws Exception {
		LoadWeightingLog q = new LoadWeightingLog();
		long now = System.currentTimeMillis();
		q.setOpDateFrom(new Date(now - 3600000L));
		q.setOpDateTo(new Date(now + 3600000L));
		q.setCustCode(cust);
		q.setMhawbNo(waybill);
		q.setCurrentPage(1);
		PageRequest request = new PageRequest();
		request.getParams().put("query", CommonUtil.getJSONByObject(q));
		Object reply = ClientTransport.sendData("/weightandorder/searchWeightLogNew", CommonUtil.getJSONByObject(request));
		PageResponse<?> page = CommonUtil.getObjectByJSON(CommonUtil.toString(reply), PageResponse.class);
		return NetUtil.responseBy(page, ClientWeightOperate.class).getData();
	}
}
