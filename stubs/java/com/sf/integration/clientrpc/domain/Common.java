/*
 * Stand-in for the company server's client-RPC holder com.sf.integration.clientrpc.domain.Common
 * and its reply bean CommonRespInfo.
 */
package com.sf.integration.clientrpc.domain;

import java.io.Serializable;

/**
 * Common client-RPC types.
 */
public final class Common {

	private Common() {
	}

	/**
	 * A server reply: whether the call succeeded and what it returned (e.g. the new id).
	 */
	public static class CommonRespInfo<T> implements Serializable {

		private static final long serialVersionUID = 1L;

		private final boolean isSucc;
		private final T responseBody;

		public CommonRespInfo(boolean isSucc, T responseBody) {
			this.isSucc = isSucc;
			this.responseBody = responseBody;
		}

		public boolean getIsSucc() {
			return isSucc;
		}

		public T getResponseBody() {
			return responseBody;
		}
	}
}
