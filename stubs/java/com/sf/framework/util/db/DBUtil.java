/*
 * Host stand-in for the client shell's named local caches (com.sf.framework.util.db.DBUtil),
 * db4o files in the real host.
 */
package com.sf.framework.util.db;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sf.framework.core.content.UserContent;
import com.sf.framework.dbcache.CacheManager;
import com.sf.framework.dbcache.ICacheManager;
import com.sf.framework.task.cachemanager.BaseTaskCacheManager;
import com.sf.integration.clientrpc.domain.ClientUser;

/**
 * One CacheManager per cache name for the whole run, kept in the data folder as
 * {@code <name>.store}.
 */
public final class DBUtil {

	private static final Map<String, CacheManager> CACHES = new ConcurrentHashMap<>();

	private DBUtil() {
	}

	private static CacheManager cache(String name) {
		return CACHES.computeIfAbsent(name, CacheManager::new);
	}

	/** The signed-in user's own cache, client_user_<user id> (volume device, customs batches, downloaded orders). */
	public static ICacheManager getUserCacheManager() {
		ClientUser user = UserContent.getInstance().getUser();
		return cache(user == null ? "client_user" : "client_user_" + user.getId());
	}

	/** Weighings held for double check (WeightNation). */
	public static ICacheManager getDoubleCheckCacheManager() {
		return cache("client_doublecheck");
	}

	/** Orders downloaded from the IBS web service (IBSOrderConfirmed). */
	public static ICacheManager getIBSOrderCacheManager() {
		return cache("client_ibs_order");
	}

	/** Orders downloaded from BSP (OrderFromBSP). */
	public static ICacheManager getOrderDownloadManager() {
		return cache("client_order_download");
	}

	/** Weighed IBS orders waiting for OrderConfirmService (IBSOrderConfirmed), polled by IBSOfflineTask. */
	public static CacheManager getIBSOrderConfirmedCacheManager() {
		return CACHES.computeIfAbsent("client_ibs_order_confirmed", BaseTaskCacheManager::new);
	}

	/** Weighed IBS orders held for double check (IBSOrderConfirmed). */
	public static CacheManager getIBSOrdeDoubleCheckCacheManager() {
		return cache("client_ibs_order_doublecheck");
	}

	/** Entities waiting for the host's OfflineTask to upload them (WeightNation). */
	public static BaseTaskCacheManager getOfflienPushCacheManager() {
		return (BaseTaskCacheManager) CACHES.computeIfAbsent("client_offline_push", BaseTaskCacheManager::new);
	}
}
