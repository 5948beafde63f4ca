/*
 * Stores and reads back a single volume-device configuration in the user cache, and starts,
 * restarts or stops a shared volume-info service that passes VolumeInfo objects to a
 * caller-supplied consumer. Saving first deletes every stored configuration, so a load returns at
 * most the one just saved, or a fresh default when none is found.
 */
package com.sf.module.weight.biz;

import com.db4o.query.Predicate;
import com.sf.framework.dbcache.ICacheManager;
import com.sf.framework.util.db.DBUtil;
import com.sf.framework.util.lang.CommonUtil;
import com.sf.module.weight.beans.VolumeDeviceConfigure;
import com.sf.module.weight.beans.VolumeInfo;

import java.util.List;
import java.util.function.Consumer;

public class WeightBiz {

	/**
	 * Matches every stored VolumeDeviceConfigure, so queries and deletes through it cover all
	 * configurations in the cache.
	 */
	private final class VolumeDeviceConfigurePredicate extends Predicate<VolumeDeviceConfigure> {

		private static final long serialVersionUID = 1L;

		@Override
		public boolean match(VolumeDeviceConfigure t) {
			return true;
		}

	}

	private VolumeInfoService volumeInfoService = new VolumeInfoService();

	public void saveVolumeDeviceConfigure(VolumeDeviceConfigure volueDeviceConfigure) throws Exception {
		ICacheManager dbCacheManager = DBUtil.getUserCacheManager();
		// Deleting all existing configurations before the save keeps only one record stored.
		dbCacheManager.delete(new VolumeDeviceConfigurePredicate());
		dbCacheManager.save(volueDeviceConfigure);
	}

	public VolumeDeviceConfigure loadVolumeDeviceConfigure() throws Exception {
		ICacheManager dbCacheManager = DBUtil.getUserCacheManager();

		// Reads only the first matching record (offset 0, limit 1).
		List<?> result = dbCacheManager.query(new VolumeDeviceConfigurePredicate(), 0, 1);
		if (CommonUtil.isEmpty(result)) {
			return getDefaultVolumeDeviceConfigure();
		} else {
			Object object = result.get(0);
			if (object instanceof VolumeDeviceConfigure) {
				return (VolumeDeviceConfigure) object;
			} else {
				return getDefaultVolumeDeviceConfigure();
			}
		}
	}

	/**
	 * Fallback returned when the cache holds no configuration or its first result is not a
	 * VolumeDeviceConfigure.
	 */
	private VolumeDeviceConfigure getDefaultVolumeDeviceConfigure() {
		VolumeDeviceConfigure volumeDeviceConfigure = new VolumeDeviceConfigure();
		volumeDeviceConfigure.setIp("");
		return volumeDeviceConfigure;
	}	

	/**
	 * Configure and worker are set before restart so the restarted service uses the new values.
	 */
	public void restartVolumeDeviceService(VolumeDeviceConfigure configure,Consumer<VolumeInfo> worker) {
		volumeInfoService.setConfigure(configure);
		volumeInfoService.setWorker(worker);
		volumeInfoService.restart();
	}

	public void stopVolumeDeviceService() {
		volumeInfoService.stop();
	}
}
