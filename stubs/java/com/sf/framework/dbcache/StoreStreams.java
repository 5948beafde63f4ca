/*
 * Part of the host stand-in's local cache (see CacheManager): the Java serialization it stores
 * objects with.
 */
package com.sf.framework.dbcache;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

import javafx.beans.property.Property;

/**
 * Java serialization that also carries JavaFX property fields (e.g. WeightNation's isSuccess and
 * msg), which are not Serializable themselves: such a property is written as its class and value
 * and read back as a new property of that class holding the value.
 */
final class StoreStreams {

	private StoreStreams() {
	}

	/** The serialized form of a property: its class and value. */
	private static final class PropertyValue implements Serializable {

		private static final long serialVersionUID = 1L;

		private final String type;

		private final Object value;

		PropertyValue(Property<?> property) {
			this.type = property.getClass().getName();
			this.value = property.getValue();
		}

		@SuppressWarnings("unchecked")
		Object toProperty() throws IOException {
			try {
				Property<Object> property = (Property<Object>) Class.forName(type).getConstructor().newInstance();
				property.setValue(value);
				return property;
			} catch (ReflectiveOperationException e) {
				throw new IOException("cannot rebuild " + type, e);
			}
		}
	}

	static void write(Object object, OutputStream out) throws IOException {
		ObjectOutputStream oos = new ObjectOutputStream(out) {
			{
				enableReplaceObject(true);
			}

			@Override
			protected Object replaceObject(Object obj) {
				return obj instanceof Property && !(obj instanceof Serializable) ? new PropertyValue((Property<?>) obj) : obj;
			}
		};
		oos.writeObject(object);
		oos.flush();
	}

	static Object read(InputStream in) throws IOException, ClassNotFoundException {
		ObjectInputStream ois = new ObjectInputStream(in) {
			{
				enableResolveObject(true);
			}

			@Override
			protected Object resolveObject(Object obj) throws IOException {
				return obj instanceof PropertyValue ? ((PropertyValue) obj).toProperty() : obj;
			}
		};
		return ois.readObject();
	}
}
