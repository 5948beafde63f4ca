/*
 * Stand-in for the host's close reason (com.sf.framework.uishell.fx.controller.FXClientFrameCloseType)
 * handed to FXClientSubUI.whenSystemClose.
 */
package com.sf.framework.uishell.fx.controller;

/**
 * Why a screen is being closed for good.
 */
public enum FXClientFrameCloseType {
	/** The screen's tab was closed. */
	CLOSE_TAB,
	/** The main window was closed: the program ends. */
	EXIT
}
