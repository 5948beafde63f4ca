/*
 * Drives a JavaFX weighing screen for international orders. Typing a number of at least eight
 * characters looks the order up, first in the double-check cache and then through IBSOrderBiz, and
 * fills the sender, recipient, customs, currency and cargo fields. The weight comes from one of
 * three modes. In hardware mode a background thread polls a serial or USB scale; the other modes
 * use a default weight or manual entry. Submitting validates the form and writes the weight into
 * the order or one of its sub-orders. It then saves through IBSOrderConfirmedBiz, prints, and
 * clears the form. ibsOrderLocal, the isSubmitWaybill guard and the bound boolean properties form
 * the shared state, and initialize must run before any other handler.
 */
package com.sf.module.weight.form.FXUI;

import com.sf.common.biz.AreaMgrBiz;
import com.sf.common.domain.BusinesscfgFx;
import com.sf.common.domain.ClientWeightCustomsBaths;
import com.sf.common.domain.ClientWeightVolumeFX;
import com.sf.common.domain.ComboBoxItem;
import com.sf.framework.core.content.SystemContent;
import com.sf.framework.core.content.UserContent;
import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;
import com.sf.framework.uishell.fx.controller.FXClientSubUIController;
import com.sf.framework.util.db.DBUtil;
import com.sf.framework.util.lang.BeanUtil;
import com.sf.framework.util.lang.CommonUtil;
import com.sf.framework.util.system.SystemLanguageUtil;
import com.sf.framework.util.system.SystemToolkit;
import com.sf.framework.util.ui.FXUtil;
import com.sf.framework.util.ui.combobox.ClientComboBox;
import com.sf.framework.util.ui.other.FocusLinks;
import com.sf.framework.util.ui.textfield.ClientDecimalsTextField;
import com.sf.framework.util.ui.textfield.ClientIntergerTextField;
import com.sf.module.weight.Listener.ChangeListenerImpl;
import com.sf.module.weight.beans.IBSCargo;
import com.sf.module.weight.beans.IBSCargoCfg;
import com.sf.module.weight.beans.IBSOrderConfirmed;
import com.sf.module.weight.beans.IBSOrderInterfaceParm;
import com.sf.module.weight.beans.IBSSubOrder;
import com.sf.module.weight.biz.IBSOrderBiz;
import com.sf.module.weight.biz.IBSOrderConfirmedBiz;
import com.sf.module.weight.form.IUpdateVolumeValue;
import com.sf.module.weight.util.COM;
import com.sf.module.weight.util.IBSForeignOrderWeightUtil;
import com.sf.module.weight.util.IBSPrinterUtil;
import com.sf.module.weight.util.UsbReader;
import com.sf.module.weight.util.UsbUnitParse;
import com.sf.module.weight.util.WebServiceCall;
import com.sf.module.weight.util.WeightMediaPlayer;
import com.sf.module.weight.util.WeightTypeEnum;
import com.sf.module.weight.util.WeightUtil;
import com.sf.module.weight.util.XMLConvertUtil;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.SingleSelectionModel;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

/**
 * FXML Controller class
 *
 * IBS国际称重
 */
public class IBSForeignWeightPanelFXMLController extends FXClientSubUIController implements IUpdateVolumeValue {

    private static final Logger logger = LoggerFactory.getLogger(IBSForeignWeightPanelFXMLController.class);
    /**
     * The order currently on screen, set by showWaybillInformation and changed in place at submit.
     * Null means no usable order was found or it was rejected, and submit then stops with a
     * message.
     */
    private IBSOrderConfirmed ibsOrderLocal;

    /**
     * Shows cargoList, which holds the cargo rows copied from the loaded order; validateOrderInfo
     * copies them back onto the order at submit.
     */
    @FXML
    private TableView<IBSCargoCfg> cargoTable;

    /**
     * Customer accounts; the selected account code is written to the order at submit, and an order
     * whose customer id has no entry here is rejected on lookup.
     */
    @FXML
    private ClientComboBox<BusinesscfgFx> custCodeCbx;

    /**
     * Serial port names from COM.listPort; disabled while the USB scale checkbox is ticked.
     */
    @FXML
    private ClientComboBox<String> COMlistCbx;

    /**
     * The selected string is stored as the order's employee code at submit.
     */
    @FXML
    private ClientComboBox<String> recipientEmployTxt;

    /**
     * A selection here is required before submit proceeds.
     */
    @FXML
    private ClientComboBox<ClientWeightCustomsBaths> customsBathsBox;

    /**
     * Scan or input field for the mail number, sub mail number or reference number; its text
     * drives the lookup and decides which part of the order receives the weight.
     */
    @FXML
    private TextField numberTxt;

    /**
     * Shows "weighed-including-this/total parcels", for example "2/3".
     */
    @FXML
    private TextField parcelQuantityTxt;

    /**
     * Actual weight. The reader thread fills it in hardware mode, the default-weight field fills
     * it in default mode, and the user types it in manual mode.
     */
    @FXML
    private TextField weightTxt;

    @FXML
    private TextField lengthTxt;

    @FXML
    private TextField widthTxt;

    @FXML
    private TextField heightTxt;

    /**
     * Volume (throwing) weight, written only by the volume calculation; its prompt text depends on
     * the unit.
     */
    @FXML
    private TextField qpWeightTxt;

    @FXML
    private HBox topLineContainer;

    @FXML
    private Text payMethodInfo_text;

    @FXML
    private ClientComboBox<ComboBoxItem> expressTypeCbx;

    @FXML
    private TextField destAddressCodeTxt;

    @FXML
    private TextField destAddressNameTxt;

    /**
     * Weight mode selector whose item values are WeightTypeEnum constants: hardware, defaultWeight
     * and manual.
     */
    @FXML
    private ClientComboBox<ComboBoxItem> cbWeightType;

    /**
     * Unit selector; the selected item text, not its value, goes into the unit property and onto
     * the order.
     */
    @FXML
    private ClientComboBox<ComboBoxItem> unit_comboBox;

    @FXML
    private Label unit_lable;

    /**
     * Default weight. It is visible only in defaultWeight mode, where its text is copied into
     * weightTxt.
     */
    @FXML
    private TextField txtDefaultWeight;

    @FXML
    private Label labelDefaultWeight;

    /**
     * Disabled while auto-submit is on, so the form is then submitted only by weight or Enter
     * events.
     */
    @FXML
    private Button okBut;

    @FXML
    private CheckBox billCheckBox;

    /**
     * Number of invoice copies; editable, and set to 1, only while billCheckBox is ticked and the
     * invoice printer setting is ready.
     */
    @FXML
    private ClientIntergerTextField bill_count;

    @FXML
    private CheckBox waybillCheckBox;

    /**
     * Number of waybill copies, with the same editable and default rules as bill_count but tied to
     * waybillCheckBox.
     */
    @FXML
    private ClientIntergerTextField waybill_count;

    /**
     * Bound to errorMessage, and attached to hbox_errorContianer only while that message is
     * non-blank.
     */
    @FXML
    private Label label_error;

    @FXML
    private HBox hbox_errorContianer;

    @FXML
    private Label remark_lb;

    /**
     * Auto-submit switch. isAutoSubmit is bound to it, and it is disabled through isAutoDisable in
     * manual mode unless the actual weight is locked.
     */
    @FXML
    private CheckBox autoSend_chb;

    /**
     * When ticked, submitting saves a confirmed record; otherwise it saves a double-check record
     * marked prepared.
     */
    @FXML
    private CheckBox doubleCheck_chb;

    /**
     * When unticked, playSuccess stops both sound players instead of playing one.
     */
    @FXML
    private CheckBox sound_chb;

    /**
     * Choosing any toggle other than electronicScaleRadioBut switches the screen into
     * volume-weight mode.
     */
    @FXML
    private ToggleGroup groupIsVolumnWeight;

    /**
     * Keep-volume switch. While ticked, the length, width and height fields are disabled and
     * survive form clearing between orders.
     */
    @FXML
    private CheckBox cbxKeepVolumeValue;

    @FXML
    private RadioButton electronicScaleRadioBut;

    /**
     * volumeSizeHBox and volumeWeightHBox are kept in detailWeightVBox only while volume mode is
     * on.
     */
    @FXML
    private HBox volumeSizeHBox;

    @FXML
    private HBox volumeWeightHBox;

    @FXML
    private VBox detailWeightVBox;

    /**
     * In manual mode this locks the typed weight so it can be reused; submit then records the
     * defaultWeight type, and auto-submit is allowed.
     */
    @FXML
    private CheckBox defaultActualWeightCBox;

    @FXML
    private Button btnChooseVolumeItem;

    @FXML
    private Button btnReset;

    /**
     * USB scale switch. While ticked, weights come from usbUnitParse, and submit requires the
     * scale's unit to match the user's default unit.
     */
    @FXML
    private CheckBox electronicUSBCheckBox;

    /**
     * Fields prefixed j hold the order's send* values (company, contact, phone, country, province,
     * city, address).
     */
    @FXML
    private TextField jCompanyText;

    @FXML
    private TextField jContactText;

    @FXML
    private TextField jTelText;

    @FXML
    private ClientComboBox<ComboBoxItem> jCountryComboBox;

    @FXML
    private TextField jProvinceText;

    @FXML
    private TextField jCityText;

    @FXML
    private TextField jAddressText;

    /**
     * Fields prefixed d hold the order's rec* values, including the area code and the post code.
     */
    @FXML
    private TextField dCompanyText;

    @FXML
    private TextField dContactText;

    @FXML
    private TextField dAreaCodeText;

    @FXML
    private TextField dPostCodeText;

    @FXML
    private TextField dTelText;

    @FXML
    private ClientComboBox<ComboBoxItem> dCountryComboBox;

    @FXML
    private TextField dProvinceText;

    @FXML
    private TextField dCityText;

    @FXML
    private TextField dAddressText;

    @FXML
    private ClientComboBox<ComboBoxItem> currencyComboBox;

    /**
     * Declared value, required at submit; it is also handed to the cargo table setup in
     * initialize.
     */
    @FXML
    private ClientDecimalsTextField declaredValueText;

