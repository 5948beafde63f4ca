/*
 * Stand-in for the host's yes/no cell (com.sf.framework.util.ui.cell.YesOrNoTableCell).
 */
package com.sf.framework.util.ui.cell;

import javafx.scene.control.TableCell;

/**
 * Shows a flag ("1", 1 or true; "0", 0 or false) as a yes or a no text; a missing one blank.
 */
public class YesOrNoTableCell<S, T> extends TableCell<S, T> {

	private final String yes;

	private final String no;

	/** Shows "Yes" / "No". */
	public YesOrNoTableCell() {
		this("Yes", "No");
	}

	/** Shows yes / no. */
	public YesOrNoTableCell(String yes, String no) {
		this.yes = yes;
		this.no = no;
	}

	@Override
	protected void updateItem(T item, boolean empty) {
		super.updateItem(item, empty);
		// the screens turn a missing flag into the text "null" (String.valueOf): shown blank
		String v = empty || item == null || "null".equals(item) ? "" : item.toString().trim();
		if ("1".equals(v) || "true".equalsIgnoreCase(v)) {
			setText(yes);
		} else if ("0".equals(v) || "false".equalsIgnoreCase(v)) {
			setText(no);
		} else {
			setText(v.isEmpty() ? null : v);
		}
	}
}
