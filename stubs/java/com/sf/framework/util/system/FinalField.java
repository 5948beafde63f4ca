/*
 * Host stand-in for the client shell's fixed code tables (com.sf.framework.util.system.FinalField).
 */
package com.sf.framework.util.system;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The express types (products) the host knows: code, name, and whether a parcel of that type is
 * weighed at the scale.
 */
public final class FinalField {

	private static final Object[][] EXPRESS_TYPES = {
			{ 1, "Standard Express", true },
			{ 2, "Economy Express", true },
			{ 5, "Next-Morning Express", true },
			{ 6, "Same-Day Express", true },
			{ 16, "Ground Express", true },
			{ 23, "International Economy Express (Documents)", false },
			{ 24, "International Economy Express (Parcels)", true } };

	private FinalField() {
	}

	/** The name of the express type, or the code itself when the type is unknown. */
	public static String getExpressTypesByKey(Integer key) {
		for (Object[] row : EXPRESS_TYPES) {
			if (row[0].equals(key)) {
				return (String) row[1];
			}
		}
		return key == null ? "" : key.toString();
	}

	/** The name of the express type when parcels of that type are weighed, else null. */
	public static String getExpressTypesByKey4Weight(Integer key) {
		for (Object[] row : EXPRESS_TYPES) {
			if (row[0].equals(key) && (Boolean) row[2]) {
				return (String) row[1];
			}
		}
		return null;
	}

	/** Code (as text) to name of the express types that are weighed, in table order. */
	static Map<String, String> getExpressTypeNames4Weight() {
		Map<String, String> names = new LinkedHashMap<>();
		for (Object[] row : EXPRESS_TYPES) {
			if ((Boolean) row[2]) {
				names.put(row[0].toString(), (String) row[1]);
			}
		}
		return names;
	}
}
