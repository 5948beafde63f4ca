/*
 * Host stand-in for the base class of a client shell plug-in (com.sf.framework.core.plugin.AbstractPlugin).
 */
package com.sf.framework.core.plugin;

/**
 * A plug-in the host loads by its no-arg constructor.
 */
public abstract class AbstractPlugin {

	/**
	 * The background tasks the host starts for the plug-in: rows of {name, class name}, each class
	 * having a no-arg constructor and {@code start()}. None by default.
	 */
	public String[][] getPluginTaskImpl() {
		return new String[0][];
	}
}
