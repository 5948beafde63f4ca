/*
 * Stand-in for the host's table row base (com.sf.framework.uishell.fx.domain.BaseQueryCfg): a row of a
 * query table that the user can tick.
 */
package com.sf.framework.uishell.fx.domain;

import java.io.Serializable;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * A query-table row with an "is selected" flag, shown by the check-box columns
 * (FXUtil.tableColCheckBox, FXBaseQueryController.getCheckAllColumn).
 */
public class BaseQueryCfg implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Not serialized (a property is not Serializable); made again on first use. */
	private transient BooleanProperty isSelect;

	public BooleanProperty isSelectProperty() {
		if (isSelect == null) {
			isSelect = new SimpleBooleanProperty(false);
		}
		return isSelect;
	}

	public boolean getIsSelect() {
		return isSelectProperty().get();
	}

	public void setIsSelect(boolean isSelect) {
		isSelectProperty().set(isSelect);
	}
}
