package com.sf.module.weight.util;

import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;
import com.sf.module.weight.beans.IBSCargo;
import com.sf.module.weight.beans.IBSOrderConfirmed;
import com.sf.module.weight.beans.IBSSubOrder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Reads the replies of the IBS web service and writes the order list of its OrderConfirmService
 * request. The requests themselves are built by {@link WebServiceCall#xmlAppend}.
 *
 * <h2>Replies</h2>
 * Every reply (the text of {@code Return}, not Base64 coded) is one XML document:
 * <pre>
 * &lt;Response service="OrderQueryService"&gt;
 *   &lt;Head&gt;OK&lt;/Head&gt;
 *   &lt;Body&gt; ...the service's elements... &lt;/Body&gt;
 * &lt;/Response&gt;
 * </pre>
 * A refused request answers {@code <Head>ERR</Head>}, an {@code <ERROR code="…">message</ERROR>}
 * and no Body (e.g. code 110062). Only the Body's child elements named below are read; an empty,
 * unparsable or Body-less reply reads as no data.
 * <ul>
 * <li><b>OrderQueryService</b>: {@code <Order …/>} per order. Its attributes are the order's fields
 * named at ORDER_FIELDS below (numbers as decimal text, e.g. {@code express_type="1"},
 * {@code declared_value="12.5"}); missing attributes stay unset. {@code mailno} and
 * {@code express_type} are required: an Order without them is skipped. {@code sub_mail_no} is
 * the comma list of the order's other parcel numbers ({@code "S1,S2"}); with it the order gets one
 * sub-order per parcel, the mother number first, and its sub-order number is the parcel count.
 * {@code parcel_quantity} defaults to that count (1 without sub numbers). Each order may hold
 * {@code <Cargo …/>} children, one per declared goods line, with the attributes id, order_id,
 * reference_no1, name, count (whole number), unit, amount, weight, total_value (numbers),
 * currency, source_area, product_record_no, special_offers, brand, special_offers_explain,
 * parcel_tax_id, statebarcode, specifications, goods_code.</li>
 * <li><b>OrderConfirmService</b>: {@code <OrderConfirmResponse mailno="…" res_status="…"/>} per
 * received order. res_status 1 = confirmed, 4 = already confirmed before; anything else (e.g. 2 =
 * refused) leaves the order to be sent again.</li>
 * <li><b>CustomerQueryService</b>: {@code <Customer cust_no="…" logo="…"/>} per customer; logo is
 * the customer's logo for the waybill (as the templates take it, e.g. an image location).</li>
 * </ul>
 *
 * <h2>OrderConfirmService order list</h2>
 * {@link #convertOrderToXML} writes {@code <Orders><Order …/>…</Orders>} on one line, one Order per
 * weighed order, with an attribute for each non-null field of IBSOrderConfirmed tagged
 * {@code @FieldType(send = true)}: mailno, j_company, j_contact, j_tel, j_area_code, j_country,
 * j_province, j_city, j_address, j_post_code, j_cus_no, d_email, d_company, d_contact, order_name,
 * d_tel, d_country, d_province, d_city, d_address, d_post_code, d_tax_no, customs_batchs,
 * ddp_remark, express_type, realweightqty (the weighed weight, kg or lbs as the user's unit),
 * volumeweightqty, volume, currency, rec_userno, d_shippercode (destination code). The request
 * carries it unescaped as the content of its Body.
 */
public class XMLConvertUtil {

	private static final Logger logger = LoggerFactory.getLogger(XMLConvertUtil.class);

	/** Order fields without a @FieldType tag that the replies carry too (under snake_case names). */
	private static final List<String> UNTAGGED = Arrays.asList("referenceNo2", "subMailNo", "recAreaCode",
			"accService1", "accService1Content", "accService1Num", "accService2", "accService2Content",
			"accService2Num", "unit");

	/**
	 * Attribute name to field of IBSOrderConfirmed: the @FieldType value, else the field name in
	 * snake_case. A tag already taken by an earlier field gives the later one its snake_case name.
	 * Besides the send fields listed above these are
	 * reference_no1, express_reason_content, buss_remark, express_reason, trade_condition,
	 * thd3_pay_area, j_custid, parcel_quantity, tax_pay_type, j_shippercode, custid, d_cus_no,
	 * declared_value, cust_no, pay_method, oneself_pickup_flg, reference_no2, sub_mail_no,
	 * rec_area_code, acc_service1, acc_service1_content, acc_service1_num, acc_service2,
	 * acc_service2_content, acc_service2_num, unit.
	 */
	private static final Map<String, Field> ORDER_FIELDS = new LinkedHashMap<>();

	/** Attribute name (field name in snake_case) to field of IBSCargo. */
	private static final Map<String, Field> CARGO_FIELDS = new LinkedHashMap<>();

	static {
		for (Field field : IBSOrderConfirmed.class.getDeclaredFields()) {
			FieldType tag = field.getAnnotation(FieldType.class);
			if (tag != null || UNTAGGED.contains(field.getName())) {
				field.setAccessible(true);
				boolean tagFree = tag != null && !ORDER_FIELDS.containsKey(tag.value());
				ORDER_FIELDS.put(tagFree ? tag.value() : snakeCase(field.getName()), field);
			}
		}
		for (Field field : IBSCargo.class.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				field.setAccessible(true);
				CARGO_FIELDS.put(snakeCase(field.getName()), field);
			}
		}
	}

	private static String snakeCase(String name) {
		return name.replaceAll("([A-Z])", "_$1").toLowerCase();
	}

	/**
	 * The orders of an OrderQueryService reply; empty, never null, for an error or no reply.
	 */
	public static List<IBSOrderConfirmed> convertXML2Order(String xml) {
		List<IBSOrderConfirmed> orders = new ArrayList<>();
		try {
			for (Element element : bodyElements(xml, "Order")) {
				IBSOrderConfirmed order = read(element, new IBSOrderConfirmed(), ORDER_FIELDS);
				if (order.getMailNo() == null || order.getExpressType() == null) {
					logger.error("IBS order without mailno or express_type skipped: " + element.asXML());
					continue;
				}
				for (Element cargo : element.elements("Cargo")) {
					order.getCargos().add(read(cargo, new IBSCargo(), CARGO_FIELDS));
				}
				if (order.getSubMailNo() != null && !order.getSubMailNo().trim().isEmpty()) {
					order.getSubOrders().add(new IBSSubOrder(order.getMailNo()));
					for (String subMailNo : order.getSubMailNo().split(",")) {
						order.getSubOrders().add(new IBSSubOrder(subMailNo.trim()));
					}
					order.setSubOrderNumber(order.getSubOrders().size());
				}
				if (order.getParcelQuantity() == null) {
					order.setParcelQuantity((long) Math.max(1, order.getSubOrderNumber()));
				}
				orders.add(order);
			}
		} catch (ReflectiveOperationException | RuntimeException e) {
			logger.error(e, "bad IBS order reply");
			orders.clear();
		}
		return orders;
	}

	/**
	 * Logs the ERROR of a refused reply and returns its code, "" when the reply has none. The
	 * strings passed in cannot carry anything back (Java passes them by value) and are not read.
	 */
	public static String convertXML2Error(String xml, String errorCode, String errorMessage) {
		Element root = root(xml);
		Element error = root == null ? null : root.element("ERROR");
		if (error == null) {
			return "";
		}
		logger.error("IBS error " + error.attributeValue("code") + ": " + error.getTextTrim());
		return String.valueOf(error.attributeValue("code"));
	}

	/**
	 * Mail number to res_status from an OrderConfirmService reply; empty, never null, for an error
	 * or no reply.
	 */
	public static Map<String, String> convertXML2OrderConfirmedList(String xml) {
		Map<String, String> statuses = new HashMap<>();
		for (Element element : bodyElements(xml, "OrderConfirmResponse")) {
			statuses.put(element.attributeValue("mailno"), element.attributeValue("res_status"));
		}
		return statuses;
	}

	/**
	 * Customer number to logo from a CustomerQueryService reply; empty, never null, for an error or
	 * no reply.
	 */
	public static Properties convertXML2UserConf(String xml) {
		Properties logos = new Properties();
		for (Element element : bodyElements(xml, "Customer")) {
			String custNo = element.attributeValue("cust_no");
			String logo = element.attributeValue("logo");
			if (custNo != null && logo != null) {
				logos.setProperty(custNo, logo);
			}
		}
		return logos;
	}

	/**
	 * The OrderConfirmService order list for the orders (see the class comment).
	 */
	public static String convertOrderToXML(List<IBSOrderConfirmed> orders) {
		Element root = DocumentHelper.createElement("Orders");
		try {
			for (IBSOrderConfirmed order : orders) {
				Element element = root.addElement("Order");
				for (Map.Entry<String, Field> entry : ORDER_FIELDS.entrySet()) {
					FieldType tag = entry.getValue().getAnnotation(FieldType.class);
					Object value = entry.getValue().get(order);
					if (tag != null && tag.send() && value != null) {
						element.addAttribute(entry.getKey(), value.toString());
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return root.asXML();
	}

	/** Sets each field whose attribute the element has; empty numbers stay null. */
	private static <T> T read(Element element, T bean, Map<String, Field> fields) throws ReflectiveOperationException {
		for (Map.Entry<String, Field> entry : fields.entrySet()) {
			String text = element.attributeValue(entry.getKey());
			Class<?> type = entry.getValue().getType();
			if (text == null || (type != String.class && text.trim().isEmpty())) {
				continue;
			}
			Object value = text;
			if (type == Long.class) {
				value = Long.valueOf(text.trim());
			} else if (type == Double.class) {
				value = Double.valueOf(text.trim());
			}
			entry.getValue().set(bean, value);
		}
		return bean;
	}

	/** The Body's child elements of that name; none for an error, empty or unparsable reply. */
	private static List<Element> bodyElements(String xml, String name) {
		Element root = root(xml);
		Element body = root == null ? null : root.element("Body");
		return body == null ? Collections.emptyList() : body.elements(name);
	}

	private static Element root(String xml) {
		if (xml == null || xml.trim().isEmpty()) {
			return null;
		}
		try {
			return DocumentHelper.parseText(xml).getRootElement();
		} catch (Exception e) {
			logger.error(e, "unreadable IBS reply: " + xml);
			return null;
		}
	}
}
