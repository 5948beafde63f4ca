/*
 * Stand-in for the host's exception com.sf.integration.clientrpc.exception.ClientMessageException:
 * an error carrying a message code for the user.
 */
package com.sf.integration.clientrpc.exception;

/**
 * An error whose message is a message code (e.g. "B0014") that the screens look up and show.
 */
public class ClientMessageException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String code;

	public ClientMessageException(String code) {
		super(code);
		this.code = code;
	}

	/** Wraps a failure; its message stands as the code. */
	public ClientMessageException(Throwable cause) {
		super(cause.getMessage(), cause);
		this.code = cause.getMessage();
	}

	public String getCode() {
		return code;
	}
}
