/*
 * Hosts an IBS foreign weighing screen loaded from IBSForeignWeightFrameFXML with an
 * IBSForeignWeightPanelFXMLController that receives this sub-UI. After loading, initState is
 * queued on the FX thread. Closing, showing and system close are forwarded to the controller when
 * it exists.
 */
package com.sf.module.weight.form;

import com.sf.framework.core.content.SystemContent;
import com.sf.framework.core.model.MenuItemModel;
import com.sf.framework.core.plugin.GlobeResourceProvider;
import com.sf.framework.uishell.fx.FXClientSubUI;
import com.sf.framework.uishell.fx.controller.FXClientFrameCloseType;
import com.sf.module.weight.form.FXUI.IBSForeignWeightPanelFXMLController;

import java.io.IOException;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;

public class IBSForeignWeightFrameFX extends FXClientSubUI {
    private IBSForeignWeightPanelFXMLController controller;

    public IBSForeignWeightFrameFX(MenuItemModel itemModel) {
        super(itemModel);
    }

    @Override
    public void beforeUIinitData() {
    }

    @Override
    public boolean formClosing() {
        if (controller != null) {
            controller.closing();
        }
        return true;
    }


    @Override
    protected Node initUI() throws IOException {
        FXMLLoader load = new FXMLLoader();
        controller = new IBSForeignWeightPanelFXMLController();

        // The controller is set on the loader in code, so the FXML does not create its own.
        load.setController(controller);
        controller.setSubUI(this);
        ResourceBundle resourceBundle = GlobeResourceProvider.getResourceBundle();
        // Uses the global resource bundle rather than this sub-UI's own bundle.
        load.setResources(resourceBundle);
        load.setLocation(SystemContent.getFXMLUrl("IBSForeignWeightFrameFXML"));

        Parent root = load.load();
        // Queued so that initState runs after the root has been returned.
        Platform.runLater(() -> {
            controller.initState();
        });

        return root;
    }

    @Override
    protected void afterInitUI() {
    }

    @Override
    public void whenShow() {
        // Focus moves to the first input only once the controller exists.
        if (null != controller) {
            controller.focusFirstInput();
        }
    }

    @Override
    public void whenSystemClose(FXClientFrameCloseType type) {
        // System shutdown reaches the controller only if the UI was built.
        if (null != controller) {
            controller.whenSystemClose();
        }
    }

}
