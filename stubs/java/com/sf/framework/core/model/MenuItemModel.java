/*
 * Stand-in for the host's menu entry model (com.sf.framework.core.model.MenuItemModel): the menu
 * entry a screen was opened from, handed to each screen's constructor.
 */
package com.sf.framework.core.model;

/**
 * One entry of the main window's menu: the screen class it opens and its title.
 */
public class MenuItemModel {

	private final String className;

	private final String title;

	public MenuItemModel(String className, String title) {
		this.className = className;
		this.title = title;
	}

	/** The fully qualified name of the screen (an FXClientSubUI) that this entry opens. */
	public String getClassName() {
		return className;
	}

	/** The menu and tab title. */
	public String getTitle() {
		return title;
	}
}
