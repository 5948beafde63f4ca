/*
 * Host stand-in for the client shell's bean helper (com.sf.framework.util.lang.BeanUtil).
 */
package com.sf.framework.util.lang;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javafx.beans.value.ObservableValue;

/**
 * Reads and copies bean properties by their accessor names (getX/isX, setX), the way JavaFX's
 * PropertyValueFactory finds them: property "jCompany" is read by getJCompany().
 */
public final class BeanUtil {

	private BeanUtil() {
	}

	private static Method getter(Class<?> type, String capitalized) {
		for (String prefix : new String[] { "get", "is" }) {
			try {
				Method m = type.getMethod(prefix + capitalized);
				if (!Modifier.isStatic(m.getModifiers()) && m.getReturnType() != void.class) {
					return m;
				}
			} catch (NoSuchMethodException e) {
				// try the next prefix
			}
		}
		return null;
	}

	private static Class<?> boxed(Class<?> type) {
		if (!type.isPrimitive()) {
			return type;
		}
		return type == int.class ? Integer.class
				: type == long.class ? Long.class
				: type == double.class ? Double.class
				: type == boolean.class ? Boolean.class
				: type == float.class ? Float.class
				: type == short.class ? Short.class
				: type == byte.class ? Byte.class
				: Character.class;
	}

	/**
	 * Copies each property that dest can set and src can read, when the value's type fits the
	 * setter (a primitive and its box count as the same type). Properties whose types differ are
	 * skipped, and so is a null going into a primitive or a setter that fails.
	 */
	public static void copyProperties(Object src, Object dest) {
		if (src == null || dest == null) {
			return;
		}
		for (Method setter : dest.getClass().getMethods()) {
			String name = setter.getName();
			if (!name.startsWith("set") || name.length() == 3 || setter.getParameterCount() != 1
					|| Modifier.isStatic(setter.getModifiers())) {
				continue;
			}
			Method getter = getter(src.getClass(), name.substring(3));
			Class<?> param = setter.getParameterTypes()[0];
			if (getter == null || !boxed(param).isAssignableFrom(boxed(getter.getReturnType()))) {
				continue;
			}
			try {
				Object value = getter.invoke(src);
				if (value != null || !param.isPrimitive()) {
					setter.invoke(dest, value);
				}
			} catch (ReflectiveOperationException | RuntimeException e) {
				// a property that cannot be copied is left as it is
			}
		}
	}

	/**
	 * The value of the property: its getter's, or else the value of its JavaFX property method
	 * (xProperty()); null when the bean has neither.
	 */
	public static Object getProperty(Object bean, String property) {
		String capitalized = Character.toUpperCase(property.charAt(0)) + property.substring(1);
		try {
			Method getter = getter(bean.getClass(), capitalized);
			if (getter != null) {
				return getter.invoke(bean);
			}
			Object value = bean.getClass().getMethod(property + "Property").invoke(bean);
			return value instanceof ObservableValue ? ((ObservableValue<?>) value).getValue() : value;
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}
}
