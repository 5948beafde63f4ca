package com.sf.module.weight.Listener;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TextField;

/**
 * Listens to a text field's focused property and selects all its text when it gains the focus, so
 * that typing replaces the old value.
 */
public class ChangeListenerImpl implements ChangeListener<Boolean> {

	private final TextField textField;

	public ChangeListenerImpl(TextField textField) {
		this.textField = textField;
	}

	@Override
	public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
		if (Boolean.TRUE.equals(newValue)) {
			// Later, because a mouse press that gives the focus would otherwise place the caret
			// and undo the selection.
			Platform.runLater(textField::selectAll);
		}
	}
}
