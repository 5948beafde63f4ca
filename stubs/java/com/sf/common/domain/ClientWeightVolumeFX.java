/*
 * Stand-in for the host's domain bean com.sf.common.domain.ClientWeightVolumeFX: a volume item as
 * the volume tables show and edit it.
 */
package com.sf.common.domain;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * A volume item row. The sizes are never null (0 until set; a null set gives 0), since callers
 * call toString() on them.
 */
public class ClientWeightVolumeFX extends FxBean {

	private static final long serialVersionUID = 1L;

	private final ObjectProperty<Long> id = new SimpleObjectProperty<>();
	private final StringProperty itemName = new SimpleStringProperty();
	private final DoubleProperty itemLength = new SimpleDoubleProperty();
	private final DoubleProperty itemWidth = new SimpleDoubleProperty();
	private final DoubleProperty itemHeight = new SimpleDoubleProperty();

	public ObjectProperty<Long> idProperty() {
		return id;
	}

	public Long getId() {
		return id.get();
	}

	public void setId(Long id) {
		this.id.set(id);
	}

	public StringProperty itemNameProperty() {
		return itemName;
	}

	public String getItemName() {
		return itemName.get();
	}

	public void setItemName(String itemName) {
		this.itemName.set(itemName);
	}

	public DoubleProperty itemLengthProperty() {
		return itemLength;
	}

	public Double getItemLength() {
		return itemLength.get();
	}

	public void setItemLength(Double itemLength) {
		this.itemLength.set(itemLength == null ? 0 : itemLength);
	}

	public DoubleProperty itemWidthProperty() {
		return itemWidth;
	}

	public Double getItemWidth() {
		return itemWidth.get();
	}

	public void setItemWidth(Double itemWidth) {
		this.itemWidth.set(itemWidth == null ? 0 : itemWidth);
	}

	public DoubleProperty itemHeightProperty() {
		return itemHeight;
	}

	public Double getItemHeight() {
		return itemHeight.get();
	}

	public void setItemHeight(Double itemHeight) {
		this.itemHeight.set(itemHeight == null ? 0 : itemHeight);
	}
}
