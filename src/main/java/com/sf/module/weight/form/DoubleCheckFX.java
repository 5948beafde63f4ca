/*
 * Hosts the double-check screen by loading the DoubleCheckFXML layout with a
 * DoubleCheckFXMLController that is given this sub-UI. Closing and showing are forwarded to that
 * controller.
 */
package com.sf.module.weight.form;

import com.sf.framework.core.content.SystemContent;
import com.sf.framework.core.model.MenuItemModel;
import com.sf.framework.uishell.fx.FXClientSubUI;
import com.sf.module.weight.form.FXUI.DoubleCheckFXMLController;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;

public class DoubleCheckFX extends FXClientSubUI {

    private DoubleCheckFXMLController controller = null;

    public DoubleCheckFX(MenuItemModel itemModel) {
        super(itemModel);
    }

    @Override
    protected Node initUI() throws Exception {
        FXMLLoader load = new FXMLLoader();

        // The controller is created here rather than by the FXML, so it can receive this sub-UI
        // before the layout is loaded.
        controller = new DoubleCheckFXMLController();
        controller.setSubUI(this);
        load.setResources(getResourceBundle());
        load.setController(controller);
        load.setLocation(SystemContent.getFXMLUrl("DoubleCheckFXML"));

        return load.load();
    }

    @Override
    public boolean formClosing() {
        // The controller exists only after initUI has run, so closing before that skips the
        // cleanup.
        if (null != controller) {
            controller.closing();
        }
        return true;
    }

    @Override
    protected void beforeUIinitData() {
    	
    }
    
    @Override
    public void whenShow() {
    	// This dereferences the controller without a null check, so it relies on initUI having run
    	// before the screen is shown.
    	controller.whenShow();
        super.whenShow();
    }
}
