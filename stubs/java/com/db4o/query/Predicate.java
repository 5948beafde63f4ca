/*
 * Stand-in for db4o's native query predicate (com.db4o.query.Predicate), which no registry
 * serves. The host's local caches (com.sf.framework.dbcache.CacheManager) evaluate it.
 */
package com.db4o.query;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

/**
 * A query condition over stored objects of type T. A cache calls {@link #match} only with stored
 * objects of the predicate's extent type (see {@link #extentType()}).
 */
public abstract class Predicate<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	/** true when the candidate belongs to the result. */
	public abstract boolean match(T candidate);

	/**
	 * The class whose instances this predicate looks at: the type argument given for T down the
	 * subclass chain (an anonymous {@code new Predicate<X>()}, a named subclass, or a generic
	 * subclass given its argument further down). A type variable left open stands for its first
	 * bound. A raw subclass falls back to the parameter type of its own {@code match} method, and
	 * failing that to Object.
	 */
	public Class<?> extentType() {
		Map<TypeVariable<?>, Type> bound = new HashMap<>();
		for (Class<?> c = getClass(); c != null && c != Predicate.class; c = c.getSuperclass()) {
			Type sup = c.getGenericSuperclass();
			if (sup instanceof ParameterizedType) {
				ParameterizedType p = (ParameterizedType) sup;
				TypeVariable<?>[] vars = ((Class<?>) p.getRawType()).getTypeParameters();
				Type[] args = p.getActualTypeArguments();
				for (int i = 0; i < vars.length; i++) {
					Type arg = args[i];
					bound.put(vars[i], bound.containsKey(arg) ? bound.get(arg) : arg);
				}
			}
		}
		Class<?> type = toClass(bound.get(Predicate.class.getTypeParameters()[0]));
		if (type != null) {
			return type;
		}
		for (Class<?> c = getClass(); c != Predicate.class; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if ("match".equals(m.getName()) && m.getParameterCount() == 1 && !m.isBridge()) {
					return m.getParameterTypes()[0];
				}
			}
		}
		return Object.class;
	}

	private static Class<?> toClass(Type type) {
		if (type instanceof Class) {
			return (Class<?>) type;
		}
		if (type instanceof ParameterizedType) {
			return toClass(((ParameterizedType) type).getRawType());
		}
		if (type instanceof TypeVariable) {
			return toClass(((TypeVariable<?>) type).getBounds()[0]);
		}
		return null;
	}
}
