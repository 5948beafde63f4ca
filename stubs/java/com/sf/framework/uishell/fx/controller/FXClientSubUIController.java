/*
 * Stand-in for the host's view-controller base (com.sf.framework.uishell.fx.controller.FXClientSubUIController):
 * the controller of a screen's or a dialog's FXML view, handed to the FXMLLoader by code.
 */
package com.sf.framework.uishell.fx.controller;

import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;
import com.sf.framework.uishell.fx.FXClientSubUI;
import com.sf.framework.uishell.fx.controller.callback.FXSubUITaskCallback;
import com.sf.framework.util.ui.FXUtil;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.stage.Window;

/**
 * A view controller. A screen's controller knows its screen ({@link #setSubUI}); a dialog's
 * controller has none. FXUtil.showWindow / loadGobalFXML call {@link #initState()} after the view
 * is loaded and {@link #closing()} when its window has closed.
 */
public abstract class FXClientSubUIController implements Initializable {

	protected Logger logger = LoggerFactory.getLogger(getClass());

	private FXClientSubUI subUI;

	/** Without a screen: the window root masked by showProgress. */
	private Node masked;

	public void setSubUI(FXClientSubUI subUI) {
		this.subUI = subUI;
	}

	/** Called once the view is loaded and bound to this controller. */
	public abstract void initState();

	/** Called when the view closes. */
	public abstract void closing();

	/** Puts the focus on the view's first input. */
	public void focusFirstInput() {
	}

	/** The view is closed for good (program exit). */
	public void whenSystemClose() {
	}

	/** The view has been shown again. */
	public void whenShow() {
	}

	/** Loads the view's data. */
	public void initData() {
	}

	/**
	 * Masks the screen (or, without a screen, the focused window) with a progress indicator; any
	 * thread.
	 */
	protected void showProgress() {
		progress(true);
	}

	/** Removes the mask of {@link #showProgress()}; any thread. */
	protected void hideProgress() {
		progress(false);
	}

	private void progress(boolean show) {
		if (subUI != null) {
			if (show) {
				subUI.showProgress();
			} else {
				subUI.hideProgress();
			}
			return;
		}
		Runnable r = () -> {
			if (show) {
				Window window = FXUtil.activeWindow();
				if (masked == null && window != null && window.getScene() != null) {
					masked = window.getScene().getRoot();
				}
				if (masked != null) {
					FXUtil.showProgress(masked);
				}
			} else if (masked != null) {
				FXUtil.hideProgress(masked);
				masked = null;
			}
		};
		if (Platform.isFxApplicationThread()) {
			r.run();
		} else {
			Platform.runLater(r);
		}
	}

	/**
	 * Runs callback.call(subUI) on a worker thread while the view is masked, then whenSuccessed or
	 * whenFailed on the FX thread.
	 */
	protected <T> void runTask(FXSubUITaskCallback<T> callback) {
		Task<T> task = callback.createTask(subUI);
		task.runningProperty().addListener((o, was, running) -> {
			if (!running) {
				hideProgress();
			}
		});
		showProgress();
		Thread thread = new Thread(task, "FXSubUITask");
		thread.setDaemon(true);
		thread.start();
	}
}
