/*
 * Hosts the on-site weighing screen. initUI creates a controller, links it to this sub-UI and
 * loads the matching FXML with it. Closing and showing are forwarded to that controller.
 */
package com.sf.module.weight.form;

import com.sf.framework.core.content.SystemContent;
import com.sf.framework.core.model.MenuItemModel;
import com.sf.framework.uishell.fx.FXClientSubUI;
import com.sf.module.weight.form.FXUI.WeightLocalFXMLController;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;

/**
 * 现场称重
 */
public class WeightLocalFX extends FXClientSubUI {

    private WeightLocalFXMLController controller = null;

    public WeightLocalFX(MenuItemModel itemModel) {
        super(itemModel);
    }

    @Override
    protected Node initUI() throws Exception {
        javafx.fxml.FXMLLoader load = new javafx.fxml.FXMLLoader();
        // The controller is built before the FXML load so the layout binds to this instance.
        controller = new WeightLocalFXMLController();
        controller.setSubUI(this);
        load.setResources(getResourceBundle());
        load.setController(controller);
        load.setLocation(SystemContent.getFXMLUrl("WeightLocalFXML"));
        return load.load();
    }

    @Override
    public boolean formClosing() {
        if (null != controller) {
            controller.closing();
        }
        // Closing is never refused.
        return true;
    }

    @Override
    protected void beforeUIinitData() {

    }

    @Override
    public void whenShow() {
        // Unlike the history screen, this override forwards to the controller only and does not
        // call the base whenShow.
        controller.whenShow();
    }
}
