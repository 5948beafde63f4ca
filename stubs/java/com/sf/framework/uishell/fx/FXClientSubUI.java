/*
 * Stand-in for the host's screen base class (com.sf.framework.uishell.fx.FXClientSubUI): one screen of
 * a plug-in, opened from the main window's menu into a tab.
 */
package com.sf.framework.uishell.fx;

import com.sf.framework.core.model.MenuItemModel;
import com.sf.framework.core.plugin.GlobeResourceProvider;
import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;
import com.sf.framework.uishell.fx.controller.FXClientFrameCloseType;
import com.sf.framework.util.ui.FXUtil;

import java.util.ResourceBundle;

import javafx.scene.Node;

/**
 * A screen. FXClientFrame makes it with {@code new X(MenuItemModel)}, then calls
 * {@link #beforeUIinitData()}, {@link #initUI()} and {@link #afterInitUI()} and puts the returned node
 * into a tab; {@link #whenShow()} each time the tab is selected; {@link #formClosing()} when the tab
 * is closed (false keeps it open), then {@link #whenSystemClose(FXClientFrameCloseType)}; on exit
 * {@link #whenSystemClose(FXClientFrameCloseType)} for every open screen.
 */
public abstract class FXClientSubUI {

	protected Logger logger = LoggerFactory.getLogger(getClass());

	/** The node returned by initUI, once the frame has put it into its tab. */
	Node content;

	/** A screen opened from menu entry itemModel. */
	public FXClientSubUI(MenuItemModel itemModel) {
	}

	/** Runs first, before the UI is built. */
	protected void beforeUIinitData() {
	}

	/** Builds the screen; the node is put into a tab. */
	protected abstract Node initUI() throws Exception;

	/** Runs once the UI is built. */
	protected void afterInitUI() {
	}

	/** The tab is being closed; false keeps it open. */
	public boolean formClosing() {
		return true;
	}

	/** The tab has been selected. */
	public void whenShow() {
	}

	/** The screen is closed for good (tab closed or program exit). */
	public void whenSystemClose(FXClientFrameCloseType type) {
	}

	/** The bundle for the screen's views (module, framework and custom texts). */
	protected ResourceBundle getResourceBundle() {
		return GlobeResourceProvider.getResourceBundle();
	}

	/** Masks the screen with a progress indicator; any thread. */
	public void showProgress() {
		if (content != null) {
			FXUtil.showProgress(content);
		}
	}

	/** Removes the mask of {@link #showProgress()}; any thread. */
	public void hideProgress() {
		if (content != null) {
			FXUtil.hideProgress(content);
		}
	}
}
