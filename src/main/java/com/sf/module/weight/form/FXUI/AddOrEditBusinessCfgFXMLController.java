/*
 * Drives a dialog that creates or edits one business configuration: sender company, contact,
 * phones, account code, pickup employee, shipper address and business type. initialize fills the
 * two combo boxes and shows the values of bcfg, and it registers a listener that fetches customer
 * details for the typed account code. okAct checks the inputs, copies the form into bcfg, and
 * turns bcfg into a BusinessConfig that carries only the address id. It then sends that object to
 * the update or the save endpoint, depending on isUpdate. A failed send restores bcfg from a
 * snapshot taken before the copy. setBcfg has to run before initialize for an existing config to
 * be shown and updated; otherwise initialize creates a new config and okAct saves it as a new
 * entry.
 */
package com.sf.module.weight.form.FXUI;

import com.sf.common.domain.AddressInfoFx;
import com.sf.common.domain.BusinesscfgFx;
import com.sf.common.domain.ComboBoxItem;
import com.sf.framework.core.content.UserContent;
import com.sf.framework.core.transport.ClientTransport;
import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;
import com.sf.framework.uishell.fx.controller.FXClientSubUIController;
import com.sf.framework.util.lang.BeanUtil;
import com.sf.framework.util.lang.CommonUtil;
import com.sf.framework.util.system.SystemToolkit;
import com.sf.framework.util.ui.FXUtil;
import com.sf.framework.util.ui.combobox.ClientComboBox;
import com.sf.integration.clientrpc.domain.AddressInfo;
import com.sf.integration.clientrpc.domain.BusinessConfig;
import com.sf.integration.clientrpc.domain.Common.CommonRespInfo;
import com.sf.integration.clientrpc.domain.Customer;
import com.sf.module.system.addressBook.ShowAddressCfgDialog;
import com.sf.module.weight.util.ConstantsWeight;

import java.awt.MouseInfo;
import java.awt.Point;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.text.Text;

import org.controlsfx.control.PopOver;

public class AddOrEditBusinessCfgFXMLController extends FXClientSubUIController {
    /**
     * logger
     */
    private static final Logger logger = LoggerFactory
            .getLogger(AddOrEditBusinessCfgFXMLController.class);
    /**
     * 确定
     */
    @FXML
    private Button okBt;
    /**
     * 月结编号
     */
    @FXML
    private TextField custCodeTxt;
    /**
     * 取件员工
     */
    @FXML
    private TextField recipientTxt;
    /**
     * 公司名称/部门名称
     */
    @FXML
    private TextField companyTxt;
    /**
     * 联系人
     */
    @FXML
    private TextField consignorTxt;
    /**
     * 操作员
     */
    @FXML
    private TextField userNameTxt;
    /**
     * 手机号（即联系电话）
     */
    @FXML
    private TextField mobileTxt;
    /**
     * 座机号
     */
    @FXML
    private TextField phoneTxt;
    /**
     * 地址
     */
    @FXML
    private ClientComboBox<AddressInfoFx> addressCbx;
    /**
     * 业务类型
     */
    @FXML
    private ClientComboBox<ComboBoxItem> businessTypeCbx;
    /**
     * 业务配置
     */
    @FXML
    private BusinesscfgFx bcfg;

    /**
     * Created lazily by getPopOver and reused for the missing-address message in okAct.
     */
    private PopOver pop;

