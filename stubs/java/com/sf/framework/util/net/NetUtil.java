/*
 * Host stand-in for the client shell's network helpers (com.sf.framework.util.net.NetUtil).
 */
package com.sf.framework.util.net;

import java.net.InetAddress;

import com.google.gson.reflect.TypeToken;
import com.sf.common.domain.page.PageRequest;
import com.sf.common.domain.page.PageResponse;
import com.sf.framework.core.transport.ClientTransport;
import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;
import com.sf.framework.util.lang.CommonUtil;

/**
 * Paged queries to the company server, and IP address checks.
 */
public final class NetUtil {

	private static final Logger logger = LoggerFactory.getLogger(NetUtil.class);

	private NetUtil() {
	}

	/**
	 * Sends the request as JSON text to the URL, as the module does for searchWeightLogNew, and
	 * gives the page the server answers, as a PageResponse or its JSON text. A null reply gives an
	 * empty page. The rows are still untyped: see {@link #responseBy}.
	 */
	public static PageResponse<?> queryPage(String url, PageRequest request) throws Exception {
		Object reply = ClientTransport.sendData(url, CommonUtil.getJSONByObject(request));
		if (reply instanceof PageResponse) {
			return (PageResponse<?>) reply;
		}
		return reply == null ? new PageResponse<>() : CommonUtil.getObjectByJSON(reply.toString(), PageResponse.class);
	}

	/**
	 * The page with its rows turned into the class (rows read from JSON are maps), through their
	 * JSON form; null when the page is null or its rows do not fit the class.
	 */
	public static <T> PageResponse<T> responseBy(PageResponse<?> page, Class<T> type) {
		if (page == null) {
			return null;
		}
		try {
			String json = CommonUtil.getJSONByObject(page);
			return CommonUtil.getObjectByJSON(json, TypeToken.getParameterized(PageResponse.class, type).getType());
		} catch (RuntimeException e) {
			logger.error(e, "page rows are not " + type.getName());
			return null;
		}
	}

	/** true for an IPv4 address in dotted form, e.g. 127.0.0.1. */
	public static boolean isIp(String text) {
		return text != null && text.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
	}

	/** true when the host at the address answers within 3 seconds. */
	public static boolean testIp(String ip) {
		try {
			return InetAddress.getByName(ip).isReachable(3000);
		} catch (Exception e) {
			logger.info("ip " + ip + " not reachable: " + e);
			return false;
		}
	}
}
