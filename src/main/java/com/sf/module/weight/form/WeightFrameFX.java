/*
 * Hosts the main weighing screen built from WeightPaneFXML and a WeightPaneFXMLController. Before
 * the UI is built, a background thread deletes every cached OrderCfgFx record from the user cache.
 * After loading, initState is queued on the FX thread, and lifecycle events are forwarded to the
 * controller when it exists.
 */
package com.sf.module.weight.form;

import com.sf.common.domain.OrderCfgFx;
import com.sf.framework.core.content.SystemContent;
import com.sf.framework.core.model.MenuItemModel;
import com.sf.framework.core.plugin.GlobeResourceProvider;
import com.sf.framework.uishell.fx.FXClientSubUI;
import com.sf.framework.uishell.fx.controller.FXClientFrameCloseType;
import com.sf.framework.util.db.DBUtil;
import com.sf.module.weight.form.FXUI.WeightPaneFXMLController;

import java.io.IOException;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;

public class WeightFrameFX extends FXClientSubUI {
    private WeightPaneFXMLController controller;

    public WeightFrameFX(MenuItemModel itemModel) {
        super(itemModel);
    }

    @Override
    public void beforeUIinitData() {
        // The cache purge runs on its own thread, and UI setup does not wait for it.
        Runnable runnable = () -> {
            try {
                // Deletes exactly the OrderCfgFx entries returned by this query.
                List query = DBUtil.getUserCacheManager().query(OrderCfgFx.class);
                DBUtil.getUserCacheManager().delete(query);
            } catch (Exception e) {
                // Only the exception message is logged, and the screen still opens.
                logger.info(e.getMessage());
            }
        };
        (new Thread(runnable)).start();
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
        // The controller is created in code so that it can be given this sub-UI and set on the
        // loader.
        controller = new WeightPaneFXMLController();

        load.setController(controller);
        controller.setSubUI(this);
        ResourceBundle resourceBundle = GlobeResourceProvider.getResourceBundle();
        load.setResources(resourceBundle);
        load.setLocation(SystemContent.getFXMLUrl("WeightPaneFXML"));

        Parent root = load.load();
        // Queued on the FX thread, so initState runs after this method has returned the root.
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
        // Focus is set only after initUI has created the controller.
        if (null != controller) {
            controller.focusFirstInput();
        }
    }

    @Override
    public void whenSystemClose(FXClientFrameCloseType type) {
        // System shutdown is forwarded only if the controller exists.
        if (null != controller) {
            controller.whenSystemClose();
        }
    }

}
