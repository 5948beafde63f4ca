/*
 * Stand-in for the host's combo box (com.sf.framework.util.ui.combobox.ClientComboBox), used in the
 * module's views and code.
 */
package com.sf.framework.util.ui.combobox;

import javafx.scene.control.ComboBox;

/**
 * The client's combo box: a JavaFX ComboBox (the module uses only its API).
 */
public class ClientComboBox<T> extends ComboBox<T> {

	public ClientComboBox() {
		super();
	}
}