    /**
     * Backing list of cargoTable. showWaybillInformation fills it, and clearOldWaybillData empties
     * it.
     */
    private ObservableList<IBSCargoCfg> cargoList = FXCollections.observableArrayList();
    /**
     * Single message channel for the screen; showMessage sets it and a listener shows or hides
     * label_error.
     */
    private StringProperty errorMessage = new SimpleStringProperty();
    /**
     * Current unit text, used for the unit label, the volume calculation and the order's unit.
     */
    private StringProperty unit = new SimpleStringProperty();
    /**
     * Enter-key traversal chain used by keyPressedAction.
     */
    private final FocusLinks focusLink = new FocusLinks();
    // 接收body中体积按钮是否被选中
    private BooleanProperty isKeepVolumeValue = new SimpleBooleanProperty();
    /**
     * True when volume mode is chosen in groupIsVolumnWeight; isVolumeWeightSelected and
     * isElectronicWeightSelected read it.
     */
    private BooleanProperty isThrowingWeightSelected = new SimpleBooleanProperty();
    // 自动提交按钮控制
    private BooleanProperty isAutoSubmit = new SimpleBooleanProperty(false);
    // 自动勾控制
    private BooleanProperty isAutoDisable = new SimpleBooleanProperty(false);
    // 默认重量是否可见
    private BooleanProperty isDefaultWeightVisable = new SimpleBooleanProperty(false);
    // 实测重量是否可以修改
    private BooleanProperty isActualWeightDisable = new SimpleBooleanProperty(true);

    // 操作成功的声音提示
    private WeightMediaPlayer success_wmp;
    // 操作失败的声音提示
    private WeightMediaPlayer fail_wmp;
    // 防止用户操作过于频繁，激活2次运单提交事件
    private boolean isSubmitWaybill = false;
    // 城市名称和代码的映射
    private Map<String, String> cityNameCodeMap; // [城市名称，城市代码]

    /**
     * Read by ReadWeightTask on its own thread, hence volatile. The thread only pushes scale
     * readings while this is hardware, and it is null for the moment onWeightTypeChanged runs.
     */
    private volatile WeightTypeEnum selectedWeightType = WeightTypeEnum.hardware;

    /**
     * Copies the default weight into weightTxt; attached only in defaultWeight mode.
     */
    private ChangeListener<String> defualtWeightChanged;
    /**
     * Validates weightTxt and may trigger auto-submit; attached to weightTxt in every mode except
     * defaultWeight.
     */
    private ChangeListener<? super String> weightCheckListener;
    /**
     * Validates txtDefaultWeight without submitting; attached only in defaultWeight mode.
     */
    private ChangeListener<? super String> defaultWeightCheckListener;

    /**
     * Background poller for scale readings, started in initEletronicService and stopped by
     * closeTask.
     */
    private ReadWeightTask readWeightTask;

    // USB HID 类
    private UsbReader usbReader = UsbReader.getInstance();
    /**
     * Observer registered on usbReader in initialize; it exposes the last USB weight and unit to
     * ReadWeightTask.
     */
    private UsbUnitParse usbUnitParse = new UsbUnitParse();

    private IBSOrderBiz orderBiz = new IBSOrderBiz();
    private IBSOrderConfirmedBiz orderConfirmedBiz = IBSOrderConfirmedBiz.getInstance();
    private IBSForeignOrderWeightUtil ibsForeignOrderWeightUtil = IBSForeignOrderWeightUtil.getInstance();
    
    /**
     * Unit last reported by the USB scale. It starts as "KG", is updated by ReadWeightTask, and is
     * compared with the user's default unit at submit.
     */
    private String scaleUnit = "KG";

    @FXML
    void onReset(ActionEvent event) {
        // Clears the whole form, including the scanned number.
        clearOldWaybillData(true);
    }

    @FXML
    void onChooseVolumeItem(ActionEvent event) {
        // Passes this controller so the chosen volume item comes back through updateVolumeValue.
        ibsForeignOrderWeightUtil.openVolumeFrame(this);
    }

    @FXML
    void onChooseCustomsBatchsItem(ActionEvent event) {
        ibsForeignOrderWeightUtil.ChooseCustomsBatchs(customsBathsBox);
    }

    /**
     * Initializes the controller class.
     */
    public void initialize(URL url, ResourceBundle rb) {

        // initData must run before initListener, because the destination-code listener is given
        // cityNameCodeMap, which initData loads.
        initData();
        //初始化明细表
        ibsForeignOrderWeightUtil.initCargoTable(cargoTable, cargoList, declaredValueText);
        ibsForeignOrderWeightUtil.initCountryComboBox(jCountryComboBox, dCountryComboBox);
        ibsForeignOrderWeightUtil.initCurrencyComboBox(currencyComboBox);
        ibsForeignOrderWeightUtil.initCustomsBaths(customsBathsBox);
        ibsForeignOrderWeightUtil.initBusinessType(custCodeCbx);
        ibsForeignOrderWeightUtil.initExpressType(expressTypeCbx);

        initFocuse();
        initUnitComboBox();
        // Starts the reader threads here; they run until whenSystemClose calls closeTask.
        initEletronicService();
        initListener();

        initLogos();
        initOther();
        initPrintSettings();

        // 观察者订阅
        usbReader.addObserver(usbUnitParse);
    }

