/*
 * Stand-in for db4o's native query predicate (com.db4o.query.Predicate), which no registry
 * serves. The host's local caches (com.sf.framework.dbcache.CacheManager) evaluate it.
 */
package com.db4o.query;

import java.io.Serializable;
import java.lang.reflect.Method;

/**
 * A query condition over stored objects of type T. A cache calls {@link #match} only with stored
 * objects of the predicate's extent type (see {@link #extentType()}).
 */
public abstract class Predicate<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	/** true when the candidate belongs to the result. */
	public abstract boolean match(T candidate);

	/**
	 * The class whose instances this predicate looks at, as db4o takes it: the parameter type of the
	 * match method the subclass declares, Object when none does.
	 */
	public Class<?> extentType() {
		for (Class<?> c = getClass(); c != Predicate.class; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if ("match".equals(m.getName()) && m.getParameterCount() == 1 && !m.isBridge()) {
					return m.getParameterTypes()[0];
				}
			}
		}
		return Object.class;
	}
}
