/*
 * Stand-in for the host's decimal input (com.sf.framework.util.ui.textfield.ClientDecimalsTextField),
 * used in the module's views and code.
 */
package com.sf.framework.util.ui.textfield;

import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;

/**
 * A text field that takes only a non-negative decimal number, at most {@link #setMaxValue} and with
 * at most {@link #setMaxDecimalsLength} decimals.
 */
public class ClientDecimalsTextField extends TextField {

	private double maxValue = Double.MAX_VALUE;

	private int maxDecimalsLength = Integer.MAX_VALUE;

	public ClientDecimalsTextField() {
		setTextFormatter(new TextFormatter<String>(c -> accepts(c.getControlNewText()) ? c : null));
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}

	public void setMaxDecimalsLength(int maxDecimalsLength) {
		this.maxDecimalsLength = maxDecimalsLength;
	}

	private boolean accepts(String text) {
		if (!text.matches("\\d*(\\.\\d*)?")) {
			return false;
		}
		int dot = text.indexOf('.');
		if (dot >= 0 && text.length() - dot - 1 > maxDecimalsLength) {
			return false;
		}
		return text.isEmpty() || ".".equals(text) || Double.parseDouble(text) <= maxValue;
	}
}
