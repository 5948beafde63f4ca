/*
 * Host stand-in for the client shell's user-side number rules (com.sf.framework.util.system.UserUtil).
 */
package com.sf.framework.util.system;

/**
 * Rules for the numbers a user types.
 */
public final class UserUtil {

	private UserUtil() {
	}

	/**
	 * true when the text can be a child waybill number. Child numbers come from the same number
	 * stock as waybill numbers, so this is the waybill rule: 12 digits with a valid check digit
	 * (ValidateUtil.validateWayillNo).
	 */
	public static boolean IsChildMailStartNo(String number) {
		return ValidateUtil.validateWayillNo(number);
	}
}
