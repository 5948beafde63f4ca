/*
 * Stand-in for the host's pop-over factory (com.sf.framework.util.ui.controlsfx.PopOvers).
 */
package com.sf.framework.util.ui.controlsfx;

import javafx.util.Duration;

import org.controlsfx.control.PopOver;

/**
 * The client's message pop-over: one shared ControlsFX PopOver, so a new message replaces the last.
 */
public final class PopOvers {

	private static PopOver popOver;

	private PopOvers() {
	}

	/** The shared pop-over, hidden and ready to show (hides itself on a click elsewhere); FX thread. */
	public static PopOver getPopOver() {
		if (popOver == null) {
			popOver = new PopOver();
			popOver.setDetachable(false);
			popOver.setAutoHide(true);
		} else if (popOver.isShowing()) {
			popOver.hide(Duration.ZERO);
		}
		return popOver;
	}
}
