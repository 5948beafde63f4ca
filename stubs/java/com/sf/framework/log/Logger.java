/*
 * Host stand-in for the client shell's logger (com.sf.framework.log.Logger), written over
 * java.util.logging. Only the calls the module makes are here.
 */
package com.sf.framework.log;

import java.util.logging.Level;

/**
 * A named logger: info and errors go to the console handler of java.util.logging (stderr),
 * debug is logged at FINE and so is hidden unless that level is switched on.
 */
public class Logger {

	private final java.util.logging.Logger delegate;

	Logger(java.util.logging.Logger delegate) {
		this.delegate = delegate;
	}

	/** Logs with the logger's name as the source, not this class. */
	private void log(Level level, String message, Throwable throwable) {
		delegate.logp(level, delegate.getName(), null, message, throwable);
	}

	public void info(String message) {
		log(Level.INFO, message, null);
	}

	public void debug(String message) {
		log(Level.FINE, message, null);
	}

	public void error(String message) {
		log(Level.SEVERE, message, null);
	}

	public void error(Throwable throwable) {
		log(Level.SEVERE, String.valueOf(throwable), throwable);
	}

	public void error(Throwable throwable, String message) {
		log(Level.SEVERE, message, throwable);
	}
}
