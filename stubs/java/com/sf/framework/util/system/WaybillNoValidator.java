/*
 * Host stand-in for the client shell's waybill check digit (com.sf.framework.util.system.WaybillNoValidator).
 */
package com.sf.framework.util.system;

/**
 * The check digit of a 12-digit waybill number. The first three digits are not covered; the
 * check digit (the 12th) is computed from the eight digits in positions 4 to 11:
 * <ul>
 * <li>weight them 3, 1, 3, 1, 3, 1, 3, 1 from the left and add the products;</li>
 * <li>the check digit is (10 - sum % 10) % 10.</li>
 * </ul>
 * Example: 755 12345678 ?: 1*3 + 2 + 3*3 + 4 + 5*3 + 6 + 7*3 + 8 = 68, so the check digit is 2 and
 * the number is 755123456782.
 */
public final class WaybillNoValidator {

	private WaybillNoValidator() {
	}

	/** The check digit of the eight digits, or '?' when they are not eight digits. */
	public static char genCheckCode(String digits) {
		if (digits == null || !digits.matches("\\d{8}")) {
			return '?';
		}
		int sum = 0;
		for (int i = 0; i < 8; i++) {
			sum += (digits.charAt(i) - '0') * (i % 2 == 0 ? 3 : 1);
		}
		return (char) ('0' + (10 - sum % 10) % 10);
	}
}