    private void initPrintSettings() {
        // Each count field is editable only while its checkbox is ticked, and the listeners below
        // react to that editable state rather than to the checkbox.
        bill_count.editableProperty().bind(billCheckBox.selectedProperty());
        waybill_count.editableProperty().bind(waybillCheckBox.selectedProperty());
        // Ticking sets one copy if the invoice printer is configured; otherwise it unticks the box
        // again, which makes the field non-editable, and this listener then blanks the count.
        bill_count.editableProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                bill_count.setText(null);
            } else {
                if (ibsForeignOrderWeightUtil.isInvoicePrintConfReady()) {
                    bill_count.setText("1");
                } else {
                    billCheckBox.selectedProperty().set(false);
                }
            }
        });
        waybill_count.editableProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                waybill_count.setText(null);
            } else {
                if (ibsForeignOrderWeightUtil.isWayBillPrintConfigReady()) {
                    waybill_count.setText("1");
                } else {
                    waybillCheckBox.selectedProperty().set(false);
                }
            }
        });
    }

    public void initData() {
        // Map from city name to city code used by the destination listener and by
        // getCityNameByCode during lookup.
        cityNameCodeMap = AreaMgrBiz.getCityCodeName();
        remark_lb.setText(SystemToolkit.getPluginMessage("B0040"));
    }

    private void initFocuse() {
        focusLink.clean();
        // Enter moves focus along this order: default weight, length, width, height, weight,
        // number, destination code, then OK.
        focusLink
                .add(txtDefaultWeight)
                .add(lengthTxt)
                .add(widthTxt)
                .add(heightTxt)
                .add(weightTxt)
                .add(numberTxt)
                .add(destAddressCodeTxt)
                .add(okBut);

        //添加焦点离开事件
        initSelectListenerAfterFocused(txtDefaultWeight);
        initSelectListenerAfterFocused(weightTxt);
        initSelectListenerAfterFocused(numberTxt);
        initSelectListenerAfterFocused(destAddressCodeTxt);

        initSelectListenerAfterFocused(lengthTxt);
        initSelectListenerAfterFocused(widthTxt);
        initSelectListenerAfterFocused(heightTxt);
        // Keeps the number field in Tab traversal.
        numberTxt.focusTraversableProperty().setValue(true);
    }

    private void initUnitComboBox() {
        // Item values "1" and "2" are never read; the displayed texts are what the unit logic
        // compares.
        unit_comboBox.getItems().add(new ComboBoxItem("1", SystemToolkit.getPluginJarMessage("framework", "A0293")));
        unit_comboBox.getItems().add(new ComboBoxItem("2", SystemToolkit.getPluginJarMessage("framework", "A0373")));
        unit_lable.textProperty().bind(unit);

        // The listener is added before selectDefaultUnit so the initial selection also sets the
        // unit property and the prompt text.
        unit_comboBox.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> onChangeUnit(newValue));
        selectDefaultUnit();
    }

    private void selectDefaultUnit() {
        String defaultUnit = UserContent.getInstance().getDefaultUnit();
        // Matches by displayed text against the user's default unit. With no match, for example
        // when the default is unset, the first item is selected.
        ComboBoxItem unitItem = CommonUtil.findFirst(unit_comboBox.getItems(), t -> t.getItemText().equals(defaultUnit));
        if (null != unitItem) {
            unit_comboBox.getSelectionModel().select(unitItem);
        } else {
            unit_comboBox.getSelectionModel().select(0);
        }
    }

    private void initEletronicService() {
        /*初始化串口数据*/
        initComPort();

        /*初始化USB-HID*/
        initUSBHIDService();

        // start a read thread
        readWeightTask = new ReadWeightTask();
        // Polls every 250 ms until closed; see ReadWeightTask.
        readWeightTask.start();
    }

    private void initListener() {
        initNumberTxtListener();
        initTextField();
        initWeightListener();
        // Fills the destination name from the typed code using cityNameCodeMap.
        ibsForeignOrderWeightUtil.initDestAddressCodeListener(destAddressCodeTxt, destAddressNameTxt, cityNameCodeMap);
        initVolumeComputeEvent(lengthTxt);
        initVolumeComputeEvent(widthTxt);
        initVolumeComputeEvent(heightTxt);

        custCodeCbx.setOnAction((event) -> {
            // Refreshes the employee list for the chosen customer without reloading the customer
            // items.
            custCodeSelectAction(false);
        });

        // Wrapped in MutualExclusion because selectAutoSubmit may untick the box itself, and that
        // inner change must not run this action again.
        autoSend_chb.selectedProperty().addListener(new MutualExclusion((isSelected) -> {
            if (isSelected) {
                selectAutoSubmit();
            }
        }));

        cbWeightType.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<ComboBoxItem>() {
            @Override
            public void changed(ObservableValue<? extends ComboBoxItem> observable, ComboBoxItem oldValue, ComboBoxItem newValue) {
                onWeightTypeChanged();
            }
        });
        // When the dimension fields become disabled through auto-submit or keep-volume, they are
        // cleared unless keep-volume is ticked. The keep checkbox's own enabled state is then
        // recomputed.
        lengthTxt.disabledProperty().addListener((ob, o, n) -> {
            if (n) {
                changeVolumeFieldsState();
            }

            changeKeepVolumeCheckBoxState();
        });
        // Volume items can be picked only while the dimensions are editable.
        btnChooseVolumeItem.disableProperty().bind(lengthTxt.disabledProperty());
        isKeepVolumeValue.bind(cbxKeepVolumeValue.selectedProperty());
        // Passes the previous state so that an accidental untick during auto-submit can be undone.
        cbxKeepVolumeValue.selectedProperty().addListener((ob, lastState, selected) -> {
            this.selectKeepVolumeFieldsValue(lastState, selected);
        });

        //初始隐藏体积的UI
        detailWeightVBox.getChildren().remove(volumeSizeHBox);
        // Volume rows start hidden because the screen opens in scale mode; showVolumeUI puts them
        // back at positions 0 and 1.
        detailWeightVBox.getChildren().remove(volumeWeightHBox);

        groupIsVolumnWeight.selectedToggleProperty().addListener((ob, o, n) -> {
            //当没有选中机称时，则显示为体积的UI
            isThrowingWeightSelected.set(this.electronicScaleRadioBut != n);
            // Deferred so the toggle change finishes before the layout rows are added or removed.
            Platform.runLater(() -> switchWeightUI());
        });
    }

    private void initTextField() {
        // Each sender and recipient text field gets the shared listener with its own numeric
        // argument.
        ibsForeignOrderWeightUtil.initTextFieldListener(jCompanyText, 100);
        ibsForeignOrderWeightUtil.initTextFieldListener(jContactText, 100);
        ibsForeignOrderWeightUtil.initTextFieldListener(jTelText, 20);
        ibsForeignOrderWeightUtil.initTextFieldListener(jProvinceText, 30);
        ibsForeignOrderWeightUtil.initTextFieldListener(jCityText, 100);
        ibsForeignOrderWeightUtil.initTextFieldListener(jAddressText, 200);
        ibsForeignOrderWeightUtil.initTextFieldListener(dCompanyText, 100);
        ibsForeignOrderWeightUtil.initTextFieldListener(dContactText, 100);
        ibsForeignOrderWeightUtil.initTextFieldListener(dTelText, 100);
        ibsForeignOrderWeightUtil.initTextFieldListener(dAreaCodeText, 20);
        ibsForeignOrderWeightUtil.initTextFieldListener(dAddressText, 200);
    }

    private void initWeightListener() {
        weightCheckListener = (observable, oldValue, newValue) -> {
            // Auto-submit is attempted only when the new weight passes validation and a number has
            // been entered; autoSendData then checks the auto flag itself.
            if (checkWeightField(oldValue, newValue, weightTxt)) {
                if (CommonUtil.isNotEmpty(numberTxt.getText())) {
                    autoSendData();
                }
            }
        };
        defaultWeightCheckListener = (observable, oldValue, newValue) -> {
            checkWeightField(oldValue, newValue, txtDefaultWeight);
        };
        weightTxt.textProperty().addListener(weightCheckListener);

        // A change in the default weight overwrites the actual weight, which is how the
        // defaultWeight mode fills weightTxt.
        defualtWeightChanged = (observable, oldValue, newValue) -> {
            weightTxt.setText(newValue);
        };
    }

    private void initNumberTxtListener() {
        // Enter on the number field submits only when a weight is already present and auto-submit
        // is on.
        numberTxt.setOnKeyReleased(e -> {
            String weight = CommonUtil.toString(weightTxt.getText());
            if (KeyCode.ENTER.equals(e.getCode()) && !weight.isEmpty()) {
                autoSendData();
            }
        });

        numberTxt.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.isEmpty() && CommonUtil.trimAllNull(newValue).length() > 0) {
                int length = newValue.length();

                // The lookup runs on every change once the text reaches eight characters. A
                // twelve-character scan therefore looks the order up at lengths 8 through 12, each
                // time clearing the form except the number.
                if (length >= 8) {
                    showWaybillInformation(newValue);
                }
            }
        });

    }

    private void autoSendData() {
        // Manual submits go through okAction or okButPressedAction instead. An exception here
        // resets the guard so a later submit is not blocked.
        if (isAutoSubmit.get()) {
            try {
                updateOrSaveIntoLocalCache();
            } catch (Exception e) {
                logger.error(e, "updateOrSaveIntoLocalCache error.");
                isSubmitWaybill = false;
            }

        }
    }

    /**
     * Core submit. Every check failure returns early after showing a message, resetting
     * isSubmitWaybill and playing the failure sound. On success it saves, prints, plays the
     * success sound and clears the form.
     */
    private void updateOrSaveIntoLocalCache() {

        errorMessage.set("");
        // Stops a second submit while one is running, for example when a weight event and Enter
        // arrive together.
        if (isSubmitWaybill) {
            showMessage(SystemToolkit.getPluginMessage("B0007"));
            return;
        }
        // With the USB scale on, a reading in a unit other than the user's default unit is
        // refused. This check runs before the guard is set, so it needs no reset.
        if (electronicUSBCheckBox.selectedProperty().get() && !scaleUnit.equals(UserContent.getInstance().getDefaultUnit())) {
            showMessage(SystemToolkit.getPluginMessage("B0063"));
            return;
        }
        // From here on each exit path must set isSubmitWaybill back to false; the final reset
        // after the try block covers the success and exception paths.
        isSubmitWaybill = true;
        BusinesscfgFx selectedItem = custCodeCbx.getSelectionModel().getSelectedItem();
        if (null == selectedItem) {
            showMessage(SystemToolkit.getPluginMessage("B0023"));
            Platform.runLater(() -> custCodeCbx.requestFocus());
            isSubmitWaybill = false;
            playSuccess(false);
            return;
        }

        String numberTxtText = numberTxt.getText();
        if (numberTxtText.isEmpty()) {
            showMessage(SystemToolkit.getPluginMessage("B0008"));
            Platform.runLater(() -> numberTxt.requestFocus());
            isSubmitWaybill = false;
            playSuccess(false);
            return;
        } else {
            if (customsBathsBox.getSelectionModel().isEmpty()) {
                playSuccess(false);
                showMessage(SystemToolkit.getPluginMessage("B0058"));
                isSubmitWaybill = false;
                return;
            }
            // The number found no order (or its order was refused) when it was looked up.
            if (null == ibsOrderLocal) {
                showMessage(SystemToolkit.getPluginMessage("B0022"));
                isSubmitWaybill = false;
                playSuccess(false);
                return;
            }
            ibsOrderLocal.setCustId(selectedItem.getCustomerAcctCode());
            // The employee value may be null when nothing is selected; it is stored as is.
            ibsOrderLocal.setEmpCode(recipientEmployTxt.getSelectionModel().getSelectedItem());

            Integer type;
            // Manual mode with a locked weight is recorded as the defaultWeight type; in the other
            // modes the type comes from the selected item's enum value.
            if (isWeightTypeSelected(WeightTypeEnum.manual)) {
                if (defaultActualWeightCBox.isSelected()) {
                    type = WeightTypeEnum.defaultWeight.getWeightType();
                } else {
                    type = WeightTypeEnum.manual.getWeightType();
                }
            } else {
                WeightTypeEnum itemValue = (WeightTypeEnum) cbWeightType.getSelectionModel().getSelectedItem().getItemValue();
                type = itemValue.getWeightType();
            }
            ibsOrderLocal.setWeightType(type);
            ClientWeightCustomsBaths clientWeightCustomsBaths = customsBathsBox.getSelectionModel().getSelectedItem();
            if (clientWeightCustomsBaths != null) ibsOrderLocal.setCustomsBatchs(clientWeightCustomsBaths.getCustomsBaths());

            String weightTxtText = weightTxt.getText();
            if (weightTxtText.isEmpty()) {
                showMessage(SystemToolkit.getPluginMessage("B0010"));
                Platform.runLater(() -> {
                    if (weightTxt.editableProperty().get()) {
                        weightTxt.requestFocus();
                    }
                });
                isSubmitWaybill = false;
                playSuccess(false);
                return;
            }

            // Rejects text made only of zeros and at most one dot, such as "0", "00.0" or "0.00";
            // "0.5" passes. Empty text was already handled above.
            if (weightTxtText.matches("(0)*(\\.)?(0)*")) {
                showMessage(SystemToolkit.getPluginMessage("B0047"));
                Platform.runLater(() -> {
                    if (weightTxt.editableProperty().get()) {
                        weightTxt.requestFocus();
                    }
                });
                isSubmitWaybill = false;
                playSuccess(false);
                return;
            }

            // A trailing dot left while typing is dropped, so "12." is stored as 12.
            if (weightTxtText.endsWith(".")) {
                weightTxtText = weightTxtText.substring(0, weightTxtText.length() - 1);
            }

            Double length = CommonUtil.toDouble(lengthTxt.getText(), false);
            Double width = CommonUtil.toDouble(widthTxt.getText(), false);
            Double height = CommonUtil.toDouble(heightTxt.getText(), false);

            // In volume mode this fails when all three dimensions are blank; in that case
            // errorMessage is still empty and the generic B001 text is shown. Otherwise the
            // message set by the calculation is kept.
            if (!updateVolume()) {
                String curErrorMsg = errorMessage.get();
                showMessage("".equals(curErrorMsg)? SystemToolkit.getPluginMessage("B001"): curErrorMsg);
                isSubmitWaybill = false;
                playSuccess(false);
                return;
            }
            String mailNoToprint = null;
            // The scanned value is either the main mail number or one of the sub mail numbers of
            // the loaded order.
            if (numberTxtText.equals(ibsOrderLocal.getMailNo())
                    || (ibsOrderLocal.getSubMailNo() != null && ibsOrderLocal.getSubMailNo().contains(numberTxtText))) {
                // An order without sub-orders takes the weight, and in volume mode the dimensions
                // and volume weight, on the order itself.
                if (ibsOrderLocal.getSubOrderNumber() == 0) {
                    ibsOrderLocal.setRealWeightQty(Double.parseDouble(CommonUtil.fixDoubleString(weightTxtText)));
                    if (isVolumeWeightSelected()) {
                        ibsOrderLocal.setCargoLength(length);
                        ibsOrderLocal.setCargoWidth(width);
                        ibsOrderLocal.setCargoHeight(height);
                        ibsOrderLocal.setVolumeWeightQty(Double.parseDouble(CommonUtil.fixDoubleString(qpWeightTxt.getText())));
                    }
                } else {
                    for (IBSSubOrder subOrder : ibsOrderLocal.getSubOrders()) {
                        if (numberTxtText.equals(subOrder.getSubMailNo())) {
                            // A sub-order counts toward the dealt total only the first time it is
                            // weighed, so reweighing the same parcel overwrites its weight without
                            // counting it twice.
                            if (null == subOrder.getRealWeightQty()) {
                                ibsOrderLocal.setSubOrderDealedNumber(ibsOrderLocal.getSubOrderDealedNumber() + 1);
                            }
                            subOrder.setRealWeightQty(Double.parseDouble(CommonUtil.fixDoubleString(weightTxtText)));
                            if (isVolumeWeightSelected()) {
                                subOrder.setCargoLength(length);
                                subOrder.setCargoWidth(width);
                                subOrder.setCargoHeight(height);
                                subOrder.setVolumeWeightQty(Double.parseDouble(CommonUtil.fixDoubleString(qpWeightTxt.getText())));
                            }
                        }
                    }
                }
            } else if (numberTxtText.equals(ibsOrderLocal.getReferenceNo1())) {
                if (ibsOrderLocal.getSubOrderNumber() == 0) {
                    ibsOrderLocal.setRealWeightQty(Double.parseDouble(CommonUtil.fixDoubleString(weightTxtText)));
                    if (isVolumeWeightSelected()) {
                        ibsOrderLocal.setCargoLength(length);
                        ibsOrderLocal.setCargoWidth(width);
                        ibsOrderLocal.setCargoHeight(height);
                        ibsOrderLocal.setVolumeWeightQty(Double.parseDouble(CommonUtil.fixDoubleString(qpWeightTxt.getText())));

                    }
                    mailNoToprint = ibsOrderLocal.getMailNo();
                } else if(ibsOrderLocal.getSubOrders()!=null) {
                    // Otherwise the first sub-order with neither weight is filled and counted, and
                    // its number is printed. With three sub-orders and the first already weighed,
                    // the second one takes this weight.
                    for (IBSSubOrder subOrder : ibsOrderLocal.getSubOrders()) {
                        if (subOrder.getRealWeightQty() == null && subOrder.getVolumeWeightQty() == null) {
                            subOrder.setRealWeightQty(Double.parseDouble(CommonUtil.fixDoubleString(weightTxtText)));
                            if (isVolumeWeightSelected()) {
                                subOrder.setCargoLength(length);
                                subOrder.setCargoWidth(width);
                                subOrder.setCargoHeight(height);
                                subOrder.setVolumeWeightQty(Double.parseDouble(CommonUtil.fixDoubleString(qpWeightTxt.getText())));
                            }
                            mailNoToprint = subOrder.getSubMailNo();
                            ibsOrderLocal.setSubOrderDealedNumber(ibsOrderLocal.getSubOrderDealedNumber() + 1);
                            break;
                        }
                    }
                }
            }
            ComboBoxItem expressType = expressTypeCbx.getSelectionModel().getSelectedItem();
            if (expressType != null) {
                ibsOrderLocal.setExpressType(CommonUtil.toLong(expressType.getItemValue()));
            }
            final String destAddressCodeStr = CommonUtil.toString(destAddressCodeTxt.getText());
            // The destination code is required; its text becomes the order's recShippercode.
            if ("".equals(destAddressCodeStr)) {
                showMessage(SystemToolkit.getPluginMessage("B0026"));
                isSubmitWaybill = false;
                playSuccess(false);
                return;
            }
            ibsOrderLocal.setRecShippercode(destAddressCodeStr);
            ibsOrderLocal.setOpUser(CommonUtil.toString(UserContent.getInstance().getUser().getId()));
            ibsOrderLocal.setUnit(unit.get());

            // On failure validateOrderInfo has already shown the message, reset the guard and
            // played the sound.
            if(!validateOrderInfo(ibsOrderLocal)){return;}

            ibsOrderLocal.setCreateTm(new Date());
            try {
                // Orders with more than one sub-order are saved as progress until every parcel is
                // weighed. The delete-then-save pair replaces the earlier double-check record
                // rather than adding a second one.
                if (ibsOrderLocal.getSubOrderNumber() > 1) {
                    if (ibsOrderLocal.getSubOrderNumber() > ibsOrderLocal.getSubOrderDealedNumber()) {
                        orderConfirmedBiz.deleteIBSOrderDoubleCheck(ibsOrderLocal);
                        orderConfirmedBiz.saveIBSOrderDoubleCheck(ibsOrderLocal);
                    } else if (ibsOrderLocal.getSubOrderNumber() == ibsOrderLocal.getSubOrderDealedNumber()) {
                        // Once all parcels are done, the order weight becomes the sum of each
                        // sub-order's larger weight, with a missing weight ignored. Sub-order real
                        // 2.0 with volume 3.5 adds 3.5; real 4.0 with no volume adds 4.0; the
                        // total is 7.5.
                        Double realWeight = 0.0;
                        for (IBSSubOrder subOrder : ibsOrderLocal.getSubOrders()) {
                            if (subOrder.getRealWeightQty() == null) {
                                realWeight += subOrder.getVolumeWeightQty();
                            } else if (subOrder.getVolumeWeightQty() == null) {
                                realWeight += subOrder.getRealWeightQty();
                            } else if (subOrder.getRealWeightQty() >= subOrder.getVolumeWeightQty()) {
                                realWeight += subOrder.getRealWeightQty();
                            } else {
                                realWeight += subOrder.getVolumeWeightQty();
                            }
                        }
                        ibsOrderLocal.setRealWeightQty(realWeight);
                        orderConfirmedBiz.deleteIBSOrderDoubleCheck(ibsOrderLocal);
                        if (!doubleCheck_chb.isSelected()) {
                            ibsOrderLocal.setPrepare_status(true);
                            orderConfirmedBiz.saveIBSOrderDoubleCheck(ibsOrderLocal);
                        } else {
                            orderConfirmedBiz.saveIBSOrderConfirmed(ibsOrderLocal);
                        }
                    }
                } else {
                    // With zero or one sub-order the order is final at once: it is saved as
                    // prepared for double-check when doubleCheck_chb is unticked, and as confirmed
                    // when it is ticked.
                    if (!doubleCheck_chb.isSelected()) {
                        ibsOrderLocal.setPrepare_status(true);
                        orderConfirmedBiz.saveIBSOrderDoubleCheck(ibsOrderLocal);
                    } else {
                        orderConfirmedBiz.saveIBSOrderConfirmed(ibsOrderLocal);
                    }
                }
                // Main-number and sub-number scans print the scanned number itself.
                if (mailNoToprint == null) {
                    mailNoToprint = numberTxtText;
                }
                printOrder(ibsOrderLocal, mailNoToprint);
                numberTxt.requestFocus();
                if (isWeightTypeSelected(WeightTypeEnum.hardware) ||
                        (isWeightTypeSelected(WeightTypeEnum.manual) && !defaultActualWeightCBox.isSelected())) {
                    weightTxt.setText("");
                }
                showMessage(SystemToolkit.getPluginMessage("B0011"));
                playSuccess(true);
                // Clearing with true also empties numberTxt, ready for the next scan.
                clearOldWaybillData(true);
            } catch (Exception e) {
                // Save or print errors are only logged and sounded; the guard is reset on the line
                // after the try block.
                logger.error(e);
                playSuccess(false);
            }
        }
        isSubmitWaybill = false;
    }

    private boolean validateOrderInfo(IBSOrderConfirmed ibsOrderLocal) {

        // Optional fields are copied unconditionally. The required fields follow in order, and the
        // first missing one focuses its control and returns false; values set before that point
        // stay on the order.
        ibsOrderLocal.setSendCompany(CommonUtil.trimObject(jCompanyText.getText()));
        ibsOrderLocal.setSendProvince(CommonUtil.trimObject(jProvinceText.getText()));
        ibsOrderLocal.setSendCity(CommonUtil.trimObject(jCityText.getText()));
        ibsOrderLocal.setRecCompany(CommonUtil.trimObject(dCompanyText.getText()));
        ibsOrderLocal.setRecProvince(CommonUtil.trimObject(dProvinceText.getText()));
        ibsOrderLocal.setRecCity(CommonUtil.trimObject(dCityText.getText()));
        ibsOrderLocal.setRecAreaCode(CommonUtil.trimObject(dAreaCodeText.getText()));
        String jContact = CommonUtil.trimObject(jContactText.getText());
        if (CommonUtil.isNotEmpty(jContact)) {
            ibsOrderLocal.setSendContact(jContact);
        } else {
            showMessage(SystemToolkit.getPluginJarMessage("custom", "B0036"));
            Platform.runLater(() -> jContactText.requestFocus());
            isSubmitWaybill = false;
            playSuccess(false);
            return false;
        }
        String jTel = CommonUtil.trimObject(jTelText.getText());
        if (CommonUtil.isNotEmpty(jTel)) {
            ibsOrderLocal.setSendTel(jTel);
        } else {
            showMessage(SystemToolkit.getPluginJarMessage("custom", "B0037"));
            Platform.runLater(() -> jTelText.requestFocus());
            isSubmitWaybill = false;
            playSuccess(false);
            return false;
        }
        String jAddress = CommonUtil.trimObject(jAddressText.getText());
        if (CommonUtil.isNotEmpty(jAddress)) {
            ibsOrderLocal.setSendAddress(jAddress);
        } else {
            showMessage(SystemToolkit.getPluginJarMessage("custom", "B0038"));
            Platform.runLater(() -> jAddressText.requestFocus());
            isSubmitWaybill = false;
            playSuccess(false);
            return false;
        }
        String dContact = CommonUtil.trimObject(dContactText.getText());
        if (CommonUtil.isNotEmpty(dContact)) {
            ibsOrderLocal.setRecContact(dContact);
        } else {
            showMessage(SystemToolkit.getPluginJarMessage("custom", "B0040"));
            Platform.runLater(() -> dContactText.requestFocus());
            isSubmitWaybill = false;
            playSuccess(false);
            return false;
        }
        String dTel = CommonUtil.trimObject(dTelText.getText());
        if (CommonUtil.isNotEmpty(dTel)) {
            ibsOrderLocal.setRecTel(dTel);
        } else {
            showMessage(SystemToolkit.getPluginJarMessage("custom", "B0150"));
            Platform.runLater(() -> dTelText.requestFocus());
            isSubmitWaybill = false;
            playSuccess(false);
            return false;
        }
        String dAddress = CommonUtil.trimObject(dAddressText.getText());
        if (CommonUtil.isNotEmpty(dAddress)) {
            ibsOrderLocal.setRecAddress(dAddress);
        } else {
            showMessage(SystemToolkit.getPluginJarMessage("custom", "B0038"));
            Platform.runLater(() -> dAddressText.requestFocus());
            isSubmitWaybill = false;
            playSuccess(false);
            return false;
        }
        String dPostCode = CommonUtil.trimObject(dPostCodeText.getText());
        if (CommonUtil.isNotEmpty(dPostCode)) {
            ibsOrderLocal.setRecPostCode(dPostCode);
        } else {
            showMessage(SystemToolkit.getPluginMessage("B0073"));
            Platform.runLater(() -> dPostCodeText.requestFocus());
            isSubmitWaybill = false;
            playSuccess(false);
            return false;
        }
        ComboBoxItem jCountry = jCountryComboBox.getSelectionModel().getSelectedItem();
        if (jCountry != null) {
            ibsOrderLocal.setSendCountry(CommonUtil.toString(jCountry.getItemValue()));
        } else {
            showMessage(SystemToolkit.getPluginMessage("B0075"));
            Platform.runLater(() -> jCountryComboBox.requestFocus());
            isSubmitWaybill = false;
            playSuccess(false);
            return false;
        }
        ComboBoxItem dCountry = dCountryComboBox.getSelectionModel().getSelectedItem();
        if (dCountry != null) {
            ibsOrderLocal.setRecCountry(CommonUtil.toString(dCountry.getItemValue()));
        } else {
            showMessage(SystemToolkit.getPluginMessage("B0076"));
            Platform.runLater(() -> dCountryComboBox.requestFocus());
            isSubmitWaybill = false;
            playSuccess(false);
            return false;
        }
        ComboBoxItem currency = currencyComboBox.getSelectionModel().getSelectedItem();
        if (currency != null) {
            ibsOrderLocal.setCurrency(CommonUtil.toString(currency.getItemValue()));
        } else {
            showMessage(SystemToolkit.getPluginMessage("B0077"));
            Platform.runLater(() -> currencyComboBox.requestFocus());
            isSubmitWaybill = false;
            playSuccess(false);
            return false;
        }
        String declaredValue = CommonUtil.trimObject(declaredValueText.getText());
        if (CommonUtil.isNotEmpty(declaredValue)) {
            ibsOrderLocal.setDeclaredValue(CommonUtil.toDouble(declaredValue));
        } else {
            showMessage(SystemToolkit.getPluginMessage("B0078"));
            Platform.runLater(() -> declaredValueText.requestFocus());
            isSubmitWaybill = false;
            playSuccess(false);
            return false;
        }
        // Cargo rows are copied into new IBSCargo beans; with an empty table the order's existing
        // cargo list is left unchanged.
        if(CommonUtil.isNotEmpty(cargoList)){
            List<IBSCargo> list = new ArrayList<>();
            cargoList.stream().forEach((t)->{
               IBSCargo cargo = new IBSCargo();
               BeanUtil.copyProperties(t,cargo);
               list.add(cargo);
            });
            ibsOrderLocal.setCargos(list);
        }
        return true;
    }

    private void onChangeUnit(ComboBoxItem selectedItem) {
        unit.set(selectedItem.getItemText());

        // The comparison ignores case and uses the displayed unit text; any text other than LBS
        // gets the KG prompt.
        if ("LBS".equalsIgnoreCase(selectedItem.getItemText())) {
            qpWeightTxt.promptTextProperty().set(ibsForeignOrderWeightUtil.getPromptText_LBS());
        } else {
            qpWeightTxt.promptTextProperty().set(ibsForeignOrderWeightUtil.getPromptText_KG());
        }
        // A volume weight already shown is recalculated in the new unit. updateVolume first blanks
        // it and then writes the new value.
        if (CommonUtil.isNotEmpty(qpWeightTxt.getText())) {
            updateVolume();
        }
    }

    private void initLogos() {
        // The customer query runs off the FX thread; its XML reply is converted and stored in the
        // static IBSPrinterUtil.logoProperties used for printing.
        new Thread(() -> {
            //跟新公司logo
            WebServiceCall ws = WebServiceCall.getNewInstance();
            IBSOrderInterfaceParm ibs = new IBSOrderInterfaceParm();
            ibs.setServiceName("CustomerQueryService");
            String result = ws.callWebService(ibs);
            IBSPrinterUtil.logoProperties = XMLConvertUtil.convertXML2UserConf(result);
        }).start();
    }

    private void initOther() {
        final ObservableList<ComboBoxItem> weightTypes = cbWeightType.getItems();
        // The order of these items matters: index 0, hardware, is selected below as the starting
        // mode.
        weightTypes.add(new ComboBoxItem(WeightTypeEnum.hardware, SystemToolkit.getPluginJarMessage("framework", "A0110")));
        weightTypes.add(new ComboBoxItem(WeightTypeEnum.defaultWeight, SystemToolkit.getPluginJarMessage("framework", "A0111")));
        weightTypes.add(new ComboBoxItem(WeightTypeEnum.manual, SystemToolkit.getPluginJarMessage("framework", "A0112")));

        isAutoSubmit.bind(autoSend_chb.selectedProperty());

        // The default weight cannot change while auto-submit is on, so each auto-submitted order
        // keeps the same value.
        txtDefaultWeight.disableProperty().bind(isAutoSubmit);
        isAutoSubmit.addListener((observable, oldValue, newValue) -> {
            // Turning auto-submit on in hardware mode moves focus to the number field so the next
            // scan can be typed there.
            if (isAutoSubmit.get()) {
                if (isWeightTypeSelected(WeightTypeEnum.hardware)) {
                    numberTxt.requestFocus();
                }
            }
        });
        autoSend_chb.disableProperty().bind(isAutoDisable);

        txtDefaultWeight.visibleProperty().bind(isDefaultWeightVisable);
        labelDefaultWeight.visibleProperty().bind(isDefaultWeightVisable);
        okBut.disableProperty().bind(isAutoSubmit);

        weightTxt.disableProperty().bind(isActualWeightDisable);
        // The field is editable exactly when isActualWeightDisable is false, the same condition
        // that enables it.
        weightTxt.editableProperty().bind(new BooleanBinding() {
            {
                bind(isActualWeightDisable);
            }

            @Override
            protected boolean computeValue() {
                if (isActualWeightDisable.get()) {
                    return false;
                }
                return true;
            }
        });

        // This selection fires onWeightTypeChanged, which applies the hardware-mode states.
        cbWeightType.getSelectionModel().select(weightTypes.get(0));

        label_error.textProperty().bind(errorMessage);
        // The label starts detached; the listener below reattaches it only for non-blank messages,
        // and null counts as blank.
        hbox_errorContianer.getChildren().remove(label_error);
        errorMessage.addListener((observable, oldValue, newValue) -> {
            newValue = newValue == null ? "" : newValue.trim();
            ObservableList children = hbox_errorContianer.getChildren();
            children.remove(label_error);
            if (!"".equals(newValue)) {
                children.add(label_error);
            }
        });
        try {
            // Sound files are chosen by UI language.
            String successMedia = SystemLanguageUtil.isChinese() ? "media/successWeight.mp3" : "media/sucessful_en.mp3";
            String failedMedia = SystemLanguageUtil.isChinese() ? "media/failWeight.mp3" : "media/failed_en.mp3";

            String successMeidaPath = SystemContent.getPackageURL("module/weight", successMedia).toExternalForm();
            String failedMediaPath = SystemContent.getPackageURL("module/weight", failedMedia).toExternalForm();
            success_wmp = new WeightMediaPlayer(successMeidaPath);
            fail_wmp = new WeightMediaPlayer(failedMediaPath);
            logger.info("success_mp3 文件路径：" + successMeidaPath);
            logger.info("fail_mp3 文件路径：" + failedMediaPath);
        } catch (Exception e) {
            // If loading fails the players stay null, and playSuccess then plays nothing.
            logger.error(e);
        }

        // Guarded by MutualExclusion because showAutoNoticDefaultActualWeightCBox may untick this
        // box itself.
        defaultActualWeightCBox.selectedProperty().addListener(new MutualExclusion((isSelected) -> {
            if (isSelected) {
                showAutoNoticDefaultActualWeightCBox();
            }
        }));

        electronicUSBCheckBox.selectedProperty().addListener((observable, oldValue, newValue) -> {
            // 如果勾选USB电子秤，选择串口下拉列表disable
            if (newValue) {
                // USB mode forces the user's default unit and locks the unit choice, matching the
                // unit check made at submit.
                COMlistCbx.disableProperty().set(true);
                selectDefaultUnit();
                unit_comboBox.disableProperty().set(true);
            } else {
                COMlistCbx.disableProperty().set(false);
                unit_comboBox.disableProperty().set(false);
            }
        });
    }

    private void initVolumeComputeEvent(TextField txt) {
        // Dimensions are locked while auto-submit or keep-volume is on, so values kept for a batch
        // cannot change.
        txt.disableProperty().bind(new BooleanBinding() {
            {
                bind(isAutoSubmit, isKeepVolumeValue);
            }

            @Override
            protected boolean computeValue() {
                return isAutoSubmit.get() || isKeepVolumeValue.get();
            }
        });
        // Recomputes the volume weight when a dimension field reports a change.
        FXUtil.initVolumeTextField(txt, () -> {
            updateVolume();
        });
    }

    /**
     * Returns whether the dimensions are acceptable for the current mode, writing the volume
     * weight into qpWeightTxt through the callback. The weight field is blanked first, so a failed
     * check leaves no stale value.
     */
    private boolean updateVolume() {
        qpWeightTxt.setText("");

        // "Empty" means all three fields are blank. Without volume mode that is acceptable and
        // clears any message; in volume mode it fails without a message.
        if (isVolumeFieldEmpty()) {
            if (isVolumeWeightSelected()) {
                return false;
            } else {
                showMessage("");
                return true;
            }
        }

        final String lengthStr = CommonUtil.toString(lengthTxt.getText());
        final String widthStr = CommonUtil.toString(widthTxt.getText());
        final String heightStr = CommonUtil.toString(heightTxt.getText());

        try {
            // Partly filled dimensions fail here. With length "30", width "" and height "20",
            // parsing "" throws, and the generic B001 message is shown.
            final Double length = Double.valueOf(lengthStr);
            final Double width = Double.valueOf(widthStr);
            final Double height = Double.valueOf(heightStr);

            Consumer<Double> updateWeightText = (result) -> {
                qpWeightTxt.setText(result.toString());
            };
            Consumer<String> infoHanlder = (info) -> {
                showMessage(info);
            };
            // The unit and the mode are passed so the helper can apply its checks and call
            // updateWeightText or infoHanlder.
            return ibsForeignOrderWeightUtil.validateVolume4US(length, width, height, unit.get(), isVolumeWeightSelected(), updateWeightText, infoHanlder);
        } catch (Exception e) {
            showMessage(SystemToolkit.getPluginMessage("B001"));
            return false;
        }
    }

    /**
     * Rejects any dimension below 1. It then divides the product by the unit's denominator, and in
     * volume mode a quotient below 0.2 is rejected. Otherwise it clears the message and reports
     * the throwing weight computed by WeightUtil.
     */
    private boolean validateVolume4US(Double length, Double width, Double height, Consumer<Double> success, Consumer<String> infoHanlder) {
        if ((length < 1) || (width < 1) || (height < 1)) {
            infoHanlder.accept(SystemToolkit.getPluginMessage("B0042"));
            return false;
        }
        final Double volume = length * width * height;
        Double result = volume / WeightUtil.getUnitDenominator(unit.get());
        if (isVolumeWeightSelected() && result < 0.2) {
            infoHanlder.accept(SystemToolkit.getPluginMessage("B0030"));
            return false;
        }
        infoHanlder.accept("");
        result = Double.valueOf(WeightUtil.calculationThrowingWeight(length, width, height, unit.get()));
        success.accept(result);
        return true;
    }


    private boolean isVolumeFieldEmpty() {
        final String lengthStr = CommonUtil.toString(lengthTxt.getText());
        final String widthStr = CommonUtil.toString(widthTxt.getText());
        final String heightStr = CommonUtil.toString(heightTxt.getText());
        // Returns true only when all three are blank; one filled field makes it false.
        return "".equals(lengthStr) && "".equals(widthStr) && "".equals(heightStr);
    }

    public void focusFirstInput() {
        // Reloads the customer list while keeping the current choice, then focuses the number
        // field.
        custCodeSelectAction(true);
        focusWaybillNumInput();
    }

    // 自动提交模式下处理选中事件
    private void selectAutoSubmit() {
        // Called when auto-submit is ticked. It checks the mode's preconditions and, if they hold,
        // submits at once with whatever is already on screen.
        boolean isVliad = isVolumeWeightSelected() ? volumeWeightAutoValid() : hardwareWeightAutoValid();
        if (isVliad) {
            doAutoSend();
        }

    }

    // 自动提交模式下验证体积重量
    private boolean volumeWeightAutoValid() {
        boolean result = false;
        // Auto-submit in volume mode requires kept dimensions. Otherwise the box is unticked;
        // MutualExclusion stops that untick from re-entering this path.
        if (!isKeepVolumeValue.get()) {
            autoSend_chb.setSelected(false);
            showMessage(SystemToolkit.getPluginMessage("B0037"));
        } else {
            if (isWeightTypeSelected(WeightTypeEnum.defaultWeight)) {
                result = checkDefaultWeightType();
            } else {
                // In manual mode this returns false without unticking, so auto-submit stays on but
                // nothing is sent right away.
                result = isWeightTypeSelected(WeightTypeEnum.hardware);
            }
        }
        return result;
    }

    // 自动提交模式下验证机称
    private boolean hardwareWeightAutoValid() {
        boolean result = false;
        if (isWeightTypeSelected(WeightTypeEnum.defaultWeight)) {
            result = checkDefaultWeightType();
        } else {
            result = isWeightTypeSelected(WeightTypeEnum.hardware);
        }
        return result;
    }

    // 自动提交模式下验证默认重量
    private boolean checkDefaultWeightType() {
        boolean result = false;
        // In defaultWeight mode auto-submit needs a default weight; without one the box is
        // unticked and focus moves to the default field.
        if (isDefaultWeightEmpty()) {
            autoSend_chb.setSelected(false);
            showMessage(SystemToolkit.getPluginMessage("B0038"));
            txtDefaultWeight.requestFocus();
        } else {
            result = true;
        }

        return result;
    }
    
    // 自动提交动作
    private void doAutoSend() {
        focusWaybillNumInput();
        autoSendData();
    }

    // 当前默认重量是否为空
    private boolean isDefaultWeightEmpty() {
        return CommonUtil.isEmpty(txtDefaultWeight.getText());
    }

    // 非自动提交时验证是否选中实测重量
    private void showAutoNoticDefaultActualWeightCBox() {
        // The actual weight can only be locked once one is entered; otherwise the box is unticked
        // again.
        if (CommonUtil.isEmpty(weightTxt.getText())) {
            defaultActualWeightCBox.setSelected(false);
            showMessage(SystemToolkit.getPluginMessage("B0039"));
            weightTxt.requestFocus();
        }
        // A locked weight disables the actual weight field and allows auto-submit. Unlocking
        // re-enables the field, blocks auto-submit and unticks it.
        isActualWeightDisable.set(defaultActualWeightCBox.isSelected());
        isAutoDisable.set(!defaultActualWeightCBox.isSelected());
        if (!defaultActualWeightCBox.isSelected()) {
            autoSend_chb.setSelected(false);
        }
    }

    // 验证重量类型
    private boolean isWeightTypeSelected(WeightTypeEnum specifyType) {
        if (null == specifyType) {
            return false;
        }
        // Assumes a weight type is always selected; initOther selects hardware at startup.
        ComboBoxItem selectedItem = cbWeightType.getSelectionModel().getSelectedItem();
        Object itemValue = selectedItem.getItemValue();
        return specifyType.equals(itemValue);
    }

    // 当电子称重不选时，ui变成体积计算，否则返回之前UI
    private void switchWeightUI() {
        // Leaving volume mode hides the rows, unticks keep-volume and clears the dimensions. It
        // also removes only the generic volume error so other messages stay visible.
        if (isElectronicWeightSelected()) {
            //隐藏体积的UI控件部分
            hideVolumeUI();
            //清除体积的值
            clearVolumeValue();
            //清除体积校验的提示信息
            if (SystemToolkit.getPluginMessage("B001").equals(errorMessage.getValue())) {
                showMessage("");
            }
        } else {
            showVolumeUI();
            // Entering volume mode turns auto-submit off; it must be switched on again under the
            // volume preconditions.
            autoSend_chb.setSelected(false);
        }
    }
    
    // 重置体积相关控件
    private void clearVolumeValue() {
        //重置，勾选框不勾选
        cbxKeepVolumeValue.setSelected(false);
        //清除体积控件的值
        changeVolumeFieldsState();
    }
    
    // 体积重量显示控制方法
    private void showVolumeUI() {
        ObservableList<Node> children = detailWeightVBox.getChildren();
        // Inserted at the top of the detail box, in the same positions from which hideVolumeUI
        // removes them.
        children.add(0, volumeSizeHBox);
        children.add(1, volumeWeightHBox);
    }

    // 体积重量隐藏控制方法
    private void hideVolumeUI() {
        ObservableList<Node> children = detailWeightVBox.getChildren();
        children.remove(volumeSizeHBox);
        children.remove(volumeWeightHBox);
    }
    
     // 电子称状态
    private boolean isElectronicWeightSelected() {
        return !isThrowingWeightSelected.get();
    }

    // 体积重量状态
    private boolean isVolumeWeightSelected() {
        return isThrowingWeightSelected.get();
    }

    // 体积计算相关逻辑
    private void selectKeepVolumeFieldsValue(boolean lastState, boolean selected) {
        if (selected) {
            // Keeping is allowed when the dimensions compute or are all blank, and focus then
            // moves to the number field. Otherwise the box is unticked with a message.
            if (updateVolume() || isVolumeFieldEmpty()) {                    
                //计算体积重量 & 焦点跳转
                 numberTxt.requestFocus();
            } else {
                cbxKeepVolumeValue.setSelected(false);
                showMessage(SystemToolkit.getPluginMessage("B0044"));
            }
        } else {
            //如果开启自动提交，并且上次状态为真，则设置为真（防止在自动提交情况下意外取消选择）
            if (isAutoSubmit.get() && lastState) {
                cbxKeepVolumeValue.setSelected(true);
            }
        }
    }

    private void showWaybillInformation(final String wayBillNo) {
        try {
            // The number field is kept, since this runs while the user is still typing it.
            clearOldWaybillData(false);
            //首先从本地缓存中查询
            this.ibsOrderLocal = IBSOrderConfirmedBiz.getIBSOrderById(DBUtil.getIBSOrdeDoubleCheckCacheManager(), wayBillNo);
            // A cached order whose sub-orders have all been weighed is refused, and no server
            // lookup follows.
            if (this.ibsOrderLocal != null && this.ibsOrderLocal.getSubOrderNumber() == this.ibsOrderLocal.getSubOrderDealedNumber()) {
                this.ibsOrderLocal = null;
                showMessage(SystemToolkit.getPluginMessage("B0079"));
                return;
            }
            //如果本地没查到，则从服务器端查询
            if (this.ibsOrderLocal == null) {
                this.ibsOrderLocal = orderBiz.getIBSOrderById(wayBillNo);
            }

            if (this.ibsOrderLocal != null) {//找到了

                // The order's customer must be one of the listed accounts; otherwise the order is
                // dropped and the missing account code is shown.
                String errorMessage = selectCustCode(CommonUtil.toString(this.ibsOrderLocal.getCustId()));
                if (!CommonUtil.isEmpty(errorMessage)) {
                    this.ibsOrderLocal = null;
                    showMessage(errorMessage);
                    return;
                }

                jCompanyText.setText(CommonUtil.toString(ibsOrderLocal.getSendCompany()));
                jContactText.setText(CommonUtil.toString(ibsOrderLocal.getSendContact()));
                jTelText.setText(CommonUtil.toString(ibsOrderLocal.getSendTel()));
                ibsForeignOrderWeightUtil.chooseComboBoxItem(jCountryComboBox,ibsOrderLocal.getSendCountry());
                jProvinceText.setText(CommonUtil.toString(ibsOrderLocal.getSendProvince()));
                jCityText.setText(CommonUtil.toString(ibsOrderLocal.getSendCity()));
                jAddressText.setText(CommonUtil.toString(ibsOrderLocal.getSendAddress()));
                dCompanyText.setText(CommonUtil.toString(ibsOrderLocal.getRecCompany()));
                dContactText.setText(CommonUtil.toString(ibsOrderLocal.getRecContact()));
                dTelText.setText(CommonUtil.toString(ibsOrderLocal.getRecTel()));
                dPostCodeText.setText(CommonUtil.toString(ibsOrderLocal.getRecPostCode()));
                dAreaCodeText.setText(CommonUtil.toString(ibsOrderLocal.getRecAreaCode()));
                ibsForeignOrderWeightUtil.chooseComboBoxItem(dCountryComboBox,ibsOrderLocal.getRecCountry());
                dProvinceText.setText(CommonUtil.toString(ibsOrderLocal.getRecProvince()));
                dCityText.setText(CommonUtil.toString(ibsOrderLocal.getRecCity()));
                dAddressText.setText(CommonUtil.toString(ibsOrderLocal.getRecAddress()));

                // Refreshes the employee list for the customer that selectCustCode just picked.
                custCodeSelectAction(false);
                ibsForeignOrderWeightUtil.chooseComboBoxItem(currencyComboBox,ibsOrderLocal.getCurrency());
                declaredValueText.setText(CommonUtil.toString(ibsOrderLocal.getDeclaredValue()));
                destAddressCodeTxt.setText(CommonUtil.toString(ibsOrderLocal.getRecShippercode()));
                destAddressNameTxt.setText(ibsForeignOrderWeightUtil.getCityNameByCode(ibsOrderLocal.getRecAreaCode(), cityNameCodeMap));
                ibsForeignOrderWeightUtil.chooseComboBoxItem(expressTypeCbx,CommonUtil.toString(ibsOrderLocal.getExpressType()));

                // Counts the parcel in hand as one more, unless this sub mail number was already
                // weighed. With 3 parcels and 1 dealt, a new parcel shows "2/3"; rescanning the
                // weighed one shows "1/3" with the B0084 note.
                int newParcelNumber=1;
                if(ibsOrderLocal.getParcelQuantity()>1 && ibsOrderLocal.getSubOrders()!=null){
                    for(IBSSubOrder subOrder:ibsOrderLocal.getSubOrders()){
                        if(subOrder.getSubMailNo().equals(wayBillNo) && subOrder.getRealWeightQty()!=null){
                            newParcelNumber=0;
                            // This local errorMessage shadows the field of the same name; it is
                            // shown through showMessage below.
                            errorMessage = SystemToolkit.getPluginMessage("B0084");
                        }
                    }
                }
                parcelQuantityTxt.setText(CommonUtil.toString(ibsOrderLocal.getSubOrderDealedNumber()+newParcelNumber)+"/"+CommonUtil.toString(ibsOrderLocal.getParcelQuantity()));

                List<IBSCargo> cargos = ibsOrderLocal.getCargos();
                if(CommonUtil.isNotEmpty(cargos)){
                    List<IBSCargoCfg> cargoCfgs = new ArrayList<>();
                    cargos.stream().forEach((t)->{
                       if(t != null){
                           IBSCargoCfg cfg = new IBSCargoCfg();
                           BeanUtil.copyProperties(t,cfg);
                           cargoCfgs.add(cfg);
                       }
                    });
                   // cargoList was emptied by clearOldWaybillData above, so these rows replace the
                   // previous order's rows; null entries are skipped.
                   cargoList.addAll(cargoCfgs);
                }
                if (CommonUtil.isNotEmpty(errorMessage)) {
                    showMessage(errorMessage);
                } else {
                    showMessage("");//重置信息
                }
            } else {//没找到
                showMessage(SystemToolkit.getPluginMessage("B0022"));
            }
        } catch (Exception e) {
            // Any lookup failure drops the order so submit refuses it.
            logger.error(e);
            this.ibsOrderLocal = null;
            showMessage(SystemToolkit.getPluginMessage("B0018"));
        }
    }

    private void focusWaybillNumInput() {
        if (autoSend_chb.isSelected()) {
            Platform.runLater(() -> numberTxt.requestFocus());
        } else {
            Platform.runLater(() -> numberTxt.requestFocus());
        }
    }

    private boolean checkWeightField(String oldValue, String newValue, TextField txtField) {
        // An empty value returns false silently, which is how clearing the weight avoids both
        // messages and auto-submit.
        if (!newValue.isEmpty()) {
            String errorStr = IBSForeignOrderWeightUtil.getInstance().checkWeightValue(oldValue, newValue, txtField);
            if (CommonUtil.isNotEmpty(errorStr)) {
                showMessage(errorStr);
                return false;
            }
            return true;
        }
        return false;
    }

    // ---------------------------订阅事件------------------------------
    @FXML
    private void portSelectAction(ActionEvent evt) {
        // 选择串口
        Platform.runLater(() -> {
            // Deferred to the FX queue; the chosen port name is handed to the shared COM instance.
            COM.getInstance().setCommName(COMlistCbx.getSelectionModel().getSelectedItem());
        });
    }

    private void custCodeSelectAction(boolean updateItems) {
        SingleSelectionModel<BusinesscfgFx> selectionModel = custCodeCbx.getSelectionModel();
        BusinesscfgFx selectedItem = selectionModel.getSelectedItem();
        // Reloading replaces the items, so the previous selection is cleared and later restored by
        // account code once the new items are in place.
        if (updateItems) {
            custCodeCbx.setItems(FXCollections.observableList(new ArrayList<>()));
            ibsForeignOrderWeightUtil.updateCustCodeItems(custCodeCbx);
            selectionModel.clearSelection();
        }
        if (null != selectedItem) {
            if (updateItems) {
                Platform.runLater(() -> {
                    selectCustCode(selectedItem);
                    ibsForeignOrderWeightUtil.updateEmployee(custCodeCbx, recipientEmployTxt);
                });
            } else {
                ibsForeignOrderWeightUtil.updateEmployee(custCodeCbx, recipientEmployTxt);
            }
        }
    }

    private void selectCustCode(BusinesscfgFx selectedItem) {
        ObservableList<BusinesscfgFx> items = custCodeCbx.getItems();
        if (!items.isEmpty() && null != selectedItem) {
            Optional<BusinesscfgFx> findFirst = items.stream()
                    .filter(t -> t.getCustomerAcctCode().equals(selectedItem.getCustomerAcctCode())).findFirst();
            if (!Optional.empty().equals(findFirst)) {
                custCodeCbx.getSelectionModel().select(findFirst.get());
            }
        } else {
            custCodeCbx.getSelectionModel().clearSelection();
        }
    }

    private String selectCustCode(String customerAcctCode) {
        String errorMessage = "";
        ObservableList<BusinesscfgFx> items = custCodeCbx.getItems();
        // Returns an empty string on success or when there are no items or no code; that last case
        // only clears the selection.
        if (!items.isEmpty() && null != customerAcctCode) {
            Optional<BusinesscfgFx> findFirst = items.stream()
                    .filter(t -> t.getCustomerAcctCode().equals(customerAcctCode)).findFirst();
            if (!Optional.empty().equals(findFirst)) {
                custCodeCbx.getSelectionModel().select(findFirst.get());
            } else {
                custCodeCbx.getSelectionModel().clearSelection();
                recipientEmployTxt.getSelectionModel().clearSelection();
                errorMessage = SystemToolkit.getPluginMessage("B0083") + customerAcctCode;
            }
        } else {
            custCodeCbx.getSelectionModel().clearSelection();
        }
        return errorMessage;
    }

    private void onWeightTypeChanged() {
        ComboBoxItem selectedItem = cbWeightType.getSelectionModel().getSelectedItem();

        // Set to null first so the reader thread stops writing weights while the mode changes.
        selectedWeightType = null;
        showMessage("");
        if (null != selectedItem) {
            final Object itemValue = selectedItem.getItemValue();

            // Every switch first restores the manual listeners and blanks both weight fields; only
            // defaultWeight rebinds below.
            unbindDefaultWeight2ActualWeight();
            if (WeightTypeEnum.hardware.equals(itemValue)) {
                isDefaultWeightVisable.set(false);
                isActualWeightDisable.set(true);
                isAutoDisable.set(false);
                defaultActualWeightCBox.setDisable(true);
                defaultActualWeightCBox.setSelected(false);
                selectedWeightType = WeightTypeEnum.hardware;
                focusWaybillNumInput();
            } else if (WeightTypeEnum.defaultWeight.equals(itemValue)) {
                isDefaultWeightVisable.set(true);
                isActualWeightDisable.set(true);
                isAutoDisable.set(false);
                defaultActualWeightCBox.setDisable(true);
                defaultActualWeightCBox.setSelected(false);
                bindDefaultWeight2ActualWeight();
                selectedWeightType = WeightTypeEnum.defaultWeight;
                txtDefaultWeight.requestFocus();
            } else if (WeightTypeEnum.manual.equals(itemValue)) {
                isDefaultWeightVisable.set(false);
                isActualWeightDisable.set(false);
                isAutoDisable.set(true);
                defaultActualWeightCBox.setDisable(false);
                selectedWeightType = WeightTypeEnum.manual;
                focusWaybillNumInput();
            }
            // Any mode change turns auto-submit off, so its preconditions are checked again when
            // it is re-enabled.
            resetAutoSendState();
        }
    }

    private void bindDefaultWeight2ActualWeight() {
        // In defaultWeight mode the default field both validates and feeds weightTxt. weightTxt's
        // own listener is removed, so copied values do not trigger auto-submit through it.
        StringProperty defaultTextProperty = txtDefaultWeight.textProperty();
        defaultTextProperty.addListener(defaultWeightCheckListener);
        defaultTextProperty.addListener(defualtWeightChanged);
        weightTxt.textProperty().removeListener(weightCheckListener);
    }

    private void unbindDefaultWeight2ActualWeight() {
        StringProperty defaultTextProperty = txtDefaultWeight.textProperty();
        defaultTextProperty.removeListener(defaultWeightCheckListener);
        defaultTextProperty.removeListener(defualtWeightChanged);
        weightTxt.textProperty().addListener(weightCheckListener);
        // Blanking both fields makes a mode switch start from no weight.
        weightTxt.setText("");
        txtDefaultWeight.setText("");
    }

    private void resetAutoSendState() {
        autoSend_chb.selectedProperty().set(false);
    }

    private void initSelectListenerAfterFocused(TextField node) {
        // Attaches a ChangeListenerImpl to the field's focus state.
        node.focusedProperty().addListener(new ChangeListenerImpl(node));
    }

    @FXML
    private void okButPressedAction(KeyEvent evt) {
        if (evt.getCode().equals(KeyCode.ENTER)) {
            // showProgress and hideProgress wrap a synchronous submit on the FX thread.
            showProgress();
            updateOrSaveIntoLocalCache();
            hideProgress();
        }
    }

    @FXML
    private void keyPressedAction(KeyEvent evt) {
        if (evt.getCode() == KeyCode.ENTER) {
            Node n = (Node) evt.getSource();
            // With auto-submit on, Enter on the number field is left to its key-released handler,
            // which submits instead of moving focus.
            if ((n == numberTxt) && isAutoSubmit.get()) {
                return;
            }
            Node nextNode = focusLink.next(n);

            // The default weight is skipped once it has a value, so it is entered only once for a
            // run of orders.
            if ((nextNode == txtDefaultWeight) && (CommonUtil.isNotEmpty(txtDefaultWeight.getText()))) {
                nextNode = focusLink.next(nextNode);
            }
            final Node reqNode = nextNode;

            // 避免焦点抢不到，转向下一个
            Platform.runLater(() -> reqNode.requestFocus());
        }
    }

    @FXML
    private void okAction(ActionEvent evt) {
        showProgress();
        updateOrSaveIntoLocalCache();
        hideProgress();
    }

    /**
     * com端口
     */
    private void initComPort() {
        // Blank or null port names are skipped, and the last remaining port is preselected.
        final String[] listPort = COM.getInstance().listPort();
        COMlistCbx.getItems().clear();

        final int length = listPort.length;

        for (int i = 0; i < length; i++) {
            String port = listPort[i];
            if (port != null && !port.isEmpty()) {
                COMlistCbx.getItems().add(port);
            }
        }

        if (COMlistCbx.getItems().size() > 0) {
            COMlistCbx.getSelectionModel().select(COMlistCbx.getItems().size() - 1);
        }
    }

    private void initUSBHIDService() {
        // Bootstrapping runs off the FX thread; readings arrive through usbUnitParse as the
        // registered observer.
        new Thread(() -> usbReader.bootstrap()).start();
    }

    private void showMessage(String msg) {
        // An empty string hides the error label.
        errorMessage.set(msg);
    }

    public void closing() {
        // Clears the form and stops the sounds but leaves the reader threads running;
        // whenSystemClose stops those.
        Platform.runLater(() -> {
            clearOldWaybillData(true);
            hideProgress();
            closingMedia();
        });
    }

    private void closeTask() {
        if (null != readWeightTask) {
            readWeightTask.close();
        }
        
        // 销毁USBRead的后台线程
        if(usbReader != null){
            // Nulling usbReader makes a second call skip this block.
            usbReader.deleteObserver(usbUnitParse);
            usbReader.destoryThread();
            usbReader = null;
        }
    }

    private void clearOldWaybillData(boolean all) {
        // With false the scanned number stays, so an ongoing lookup is not interrupted.
        if (all) {
            numberTxt.setText("");
        }
        // Dimensions survive while keep-volume is ticked.
        changeVolumeFieldsState();
        weightTxt.setText("");
        txtDefaultWeight.setText("");
        expressTypeCbx.getSelectionModel().clearSelection();
        destAddressCodeTxt.setText("");
        destAddressNameTxt.setText("");
        defaultActualWeightCBox.setSelected(false);

        jCompanyText.setText("");
        jContactText.setText("");
        jTelText.setText("");
        jCountryComboBox.getSelectionModel().clearSelection();
        jProvinceText.setText("");
        jCityText.setText("");
        jAddressText.setText("");
        dCompanyText.setText("");
        dContactText.setText("");
        dTelText.setText("");
        dPostCodeText.setText("");
        dAreaCodeText.setText("");
        dCountryComboBox.getSelectionModel().clearSelection();
        dProvinceText.setText("");
        dCityText.setText("");
        dAddressText.setText("");
        currencyComboBox.getSelectionModel().clearSelection();
        declaredValueText.setText("");
        destAddressCodeTxt.setText("");
        destAddressNameTxt.setText("");
        cargoList.clear();
    }

    private void changeVolumeFieldsState() {
        // Clears the dimensions only when they are not being kept.
        if (!isKeepVolumeValue.get()) {
            lengthTxt.setText("");
            widthTxt.setText("");
            heightTxt.setText("");
        }
    }

    private void changeKeepVolumeCheckBoxState() {
        // The keep checkbox is disabled only when it is unticked and the dimensions are locked by
        // auto-submit, so it cannot be ticked mid-batch; once ticked it stays enabled.
        cbxKeepVolumeValue.setDisable(false);
        if (!isKeepVolumeValue.get() && lengthTxt.isDisabled()) {
            cbxKeepVolumeValue.setDisable(true);
        }
    }

    // ---------------------------内部类------------------------------
    class MutualExclusion implements ChangeListener<Boolean> {

        /**
         * Set while the action runs, so a change caused by the action itself returns early instead
         * of recursing.
         */
        boolean notic = false;

        private Consumer<Boolean> action;

        public MutualExclusion(Consumer<Boolean> action) {
            this.action = action;
        }

        @Override
        public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {

            // All listener calls come from the FX thread, so a plain flag is enough to detect
            // re-entry.
            if (notic) {
                return;
            }
            notic = true;
            action.accept(newValue);
            notic = false;
        }
    }

    /**
     * Polls a scale reading every 250 ms and, only in hardware mode, posts it to weightTxt on the
     * FX thread. That text change can then trigger auto-submit through weightCheckListener. USB
     * readings are rounded to one decimal place half-up, so "1.25" becomes "1.3"; zero readings
     * blank the field, and a null or empty reading leaves it unchanged.
     */
    private final class ReadWeightTask extends Thread {

        volatile boolean alive = true;

        private ReadWeightTask() {
            setName("IBS Foreign Read Weight Thread");
        }

        @Override
        public void run() {
            while (alive) {
                try {
                    sleep(250);
                } catch (InterruptedException ex) {
                    // An interrupt is only logged; the loop keeps polling until close clears
                    // alive.
                    logger.error(ex);
                }
                if (!WeightTypeEnum.hardware.equals(selectedWeightType)) {
                    continue;
                }
                Platform.runLater(() -> {
                    String defaultWeight = null;
                    // The unit reported by the USB scale is kept in scaleUnit and checked
                    // against the user's unit at submit time.
                    if (electronicUSBCheckBox.selectedProperty().get()) {
                        String weight = usbUnitParse.getWeightValue();
                        if (usbUnitParse.getUnit() != null) {
                            scaleUnit = usbUnitParse.getUnit();
                        }
                        if (CommonUtil.isNotEmpty(weight)) {
                            try {
                                defaultWeight = new BigDecimal(weight).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString();
                            } catch (Exception e) {
                                logger.error(e.getLocalizedMessage());
                            }
                        }
                    } else {
                        defaultWeight = WeightUtil.getInstance().getDefaultWeight(false);
                    }
                    // Null or empty readings leave the field unchanged; "0.0" and "0" blank it,
                    // which checkWeightField treats as no weight.
                    if (!"".equals(defaultWeight) && defaultWeight != null) {
                        if ("0.0".equals(defaultWeight) || "0".equals(defaultWeight)) {
                            defaultWeight = "";
                        }
                        weightTxt.setText(defaultWeight);
                    }
                });
            }
        }

        public void close() {
            // The loop checks this flag after each sleep, so the thread exits within about 250 ms.
            alive = false;
        }
    }

    public void initState() {
        // Selects the first customer only when none is selected, leaving an existing choice alone.
        if (custCodeCbx != null && !custCodeCbx.getItems().isEmpty()
                && custCodeCbx.getSelectionModel().getSelectedItem() == null) {
            custCodeCbx.getSelectionModel().select(0);
        }
    }

    /**
     *
     * @param isSuccess 是否播放成功提示声音
     */
    private void playSuccess(boolean isSuccess) {
        if (sound_chb != null && sound_chb.isSelected()) {
            if (fail_wmp != null && success_wmp != null) {
                // Stopping the other player first keeps success and failure sounds from
                // overlapping.
                if (isSuccess) {
                    fail_wmp.stop();
                    success_wmp.play();
                } else {
                    success_wmp.stop();
                    fail_wmp.play();
                }
            }
        } else {
            closingMedia();
        }
    }

    private void closingMedia() {
        if (success_wmp != null) {
            success_wmp.stop();
        }
        if (fail_wmp != null) {
            fail_wmp.stop();
        }
    }

    public void whenSystemClose() {
        // Stops both reader threads and then releases the sound players; use this at shutdown
        // rather than closing.
        closeTask();
        if (null != success_wmp) {
            success_wmp.close();
        }
        if (null != fail_wmp) {
            fail_wmp.close();
        }
    }

    @Override
    public void updateVolumeValue(ClientWeightVolumeFX volumeItem) {
        // Receives the item chosen in the volume frame; setting the texts also fires the dimension
        // listeners that recompute the volume weight.
        lengthTxt.setText(volumeItem.getItemLength().toString());
        widthTxt.setText(volumeItem.getItemWidth().toString());
        heightTxt.setText(volumeItem.getItemHeight().toString());
    }

    public void printOrder(IBSOrderConfirmed orderConfirmed, String mailNoToprint) {
        List<IBSOrderConfirmed> ibsOrderLocalList = new ArrayList<>();
        ibsOrderLocalList.add(orderConfirmed);

        Map<String, String> mailNoMapToPrint = new HashMap<>();
        // Keyed by the main mail number of ibsOrderLocal, mapped to the number to print, which may
        // be a sub mail number.
        mailNoMapToPrint.put(ibsOrderLocal.getMailNo(), mailNoToprint);

        // 打印发票
        if (billCheckBox.isSelected() && bill_count.getText() != null) {
            int invoicePrintNumber = Integer.parseInt(bill_count.getText());
            IBSPrinterUtil.startPrintOrderService(ibsOrderLocalList, mailNoMapToPrint, "2", 0, invoicePrintNumber);
        }
        // 打印面单
        if (waybillCheckBox.isSelected() && waybill_count.getText() != null) {
            int wayBillPrintNumber = Integer.parseInt(waybill_count.getText());
            IBSPrinterUtil.startPrintOrderService(ibsOrderLocalList, mailNoMapToPrint, "1", 0, wayBillPrintNumber);
        }
    }

}
