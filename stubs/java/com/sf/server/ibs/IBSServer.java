/*
 * Stand-in for the IBS web service (the foreign-order system that webservice.properties' ibs_Url
 * names): a CXF JAX-WS endpoint implementing the module's own OrderWebService on 127.0.0.1.
 * Orders and customers come from seed/ibs-orders.json; confirmed orders are kept in the data folder.
 */
package com.sf.server.ibs;

import com.google.gson.Gson;
import com.sf.framework.dbcache.CacheManager;
import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;
import com.sf.module.weight.webserviceInterface.OrderWebService;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.cxf.endpoint.Server;
import org.apache.cxf.jaxws.JaxWsServerFactoryBean;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Answers expressService: the Base64 {@code data} is a request XML of WebServiceCall, whose
 * {@code verifyCode} must be Base64(md5Hex(xml + ibs_ValidCode)). Replies are in the format that
 * XMLConvertUtil documents ({@code <Response service="…"><Head>OK</Head><Body>…</Body></Response>},
 * or Head ERR with an ERROR element).
 */
public class IBSServer implements OrderWebService {

	private static final Logger logger = LoggerFactory.getLogger(IBSServer.class);

	/** The ERROR code of a request whose verifyCode does not match, or that cannot be read. */
	private static final String REFUSED = "110001";

	private static Server server;

	/** The one service, kept over stop and start with its store. */
	private static IBSServer service;

	private final String url;

	private final String validCode;

	private final Seed seed;

	/** Creation time of each seed order (by mail number), dated back from the first start. */
	private final Map<String, Date> created = new LinkedHashMap<>();

	/** The Order attributes of each confirmed order. */
	private final CacheManager confirmed = new CacheManager("server_ibs_confirmed");

	/** The seed file: customers and their logos, orders with their cargos. */
	static class Seed {
		List<Map<String, String>> customers;
		List<SeedOrder> orders;
	}

	static class SeedOrder {
		int hoursAgo;
		Map<String, String> order;
		List<Map<String, String>> cargos;
	}

	private IBSServer(Properties settings, Seed seed) {
		this.url = settings.getProperty("ibs_Url");
		this.validCode = settings.getProperty("ibs_ValidCode");
		this.seed = seed;
		long now = System.currentTimeMillis();
		seed.orders.forEach(o -> created.put(o.order.get("mailno"), new Date(now - o.hoursAgo * 3600_000L)));
	}

