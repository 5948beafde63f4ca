/*
 * Renders an "x" button in each non-empty table row that deletes that row's business
 * configuration. After the user confirms, the entry is removed from the shared config list and a
 * delete request carrying a copy of the config and its address is sent. The entry goes back to its
 * old index only when sending throws; any reply counts as success.
 */
package com.sf.module.weight.form.FXUI;

import com.sf.common.domain.BusinesscfgFx;
import com.sf.framework.core.content.UserContent;
import com.sf.framework.core.transport.ClientTransport;
import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;
import com.sf.framework.util.lang.BeanUtil;
import com.sf.framework.util.ui.FXUtil;
import com.sf.integration.clientrpc.domain.AddressInfo;
import com.sf.integration.clientrpc.domain.BusinessConfig;

import javafx.scene.control.Button;
import javafx.scene.control.TableCell;

public class ButtonCell<S, T> extends TableCell<S, T> {

    /**
     * logger
     */
    private static final Logger logger = LoggerFactory.getLogger(ButtonCell.class);

    // button that deletes the row's business config
    private final Button button;

    /**
     * The button is created once per cell and reused as the cell is given different rows.
     */
    public ButtonCell() {
        button = new Button("x");
        button.setMinSize(0, 0);
        button.setMaxSize(25, 25);
        button.setOnAction(e -> {
            // Only rows holding a BusinesscfgFx go on to the confirmation; any other row item is
            // ignored.
            Object rowItem = getTableRow().getItem();
            if (rowItem instanceof BusinesscfgFx && FXUtil.showConfirm4Delete()) {
                // The local entry is removed before the request is sent, and put back at its place
                // if the request fails.
                int index = UserContent.getInstance().getBusinessConfig().indexOf(rowItem);
                UserContent.getInstance().getBusinessConfig().remove(rowItem);
                BusinesscfgFx del = (BusinesscfgFx) rowItem;
                BusinessConfig bcf = new BusinessConfig();
                BeanUtil.copyProperties(del, bcf);
                // The address is converted only when present, so a config without one is sent with
                // no address.
                if (del.getConsignorAddress() != null) {
                    AddressInfo add = new AddressInfo();
                    BeanUtil.copyProperties(del.getConsignorAddress(), add);
                    bcf.setConsignorAddress(add);
                }
                try {
                    ClientTransport.sendData("/weightandorder/delBusinessConfig", bcf);
                    FXUtil.showAlert4Success();
                } catch (Exception ex) {
                    logger.error(ex);
                    UserContent.getInstance().getBusinessConfig().add(index, del);
                    FXUtil.showError4Failed(FXUtil.getWindow(button));
                }
            }

        });
        setGraphic(button);
    }

    /**
     * Cells are reused, so text and graphic are cleared first and the button comes back only for a
     * real, non-empty item.
     */
    @Override
    public void updateItem(T item, boolean empty) {
        super.updateItem(item, empty);
        setText(null);
        setGraphic(null);
        if (null != item && !empty) {
            setGraphic(button);
        }
    }
}
