/*
 * Host stand-in for the client shell's background task base (com.sf.framework.task.AbstractTask).
 */
package com.sf.framework.task;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.db4o.query.Predicate;
import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;
import com.sf.framework.offline.domain.OfflineEntity;
import com.sf.framework.task.cachemanager.ITaskCacheManager;

/**
 * Polls a store for entities not yet done (status other than 2) and hands them to
 * {@link #dealWith(List)}. Afterwards each entity whose dealSucc is set is marked done (status 2,
 * dealTm now) and the others are marked tried (status 1); then the store commits. Entities whose
 * dealSucc is already set when polled (e.g. sent by hand) are only marked done, not handed over.
 */
public abstract class AbstractTask<T> {

	private static final Logger logger = LoggerFactory.getLogger(AbstractTask.class);

	/** Pause between two polls. */
	private static final long POLL_MILLIS = 5000;

	/** Matches the entities not yet done. */
	private static final class Undone extends Predicate<OfflineEntity> {

		private static final long serialVersionUID = 1L;

		@Override
		public boolean match(OfflineEntity entity) {
			return entity.getStatus() != 2;
		}
	}

	protected abstract ITaskCacheManager<T> getCacheManager();

	public abstract void dealWith(List<T> data);

	/** Starts polling on a daemon thread named after the task. */
	public void start() {
		Thread thread = new Thread(() -> {
			while (true) {
				try {
					poll();
				} catch (Exception e) {
					logger.error(e, getClass().getSimpleName() + " poll failed");
				}
				try {
					Thread.sleep(POLL_MILLIS);
				} catch (InterruptedException e) {
					return;
				}
			}
		}, getClass().getSimpleName());
		thread.setDaemon(true);
		thread.start();
		logger.info(getClass().getSimpleName() + " started, polling every " + POLL_MILLIS / 1000 + " s");
	}

	@SuppressWarnings("unchecked")
	private void poll() {
		ITaskCacheManager<T> store = getCacheManager();
		List<OfflineEntity> undone = store.query(new Undone());
		if (undone.isEmpty()) {
			return;
		}
		List<T> batch = new ArrayList<>();
		for (OfflineEntity entity : undone) {
			if (!entity.isDealSucc()) {
				batch.add((T) entity);
			}
		}
		if (!batch.isEmpty()) {
			dealWith(batch);
		}
		Date now = new Date();
		for (OfflineEntity entity : undone) {
			if (entity.isDealSucc()) {
				entity.setStatus(2);
				entity.setDealTm(now);
			} else {
				entity.setStatus(1);
			}
		}
		store.commit();
	}
}
