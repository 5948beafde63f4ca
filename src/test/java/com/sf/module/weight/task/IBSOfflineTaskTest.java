/*
 * Starts the IBS server with a fresh temp data dir and looks up one order the server knows. It
 * stores that order, with a weight, in the confirmed-orders cache next to an order the server
 * doesn't know. IBSOfflineTask is then started, and the test polls the cache up to 100 times, 200
 * ms apart (about 20 s), until the known order reaches status 2. It then checks both statuses and
 * asks the server again with OrderConfirmService to see that the confirmation was kept.
 */
package com.sf.module.weight.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.sf.framework.dbcache.CacheManager;
import com.sf.framework.util.db.DBUtil;
import com.sf.module.weight.beans.IBSOrderConfirmed;
import com.sf.module.weight.beans.IBSOrderInterfaceParm;
import com.sf.module.weight.util.WebServiceCall;
import com.sf.module.weight.util.XMLConvertUtil;
import com.sf.server.ibs.IBSServer;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class IBSOfflineTaskTest {

	@BeforeAll
	static void server() throws Exception {
		// The property is set before IBSServer.start, so it is already in place when the server
		// starts.
		System.setProperty("host.data.dir", Files.createTempDirectory("ibs-task").toString());
		IBSServer.start();
	}

	@Test
	void marksTheOrdersTheServerConfirmedDone() throws Exception {
		IBSOrderInterfaceParm query = new IBSOrderInterfaceParm();
		query.setServiceName("OrderQueryService");
		query.setTrackingno("880100000025");
		IBSOrderConfirmed known = XMLConvertUtil.convertXML2Order(WebServiceCall.getNewInstance().callWebService(query)).get(0);
		// The known order is stored with a real weight of 1.5.
		known.setRealWeightQty(1.5);
		IBSOrderConfirmed unknown = new IBSOrderConfirmed();
		unknown.setMailNo("880199999990");
		unknown.setExpressType(1L);
		CacheManager confirmed = DBUtil.getIBSOrderConfirmedCacheManager();
		confirmed.save(List.of(known, unknown));
		// The commit makes both orders visible to the task before it starts.
		confirmed.commit();

		new IBSOfflineTask().start();
		// The loop stops as soon as the known order reaches 2; the assertions below check both
		// orders either way.
		for (int i = 0; i < 100 && status(confirmed, "880100000025") != 2; i++) {
			Thread.sleep(200);
		}

		assertEquals(2, status(confirmed, "880100000025"), "confirmed by the server: done");
		assertEquals(1, status(confirmed, "880199999990"), "refused by the server: tried, sent again later");
		IBSOrderInterfaceParm again = new IBSOrderInterfaceParm();
		again.setServiceName("OrderConfirmService");
		again.setOrderListString(XMLConvertUtil.convertOrderToXML(List.of(known)));
		assertEquals("4", XMLConvertUtil.convertXML2OrderConfirmedList(
				WebServiceCall.getNewInstance().callWebService(again)).get("880100000025"), "the server kept the confirmation");
		assertFalse(unknown.isDealSucc());
	}

	private static int status(CacheManager store, String mailNo) {
		// get() throws when the mail number isn't stored, which fails the test.
		return store.query(IBSOrderConfirmed.class).stream().filter(o -> mailNo.equals(o.getMailNo())).findFirst().get().getStatus();
	}
}
