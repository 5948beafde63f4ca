/*
 * Stand-in for the host client's start-up (main class com.sf.framework.Launcher): it does the host's
 * part and no more - settings, sign-in, loading the weight plug-in and its tasks, the host's own
 * upload task, then the main window.
 */
package com.sf.framework;

import com.sf.framework.core.content.UserContent;
import com.sf.framework.core.plugin.AbstractPlugin;
import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;
import com.sf.framework.offline.task.OfflineTask;
import com.sf.framework.uishell.fx.FXClientFrame;
import com.sf.server.device.VolumeDevice;
import com.sf.server.ibs.IBSServer;
import com.sf.server.ibs.ReportTemplates;

import java.io.File;
import java.util.Locale;

import javafx.application.Platform;

/**
 * Starts the client: settings (HostSettings), sign-in of the settings' user, the weight plug-in and
 * its tasks, the offline upload task, then FXClientFrame.
 */
public final class Launcher {

	private static final Logger logger = LoggerFactory.getLogger(Launcher.class);

	/** The plug-in the client loads. */
	private static final String PLUGIN = "com.sf.module.weight.WeightPlugin";

	private Launcher() {
	}

	public static void main(String[] args) {
		String locale = HostSettings.get("host.locale");
		if (locale != null && !locale.isEmpty()) {
			Locale.setDefault(Locale.forLanguageTag(locale.replace('_', '-')));
		}
		logger.info("data folder: " + HostSettings.getDataDir().getAbsolutePath());

		// The replacement IBS server and volume device, and the label and invoice templates in ibs_data/.
		IBSServer.start();
		VolumeDevice.start();
		ReportTemplates.compile(new File(System.getProperty("user.dir")));

		String login = HostSettings.get("host.user.login");
		try {
			UserContent.getInstance().signIn(login);
			logger.info("signed in: " + login);
		} catch (Exception e) {
			logger.error(e, "sign-in failed for " + login);
			System.exit(1);
		}

		try {
			AbstractPlugin plugin = (AbstractPlugin) Class.forName(PLUGIN).getDeclaredConstructor().newInstance();
			logger.info("plug-in loaded: " + PLUGIN);
			for (String[] task : plugin.getPluginTaskImpl()) {
				startTask(task[0], task[1]);
			}
		} catch (ReflectiveOperationException e) {
			logger.error(e, "cannot load plug-in " + PLUGIN);
			System.exit(1);
		}
		new OfflineTask().start();
		logger.info("task started: OfflineTask (offline upload)");

		Platform.startup(FXClientFrame::show);
	}

	/** Makes task class className with its no-arg constructor and calls its start(). */
	private static void startTask(String name, String className) {
		try {
			Object task = Class.forName(className).getDeclaredConstructor().newInstance();
			task.getClass().getMethod("start").invoke(task);
			logger.info("task started: " + name + " (" + className + ")");
		} catch (Exception e) {
			logger.error(e, "cannot start task " + name + " (" + className + ")");
		}
	}
}
