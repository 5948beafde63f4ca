/*
 * Keeps polling the volume device by re-running a VolumeInfoReader after every success. Each
 * result is handed to an optional worker callback. The configuration and worker must be set before
 * start.
 */
package com.sf.module.weight.biz;

import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;
import com.sf.module.weight.beans.VolumeDeviceConfigure;
import com.sf.module.weight.beans.VolumeInfo;

import java.util.function.Consumer;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

public class VolumeInfoService extends Service<VolumeInfo> {
    private static final Logger logger = LoggerFactory.getLogger(VolumeInfoService.class);
    private Consumer<VolumeInfo> worker;
    private VolumeDeviceConfigure configure;

    @Override
    protected void succeeded() {
	// The worker runs on the JavaFX thread, where succeeded is called.
	if (null != worker)
	    worker.accept(this.getValue());
	// Restarting here makes the polling continuous until stop or a failure.
	restart();
    }

    @Override
    protected Task<VolumeInfo> createTask() {
	// The configuration is read when each task is created, so setConfigure takes effect on the
	// next run.
	return new VolumeInfoReader(configure);
    }

    /**
     * 停止时，先取消Task，再等待Task线程完成
     */
    public void stop() {
	while (this.isRunning()) {
	    try {
		this.cancel();
		// cancel is repeated because succeeded may have restarted the service in the meantime.
		Thread.sleep(50);
	    } catch (InterruptedException e) {
		logger.error(e, "stop volumeinfo service err");
	    }
	}
    }

    public VolumeDeviceConfigure getConfigure() {
	return configure;
    }

    public void setConfigure(VolumeDeviceConfigure configure) {
	this.configure = configure;
    }

    public Consumer<VolumeInfo> getWorker() {
	return worker;
    }

    public void setWorker(Consumer<VolumeInfo> worker) {
	this.worker = worker;
    }
}
