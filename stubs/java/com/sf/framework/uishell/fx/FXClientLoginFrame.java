/*
 * Stand-in for the host's sign-in window (com.sf.framework.uishell.fx.FXClientLoginFrame). The
 * stand-in signs the user in from the settings (HostSettings "host.user.login"), so it has no
 * sign-in window.
 */
package com.sf.framework.uishell.fx;

import javafx.stage.Stage;

/**
 * The sign-in window.
 */
public final class FXClientLoginFrame {

	private FXClientLoginFrame() {
	}

	/**
	 * The sign-in window's stage. The stand-in signs in without a window, so there is none: null.
	 * Callers use it only when FXClientFrame.getInstance() is null.
	 */
	public static Stage getInstance() {
		return null;
	}
}
