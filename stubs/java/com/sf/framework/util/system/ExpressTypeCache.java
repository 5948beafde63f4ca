/*
 * Host stand-in for the client shell's express type cache (com.sf.framework.util.system.ExpressTypeCache).
 */
package com.sf.framework.util.system;

import java.util.Map;

/**
 * The express types that are weighed, the default list when a customer's own cannot be fetched.
 */
public final class ExpressTypeCache {

	private static final ExpressTypeCache INSTANCE = new ExpressTypeCache();

	private ExpressTypeCache() {
	}

	public static ExpressTypeCache getInstance() {
		return INSTANCE;
	}

	/** Code (as text) to name, a new map at each call. */
	public Map<String, String> getExpressTypeNames4Weight() {
		return FinalField.getExpressTypeNames4Weight();
	}
}
