/*
 * Stand-in for the host's date cell (com.sf.framework.util.ui.cell.DateFormatTabelCell).
 */
package com.sf.framework.util.ui.cell;

import java.text.SimpleDateFormat;
import java.util.Date;

import javafx.scene.control.TableCell;

/**
 * Shows a Date value as "yyyy-MM-dd HH:mm:ss".
 */
public class DateFormatTabelCell<S, T> extends TableCell<S, T> {

	@Override
	protected void updateItem(T item, boolean empty) {
		super.updateItem(item, empty);
		if (empty || item == null) {
			setText(null);
		} else if (item instanceof Date) {
			setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) item));
		} else {
			setText(item.toString());
		}
	}
}
