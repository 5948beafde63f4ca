/*
 * Hosts the weighing-history report screen. initUI creates the controller, hands it this sub-UI
 * and loads the FXML with it. afterInitUI then queues the data load on the JavaFX thread and logs
 * any failure instead of throwing it. Closing and showing are passed on to the same controller.
 */
package com.sf.module.weight.form;

import com.sf.framework.core.content.SystemContent;
import com.sf.framework.core.model.MenuItemModel;
import com.sf.framework.uishell.fx.FXClientSubUI;
import com.sf.module.weight.form.FXUI.WeightHistroyReportFXMLController;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;

public class WeightHistroyReportFX extends FXClientSubUI {

    private WeightHistroyReportFXMLController controller = null;

    public WeightHistroyReportFX(MenuItemModel itemModel) {
        super(itemModel);
    }

    @Override
    public void beforeUIinitData() {

    }

    @Override
    protected void afterInitUI() {
        // 界面初始化后加载历史称重数据
        Platform.runLater(() -> {
            try {
                // initUI sets the controller, so the null check only skips loading when it has not
                // run.
                if (null != controller) {
                    controller.initData();
                }
            } catch (Exception e) {
                Logger.getLogger(WeightHistroyReportFX.class.getName()).log(Level.SEVERE, "获取历史称重数据失败。", e);
            }
        });
    }

    @Override
    protected Node initUI() throws Exception {
        javafx.fxml.FXMLLoader load = new javafx.fxml.FXMLLoader();
        // The controller is created here and passed in before load, so the FXML fields and
        // handlers bind to this instance.
        controller = new WeightHistroyReportFXMLController();
        controller.setSubUI(this);
        load.setResources(getResourceBundle());
        load.setController(controller);
        load.setLocation(SystemContent.getFXMLUrl("WeightHistroyReportFXML"));
        return load.load();

    }

    @Override
    public boolean formClosing() {
        if (null != controller) {
            controller.closing();
        }
        // Closing is never refused; the controller only gets to clean up.
        return true;
    }

    @Override
    public void whenShow() {
        // The controller is notified before the base class and must already exist, so initUI has
        // to have run first.
        controller.whenShow();
        super.whenShow();
    }
}
