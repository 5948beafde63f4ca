/*
 * Stand-in for the host's background-task callback
 * (com.sf.framework.uishell.fx.controller.callback.FXSubUITaskCallback) run by
 * FXClientSubUIController.runTask.
 */
package com.sf.framework.uishell.fx.controller.callback;

import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;
import com.sf.framework.uishell.fx.FXClientSubUI;
import com.sf.framework.util.ui.FXUtil;

import javafx.concurrent.Task;

/**
 * Work for a screen: {@link #call} runs off the FX thread, then {@link #whenSuccessed} or
 * {@link #whenFailed} runs on it.
 *
 * @param <T> the result of the work
 */
public abstract class FXSubUITaskCallback<T> {

	private static final Logger logger = LoggerFactory.getLogger(FXSubUITaskCallback.class);

	/** The work; runs on a worker thread. subUI may be null (a controller without a screen). */
	public abstract T call(FXClientSubUI subUI) throws Exception;

	/** Runs on the FX thread with the result of {@link #call}. */
	protected void whenSuccessed(FXClientSubUI subUI, T result) {
	}

	/** Runs on the FX thread when {@link #call} threw: logs it and shows its message. */
	protected void whenFailed(FXClientSubUI subUI, Throwable throwable) {
		logger.error(throwable, "background task failed");
		FXUtil.showError(String.valueOf(throwable.getMessage()));
	}

	/**
	 * A task that runs this callback for subUI: call on the task's thread, the other two on the FX
	 * thread.
	 */
	public final Task<T> createTask(FXClientSubUI subUI) {
		return new Task<T>() {

			@Override
			protected T call() throws Exception {
				return FXSubUITaskCallback.this.call(subUI);
			}

			@Override
			protected void succeeded() {
				whenSuccessed(subUI, getValue());
			}

			@Override
			protected void failed() {
				whenFailed(subUI, getException());
			}
		};
	}
}
