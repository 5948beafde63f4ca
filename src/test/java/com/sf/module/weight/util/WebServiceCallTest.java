/*
 * Sends OrderQueryService requests through WebServiceCall to the IBS server started here and turns
 * the replies into orders with XMLConvertUtil. query builds a request and orders performs the
 * round trip; IBSPrinterUtilTest reuses both, which is why they are static and package-visible.
 * The tests cover lookup by mail, sub mail or reference number, download by customer and time
 * window, and the refusal of a request whose verify code is wrong.
 */
package com.sf.module.weight.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sf.module.weight.beans.IBSOrderConfirmed;
import com.sf.module.weight.beans.IBSOrderInterfaceParm;
import com.sf.module.weight.webserviceInterface.OrderWebService;
import com.sf.server.ibs.IBSServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** OrderQueryService round trips against the replacement IBS server. */
class WebServiceCallTest {

	@BeforeAll
	static void server() throws Exception {
		// Each run gets a new empty data folder, set before the server starts.
		System.setProperty("host.data.dir", Files.createTempDirectory("ibs-ws").toString());
		IBSServer.start();
	}

	/** An OrderQueryService request: by tracking number, or by customers and hours back from now. */
	static IBSOrderInterfaceParm query(String trackingNo, String custId, int fromHoursAgo, int toHoursAgo) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		IBSOrderInterfaceParm parm = new IBSOrderInterfaceParm();
		parm.setServiceName("OrderQueryService");
		parm.setTrackingno(trackingNo);
		// With no customer, only the tracking number is set. With one, the start and end times are
		// set as well; several customers go in one string, separated by commas.
		if (custId != null) {
			parm.setCustid(custId);
			// The long factor keeps the product in long, so 48 hours gives 172,800,000 ms before
			// now; the start lies further back than the end, so fromHoursAgo must be the larger
			// number.
			parm.setStarttime(format.format(new Date(System.currentTimeMillis() - fromHoursAgo * 3600_000L)));
			parm.setEndtime(format.format(new Date(System.currentTimeMillis() - toHoursAgo * 3600_000L)));
		}
		return parm;
	}

	static List<IBSOrderConfirmed> orders(IBSOrderInterfaceParm parm) {
		return XMLConvertUtil.convertXML2Order(WebServiceCall.getNewInstance().callWebService(parm));
	}

	@Test
	void findsASeedOrderByItsMailSubOrReferenceNumber() {
		// The mail number, a sub mail number and the reference number must all resolve to the same
		// single order.
		for (String number : new String[] { "880100000016", "880110000121", "IBS-REF-1001" }) {
			List<IBSOrderConfirmed> found = orders(query(number, null, 0, 0));
			assertEquals(1, found.size(), number);
			IBSOrderConfirmed order = found.get(0);
			assertEquals("880100000016", order.getMailNo());
			assertEquals(3, order.getSubOrderNumber());
			assertEquals(1L, order.getExpressType());
			assertEquals("John Miller", order.getRecContact());
			assertEquals("US", order.getRecCountry());
			assertEquals("USD", order.getCurrency());
			assertEquals(86.0, order.getDeclaredValue());
			assertEquals(2, order.getCargos().size());
		}
		// An unknown number gives an empty list, not an error.
		assertTrue(orders(query("880199999990", null, 0, 0)).isEmpty());
	}

	@Test
	void downloadsTheOrdersOfTheCustomersInTheTimeRange() {
		// The seed orders of 7551234567 are 6 h and 30 h old, those of 0201234567 54 h and 75 h.
		assertEquals(2, orders(query(null, "7551234567,0201234567", 48, 0)).size());
		// From 80 to 20 hours ago the 30, 54 and 75 hour orders fall inside; the 6 hour one is too
		// recent.
		assertEquals(3, orders(query(null, "7551234567,0201234567", 80, 20)).size());
		// From 100 hours ago to now, the customer's 54 and 75 hour orders both fall inside.
		assertEquals(2, orders(query(null, "0201234567", 100, 0)).size());
	}

	@Test
	void refusesARequestWithAWrongVerifyCode() {
		// The request is built with xmlAppend but sent through a CXF proxy made here, so the
		// verify code can be computed wrongly.
		String xml = WebServiceCall.getNewInstance().xmlAppend(query("880100000016", null, 0, 0));
		JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
		factory.setAddress("http://127.0.0.1:18090/ibs/OrderWebService");
		// Both arguments are Base64: the XML, and the MD5 hex of the XML with "wrong" appended.
		String reply = factory.create(OrderWebService.class).expressService(
				Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8)),
				Base64.getEncoder().encodeToString(DigestUtils.md5Hex(xml + "wrong").getBytes(StandardCharsets.US_ASCII)));

		// The server answers with error code 110001 and with no orders.
		assertEquals("110001", XMLConvertUtil.convertXML2Error(reply, "", ""));
		assertTrue(XMLConvertUtil.convertXML2Order(reply).isEmpty());
	}
}