	/** Publishes the endpoint at ibs_Url of the module's webservice.properties; a second call does nothing. */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		if (service == null) {
			try (InputStream in = IBSServer.class.getResourceAsStream("/com/sf/module/weight/META-INF/ibs/webservice.properties");
					InputStream seedIn = IBSServer.class.getResourceAsStream("/seed/ibs-orders.json")) {
				Properties settings = new Properties();
				settings.load(in);
				service = new IBSServer(settings, new Gson().fromJson(new InputStreamReader(seedIn, StandardCharsets.UTF_8), Seed.class));
			} catch (IOException e) {
				throw new IllegalStateException("cannot start the IBS server", e);
			}
		}
		JaxWsServerFactoryBean factory = new JaxWsServerFactoryBean();
		factory.setServiceClass(OrderWebService.class);
		factory.setAddress(service.url);
		factory.setServiceBean(service);
		server = factory.create();
		logger.info("IBS server listening at " + service.url);
	}

	/** Takes the endpoint down; the service and its store stay for the next start. */
	public static synchronized void stop() {
		if (server != null) {
			server.destroy();
			server = null;
		}
	}

	@Override
	public synchronized String expressService(String data, String verifyCode) {
		String service = null;
		try {
			String xml = new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8);
			Element request = DocumentHelper.parseText(xml).getRootElement();
			service = request.attributeValue("service");
			String sent = new String(Base64.getDecoder().decode(verifyCode), StandardCharsets.US_ASCII);
			if (!DigestUtils.md5Hex(xml + validCode).equals(sent)) {
				return error(service, "verifyCode does not match the request");
			}
			Element body = request.element("Body");
			Element reply = DocumentHelper.createElement("Response").addAttribute("service", service);
			reply.addElement("Head").setText("OK");
			Element replyBody = reply.addElement("Body");
			if ("OrderQueryService".equals(service)) {
				queryOrders(body.element("OrderQuery"), replyBody);
			} else if ("CustomerQueryService".equals(service)) {
				seed.customers.forEach(c -> replyBody.addElement("Customer")
						.addAttribute("cust_no", c.get("cust_no")).addAttribute("logo", c.get("logo")));
			} else if ("OrderConfirmService".equals(service)) {
				confirmOrders(body, replyBody);
			} else {
				return error(service, "unknown service " + service);
			}
			return reply.asXML();
		} catch (RuntimeException | org.dom4j.DocumentException | ParseException e) {
			logger.error(e, "IBS request refused");
			return error(service, "unreadable request: " + e.getMessage());
		}
	}

	/** By trackingno (mail, sub or reference number), else by custid list and starttime..endtime. */
	private void queryOrders(Element query, Element replyBody) throws ParseException {
		String number = query.attributeValue("trackingno");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		List<String> customers = Arrays.asList(String.valueOf(query.attributeValue("custid")).split(","));
		Date start = query.attributeValue("starttime") == null ? new Date(0) : format.parse(query.attributeValue("starttime"));
		Date end = query.attributeValue("endtime") == null ? new Date() : format.parse(query.attributeValue("endtime"));
		for (SeedOrder seedOrder : seed.orders) {
			Map<String, String> o = seedOrder.order;
			Date time = created.get(o.get("mailno"));
			boolean found = number != null
					? number.equals(o.get("mailno")) || number.equals(o.get("reference_no1"))
							|| Arrays.asList(String.valueOf(o.get("sub_mail_no")).split(",")).contains(number)
					: customers.contains(o.get("custid")) && !time.before(start) && !time.after(end);
			if (found) {
				Element order = replyBody.addElement("Order");
				o.forEach(order::addAttribute);
				seedOrder.cargos.forEach(c -> {
					Element cargo = order.addElement("Cargo");
					c.forEach(cargo::addAttribute);
				});
			}
		}
	}

	/** Status per Order of the list: 1 newly confirmed, 4 confirmed before, 2 refused (no such order). */
	@SuppressWarnings("unchecked")
	private void confirmOrders(Element body, Element replyBody) {
		Element orders = body.element("Orders");
		for (Element order : orders == null ? List.<Element>of() : orders.elements("Order")) {
			String mailNo = order.attributeValue("mailno");
			String status;
			if (!created.containsKey(mailNo)) {
				status = "2";
			} else if (confirmed.query(LinkedHashMap.class).stream().anyMatch(c -> mailNo.equals(c.get("mailno")))) {
				status = "4";
			} else {
				LinkedHashMap<String, String> record = new LinkedHashMap<>();
				order.attributes().forEach(a -> record.put(a.getName(), a.getValue()));
				record.put("confirmTm", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				confirmed.save(record);
				status = "1";
			}
			replyBody.addElement("OrderConfirmResponse").addAttribute("mailno", mailNo).addAttribute("res_status", status);
		}
		confirmed.commit();
	}

	private static String error(String service, String message) {
		Element reply = DocumentHelper.createElement("Response").addAttribute("service", service);
		reply.addElement("Head").setText("ERR");
		reply.addElement("ERROR").addAttribute("code", REFUSED).setText(message);
		return reply.asXML();
	}

	@Override
	public String sfexpressService(String data, String validateStr, String customerCode) {
		return error("sfexpressService", "not offered");
	}

	@Override
	public String printOrderService(String data, String verifyCode) {
		return error("printOrderService", "not offered");
	}

	@Override
	public String queryRouteService(String data, String validateStr, String customerCode) {
		return error("queryRouteService", "not offered");
	}

	@Override
	public String queryCustomerPrintConf(String data, String verifyCode, String customerCode) {
		return error("queryCustomerPrintConf", "not offered");
	}
}
