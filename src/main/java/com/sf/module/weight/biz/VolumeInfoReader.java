/*
 * Runs off the UI thread as a JavaFX task. It triggers a capture on the volume device at the
 * configured IP, waits, then reads and returns the measured volume.
 */
package com.sf.module.weight.biz;

import com.sf.framework.util.lang.CommonUtil;
import com.sf.module.weight.beans.VolumeDeviceConfigure;
import com.sf.module.weight.beans.VolumeInfo;
import com.sf.module.weight.util.qubevu.QubeVuUtil;

import javafx.concurrent.Task;

public class VolumeInfoReader extends Task<VolumeInfo> {
    /**
     * The pause, in milliseconds, between capture and read.
     */
    private static final int INTERVAL = 1000;
    private VolumeDeviceConfigure configure;

    public VolumeInfoReader(VolumeDeviceConfigure configure) {
	this.configure = configure;
    }

    @Override
    protected VolumeInfo call() throws Exception {
	String ip = CommonUtil.toString(configure.getIp());

	QubeVuUtil.capture(ip);
	// 等待一会再去读取体积
	Thread.sleep(INTERVAL);

	return QubeVuUtil.readVolume(ip);
    }
}
