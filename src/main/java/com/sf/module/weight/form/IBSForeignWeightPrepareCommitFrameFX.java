/*
 * Hosts the IBS foreign weighing prepare-commit screen, loaded from
 * IBSForeignWeightPrepareCommitFXML with its controller and this sub-UI's resource bundle. Only
 * closing is forwarded to the controller, and showing does nothing.
 */
package com.sf.module.weight.form;

import com.sf.framework.core.content.SystemContent;
import com.sf.framework.core.model.MenuItemModel;
import com.sf.framework.uishell.fx.FXClientSubUI;
import com.sf.module.weight.form.FXUI.IBSForeignWeightPrepareCommitFXMLController;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;

public class IBSForeignWeightPrepareCommitFrameFX extends FXClientSubUI {

	private IBSForeignWeightPrepareCommitFXMLController controller = null;

	public IBSForeignWeightPrepareCommitFrameFX(MenuItemModel itemModel) {
		super(itemModel);
	}

	@Override
	protected Node initUI() throws Exception {
		FXMLLoader load = new FXMLLoader();

		// The controller gets this sub-UI before the layout is loaded.
		controller = new IBSForeignWeightPrepareCommitFXMLController();
		controller.setSubUI(this);
		load.setResources(getResourceBundle());
		load.setController(controller);
		load.setLocation(SystemContent.getFXMLUrl("IBSForeignWeightPrepareCommitFXML"));

		return load.load();
	}

	@Override
	public boolean formClosing() {
		// The null check covers closing before initUI has created the controller.
		if (controller != null) {
			controller.closing();
		}
		return true;
	}

	@Override
	protected void beforeUIinitData() {
	}

	@Override
	public void whenShow() {
	}
}
