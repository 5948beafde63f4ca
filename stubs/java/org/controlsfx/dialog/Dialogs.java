/*
 * Stand-in for ControlsFX 8's fluent dialog builder (org.controlsfx.dialog.Dialogs), which fails on
 * JavaFX 9+ (NoClassDefFoundError: com/sun/javafx/Utils). Only the members the module calls, over
 * JavaFX's own Alert.
 */
package org.controlsfx.dialog;

import com.sf.framework.util.ui.FXUtil;

import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.stage.StageStyle;
import javafx.stage.Window;

/**
 * Builds a message dialog: {@code Dialogs.create().message(..).title(..).owner(..).showInformation()}.
 */
public final class Dialogs {

	private String message;

	private String masthead;

	private String title;

	private Object owner;

	private boolean lightweight;

	private Dialogs() {
	}

	public static Dialogs create() {
		return new Dialogs();
	}

	public Dialogs message(String message) {
		this.message = message;
		return this;
	}

	/** The header text above the message; null for none. */
	public Dialogs masthead(String masthead) {
		this.masthead = masthead;
		return this;
	}

	public Dialogs title(String title) {
		this.title = title;
		return this;
	}

	/** The owner: a Window or a Node of it. */
	public Dialogs owner(Object owner) {
		this.owner = owner;
		return this;
	}

	/**
	 * A dialog drawn inside its owner. JavaFX's Alert is always a window of its own, so the stand-in
	 * shows it as a utility window (plain title bar) over its owner instead.
	 */
	public Dialogs lightweight() {
		this.lightweight = true;
		return this;
	}

	/** Shows the message as information and waits until it is closed; FX thread. */
	public void showInformation() {
		Alert alert = new Alert(Alert.AlertType.INFORMATION, message);
		alert.setTitle(title);
		alert.setHeaderText(masthead);
		Window window = owner instanceof Node ? FXUtil.getWindow((Node) owner)
				: owner instanceof Window ? (Window) owner : null;
		if (window != null) {
			alert.initOwner(window);
		}
		if (lightweight) {
			alert.initStyle(StageStyle.UTILITY);
		}
		alert.showAndWait();
	}
}
