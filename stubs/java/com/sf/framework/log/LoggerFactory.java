/*
 * Host stand-in for the client shell's logger factory (com.sf.framework.log.LoggerFactory).
 */
package com.sf.framework.log;

/**
 * Gives the logger of a class, named after the class.
 */
public final class LoggerFactory {

	private LoggerFactory() {
	}

	public static Logger getLogger(Class<?> type) {
		return new Logger(java.util.logging.Logger.getLogger(type.getName()));
	}
}
