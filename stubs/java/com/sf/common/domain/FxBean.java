/*
 * Stand-in for the host's domain library (com.sf.common.domain): the common base of its FX beans,
 * which is what lets them be kept in the local caches and passed through the transport.
 */
package com.sf.common.domain;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javafx.beans.property.Property;

/**
 * An FX bean keeps its values in JavaFX properties, which are not Serializable. It is therefore
 * written as a snapshot of its property values and read back as a new bean of the same class
 * holding those values.
 */
public abstract class FxBean implements Serializable {

	private static final long serialVersionUID = 1L;

	protected Object writeReplace() throws ObjectStreamException {
		Snapshot s = new Snapshot();
		s.type = getClass();
		try {
			for (Field f : propertyFields(getClass())) {
				s.values.put(f.getName(), ((Property<?>) f.get(this)).getValue());
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return s;
	}

	/** The property fields declared by the bean class and its FX-bean superclasses. */
	private static List<Field> propertyFields(Class<?> type) {
		List<Field> fields = new ArrayList<>();
		for (Class<?> c = type; c != FxBean.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Property.class.isAssignableFrom(f.getType())) {
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		return fields;
	}

	/** The serialized form: the bean class and its property values by field name. */
	private static final class Snapshot implements Serializable {

		private static final long serialVersionUID = 1L;

		private Class<?> type;

		private final HashMap<String, Object> values = new HashMap<>();

		@SuppressWarnings("unchecked")
		private Object readResolve() throws ObjectStreamException {
			try {
				Object bean = type.getDeclaredConstructor().newInstance();
				for (Field f : propertyFields(type)) {
					((Property<Object>) f.get(bean)).setValue(values.get(f.getName()));
				}
				return bean;
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
