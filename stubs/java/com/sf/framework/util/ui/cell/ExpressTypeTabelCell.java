/*
 * Stand-in for the host's express-type cell (com.sf.framework.util.ui.cell.ExpressTypeTabelCell).
 */
package com.sf.framework.util.ui.cell;

import com.sf.framework.util.system.FinalField;

import javafx.scene.control.TableCell;

/**
 * Shows an express-type code (number or numeric text) as its name (FinalField.getExpressTypesByKey);
 * other values as they are.
 */
public class ExpressTypeTabelCell<S, T> extends TableCell<S, T> {

	@Override
	protected void updateItem(T item, boolean empty) {
		super.updateItem(item, empty);
		String text = empty || item == null ? "" : item.toString().trim();
		if (text.matches("\\d+")) {
			String name = FinalField.getExpressTypesByKey(Integer.valueOf(text));
			text = name == null || name.isEmpty() ? text : name;
		}
		setText(text.isEmpty() ? null : text);
	}
}
