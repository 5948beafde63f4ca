/*
 * Stand-in for the host's payment-method cell (com.sf.framework.util.ui.cell.PayMethodCell).
 */
package com.sf.framework.util.ui.cell;

import javafx.scene.control.TableCell;

/**
 * Shows a payment-method code as its name: 1 sender pays, 2 receiver pays, 3 third party pays
 * (empty: sender pays, the default); other codes as they are.
 */
public class PayMethodCell<S, T> extends TableCell<S, T> {

	@Override
	protected void updateItem(T item, boolean empty) {
		super.updateItem(item, empty);
		if (empty) {
			setText(null);
			return;
		}
		String code = item == null ? "" : item.toString().trim();
		switch (code) {
			case "":
			case "1":
				setText("Sender pays");
				break;
			case "2":
				setText("Receiver pays");
				break;
			case "3":
				setText("Third party pays");
				break;
			default:
				setText(code);
		}
	}
}
