/*
 * Host stand-in for the client shell's local cache (com.sf.framework.dbcache.CacheManager), which
 * the real host keeps in db4o. Here it is a small object store kept in one file per cache name.
 */
package com.sf.framework.dbcache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import com.db4o.query.Predicate;
import com.sf.framework.HostSettings;
import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;
import com.sf.framework.task.cachemanager.ITaskCacheManager;
import com.sf.framework.util.lang.BeanUtil;

/**
 * The objects of one cache, kept in {@code HostSettings.getDataDir()/<name>.store} as one
 * serialized list (see {@link StoreStreams}). Like db4o's embedded store it hands out the stored
 * instances themselves: saving a stored instance again stores nothing new, and a stored instance
 * changed in place is written with the next commit. {@link #commit()} writes the whole list,
 * {@link #rollback()} reads back the last committed one. As db4o does when its container closes,
 * every store still open commits when the program exits. All methods are synchronized, since the
 * host's tasks use the stores from their own threads.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class CacheManager implements ICacheManager, ITaskCacheManager {

	private static final Logger logger = LoggerFactory.getLogger(CacheManager.class);

	private static final List<CacheManager> OPEN = new CopyOnWriteArrayList<>();

	static {
		Runtime.getRuntime().addShutdownHook(new Thread(() -> OPEN.forEach(c -> {
			try {
				c.commit();
			} catch (RuntimeException e) {
				logger.error(e, "commit on exit failed");
			}
		}), "cache-close"));
	}

	private final File file;

	private List<Object> objects;

	public CacheManager(String name) {
		this.file = new File(HostSettings.getDataDir(), name + ".store");
		this.objects = load();
		OPEN.add(this);
	}

	private List<Object> load() {
		if (!file.isFile()) {
			return new ArrayList<>();
		}
		try (InputStream in = new BufferedInputStream(Files.newInputStream(file.toPath()))) {
			return (List<Object>) StoreStreams.read(in);
		} catch (Exception e) {
			// An unreadable store (e.g. a stored class changed) is set aside and the cache starts empty.
			File bad = new File(file.getPath() + ".bad");
			logger.error(e, "cannot read " + file + ", moved to " + bad);
			file.renameTo(bad);
			return new ArrayList<>();
		}
	}

	/** Calls match only for instances of the predicate's type; a match that throws is no match. */
	private static boolean matches(Predicate predicate, Class<?> type, Object candidate) {
		if (!type.isInstance(candidate)) {
			return false;
		}
		try {
			return predicate.match(candidate);
		} catch (RuntimeException e) {
			logger.debug("predicate failed on " + candidate + ": " + e);
			return false;
		}
	}

	private List matching(Predicate predicate) {
		Class<?> type = predicate.extentType();
		List result = new ArrayList<>();
		for (Object o : objects) {
			if (matches(predicate, type, o)) {
				result.add(o);
			}
		}
		return result;
	}

	/** Same class and equal values in every key field; with no key fields the same instance. */
	private static boolean sameRecord(Object stored, Object object, String[] keyFields) {
		if (keyFields == null || keyFields.length == 0) {
			return stored == object;
		}
		if (stored.getClass() != object.getClass()) {
			return false;
		}
		for (String key : keyFields) {
			if (!Objects.equals(BeanUtil.getProperty(stored, key), BeanUtil.getProperty(object, key))) {
				return false;
			}
		}
		return true;
	}

	private static List range(List list, int begin, int end) {
		int from = Math.max(0, begin);
		int to = Math.min(list.size(), end);
		return from >= to ? new ArrayList<>() : new ArrayList<>(list.subList(from, to));
	}

	/** Raw, as it implements both ICacheManager's generic query and the raw ITaskCacheManager's. */
	@Override
	public synchronized List query(Predicate predicate) {
		return matching(predicate);
	}

	@Override
	public synchronized <T> List<T> query(Class<T> type) {
		List<T> result = new ArrayList<>();
		for (Object o : objects) {
			if (type.isInstance(o)) {
				result.add((T) o);
			}
		}
		return result;
	}

	@Override
	public synchronized <T> List<T> query(Predicate<T> predicate, int begin, int end) {
		return range(matching(predicate), begin, end);
	}

	@Override
	public synchronized <T> List<T> query(Predicate<T> predicate, int begin, int end, Comparator<T> comparator) {
		List<T> list = matching(predicate);
		list.sort(comparator);
		return range(list, begin, end);
	}

	@Override
	public synchronized int count(Predicate<?> predicate) {
		return matching(predicate).size();
	}

	@Override
	public synchronized void save(Object object) {
		if (object instanceof Collection) {
			((Collection<?>) object).forEach(this::save);
		} else if (object != null && objects.stream().noneMatch(o -> o == object)) {
			objects.add(object);
		}
	}

	@Override
	public synchronized void update(Object object, String... keyFields) {
		boolean replaced = false;
		for (int i = 0; i < objects.size(); i++) {
			if (sameRecord(objects.get(i), object, keyFields)) {
				if (replaced) {
					objects.remove(i--);
				} else {
					objects.set(i, object);
					replaced = true;
				}
			}
		}
	}

	@Override
	public synchronized void delete(Predicate<?> predicate) {
		Class<?> type = predicate.extentType();
		objects.removeIf(o -> matches(predicate, type, o));
	}

	@Override
	public synchronized void delete(Object object, String... keyFields) {
		if (object instanceof Collection && (keyFields == null || keyFields.length == 0)) {
			((Collection<?>) object).forEach(o -> delete(o, new String[0]));
		} else if (object != null) {
			objects.removeIf(o -> sameRecord(o, object, keyFields));
		}
	}

	@Override
	public synchronized boolean exist(Object object, String... keyFields) {
		return object != null && objects.stream().anyMatch(o -> sameRecord(o, object, keyFields));
	}

	/** Writes the whole cache to a temporary file, then moves it over the store file. */
	@Override
	public synchronized void commit() {
		File tmp = new File(file.getPath() + ".tmp");
		try {
			try (OutputStream out = new BufferedOutputStream(Files.newOutputStream(tmp.toPath()))) {
				StoreStreams.write(new ArrayList<>(objects), out);
			}
			Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} catch (Exception e) {
			throw new IllegalStateException("cannot write " + file, e);
		}
	}

	@Override
	public synchronized void rollback() {
		objects = load();
	}
}
