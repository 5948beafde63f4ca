package com.sf.module.weight.form.FXUI;

import com.sf.common.domain.BusinesscfgFx;

import javafx.scene.control.ListCell;

/**
 * List cell (and combo box button cell) that shows a business configuration by its customer code.
 */
public class BusinessConfigCell extends ListCell<BusinesscfgFx> {

	@Override
	protected void updateItem(BusinesscfgFx item, boolean empty) {
		super.updateItem(item, empty);
		setText(empty || item == null ? null : item.getCustomerAcctCode());
	}
}
