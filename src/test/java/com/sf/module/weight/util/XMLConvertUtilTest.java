/*
 * Feeds hand-written XML replies to XMLConvertUtil and checks the beans it reads back. It also
 * builds an OrderConfirmService request with WebServiceCall.xmlAppend and parses it, to see the
 * order list the request embeds and which fields go out. The checks also cover the error, confirm
 * and customer-configuration readers, including empty input.
 */
package com.sf.module.weight.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sf.module.weight.beans.IBSOrderConfirmed;
import com.sf.module.weight.beans.IBSOrderInterfaceParm;

import java.util.Collections;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.Test;

class XMLConvertUtilTest {

	@Test
	void readsOrdersOfAnOrderQueryReply() {
		// The second Order has no express_type, so it is dropped; the &amp; in j_company must come
		// back as a plain &.
		String reply = "<Response service=\"OrderQueryService\"><Head>OK</Head><Body>"
				+ "<Order mailno=\"M1\" sub_mail_no=\"S2,S3\" express_type=\"24\" j_company=\"ACME &amp; Co\""
				+ " j_cus_no=\"J9\" d_cus_no=\"D9\" declared_value=\"12.5\" custid=\"C1\">"
				+ "<Cargo name=\"Shoes\" count=\"2\" amount=\"6.25\" total_value=\"12.5\" source_area=\"CN\"/></Order>"
				+ "<Order mailno=\"M2\"/></Body></Response>";

		List<IBSOrderConfirmed> orders = XMLConvertUtil.convertXML2Order(reply);

		assertEquals(1, orders.size(), "the order without express_type is skipped");
		IBSOrderConfirmed order = orders.get(0);
		assertEquals(24L, order.getExpressType());
		assertEquals("ACME & Co", order.getSendCompany());
		assertEquals("J9", order.getSendCusNo());
		assertEquals("D9", order.getRecCusNo());
		assertEquals(12.5, order.getDeclaredValue());
		// sub_mail_no holds two numbers, and the main mail number counts as the first sub order:
		// M1, S2, S3 gives 3, which is also the parcel quantity.
		assertEquals(3, order.getSubOrderNumber());
		assertEquals(3L, order.getParcelQuantity());
		assertEquals("M1", order.getSubOrders().get(0).getSubMailNo());
		assertEquals("S3", order.getSubOrders().get(2).getSubMailNo());
		assertEquals(2L, order.getCargos().get(0).getCount());
		assertEquals(6.25, order.getCargos().get(0).getAmount());
		// An empty reply gives an empty list rather than an exception.
		assertTrue(XMLConvertUtil.convertXML2Order("").isEmpty());
		// The code attribute of the ERROR element is returned.
		assertEquals("110062", XMLConvertUtil.convertXML2Error(
				"<Response><Head>ERR</Head><ERROR code=\"110062\">busy</ERROR></Response>", "", ""));
	}

	@Test
	void writesTheOrderListThatTheConfirmRequestEmbeds() throws Exception {
		IBSOrderConfirmed order = new IBSOrderConfirmed();
		order.setMailNo("M1");
		order.setExpressType(1L);
		order.setRealWeightQty(2.5);
		// The < has to be escaped in the request and read back unchanged.
		order.setRecCompany("A < B");
		order.setCustId("C1");
		IBSOrderInterfaceParm parm = new IBSOrderInterfaceParm();
		parm.setServiceName("OrderConfirmService");
		// The order list built here is put into the request by xmlAppend under Body/Orders.
		parm.setOrderListString(XMLConvertUtil.convertOrderToXML(Collections.singletonList(order)));

		String request = WebServiceCall.getNewInstance().xmlAppend(parm);

		Element sent = DocumentHelper.parseText(request).getRootElement().element("Body").element("Orders").element("Order");
		assertEquals("M1", sent.attributeValue("mailno"));
		assertEquals("1", sent.attributeValue("express_type"));
		assertEquals("2.5", sent.attributeValue("realweightqty"));
		assertEquals("A < B", sent.attributeValue("d_company"));
		// custid is set on the order but is not sent.
		assertEquals(null, sent.attributeValue("custid"), "only send=true fields go out");

		String reply = "<Response service=\"OrderConfirmService\"><Head>OK</Head><Body>"
				+ "<OrderConfirmResponse mailno=\"M1\" res_status=\"1\"/></Body></Response>";
		// The confirm reader maps each mailno to its res_status, and an empty reply gives an empty
		// map.
		assertEquals("1", XMLConvertUtil.convertXML2OrderConfirmedList(reply).get("M1"));
		assertTrue(XMLConvertUtil.convertXML2OrderConfirmedList("").isEmpty());
		// The customer reader maps cust_no to the logo.
		assertEquals("logo.png", XMLConvertUtil.convertXML2UserConf(
				"<Response><Head>OK</Head><Body><Customer cust_no=\"C1\" logo=\"logo.png\"/></Body></Response>").get("C1"));
	}
}
