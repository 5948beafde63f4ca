/*
 * Starts the volume device on a free port, with a file in the data directory standing for the
 * parcel under the camera, then runs WeightBiz's volume service with a queue as its consumer. The
 * first reading must carry the file's three numbers as length, width and height. After the file is
 * deleted, a later reading must fail with the nothing-under-the-camera message, and once the
 * service is stopped no more readings arrive.
 */
package com.sf.module.weight.biz;

import static com.sf.module.weight.FxTestSupport.onFx;
import static com.sf.module.weight.FxTestSupport.startFx;
import static com.sf.module.weight.FxTestSupport.tempDataDir;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sf.framework.HostSettings;
import com.sf.module.weight.beans.VolumeDeviceConfigure;
import com.sf.module.weight.beans.VolumeInfo;
import com.sf.server.device.VolumeDevice;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The volume device service of WeightBiz against the stand-in device: each cycle captures and reads the volume
 * through QubeVuUtil and hands it to the worker, until the service is stopped.
 */
class VolumeDeviceCycleTest {

	@Test
	void readsVolumesInALoopUntilStopped() throws Exception {
		tempDataDir("volume");
		// Binding port 0 gets a free port from the system, and the socket closes at the end of the
		// block so the device can take that port.
		try (ServerSocket free = new ServerSocket(0)) {
			System.setProperty("host.volume.device.port", String.valueOf(free.getLocalPort()));
		}
		VolumeDevice.start();
		startFx();

		File underCamera = new File(HostSettings.getDataDir(), "volume-device.txt");
		Files.write(underCamera.toPath(), "30 20 10.5".getBytes());
		VolumeDeviceConfigure configure = new VolumeDeviceConfigure();
		configure.setIp("127.0.0.1:" + HostSettings.get("host.volume.device.port"));
		BlockingQueue<VolumeInfo> readings = new LinkedBlockingQueue<>();
		WeightBiz biz = new WeightBiz();
		onFx(() -> biz.restartVolumeDeviceService(configure, readings::add));
		try {
			VolumeInfo info = readings.poll(10, TimeUnit.SECONDS);
			assertTrue(info.isSuccess());
			assertEquals(30.0, info.getLength());
			assertEquals(20.0, info.getWidth());
			assertEquals(10.5, info.getHeight());

			// the parcel is taken away: a later cycle says so
			Files.delete(underCamera.toPath());
			// Cycles already under way may still succeed, so the loop skips any remaining
			// successful readings until the first failure.
			do {
				info = readings.poll(10, TimeUnit.SECONDS);
			} while (info.isSuccess());
			assertEquals("volume device: nothing under the camera", info.getMessage());
		} finally {
			onFx(biz::stopVolumeDeviceService);
		}
		// Readings queued before the stop are dropped, and 2.5 s of silence afterwards shows that
		// the cycles ended.
		readings.clear();
		assertEquals(null, readings.poll(2500, TimeUnit.MILLISECONDS), "no reading after stop");
	}
}
