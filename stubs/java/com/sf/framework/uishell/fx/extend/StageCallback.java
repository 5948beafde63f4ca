/*
 * Stand-in for the host's window callback (com.sf.framework.uishell.fx.extend.StageCallback) used by
 * FXUtil.showWindow.
 */
package com.sf.framework.uishell.fx.extend;

import javafx.stage.Stage;

/**
 * Told when a window shown by FXUtil.showWindow has been shown and when it is about to hide.
 */
public interface StageCallback {

	/** The window is on screen. */
	void shown(Stage stage);

	/** The window is about to hide. */
	void beforeHide(Stage stage);
}
