/*
 * Host stand-in for the client shell's local cache interface (com.sf.framework.dbcache.ICacheManager),
 * which the real host implements over db4o.
 */
package com.sf.framework.dbcache;

import java.util.Comparator;
import java.util.List;

import com.db4o.query.Predicate;

/**
 * A local object store. Queries return the stored instances themselves. Writes are kept in memory
 * and reach the file on {@link #commit()}; {@link #rollback()} drops what was not committed.
 * Key fields name bean properties: two objects of the same class with equal values in all the
 * key fields count as the same record.
 */
public interface ICacheManager {

	/** Stored objects of the predicate's type that it matches, in storing order. */
	<T> List<T> query(Predicate<T> predicate);

	/** Stored instances of the class. */
	<T> List<T> query(Class<T> type);

	/** The matches from index begin (inclusive) to end (exclusive). */
	<T> List<T> query(Predicate<T> predicate, int begin, int end);

	/** The matches sorted by the comparator, then cut from begin (inclusive) to end (exclusive). */
	<T> List<T> query(Predicate<T> predicate, int begin, int end, Comparator<T> comparator);

	int count(Predicate<?> predicate);

	/** Stores the object (each element when it is a collection); storing a stored instance again changes nothing. */
	void save(Object object);

	/** Replaces the stored record that has the object's key values by the object. */
	void update(Object object, String... keyFields);

	void delete(Predicate<?> predicate);

	/**
	 * Deletes the records with the object's key values, or with no key fields the instance itself
	 * (each element when it is a collection).
	 */
	void delete(Object object, String... keyFields);

	/** true when a record with the object's key values is stored. */
	boolean exist(Object object, String... keyFields);

	void commit();

	void rollback();
}
