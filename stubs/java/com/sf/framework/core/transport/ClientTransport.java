/*
 * Host stand-in for the client shell's transport to the company server
 * (com.sf.framework.core.transport.ClientTransport).
 */
package com.sf.framework.core.transport;

import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;
import com.sf.server.company.CompanyServer;

/**
 * Hands each call to the replacement company server running in this process.
 */
public final class ClientTransport {

	private static final Logger logger = LoggerFactory.getLogger(ClientTransport.class);

	private ClientTransport() {
	}

	/** The server's reply to the body sent to the URL. */
	public static Object sendData(String url, Object body) throws Exception {
		logger.debug("send " + url);
		return CompanyServer.getInstance().handle(url, body);
	}
}
