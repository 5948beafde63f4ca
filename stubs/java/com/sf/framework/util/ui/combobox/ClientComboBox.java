/*
 * Stand-in for the host's combo box (com.sf.framework.util.ui.combobox.ClientComboBox), used in the
 * module's views and code.
 */
package com.sf.framework.util.ui.combobox;

import javafx.event.ActionEvent;
import javafx.scene.control.ComboBox;

/**
 * The client's combo box: a JavaFX ComboBox (the module uses only its API). As on the client's
 * JavaFX 8, every change of the value fires onAction, also before the box is first shown (JavaFX 9+
 * fires it from the skin only, so a value chosen in code during initialize fired nothing).
 */
public class ClientComboBox<T> extends ComboBox<T> {

	public ClientComboBox() {
		super();
		valueProperty().addListener((o, old, value) -> {
			if (getSkin() == null) {
				fireEvent(new ActionEvent());
			}
		});
	}
}