    /**
     * Chooses the endpoint in okAct: true sends updBusinessConfig and false sends
     * saveBusinessConfig. initialize sets it to false only when no config was given.
     */
    private boolean isUpdate = true;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Both combo boxes are filled before bcfg is null-checked below, so when no config was
        // given each one falls back to its first item.
        setJAddressInfo();
        initBusinessType();
        // The operator field shows the logged-in user name; okAct stores that same name, not the
        // field's text.
        userNameTxt.setText(UserContent.getInstance().getUsername());
        /* 功能需求：手工输入月结编号自动带出客户信息 */
        custCodeTxt.textProperty()
                .addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
                    // Looks up the customer on every change once the code is 8 or more characters
                    // long, not just once. Setting an existing code also fires this and
                    // overwrites company, contact and phone fields. Nothing changes if the reply
                    // is not a Customer or the call throws.
                    if (newValue.length() >= 8) {
                        try {
                            Object sendData = ClientTransport.sendData(
                                    "/weightandorder/getCustInfo",
                                    newValue);
                            if (sendData instanceof Customer) {
                                Customer customer = (Customer) sendData;
                                companyTxt.setText(customer.getSendCustComp());
                                consignorTxt.setText(customer.getSendCustName());
                                phoneTxt.setText(customer.getSendCustPhone());
                                mobileTxt.setText(customer.getSendCustMobile());
                            }
                        } catch (Exception ex) {

                        }
                    }

                });
        // With no config given, an empty one is created and marked as new, so okAct takes the save
        // path and adds the result to the shared list.
        if (this.bcfg == null) {
            bcfg = new BusinesscfgFx();
            this.isUpdate = false;
        }
        // The stored sender is shown first, so saving keeps it when no customer is found for the
        // code below; a customer found for the code replaces it.
        companyTxt.setText(CommonUtil.toString(bcfg.getConsignorCompName()));
        consignorTxt.setText(CommonUtil.toString(bcfg.getConsignorContName()));
        phoneTxt.setText(CommonUtil.toString(bcfg.getConsignorPhone()));
        mobileTxt.setText(CommonUtil.toString(bcfg.getConsignorMobile()));
        String customerAcctCode = bcfg.getCustomerAcctCode();
        if (!CommonUtil.toString(customerAcctCode).isEmpty()) {
            custCodeTxt.setText(customerAcctCode);
        }
        // An empty pickup employee leaves the field as the FXML built it.
        String recipientEmploy = bcfg.getRecipientEmploy();
        if (!CommonUtil.toString(recipientEmploy).isEmpty()) {
            recipientTxt.setText(recipientEmploy);
        }
    }

    @Override
    public void initState() {

    }

    /**
     * Closes the window without sending anything, so bcfg keeps the values it had when the dialog
     * opened.
     */
    @FXML
    private void cancelAct(ActionEvent ae) {
        FXUtil.closeWindow(recipientTxt);
    }

    @FXML
    private void okAct(ActionEvent ae) {
        // getPopOver returns the same instance after the first call, so this assignment keeps the
        // field unchanged.
        pop = getPopOver();
        // The pointer position is read before validation and is used only as the anchor for the
        // missing-address popover.
        Point location
                = MouseInfo.getPointerInfo().getLocation();
        try {
            // The checks run in this order: account code, pickup employee, digits-only employee,
            // address. Each one shows its own message and returns before bcfg is changed. Only a
            // fully empty text counts as missing here, so a field holding only spaces passes this
            // check.
            if (this.custCodeTxt.getText().equals("")) {
                FXUtil.showError(FXUtil.getWindow(okBt), SystemToolkit.getPluginMessage("B0003"));

                return;
            }

            if (this.recipientTxt.getText().equals("")) {
                FXUtil.showError(FXUtil.getWindow(okBt), SystemToolkit.getPluginMessage("B0004"));

                return;
            }
            
            /**
             * 取件员工必须为数字
             */
            if (!recipientTxt.getText().trim().matches("\\d+")) {
                FXUtil.showError(FXUtil.getWindow(okBt), SystemToolkit.getPluginMessage("B0062"));
                return;
            }

            // A missing address is shown in the popover at the pointer instead of an error dialog.
            AddressInfoFx selectedAddress = this.addressCbx.getSelectionModel().getSelectedItem();
            if (selectedAddress == null) {
                this.pop.setContentNode(new Text(SystemToolkit.getPluginMessage("B0031")));
                this.pop.show(okBt, location.x, location.y);
                return;
            }
            // The values before this save, put back if the server does not take it.
            BusinesscfgFx before = new BusinesscfgFx();
            // The snapshot is taken before any setter below runs, so copying it back restores
            // every property copyProperties carries.
            BeanUtil.copyProperties(bcfg, before);
            boolean saved;
            bcfg.setUserName(UserContent.getInstance().getUsername());
            bcfg.setUserID(UserContent.getInstance().getUser().getId());
            // The item value is turned into text; with the single item built in initBusinessType,
            // this stores "1".
            bcfg.setBusinessType_client(businessTypeCbx.getSelectionModel().getSelectedItem().getItemValue() + "");
            bcfg.setConsignorAddress(selectedAddress);
            bcfg.setConsignorCompName(this.companyTxt.getText());
            bcfg.setConsignorContName(this.consignorTxt.getText());
            bcfg.setConsignorMobile(this.mobileTxt.getText());
            bcfg.setConsignorPhone(this.phoneTxt.getText());
            bcfg.setCustomerAcctCode(this.custCodeTxt.getText());
            bcfg.setRecipientEmploy(this.recipientTxt.getText());
            // The transport object takes bcfg's properties, but its address is then replaced by a
            // new AddressInfo that carries only the selected address id.
            BusinessConfig bc = new BusinessConfig();
            BeanUtil.copyProperties(bcfg, bc);
            AddressInfo add = new AddressInfo();
            add.setId(selectedAddress.getId());
            bc.setConsignorAddress(add);
            if (isUpdate) {
                try {
                    // An update changes bcfg in place; because it is not added again, an existing
                    // list entry that is the same object shows the new values.
                    Object obj = ClientTransport.sendData("/weightandorder/updBusinessConfig", bc);
                    // Only a reply reporting failure counts as not saved.
                    saved = !(obj instanceof CommonRespInfo) || ((CommonRespInfo<Long>) obj).getIsSucc();
                } catch (Exception ex) {
                    // A thrown error is only logged at info level; the shared failure handling
                    // below reports it to the user.
                    logger.info(ex.getMessage());
                    saved = false;
                }
            } else {
                try {
                    // The server returns the new id in the body of a successful CommonRespInfo.
                    // Any other reply leaves the id unset, and with a new config that means not
                    // saved.
                    Object obj = ClientTransport.sendData("/weightandorder/saveBusinessConfig", bc);
                    if (obj instanceof CommonRespInfo) {
                        CommonRespInfo<Long> com = (CommonRespInfo<Long>) obj;
                        if (com.getIsSucc()) {
                            bcfg.setId(com.getResponseBody());
                        }
                    }
                    // Only a config the server gave an id to is saved and listed.
                    saved = bcfg.getId() != null;
                    if (saved) {
                        // This is the shared list that ButtonCell removes entries from when a row
                        // is deleted.
                        UserContent.getInstance().getBusinessConfig().add(bcfg);
                    }
                } catch (Exception ex) {
                    logger.info(ex.getMessage());
                    saved = false;
                }

            }
            // A failed save keeps the dialog open and bcfg as it was.
            if (!saved) {
                // Restores the pre-save values so a retry starts from the original config. For a
                // new config the id is unset again.
                BeanUtil.copyProperties(before, bcfg);
                FXUtil.showError4Failed(FXUtil.getWindow(okBt));
                return;
            }
            // On success the user gets an alert and the dialog closes; the caller reads the result
            // through getBcfg.
            FXUtil.showAlert4Success(FXUtil.getWindow(okBt));
            FXUtil.closeWindow(recipientTxt);
        } catch (Exception ex) {
            // Any other error, for example from reading the selection, shows its message and
            // leaves the dialog open.
            FXUtil.showError(FXUtil.getWindow(okBt), ex.getMessage());
            logger.info(ex.getMessage());
        }
    }

    /**
     * @return the okBt
     */
    public Button getOkBt() {
        return okBt;
    }

    /**
     * @return the bcfg
     */
    public BusinesscfgFx getBcfg() {
        return bcfg;
    }

    /**
     * @param bcfg the bcfg to set
     */
    public void setBcfg(BusinesscfgFx bcfg) {
        this.bcfg = bcfg;
    }

    /**
     * Builds the popover on first use: it stays attached, hides on outside clicks and points its
     * arrow from the bottom right.
     */
    private PopOver getPopOver() {
        if (this.pop == null) {
            this.pop = new PopOver();
            this.pop.setDetachable(false);
            this.pop.setDetached(false);
            this.pop.setAutoHide(true);
            this.pop.setArrowLocation(PopOver.ArrowLocation.BOTTOM_RIGHT);
        }

        return pop;
    }

    /**
     * Offers one business type with value 1. A stored config selects its matching type, and no
     * config selects the first item.
     */
    private void initBusinessType() {
        ComboBoxItem item1 = new ComboBoxItem(1, ConstantsWeight.SHOWBUSINESSTYPE_1);
        businessTypeCbx.getItems().addAll(item1);
        BusinesscfgFx bc = getBcfg();

        if (bc != null) {//如果存在就用原来值
            setExpressTypeCbx(bc.getBusinessType_client(), businessTypeCbx);
        } else {//否则就选择默认值
            businessTypeCbx.getSelectionModel().select(0);
        }
    }

    //根据业务类型值设置下拉框选中项
    private void setExpressTypeCbx(String expressType, ClientComboBox<ComboBoxItem> expressTypeCbx) {
        // Both values are compared in their CommonUtil.toString form, so a stored type of "1"
        // selects the item whose value is 1. With no match, the first item is selected.
        if (expressTypeCbx.getItems().isEmpty()) {
            return;
        }
        ObservableList<ComboBoxItem> expressItems = expressTypeCbx.getItems();
        boolean isSelect = false;
        for (int i = 0; i < expressItems.size(); i++) {
            ComboBoxItem item = expressItems.get(i);
            String keyExpress = CommonUtil.toString(item.getItemValue());
            if (keyExpress.equals(CommonUtil.toString(expressType))) {
                expressTypeCbx.getSelectionModel().select(i);
                isSelect = true;
                break;
            }
        }
        if (!isSelect) {
            expressTypeCbx.getSelectionModel().select(0);
        }
    }

    @Override
    public void closing() {
    }

    /**
     * Tracks the address currently picked in the combo box. It is set during setup and by the
     * combo's action handler, and it is passed to the address dialog as the previous choice.
     */
    private AddressInfoFx jAddressInfo;

    @FXML
    private void showConsigneeAddressAction(ActionEvent evt) {
        // Opens the shipper-address dialog anchored on okBt and gives it the combo box and the
        // current selection.
        ShowAddressCfgDialog shwoAddressCfgDialog = new ShowAddressCfgDialog(this.okBt, null);
        shwoAddressCfgDialog.showShipperAddress();
        shwoAddressCfgDialog.setjAddressTxt(addressCbx);
        shwoAddressCfgDialog.setOldjAddressInfo(jAddressInfo);
    }

    /**
     * 方法描述 ：地址下拉框选定、显示地址和状态同步
     */
    private void setJAddressInfo() {

        // The combo box shows the user's shared shipper address list as its items.
        addressCbx.setItems(UserContent.getInstance().getShipperAddress());
        //获取地址下拉框的选项
        ObservableList<AddressInfoFx> jAddressItems = addressCbx.getItems();
        if (jAddressItems != null && !jAddressItems.isEmpty()) {
            boolean isSelect = false;
            BusinesscfgFx bc = getBcfg();
            // Without a config, the first address is taken at once. The fallback below selects the
            // same item again because nothing was matched.
            if (bc == null) {
                addressCbx.getSelectionModel().select(0);
                jAddressInfo = addressCbx.getSelectionModel().getSelectedItem();
            }
            AddressInfoFx jAddress = bc == null ? null : bc.getConsignorAddress();
            if (jAddress != null) {//如果存在就用原来值
                for (int i = 0; i < jAddressItems.size(); i++) {
                    AddressInfoFx item = jAddressItems.get(i);
                    logger.info(item.toString());
                    // The stored address is matched to a list entry by id; without a match, the
                    // first entry is selected below.
                    if (jAddress.getId() == item.getId()) {
                        addressCbx.getSelectionModel().select(i);
                        isSelect = true;
                        break;
                    }
                }
            }

            if (!isSelect) {//否则就选择默认值
                addressCbx.getSelectionModel().select(0);
            }
            jAddressInfo = addressCbx.getSelectionModel().getSelectedItem();

        }
        // 触发事件监听
        addressCbx.setOnAction((event) -> {
            // Keeps jAddressInfo in step with the user's later picks so the address dialog
            // receives the current choice.
            Object selectedItem = addressCbx.getSelectionModel().getSelectedItem();
            if (selectedItem instanceof AddressInfoFx) {
                jAddressInfo = (AddressInfoFx) selectedItem;
            }

        });

    }

}
