/*
 * Host stand-in for the store a host task polls (com.sf.framework.task.cachemanager.ITaskCacheManager).
 */
package com.sf.framework.task.cachemanager;

import java.util.List;

import com.db4o.query.Predicate;

/**
 * The store of the entities of type T that an AbstractTask deals with: it finds the ones not yet
 * done and commits their new state.
 */
public interface ITaskCacheManager<T> {

	<E> List<E> query(Predicate<E> predicate);

	void commit();
}
