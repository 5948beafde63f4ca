/*
 * Host stand-in for the store behind a host upload task
 * (com.sf.framework.task.cachemanager.BaseTaskCacheManager).
 */
package com.sf.framework.task.cachemanager;

import java.util.List;

import com.sf.framework.dbcache.CacheManager;
import com.sf.framework.offline.domain.OfflineEntity;

/**
 * A local cache whose entities an AbstractTask polls (e.g. the offline push cache).
 */
@SuppressWarnings("unchecked")
public class BaseTaskCacheManager extends CacheManager {

	public BaseTaskCacheManager(String name) {
		super(name);
	}

	/**
	 * Puts the entities back to pending (status 0) and stores them, so that the task takes them
	 * up again: one whose dealSucc is already set (e.g. just sent by hand) is then only marked
	 * done, the others are sent again.
	 */
	public synchronized void resetData(List<? extends OfflineEntity> entities) {
		for (OfflineEntity entity : entities) {
			entity.setStatus(0);
			save(entity);
		}
		commit();
	}
}
