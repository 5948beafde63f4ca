/*
 * Stand-in for the host's parcel-count cell (com.sf.framework.util.ui.cell.ParcelQuantityTableCell).
 */
package com.sf.framework.util.ui.cell;

import javafx.scene.control.TableCell;

/**
 * Shows a parcel count as a whole number (1.0 shows as 1).
 */
public class ParcelQuantityTableCell<S, T> extends TableCell<S, T> {

	@Override
	protected void updateItem(T item, boolean empty) {
		super.updateItem(item, empty);
		if (empty || item == null) {
			setText(null);
		} else if (item instanceof Number) {
			setText(String.valueOf(((Number) item).longValue()));
		} else {
			setText(item.toString());
		}
	}
}
