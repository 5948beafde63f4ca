/*
 * Stand-in for the host's domain bean com.sf.common.domain.ComboBoxItem: a value with its display
 * text, the item type of the screens' combo boxes.
 */
package com.sf.common.domain;

import java.io.Serializable;
import java.util.Objects;

/**
 * A combo-box entry. The combo shows {@link #toString()}, the text; two entries are equal when
 * their values are, so {@code setValue(new ComboBoxItem(value, text))} selects the listed entry.
 */
public class ComboBoxItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Object itemValue;
	private final String itemText;

	public ComboBoxItem(Object itemValue, String itemText) {
		this.itemValue = itemValue;
		this.itemText = itemText;
	}

	public Object getItemValue() {
		return itemValue;
	}

	public String getItemText() {
		return itemText;
	}

	@Override
	public String toString() {
		return itemText == null ? "" : itemText;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ComboBoxItem && Objects.equals(itemValue, ((ComboBoxItem) o).itemValue);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(itemValue);
	}
}
