/*
 * Host stand-in for the client shell's common helpers (com.sf.framework.util.lang.CommonUtil).
 */
package com.sf.framework.util.lang;

import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

/**
 * Null-safe conversions and tests, and the JSON form of beans the host sends as text.
 */
public final class CommonUtil {

	/** Dates as "yyyy-MM-dd HH:mm:ss"; whole numbers in untyped places (maps, lists) stay Long. */
	private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
			.setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

	private CommonUtil() {
	}

	/** "" for null, else the value's text. */
	public static String toString(Object value) {
		return value == null ? "" : value.toString();
	}

	/**
	 * true for null, blank text, an empty collection, map or array (not for a number or other
	 * value).
	 */
	public static boolean isEmpty(Object value) {
		if (value == null) {
			return true;
		}
		if (value instanceof CharSequence) {
			return value.toString().trim().isEmpty();
		}
		if (value instanceof Collection) {
			return ((Collection<?>) value).isEmpty();
		}
		if (value instanceof Map) {
			return ((Map<?, ?>) value).isEmpty();
		}
		return value.getClass().isArray() && Array.getLength(value) == 0;
	}

	public static boolean isNotEmpty(Object value) {
		return !isEmpty(value);
	}

	/**
	 * true for digits with at most maxDecimals digits after one point ("12", "12.", "12.5"); any
	 * number of decimals when maxDecimals is null.
	 */
	public static boolean isNumeric(String text, Integer maxDecimals) {
		String decimals = maxDecimals == null ? "*" : "{0," + maxDecimals + "}";
		return text != null && text.matches("\\d+(\\.\\d" + decimals + ")?");
	}

	private static BigDecimal toDecimal(Object value) {
		try {
			return new BigDecimal(toString(value).trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The number, or 0.0 when the value is blank or not a number. */
	public static Double toDouble(Object value) {
		return toDouble(value, true);
	}

	/** The number; when the value is blank or not a number, 0.0 with zeroIfNone, else null. */
	public static Double toDouble(Object value, boolean zeroIfNone) {
		BigDecimal d = toDecimal(value);
		return d != null ? Double.valueOf(d.doubleValue()) : zeroIfNone ? Double.valueOf(0) : null;
	}

	/** The whole number, or 0 when the value is blank or not a number. */
	public static Integer toInt(Object value) {
		return toInt(value, 0);
	}

	/** The whole number (decimals cut off), or the default when the value is blank or not a number. */
	public static Integer toInt(Object value, Integer defaultValue) {
		BigDecimal d = toDecimal(value);
		return d == null ? defaultValue : Integer.valueOf(d.intValue());
	}

	/** The whole number, or -1 when the value is blank or not a whole number. */
	public static Long toLong(Object value) {
		BigDecimal d = toDecimal(value);
		try {
			return d == null ? Long.valueOf(-1) : Long.valueOf(d.longValueExact());
		} catch (ArithmeticException e) {
			return Long.valueOf(-1);
		}
	}

	/** The trimmed text of the value, "" for null. */
	public static String trimObject(Object value) {
		return toString(value).trim();
	}

	/** The text without any whitespace, "" for null. */
	public static String trimAllNull(Object value) {
		return toString(value).replaceAll("\\s+", "");
	}

	/** Typed number text made parseable: "12." gives "12", ".5" gives "0.5", blank gives "0". */
	public static String fixDoubleString(String text) {
		String fixed = trimObject(text);
		if (fixed.endsWith(".")) {
			fixed = fixed.substring(0, fixed.length() - 1);
		}
		if (fixed.startsWith(".")) {
			fixed = "0" + fixed;
		}
		return fixed.isEmpty() ? "0" : fixed;
	}

	/** The first element the test accepts, or null. */
	public static <T> T findFirst(Collection<T> items, Predicate<T> test) {
		if (items != null) {
			for (T item : items) {
				if (test.test(item)) {
					return item;
				}
			}
		}
		return null;
	}

	/** The list cut into consecutive parts of at most size elements. */
	public static <T> List<List<T>> split(List<T> list, int size) {
		List<List<T>> parts = new ArrayList<>();
		for (int i = 0; i < list.size(); i += size) {
			parts.add(new ArrayList<>(list.subList(i, Math.min(list.size(), i + size))));
		}
		return parts;
	}

	/** The messages one per line. */
	public static String getFormatErrorMsg(List<String> messages) {
		return String.join("\n", messages);
	}

	public static String getJSONByObject(Object value) {
		return GSON.toJson(value);
	}

	/** The JSON text read as the type (a Class, or a generic type such as PageResponse<X>). */
	public static <T> T getObjectByJSON(String json, Type type) {
		return GSON.fromJson(json, type);
	}
}
