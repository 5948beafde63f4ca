/*
 * Hosts the Russia weighing screen loaded from RussiaWeightPanelFXML with a
 * RussiaWeightPaneFXMLController that receives this sub-UI. The shared FX stylesheet is added to
 * the loaded root, and initState is queued on the FX thread after loading. Closing, showing and
 * system close reach the controller only when it exists.
 */
package com.sf.module.weight.form;

import com.sf.framework.core.content.SystemContent;
import com.sf.framework.core.model.MenuItemModel;
import com.sf.framework.core.plugin.GlobeResourceProvider;
import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;
import com.sf.framework.uishell.fx.FXClientSubUI;
import com.sf.framework.uishell.fx.controller.FXClientFrameCloseType;
import com.sf.module.weight.form.FXUI.RussiaWeightPaneFXMLController;

import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;

public class RussiaWeightPanelFX extends FXClientSubUI {
	/**
	 * This static logger is used by initUI for a debug message.
	 */
	private static final Logger logger = LoggerFactory.getLogger(RussiaWeightPanelFX.class);
    private RussiaWeightPaneFXMLController controller;

    public RussiaWeightPanelFX(MenuItemModel itemModel) {
        super(itemModel);
    }

    @Override
    public boolean formClosing() {
        if (controller != null) {
            controller.closing();
        }
        return true;
    }

    @Override
    protected void beforeUIinitData() {
    }

    @Override
    protected void afterInitUI() {
    }

    @Override
    public void whenShow() {
        // Focus is set only once initUI has created the controller.
        if (null != controller) {
            controller.focusFirstInput();
        }
    }

    @Override
    protected Node initUI() throws Exception {
    	logger.debug("初始化俄罗斯界面。");
        FXMLLoader load = new FXMLLoader();
        controller = new RussiaWeightPaneFXMLController();

        // The controller is supplied in code, so the FXML must not declare its own controller.
        load.setController(controller);
        controller.setSubUI(this);
        ResourceBundle resourceBundle = GlobeResourceProvider.getResourceBundle();
        load.setResources(resourceBundle);
        load.setLocation(SystemContent.getFXMLUrl("RussiaWeightPanelFXML"));

        Parent root = load.load();
        // The stylesheet is attached to the root here because this layout gets no other styling
        // from this class.
        root.getStylesheets().add(SystemContent.getFXCSS());
        // Queued so that initState runs after the root has been returned to the caller.
        Platform.runLater(() -> {
            controller.initState();
        });

        return root;
    }
    
    @Override
    public void whenSystemClose(FXClientFrameCloseType type) {
        // System shutdown is forwarded only if the UI was built.
        if (null != controller) {
            controller.whenSystemClose();
        }
    }

}
