/*
 * Host stand-in for the client shell's decimal arithmetic (com.sf.framework.util.lang.Arith).
 */
package com.sf.framework.util.lang;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact decimal arithmetic for weights and sizes.
 */
public final class Arith {

	private Arith() {
	}

	/** a / b rounded half up to scale decimals, e.g. div(1234, 1000, 3) = 1.234. */
	public static double div(double a, double b, int scale) {
		if (scale < 0) {
			throw new IllegalArgumentException("scale must not be negative: " + scale);
		}
		return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), scale, RoundingMode.HALF_UP).doubleValue();
	}
}
