/*
 * Stand-in for the host's whole-number input (com.sf.framework.util.ui.textfield.ClientIntergerTextField),
 * used in the module's views and code.
 */
package com.sf.framework.util.ui.textfield;

import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;

/**
 * A text field that takes only a non-negative whole number, at most {@link #setMaxValue}.
 */
public class ClientIntergerTextField extends TextField {

	private long maxValue = Long.MAX_VALUE;

	public ClientIntergerTextField() {
		setTextFormatter(new TextFormatter<String>(c -> accepts(c.getControlNewText()) ? c : null));
	}

	public void setMaxValue(long maxValue) {
		this.maxValue = maxValue;
	}

	private boolean accepts(String text) {
		if (!text.matches("\\d{0,18}")) {
			return false;
		}
		return text.isEmpty() || Long.parseLong(text) <= maxValue;
	}
}
