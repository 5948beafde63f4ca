/*
 * Stand-in for the host's domain bean com.sf.common.domain.ClientWeightCustomsBathsFX: a customs
 * batch as the batch table shows and edits it.
 */
package com.sf.common.domain;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * A customs batch row. The same property names as {@link ClientWeightCustomsBaths}, so BeanUtil
 * copies both ways.
 */
public class ClientWeightCustomsBathsFX extends FxBean {

	private static final long serialVersionUID = 1L;

	private final ObjectProperty<Long> id = new SimpleObjectProperty<>();
	private final StringProperty itemName = new SimpleStringProperty();
	private final StringProperty customsBaths = new SimpleStringProperty();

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

	public StringProperty customsBathsProperty() {
		return customsBaths;
	}

	public String getCustomsBaths() {
		return customsBaths.get();
	}

	public void setCustomsBaths(String customsBaths) {
		this.customsBaths.set(customsBaths);
	}
}
