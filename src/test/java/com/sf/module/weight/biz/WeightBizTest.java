/*
 * Checks that WeightBiz keeps a single volume device configuration in the user store: it is empty
 * at first, and each save replaces the one before.
 */
package com.sf.module.weight.biz;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.db4o.query.Predicate;
import com.sf.framework.util.db.DBUtil;
import com.sf.module.weight.beans.VolumeDeviceConfigure;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WeightBizTest {

	@BeforeAll
	static void dataDir() throws Exception {
		// Points the data directory at a fresh temporary folder before any store opens, so the
		// first load finds no saved configuration.
		System.setProperty("host.data.dir", Files.createTempDirectory("weightbiz").toString());
	}

	@Test
	void savesAndLoadsTheVolumeDeviceConfigureThroughTheStore() throws Exception {
		WeightBiz biz = new WeightBiz();
		assertEquals("", biz.loadVolumeDeviceConfigure().getIp());

		biz.saveVolumeDeviceConfigure(configure("10.0.0.7"));
		biz.saveVolumeDeviceConfigure(configure("10.0.0.8"));

		assertEquals("10.0.0.8", biz.loadVolumeDeviceConfigure().getIp());
		// A predicate that matches everything lists every stored configuration, so two saves must
		// leave exactly one record.
		List<VolumeDeviceConfigure> stored = DBUtil.getUserCacheManager().query(new Predicate<VolumeDeviceConfigure>() {
			@Override
			public boolean match(VolumeDeviceConfigure t) {
				return true;
			}
		});
		assertEquals(1, stored.size(), "a save replaces the stored configuration");
	}

	private static VolumeDeviceConfigure configure(String ip) {
		VolumeDeviceConfigure configure = new VolumeDeviceConfigure();
		configure.setIp(ip);
		return configure;
	}
}
