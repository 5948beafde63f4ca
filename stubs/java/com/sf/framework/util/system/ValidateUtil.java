/*
 * Host stand-in for the client shell's number checks (com.sf.framework.util.system.ValidateUtil).
 */
package com.sf.framework.util.system;

/**
 * Checks of typed numbers.
 */
public final class ValidateUtil {

	private ValidateUtil() {
	}

	/** true for 12 digits whose last is the check digit of WaybillNoValidator. */
	public static boolean validateWayillNo(String waybillNo) {
		return waybillNo != null && waybillNo.matches("\\d{12}")
				&& WaybillNoValidator.genCheckCode(waybillNo.substring(3, 11)) == waybillNo.charAt(11);
	}
}
