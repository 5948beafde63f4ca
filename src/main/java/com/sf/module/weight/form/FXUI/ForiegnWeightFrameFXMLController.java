/*
 * A JavaFX controller for a weighing screen that records foreign shipments. It collects a
 * 12-character waybill number, child waybill numbers, a weight, optional dimensions, a customer,
 * an employee and a customs batch, checks them, then saves a WeightNation record through
 * OfflineBiz and puts it at the top of the history table. The weight comes from one of three
 * sources: a background thread polling a serial or USB scale, a default weight copied into the
 * weight field, or manual entry. Several boolean properties tie the controls together;
 * isAutoSubmit, bound to the auto-send checkbox, lets a new scale reading or an Enter key send the
 * record with no button press. initialize wires everything in a fixed order, and whenSystemClose
 * must be called to stop the polling thread, the volume device service and the USB reader.
 */
package com.sf.module.weight.form.FXUI;

import com.google.gson.Gson;
import com.sf.common.biz.AreaMgrBiz;
import com.sf.common.domain.BusinesscfgFx;
import com.sf.common.domain.ClientWeightCustomsBaths;
import com.sf.common.domain.ClientWeightVolumeFX;
import com.sf.common.domain.ComboBoxItem;
import com.sf.common.domain.LoadOrders;
import com.sf.common.domain.Order;
import com.sf.framework.core.content.SystemContent;
import com.sf.framework.core.content.UserContent;
import com.sf.framework.core.transport.ClientTransport;
import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;
import com.sf.framework.offline.OfflineBiz;
import com.sf.framework.uishell.fx.FXClientSubUI;
import com.sf.framework.uishell.fx.controller.FXClientSubUIController;
import com.sf.framework.uishell.fx.controller.callback.FXSubUITaskCallback;
import com.sf.framework.util.db.DBUtil;
import com.sf.framework.util.lang.CommonUtil;
import com.sf.framework.util.net.NetUtil;
import com.sf.framework.util.system.ExpressTypeCache;
import com.sf.framework.util.system.FinalField;
import com.sf.framework.util.system.SystemLanguageUtil;
import com.sf.framework.util.system.SystemToolkit;
import com.sf.framework.util.system.UserUtil;
import com.sf.framework.util.system.WaybillNoValidator;
import com.sf.framework.util.ui.FXUtil;
import com.sf.framework.util.ui.cell.ExpressTypeTabelCell;
import com.sf.framework.util.ui.cell.PayMethodCell;
import com.sf.framework.util.ui.combobox.ClientComboBox;
import com.sf.framework.util.ui.other.FocusLinks;
import com.sf.integration.clientrpc.domain.ClientUser;
import com.sf.module.weight.Listener.ChangeListenerImpl;
import com.sf.module.weight.beans.VolumeDeviceConfigure;
import com.sf.module.weight.beans.VolumeInfo;
import com.sf.module.weight.beans.WeightNation;
import com.sf.module.weight.biz.WeightBiz;
import com.sf.module.weight.form.IUpdateVolumeValue;
import com.sf.module.weight.util.COM;
import com.sf.module.weight.util.UsbReader;
import com.sf.module.weight.util.UsbUnitParse;
import com.sf.module.weight.util.WeightMediaPlayer;
import com.sf.module.weight.util.WeightTypeEnum;
import com.sf.module.weight.util.WeightUtil;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.StringBinding;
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
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.SingleSelectionModel;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.Clipboard;
import javafx.scene.input.DataFormat;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.util.Callback;

public class ForiegnWeightFrameFXMLController extends FXClientSubUIController implements IUpdateVolumeValue{
    
    private static final Logger logger = LoggerFactory.getLogger(ForiegnWeightFrameFXMLController.class);
    
    /**
     * Enter-key focus chain. initFocuse fills it and keyPressedAction walks it to move to the next
     * input.
     */
    private final FocusLinks focusLink = new FocusLinks();
    @FXML
    private TableView<WeightNation> table;
    @FXML
    private ClientComboBox<BusinesscfgFx> custCodeCbx;
    @FXML
    private ClientComboBox<String> COMlistCbx;
    @FXML
    private ClientComboBox<String> recipientEmployTxt;
    @FXML
    private ClientComboBox<ClientWeightCustomsBaths> customsBathsBox;
    @FXML
    public BorderPane borderPane;
    @FXML
    private TextField numberTxt;
    @FXML
    private TextField parcelQuantityTxt;
    @FXML
    private ListView<String> childrenWaybill_ta;
    @FXML
    private TextField weightTxt;
    /**
     * Unit the USB scale last reported. ReadWeightTask writes it on the FX thread and send
     * compares it with the user's default unit; it stays "KG" until the scale reports a unit.
     */
    private String scaleUnit = "KG";
    @FXML
    private TextField lengthTxt;
    @FXML
    private TextField widthTxt;
    @FXML
    private TextField heightTxt;
    @FXML
    private TextField qpWeightTxt;
    @FXML
    private TextField childrenWaybillTxt;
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
    @FXML
    private CheckBox downData_cb;
    @FXML
    private HBox mailNoBox;

    @FXML
    private ClientComboBox<ComboBoxItem> cbWeightType;
    @FXML
    private ClientComboBox<ComboBoxItem> unit_comboBox;
    @FXML 
    private Label unit_lable;
    /**
     * Text of the selected unit item. The unit label is bound to it, and updateVolume passes it to
     * WeightUtil so the volume weight is worked out in that unit.
     */
    private StringProperty unit = new SimpleStringProperty();
    @FXML
    private TextField txtDefaultWeight;
    @FXML
    private Label labelDefaultWeight;
    @FXML
    private Button okBut;
    /**
     * Backing list of the history table. send inserts each saved record at index 0, so the newest
     * record is shown first.
     */
    private ObservableList<WeightNation> weighings = FXCollections.observableArrayList();
    /**
     * Re-entry guard for send. It is set once the early checks pass, and every later return path,
     * successful or not, sets it back to false; if it were left true, every later send would stop
     * with message B0007.
     */
    private boolean isSubmitWaybill = false;

    @FXML
    private Label label_error;
    @FXML
    private HBox hbox_errorContianer;
    /**
     * The single status or error line. A listener in initOther shows the label only while this
     * holds non-blank text.
     */
    private StringProperty errorMessage = new SimpleStringProperty();

    @FXML
    private Label remark_lb;
    @FXML
    private CheckBox autoSend_chb;
    @FXML
    private CheckBox doubleCheck_chb;
    @FXML
    private CheckBox sound_chb;

    @FXML
    private ToggleGroup groupIsVolumnWeight;

    /**
     * City code to name map loaded in initDate. getCityNameByCode checks it first, then falls back
     * to the user's foreign district map.
     */
    private Map<String, String> cityNameCodeMap;

    /**
     * Mirrors the auto-send checkbox through a binding in initOther. While true, the OK button,
     * the default weight field and the dimension fields are disabled, and weight changes or Enter
     * in the waybill field call send.
     */
    private BooleanProperty isAutoSubmit = new SimpleBooleanProperty(false);
    /**
     * Disables the auto-send checkbox. It is set true in manual mode and cleared again only when
     * the default-actual-weight checkbox is ticked.
     */
    private BooleanProperty isAutoDisable = new SimpleBooleanProperty(false);
    private BooleanProperty isDefaultWeightVisable = new SimpleBooleanProperty(false);
    /**
     * When true, the weight field is disabled and not editable, so only the scale or the
     * default-weight copy can fill it. Manual mode sets it to false.
     */
    private BooleanProperty isActualWeightDisable = new SimpleBooleanProperty(true);

    /**
     * Read by ReadWeightTask on its own thread. The thread only pushes scale readings while this
     * is hardware; onWeightTypeChanged briefly sets it to null and then to the new type.
     */
    private WeightTypeEnum selectedWeightType = WeightTypeEnum.hardware;
    /**
     * Child waybill numbers shown in the list view. The parcel count field is bound to it, and
     * send joins its entries with commas. It is created in initListener, so that method must run
     * before anything clears it.
     */
    private ObservableList<String> childMailNos;

    private WeightMediaPlayer success_wmp;
    private WeightMediaPlayer fail_wmp;

    @FXML
    private CheckBox cbxKeepVolumeValue;
    @FXML
    private CheckBox cbxUseVolumeDevice;
    @FXML
    private TextField txtVolumeDeviceIp;
    @FXML
    private RadioButton electronicScaleRadioBut;
    @FXML
    private HBox volumeSizePanel;
    @FXML
    private HBox volumeWeightPanel;
    @FXML
    private VBox detailWeightPanel;
    @FXML
    private CheckBox defaultActualWeightCBox;

    /**
     * Bound to the keep-volume checkbox. While true, dimensions survive a successful save and
     * auto-send is allowed in volume mode.
     */
    private BooleanProperty isKeepVolumeValue = new SimpleBooleanProperty();
    /**
     * Set only after checkVolumeIP accepts the device address. Switching it restarts or stops the
     * volume device service, and while true the dimension fields and the IP field are disabled.
     */
    private BooleanProperty isUseVolumeDevice = new SimpleBooleanProperty();
    /**
     * True whenever the selected toggle in groupIsVolumnWeight is not the electronic scale radio
     * button. It drives which panels show and whether send reads dimensions.
     */
    private BooleanProperty isThrowingWeightSelected = new SimpleBooleanProperty();
    @FXML
    private Button btnChooseVolumeItem;
    private WeightBiz weightBiz = new WeightBiz();
    @FXML
    private Button btnReset;
    @FXML
    private CheckBox electronicUSBCheckBox; 
    /**
     * USB scale reader. usbUnitParse is registered as its observer in initialize, and
     * ReadWeightTask reads the parsed weight and unit from usbUnitParse.
     */
    private UsbReader usbReader = UsbReader.getInstance();
    private UsbUnitParse usbUnitParse = new UsbUnitParse();
    
    /**
     * Prompt texts for the volume weight field. onChangeUnit picks the LBS one when the unit text
     * is LBS and the KG one otherwise.
     */
    String promptText_KG = "Volume/6000";
    String promptText_LBS = "Volume/166";

    /**
     * These listeners are kept in fields so that bindDefaultWeight2ActualWeight and
     * unbindDefaultWeight2ActualWeight can add and remove the same instances; a new lambda would
     * not be removed.
     */
    private ChangeListener<String> defualtWeightChanged;
    private ChangeListener<? super String> weightCheckListener;
    private ChangeListener<? super String> defaultWeightCheckListener;
    
    @FXML
    void onReset(ActionEvent event) {
        numberTxt.setText("");
        childMailNos.clear();
        childrenWaybillTxt.setText("");
        destAddressCodeTxt.setText("");// 目的城市代码
        destAddressNameTxt.setText("");// 目的地城市名称
        // 快运类型
        expressTypeCbx.getSelectionModel().clearSelection();
    }

    @FXML
    void onChooseVolumeItem(ActionEvent event) {
        // Opens the volume item editor with this controller as its IUpdateVolumeValue. A chosen
        // item comes back through updateVolumeValue, which fills the three dimension fields.
        FXUtil.showWindow(SystemToolkit.getPluginMessage("B0019"),
                "ThrowingWeightVolumeEditor", new ThrowingWeightVolumeController(this));
    }
    
    @FXML
    void onChooseCustomsBatchsItem(ActionEvent event) {
        // After showWindow returns, any batch the editor reports as selected becomes the combo
        // selection. The list is then reloaded from the user cache by initCustomsBaths, which
        // keeps that selection as long as its id still exists.
        WeightCustomsBathsController controller = new WeightCustomsBathsController();
        FXUtil.showWindow(SystemToolkit.getPluginMessage("B0053"),
                "WeightCustomsBatchsEditor", controller);
        ClientWeightCustomsBaths selectBaths = controller.getSelectBaths();
        if (selectBaths != null) {
            customsBathsBox.getSelectionModel().select(selectBaths);
        }
        initCustomsBaths();
    }
    
    /**
     * The call order matters. initListener creates childMailNos and registers the weight-type
     * listener before initOther selects the hardware item, so that first selection runs
     * onWeightTypeChanged and sets up the hardware-mode states and listeners. The polling thread
     * is started early, but it reads selectedWeightType, which is hardware from the start.
     */
    public void initialize(URL url, ResourceBundle rb) {
        initFocuse();
        initUnitComboBox();
        initBusinessType();
        initEletronicService();
        initColumn();
        initListener();
        initDate();
        initCustomsBaths();
        initOther();
        initDownData();

        // Without this observer the USB reader's data never reaches usbUnitParse, so USB weights
        // and units would stay empty.
        usbReader.addObserver(usbUnitParse);
    }

    private void initEletronicService() {
        // Fills the serial port list, starts the USB reader on its own thread, then starts the 250
        // ms polling thread that writes scale readings into the weight field.
        initComPort();
        initUSBHIDService();

        readWeightTask = new ReadWeightTask();
        readWeightTask.start();
    }

    private void initUnitComboBox() {
        // Two unit items with values "1" and "2", labelled by message keys. Other code compares
        // the label text, not the value, with the user default, "KG" and "LBS".
        unit_comboBox.getItems().add(new ComboBoxItem("1", SystemToolkit.getPluginJarMessage("framework","A0293")));
        unit_comboBox.getItems().add(new ComboBoxItem("2", SystemToolkit.getPluginJarMessage("framework","A0373")));
        unit_lable.textProperty().bind(unit);
        // The listener is added before the default is selected, so the first selection already
        // sets unit and the volume weight prompt.
        unit_comboBox.getSelectionModel().selectedItemProperty().addListener( (observable, oldValue, newValue) -> onChangeUnit(newValue));
        selectDefaultUnit();
    }

    private void selectDefaultUnit() {
        // The user's default unit is matched against item labels. If no label matches, the first
        // item is used.
        String defaultUnit = UserContent.getInstance().getDefaultUnit();
        ComboBoxItem unitItem =
                CommonUtil.findFirst(unit_comboBox.getItems(), t -> t.getItemText().equals(defaultUnit));
        if (unitItem != null) {
            unit_comboBox.getSelectionModel().select(unitItem);
        } else {
            unit_comboBox.getSelectionModel().select(0);
        }
    }

    private void onChangeUnit(ComboBoxItem selectedItem) {
        unit.set(selectedItem.getItemText());
        
        if ("LBS".equalsIgnoreCase(selectedItem.getItemText()))
            qpWeightTxt.promptTextProperty().set(promptText_LBS);
        else
            qpWeightTxt.promptTextProperty().set(promptText_KG);
        
        // The volume weight field only has text after updateVolume succeeded, so the volume is
        // worked out again in the new unit; with no dimensions nothing is recomputed.
        if (CommonUtil.isNotEmpty(qpWeightTxt.getText())) {
            updateVolume();
        }
    }
    
    
    private void initDownData() {
    	// The waybill search box stays only when the user's download flag is exactly 1; a null or
    	// any other value removes it from its parent.
    	ClientUser cu = UserContent.getInstance().getUser();
    	Long isDownloadOrderInfo = cu.getIsDownloadOrderInfo();
        if (null == isDownloadOrderInfo || 1L != isDownloadOrderInfo) {
        	FXUtil.removeByParent(mailNoBox);
        }
	}

	private void initOther() {
    	// 能展示多个类型的重量类型
		ObservableList<ComboBoxItem> weightTypes = cbWeightType.getItems();
		// Weight types offered are hardware, default weight and manual. The hardware item is
		// selected at the end of this method.
		ComboBoxItem hardwareItem = new ComboBoxItem(WeightTypeEnum.hardware, SystemToolkit.getPluginJarMessage("framework", "A0110"));
		weightTypes.add(hardwareItem);
		weightTypes.add(new ComboBoxItem(WeightTypeEnum.defaultWeight, SystemToolkit.getPluginJarMessage("framework", "A0111"))); // 实重与默认重量
		weightTypes.add(new ComboBoxItem(WeightTypeEnum.manual, SystemToolkit.getPluginJarMessage("framework", "A0112"))); // 手动实重，选中为默认重量
		// 初始化（自动发送disable bind）
		isAutoSubmit.bind(autoSend_chb.selectedProperty());// 触发状态
		// While auto-send is on, the default weight cannot be edited; a value entered before is
		// what each auto-sent record copies.
		txtDefaultWeight.disableProperty().bind(isAutoSubmit);
		isAutoSubmit.addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				// Turning auto-send on in hardware mode puts focus back on the waybill field, so
				// the next scan goes there and the scale reading sends it.
				boolean hardwareSelected = isWeightTypeSelected(WeightTypeEnum.hardware);
				boolean autoSubmit = isAutoSubmit.get();
				if (autoSubmit && hardwareSelected) {// 选中，则运单号焦点依旧停留在运单号输入框
					numberTxt.requestFocus();
				}
			}
		});

        autoSend_chb.disableProperty().bind(isAutoDisable);
        txtDefaultWeight.visibleProperty().bind(isDefaultWeightVisable);
        labelDefaultWeight.visibleProperty().bind(isDefaultWeightVisable);
        okBut.disableProperty().bind(isAutoSubmit);
        weightTxt.disableProperty().bind(isActualWeightDisable);
        // Editable is the inverse of isActualWeightDisable and depends on the same property, so
        // the two states always change together.
        weightTxt.editableProperty().bind(new BooleanBinding() {
            {
                bind(isActualWeightDisable);
            }

            @Override
            protected boolean computeValue() {
                return !isActualWeightDisable.get();
            }
        });
        cbWeightType.getSelectionModel().select(hardwareItem);

        label_error.textProperty().bind(errorMessage);
        // The label starts detached. The listener below removes it before adding it, so it is
        // never added twice, and it is re-added only for a non-blank trimmed message.
        hbox_errorContianer.getChildren().remove(label_error);// 动态添加错误消息
        errorMessage.addListener((observable, oldValue, newValue) -> {
            newValue = null == newValue ? "" : newValue.trim();
            ObservableList children = hbox_errorContianer.getChildren();
            children.remove(label_error);
            if (!"".equals(newValue)) {
                children.add(label_error);
            }
        });
        try {

            // Sound files are picked by UI language. If loading fails the error is logged and both
            // players stay null, which playSuccess checks before playing.
            String successMedia = SystemLanguageUtil.isChinese() ? "media/successWeight.mp3" : "media/sucessful_en.mp3";
            String failedMedia = SystemLanguageUtil.isChinese() ? "media/failWeight.mp3" : "media/failed_en.mp3";
            String successMeidaPath = SystemContent.getPackageURL("module/weight", successMedia).toExternalForm();
            String failedMediaPath = SystemContent.getPackageURL("module/weight", failedMedia).toExternalForm();
            success_wmp = new WeightMediaPlayer(successMeidaPath);
            fail_wmp = new WeightMediaPlayer(failedMediaPath);
            logger.info("success_mp3 文件路径：" + successMeidaPath);
            logger.info("fail_mp3 文件路径：" + failedMediaPath);
        } catch (Exception e) {
            logger.error(e);
        }
        // Each cell shows a removal mark (see ChildMailNoCell), and Ctrl+C copies the selected
        // child numbers.
        childrenWaybill_ta.setCellFactory((listView) -> {
            return new ChildMailNoCell();
        });
        childrenWaybill_ta.getStyleClass().add("removable-textarea");
        childrenWaybill_ta.setOnKeyPressed(event -> {
            if (event.isControlDown() && KeyCode.C.equals(event.getCode())) {
                copy();
            }
        });

        // Ticking default-actual-weight is allowed only when a weight is already entered.
        // MutualExclusion keeps the untick done inside the handler from running the handler again.
        defaultActualWeightCBox.selectedProperty().addListener(new MutualExclusion(isSelected -> {
            if (isSelected) {
                showAutoNoticDefaultActualWeightCBox();
            }
        }));
        
        electronicUSBCheckBox.selectedProperty().addListener((observable, oldValue, newValue) -> {
	        // With the USB scale on, the port list is locked and the unit is forced back to the
	        // user default and locked, because send rejects a record whose scale unit differs from
	        // that default.
	        if (newValue) {
	        	COMlistCbx.disableProperty().set(true);
	        	selectDefaultUnit();
	        	unit_comboBox.disableProperty().set(true);
	        } else {
	        	COMlistCbx.disableProperty().set(false);
	        	unit_comboBox.disableProperty().set(false);
	        }
        });
    }

    private void copy() {
        // Selected numbers are joined with CRLF, so two selected items A and B go to the clipboard
        // as "A\r\nB".
        ObservableList<String> selectedItems = childrenWaybill_ta.getSelectionModel().getSelectedItems();
        String copyContent = selectedItems.stream()
                .collect(Collectors.joining("\r\n"));
        HashMap<DataFormat, Object> content = new HashMap<>();
        content.put(DataFormat.PLAIN_TEXT, copyContent);
        Clipboard.getSystemClipboard().setContent(content);
    }

    /**
     * Rejects a volume weight and an actual weight that differ by a factor of 50 or more, only
     * when the unit text is KG. For example, a volume weight of 100 and an actual weight of 2 give
     * 100/2 = 50, so B0036 is shown and false is returned. A zero on either side makes that ratio
     * 0. When either field does not parse, nothing is checked and true is returned.
     */
    private boolean checkWeightPercent() {
        if ("KG".equalsIgnoreCase(unit_comboBox.getSelectionModel().getSelectedItem().getItemText())) { // KG 才检查
            Double throwingWeight = CommonUtil.toDouble(qpWeightTxt.getText());
            Double actualWeight = CommonUtil.toDouble(weightTxt.getText());
            if (null != throwingWeight && null != actualWeight) {
                double percent1 = actualWeight > 0 ? throwingWeight / actualWeight : 0;
                double percent2 = throwingWeight > 0 ? actualWeight / throwingWeight : 0;
                if (percent1 >= 50 || percent2 >= 50) {
                    showMessage(SystemToolkit.getPluginMessage("B0036"));
                    return false;
                }
                // Clears the message once both values are present and within range, so an earlier
                // ratio warning goes away.
                showMessage("");
            }
        }
        return true;
    }

    private void initVolumeComputeEvent(TextField txt) {
        // A dimension field is locked while auto-send, keep-volume or the volume device is on, so
        // the kept or measured size cannot be changed between records.
        txt.disableProperty().bind(new BooleanBinding() {
            {
                bind(isAutoSubmit, isKeepVolumeValue, isUseVolumeDevice);
            }

            @Override
            protected boolean computeValue() {
                return isAutoSubmit.get() || isKeepVolumeValue.get() || isUseVolumeDevice.get();
            }
        });
        FXUtil.initVolumeTextField(txt, () -> {
            updateVolume();
        });
    }

    private boolean updateVolume() {
        // The volume weight is cleared first, so it stays empty whenever the dimensions are blank
        // or invalid. Three blank fields return false with no message. A partly blank set, such as
        // length "" with width and height filled, makes Double.valueOf throw and shows B001.
        // Otherwise WeightUtil validates the size in the current unit, writes the result through
        // the first callback and reports problems through the second.
        qpWeightTxt.setText(""); /* 此处需要清空体积重量 */
        if (isVolumeFieldEmpty()) {
            showMessage("");
            return false;
        }
        String lengthStr = CommonUtil.toString(lengthTxt.getText());
        String widthStr = CommonUtil.toString(widthTxt.getText());
        String heightStr = CommonUtil.toString(heightTxt.getText());

        try {
            Double length = Double.valueOf(lengthStr);
            Double width = Double.valueOf(widthStr);
            Double height = Double.valueOf(heightStr);
            Consumer<Double> updateWeightText = result -> {
                qpWeightTxt.setText(result.toString());
            };
            Consumer<String> infoHanlder = info -> showMessage(info);
            return WeightUtil.validateVolume4ThrowingWeight(length, width, height, unit.get(),
                    updateWeightText, infoHanlder);
        } catch (Exception e) {
            showMessage(SystemToolkit.getPluginMessage("B001"));
            return false;
        }
    }

    /**
     * True only when all three fields are blank, so one filled field already counts as a size that
     * must validate.
     */
    private boolean isVolumeFieldEmpty() {
        String lengthStr = CommonUtil.toString(lengthTxt.getText());
        String widthStr = CommonUtil.toString(widthTxt.getText());
        String heightStr = CommonUtil.toString(heightTxt.getText());
        return "".equals(lengthStr) && "".equals(widthStr) && "".equals(heightStr);
    }
    
    public void focusFirstInput() {
        // Reloads the customer list keeping the current customer, clears all waybill data, then
        // focuses the waybill field.
        cuseCodeSelectAction(true);
        focusWaybillNumInput();
    }

    private void selectAutoSubmit() {
        // Runs when auto-send is ticked. The check depends on volume or electronic mode, and a
        // record that passes is sent at once with whatever is already filled in.
        boolean isVliad = isVolumeWeightSelected() ? volumeWeightAutoValid() : hardwareWeightAutoValid();
        if (isVliad) {
            doAutoSend();
        }
    }

    private boolean volumeWeightAutoValid() {
        boolean result = false;
        // In volume mode, auto-send needs keep-volume, because the dimension fields are locked
        // while auto-send is on. Without it auto-send is unticked and B0037 is shown. Manual mode
        // returns false, so nothing is sent right away.
        if (!isKeepVolumeValue.get()) {
            autoSend_chb.setSelected(false);
            showMessage(SystemToolkit.getPluginMessage("B0037"));
        } else if (isWeightTypeSelected(WeightTypeEnum.defaultWeight)) {
            result = checkDefaultWeightType();
        } else {
            result = isWeightTypeSelected(WeightTypeEnum.hardware);
        }
        return result;
    }

    private boolean hardwareWeightAutoValid() {
        boolean result = false;
        // In electronic mode the default weight type needs a default weight and hardware is always
        // accepted. Manual returns false.
        if (isWeightTypeSelected(WeightTypeEnum.defaultWeight)) {
            result = checkDefaultWeightType();
        } else {
            result = isWeightTypeSelected(WeightTypeEnum.hardware);
        }
        return result;
    }

    private boolean checkDefaultWeightType() {
        // Unticks auto-send when the default weight is blank. The MutualExclusion on that checkbox
        // keeps the untick from running selectAutoSubmit again.
        if (isDefaultWeightEmpty()) {
            autoSend_chb.setSelected(false);
            showMessage(SystemToolkit.getPluginMessage("B0038"));
            txtDefaultWeight.requestFocus();
            return false;
        }
        return true;
    }

    private void doAutoSend() {
        focusWaybillNumInput();
        autoSendData();
    }

    private boolean isDefaultWeightEmpty() {
        return CommonUtil.isEmpty(txtDefaultWeight.getText());
    }

    private void showAutoNoticDefaultActualWeightCBox() {
        // Unticks the checkbox when no weight is entered. Then, based on the final checkbox state:
        // ticked locks the weight field and enables auto-send; unticked disables auto-send and
        // turns it off.
        if (CommonUtil.isEmpty(weightTxt.getText())) {
            defaultActualWeightCBox.setSelected(false);
            showMessage(SystemToolkit.getPluginMessage("B0039"));
            weightTxt.requestFocus();
        }
        isActualWeightDisable.set(defaultActualWeightCBox.isSelected());
        isAutoDisable.set(!defaultActualWeightCBox.isSelected());
        if (!defaultActualWeightCBox.isSelected()) {
            autoSend_chb.setSelected(false);
        }
    }

    private boolean isWeightTypeSelected(WeightTypeEnum specifyType) {
        // A null type is never selected. Otherwise the selected item's value must equal the given
        // enum.
        if (null == specifyType) {
            return false;
        }

        ComboBoxItem selectedItem = cbWeightType.getSelectionModel().getSelectedItem();
        Object itemValue = selectedItem.getItemValue();
        return specifyType.equals(itemValue);
    }

    private void initDate() {
        // The city map is loaded once here; later changes to the area data are not seen until the
        // screen is built again.
        cityNameCodeMap = AreaMgrBiz.getCityCodeName();
        remark_lb.setText(SystemToolkit.getPluginMessage("B0040"));
    }

    private void initCustomsBaths() {
        try {
            // Reloads batches from the user cache. The current selection is captured before the
            // items are replaced and restored by id, or cleared if that id is gone. A null result
            // empties the box, and any exception is only logged.
            List<ClientWeightCustomsBaths> customsBaths = DBUtil.getUserCacheManager().query(ClientWeightCustomsBaths.class);
            if (customsBaths != null) {
                ObservableList<ClientWeightCustomsBaths> observableArrayList = FXCollections.observableArrayList(customsBaths);
                ClientWeightCustomsBaths selectedItem = customsBathsBox.getSelectionModel().getSelectedItem();
                customsBathsBox.setItems(null);
                customsBathsBox.setItems(observableArrayList);
                if (selectedItem != null) {
                    Optional<ClientWeightCustomsBaths> findFirst =
                            customsBaths.stream().filter(t -> t.getId().intValue() == selectedItem.getId().intValue()).findFirst();
                    if (Optional.empty().equals(findFirst)) {
                        customsBathsBox.getSelectionModel().clearSelection();
                    } else {
                        customsBathsBox.getSelectionModel().select(findFirst.get());
                    }
                }
            } else {
                customsBathsBox.setItems(null);
            }
        } catch (Exception e) {
            logger.error(SystemToolkit.getPluginMessage("B0057"));
        }
    }
    
    private void initListener() {
        // Enter in the waybill field sends only when a weight is present; autoSendData also
        // requires auto-send to be on.
        numberTxt.setOnKeyReleased(e -> {
            String weight = CommonUtil.toString(weightTxt.getText());
            if (KeyCode.ENTER.equals(e.getCode()) && !weight.isEmpty()) {// 回车时自动提交
                autoSendData();
            }
        });
        
        // Keeps only the last 12 characters. Pasting "ABC123456789012" (15 characters) takes start
        // 3 and sets "123456789012"; that setText calls this listener again with exactly 12
        // characters, and that nested call runs the order search when the download checkbox is
        // ticked.
        numberTxt.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.isEmpty()) {
                int length = newValue.length();
                if (length > 12) {
                    int start = length - 12;
                    String subNumber = newValue.substring(start, length);
                    numberTxt.setText(subNumber);
                    return;
                } else if (length >= 12 && downData_cb.isSelected()) {
                    searchWaybill(newValue);
                }
            }
        });
        // Enter adds the typed child number to the list after the checks in addChildMailNo.
        childrenWaybillTxt.setOnKeyReleased(e -> {
            if (KeyCode.ENTER.equals(e.getCode())) {
                addChildMailNo();
            }
        });
        // Same 12-character trimming as the waybill field, with no search.
        childrenWaybillTxt.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.isEmpty()) {
                int length = newValue.length();
                if (length > 12) {
                    int start = length - 12;
                    String subNumber = newValue.substring(start, length);
                    childrenWaybillTxt.setText(subNumber);
                    return;
                }
            }
        });
        // Validates each new weight through WeightUtil. A valid weight with a waybill number
        // present calls autoSendData, which is how a scale reading sends the record in auto-send
        // mode.
        weightCheckListener = (observable, oldValue, newValue) -> {
            if (checkWeightField(oldValue, newValue, weightTxt) && CommonUtil.isNotEmpty(numberTxt.getText())) {
                autoSendData();
            }
        };
        defaultWeightCheckListener = (observable, oldValue, newValue) -> checkWeightField(oldValue, newValue, txtDefaultWeight);
        weightTxt.textProperty().addListener(weightCheckListener);
        // Copies the default weight into the weight field. It is attached only in default-weight
        // mode, by bindDefaultWeight2ActualWeight.
        defualtWeightChanged = new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue,
                    String newValue) {
                weightTxt.setText(newValue);
            }
        };
        // Upper-cases the city code and fills the city name. The work is deferred with runLater so
        // the text is not changed inside its own change event. The userData marker makes the
        // listener ignore the setText it triggers itself, and the caret is put back where it was.
        // For example, typing "abc" becomes "ABC" with the name looked up for "ABC".
        destAddressCodeTxt.textProperty().addListener((observable, oldValue, newValue) -> {

            if (null != destAddressCodeTxt.getUserData()) {// 标记更新城市名称时引发的变更
                return;
            }

            if (CommonUtil.isNotEmpty(newValue)) {
                Platform.runLater(() -> {
                    String upperCase = newValue.toUpperCase();
                    String destCity = getCityNameByCode(upperCase);

                    destAddressCodeTxt.setUserData(1);// 标记更新城市名称时引发的变更
                    int caretPosition = destAddressCodeTxt.getCaretPosition();
                    destAddressCodeTxt.setText(upperCase);
                    destAddressCodeTxt.selectRange(caretPosition, caretPosition);
                    destAddressCodeTxt.setUserData(null);

                    destAddressNameTxt.setText(CommonUtil.toString(destCity));
                });

            } else {
                // A cleared code also clears the name, so send never pairs a stale name with an
                // empty code.
                destAddressNameTxt.setText("");
            }
        });
        // Picking a customer reloads its employees and express types and clears all waybill data,
        // without reloading the customer list.
        custCodeCbx.setOnAction(event -> {
            cuseCodeSelectAction(false);
        });
        // Ticking auto-send runs validation and may send at once. The guard keeps an untick made
        // during validation from firing this handler again.
        autoSend_chb.selectedProperty().addListener(new MutualExclusion(isSelected -> {
            if (isSelected) {
                selectAutoSubmit();
            }
        }));
        cbWeightType.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<ComboBoxItem>() {
            @Override
            public void changed(ObservableValue<? extends ComboBoxItem> observable, ComboBoxItem oldValue,
                    ComboBoxItem newValue) {
                onWeightTypeChanged();
            }
        });
        expressTypeCbx.setOnAction(event -> {
            checkPayMethod();
        });
        initVolumeComputeEvent(lengthTxt);
        initVolumeComputeEvent(widthTxt);
        initVolumeComputeEvent(heightTxt);
        // The weight ratio is checked again on every change to either weight field, so the warning
        // updates as values arrive.
        qpWeightTxt.textProperty().addListener((observable, oldValue, newValue) -> checkWeightPercent());
        weightTxt.textProperty().addListener((observable, oldValue, newValue) -> checkWeightPercent());
        // Dimension fields become disabled when auto-send, keep-volume or the device turns on. On
        // that change they are cleared unless keep-volume is ticked, and the keep-volume checkbox
        // is enabled or disabled to match.
        lengthTxt.disabledProperty().addListener((observable, o, n) -> {
            if (n) {
                changeVolumeFieldsState();
            }
            changeKeepVolumeCheckBoxState();
        });
        // The volume item chooser follows the dimension fields, so a kept or measured size cannot
        // be replaced from the list while locked.
        btnChooseVolumeItem.disableProperty().bind(lengthTxt.disabledProperty());
        isKeepVolumeValue.bind(cbxKeepVolumeValue.selectedProperty());
        // Passes the previous and new state so selectKeepVolumeFieldsValue can tell a user untick
        // from other changes.
        cbxKeepVolumeValue.selectedProperty().addListener((observable, lastState, selected) -> selectKeepVolumeFieldsValue(lastState, selected));
        childMailNos = FXCollections.observableArrayList(new ArrayList<>());
        childrenWaybill_ta.setItems(childMailNos);
        // Parcel count is always the child count plus one: an empty list gives "1" and three
        // children give "4".
        parcelQuantityTxt.textProperty().bind(new StringBinding() {
            {
                bind(childMailNos);
            }

            @Override
            protected String computeValue() {
                int size = childMailNos.size();
                return size <= 0 ? "1" : (size + 1) + "";
            }
        });
        // Volume panels start detached and are added by showVolumeUI when a volume toggle is
        // picked.
        detailWeightPanel.getChildren().remove(volumeSizePanel);
        detailWeightPanel.getChildren().remove(volumeWeightPanel);
        groupIsVolumnWeight.selectedToggleProperty().addListener((observable, o, n) -> {
            // The UI switch is deferred with runLater, so panel changes happen after the toggle
            // event has finished.
            isThrowingWeightSelected.set(electronicScaleRadioBut != n);
            Platform.runLater(() -> switchWeightUI());
        });
        // The device checkbox and IP field are hidden but still wired, so ticking the checkbox in
        // code still runs the IP check.
        cbxUseVolumeDevice.visibleProperty().set(false);
        txtVolumeDeviceIp.visibleProperty().set(false);
        cbxUseVolumeDevice.selectedProperty().addListener((observable, oldValue, newValue) -> selectUseVolumeDevice());
        isUseVolumeDevice.addListener((observable, oldValue, newValue) -> switchVolumeDevice());
        txtVolumeDeviceIp.disableProperty().bind(isUseVolumeDevice);
        // Keep-volume and the volume chooser are hidden while the device is in use, since the
        // device supplies the dimensions.
        BooleanBinding visiable4UseVolume = new BooleanBinding() {
            {
                bind(isUseVolumeDevice);
            }

            @Override
            protected boolean computeValue() {
                return !isUseVolumeDevice.get();// 启用体积设备时隐藏
            }
        };
        cbxKeepVolumeValue.visibleProperty().bind(visiable4UseVolume);
        btnChooseVolumeItem.visibleProperty().bind(visiable4UseVolume);
        
        try {
            // Loads the saved device address into the IP field. A failure is only logged and the
            // field stays empty.
            updateVolumeDeviceConfigureBy(weightBiz.loadVolumeDeviceConfigure());
        } catch (Exception e) {
            logger.error(e, "loadVolumeDeviceConfigure err");
        }
    }

    private void updateVolumeDeviceConfigureBy(VolumeDeviceConfigure loadVolumeDeviceConfigure) {
        txtVolumeDeviceIp.setText(CommonUtil.toString(loadVolumeDeviceConfigure.getIp()));
    }
    private void updateVolumeBy(VolumeInfo volumeInfo) {
        // Device results may arrive off the FX thread, so the method re-posts itself with runLater
        // before touching controls.
        if (!Platform.isFxApplicationThread()) {
            Platform.runLater(() -> updateVolumeBy(volumeInfo));
            return;
        }
        if (volumeInfo.isSuccess()) {
            lengthTxt.setText(CommonUtil.toString(volumeInfo.getLength()));
            widthTxt.setText(CommonUtil.toString(volumeInfo.getWidth()));
            heightTxt.setText(CommonUtil.toString(volumeInfo.getHeight()));
        } else {
            showMessage(volumeInfo.getMessage());
        }
    }

    private void switchVolumeDevice() {
        // Turning the device on restarts its service with the current IP, and each result is
        // routed into the dimension fields; turning it off stops the service.
        if (isUseVolumeDevice()) {
            weightBiz.restartVolumeDeviceService(getVolueDeviceConfigure(),
                    volumeInfo -> updateVolumeBy(volumeInfo));
        } else {
            weightBiz.stopVolumeDeviceService();
        }
    }

    private VolumeDeviceConfigure getVolueDeviceConfigure() {
        VolumeDeviceConfigure configure = new VolumeDeviceConfigure();
        configure.setIp(txtVolumeDeviceIp.getText());
        return configure;
    }

    private boolean isUseVolumeDevice() {
        return isUseVolumeDevice.get();
    }

    private void selectUseVolumeDevice() {
        // Ticking goes through the address check before isUseVolumeDevice changes; unticking turns
        // the device off straight away.
        if (cbxUseVolumeDevice.isSelected()) {
            checkVolumeIP();
        } else {
            isUseVolumeDevice.set(cbxUseVolumeDevice.isSelected());
        }
    }

    private void checkVolumeIP() {
        // call returns a message for an invalid or unreachable address, or null when the address
        // is usable. On a message, the checkbox is unticked. On null, the device is enabled,
        // keep-volume is turned off and the address is saved; a save error is only logged.
        runTask(new FXSubUITaskCallback<String>() {

            @Override
            protected void whenSuccessed(FXClientSubUI fxClientSubUI, String result) {
                if (null != result) {
                    showMessage(result);
                    cbxUseVolumeDevice.setSelected(false);
                } else {
                    isUseVolumeDevice.set(cbxUseVolumeDevice.isSelected());
                    cbxKeepVolumeValue.setSelected(false);
                    try {
                        weightBiz.saveVolumeDeviceConfigure(getVolueDeviceConfigure());
                    } catch (Exception e) {
                        logger.error(e, "saveVolumeDeviceIp err");
                    }
                }
            }

            @Override
            public String call(FXClientSubUI subUI) throws Exception {
                String ip = CommonUtil.toString(txtVolumeDeviceIp.getText());
                if (!NetUtil.isIp(ip)) {
                    return SystemToolkit.getPluginJarMessage("framework", "B0070");
                }
                if (!NetUtil.testIp(ip)) {
                    return SystemToolkit.getPluginMessage("B0028", ip);
                }
                return null;
            }
        });
    }

    private void switchWeightUI() {
        // Electronic mode hides the volume panels and resets device, keep-volume and dimensions.
        // Volume mode shows them and turns auto-send off, so it has to be ticked again and pass
        // volumeWeightAutoValid.
        if (isElectronicWeightSelected()) {
            hideVolumeUI();
            clearVolumeValue();
        } else {
            showVolumeUI();
            autoSend_chb.setSelected(false);
        }
    }

    private void clearVolumeValue() {
        cbxUseVolumeDevice.setSelected(false);
        cbxKeepVolumeValue.setSelected(false);
        changeVolumeFieldsState();
    }

    private void showVolumeUI() {
        ObservableList<Node> children = detailWeightPanel.getChildren();
        // Both are inserted at index 0, so the size panel ends up first and the volume weight
        // panel second.
        children.add(0, volumeWeightPanel);
        children.add(0, volumeSizePanel);
    }

    private void hideVolumeUI() {
        ObservableList<Node> children = detailWeightPanel.getChildren();
        children.remove(volumeSizePanel);
        children.remove(volumeWeightPanel);
    }

    private boolean isElectronicWeightSelected() {
        return !isThrowingWeightSelected.get();
    }

    private boolean isVolumeWeightSelected() {
        return isThrowingWeightSelected.get();
    }

    private void selectKeepVolumeFieldsValue(boolean lastState, boolean selected) {
        // Ticking keep-volume needs either all-blank or valid dimensions; a partial or invalid
        // size unticks it again with B0044. Unticking while auto-send is on, when lastState shows
        // it was ticked, ticks it back, because volume-mode auto-send depends on it.
        if (selected) {
            if (!updateVolume() && !isVolumeFieldEmpty()) {// is all empty field
                cbxKeepVolumeValue.setSelected(false);
                showMessage(SystemToolkit.getPluginMessage("B0044"));
            } else {
                numberTxt.requestFocus();
            }
        } else if (isAutoSubmit.get() && lastState) {// lastState 标记是否保证上一个状态未改变，每次自动发送清除会触发该自动取消操作
            cbxKeepVolumeValue.setSelected(true);
        }
    }

    private void addChildMailNo() {
        // A child number must be at least 12 characters (the field trims longer input to 12), pass
        // UserUtil's start check and convert to a number (toLong other than -1). A duplicate shows
        // B0020 and keeps the text; an accepted number clears the field.
        String text = childrenWaybillTxt.getText();
        if ("".equals(text)) {
            return;
        }
        if (text.length() >= 12 && UserUtil.IsChildMailStartNo(text) && -1L != CommonUtil.toLong(text)) {
            if (childMailNos.contains(text)) {
                showMessage(SystemToolkit.getPluginMessage("B0020"));
            } else {
                childMailNos.add(text);
                childrenWaybillTxt.setText("");
            }
        } else {
            showMessage(SystemToolkit.getPluginMessage("B0021"));
        }
    }

    private void searchWaybill(String newValue) {
        // Looks up the order on the server: the waybill number and, when chosen, the customer
        // account code are sent as JSON, and the reply is parsed as LoadOrders. The loop clears
        // the child list for each order, so with several orders the last one's children and
        // destination remain. An order with no express type ends the method before the message is
        // cleared, keeping what was filled so far. Exceptions are only logged.
        try {
            List<String> list = new ArrayList<>();
            list.add(newValue);
            LoadOrders lo = new LoadOrders();
            BusinesscfgFx selectedItem = custCodeCbx.getSelectionModel().getSelectedItem();
            if (selectedItem != null) {
            	lo.setCustCode(selectedItem.getCustomerAcctCode());
            }
            lo.setWaybillNo(list);
            String data = new Gson().toJson(lo);
            Object sendData = ClientTransport.sendData("/weightandorder/searchOrders4Weight", data);
            if (sendData != null) {
                Gson gson = new Gson();
                LoadOrders result = gson.fromJson(sendData.toString(), LoadOrders.class);
                if (result == null) {
                    return;
                }
                List<Order> od = result.getData();
                if (od != null && od.size() > 0) {
                    for (Order order : od) {
                        childMailNos.clear();
                        childMailNos.addAll(getChildMailNos(order));
                        destAddressCodeTxt.setText(CommonUtil.toString(order.getDestCode()));
                        destAddressNameTxt.setText(getCityNameByCode(order.getDestCode()));
                        // 快运类型
                        Integer expType = order.getExpressType();
                    	if (CommonUtil.isEmpty(expType)) {
                    		return;
                    	}
                    	String exp = FinalField.getExpressTypesByKey4Weight(expType);
                        if (CommonUtil.isNotEmpty(exp)) {
                        	expressTypeCbx.setValue(new ComboBoxItem(order.getExpressType(), exp));
                        }
                    }
                    showMessage("");
                } else {
                    showMessage(SystemToolkit.getPluginMessage("B0022"));
                }
            }
        } catch (Exception e) {
            logger.error(e);
        }
    }

    private Collection<String> getChildMailNos(Order od) {
        // Collects each child order's mail number. A null order or missing child list gives an
        // empty list.
        List<String> result = new ArrayList<>();
        if (od != null && od.getChildOrders() != null && od.getChildOrders().size() > 0) {
            od.getChildOrders().stream().forEach(o -> result.add(o.getMailNo()));
        }
        return result;

    }

    private void focusWaybillNumInput() {
        // Focus is requested with runLater so it lands after the current event finishes.
        if (autoSend_chb.isSelected()) {
            Platform.runLater(() -> numberTxt.requestFocus());
        } else {
            Platform.runLater(() -> numberTxt.requestFocus());
        }
    }

    private boolean checkWeightField(String oldValue, String newValue, TextField txtField) {
        // An empty value returns false with no message, so clearing a weight neither sends nor
        // warns; a WeightUtil error is shown and also returns false.
        if (!newValue.isEmpty()) {
            String errorStr = WeightUtil.getInstance().checkWeightValue(oldValue, newValue, txtField);
            if (CommonUtil.isNotEmpty(errorStr)) {
                showMessage(errorStr);
                return false;
            }
            return true;
        }
        return false;
    }

    private void initBusinessType() {
    	// The same cell class draws both the list and the button area, so the closed combo shows
    	// entries the same way as the list.
    	updateCustCodeItems();
        custCodeCbx.setCellFactory(listView -> {
            return new BusinessConfigCell();
        });
        custCodeCbx.setButtonCell(new BusinessConfigCell());
    }

	private void updateCustCodeItems() {
		// One item per account code; when the configuration has several entries for a code, the
		// last one seen is kept. HashMap gives no set item order.
		ObservableList<BusinesscfgFx> businessConfig = UserContent.getInstance().getBusinessConfig();
        Map<String, BusinesscfgFx> itemMap = new HashMap<>();
        businessConfig.stream().filter(t -> null != t).forEach(business -> {
        	itemMap.put(business.getCustomerAcctCode(), business);
        });
        ObservableList<BusinesscfgFx> items = FXCollections.observableArrayList(itemMap.values());
        custCodeCbx.setItems(items);
	}

    private void updateEmployee() {
        // Employees are the recipient employees of every config entry with the chosen account
        // code, in config order without duplicates. The previous employee stays selected if still
        // present, otherwise the first one is picked.
        if (custCodeCbx.getSelectionModel().isEmpty()) {
            recipientEmployTxt.setItems(FXCollections.observableArrayList());
        } else {
            BusinesscfgFx custCodeItem = custCodeCbx.getSelectionModel().getSelectedItem();
            String custCode = custCodeItem.getCustomerAcctCode();
            String selectedItem = recipientEmployTxt.getSelectionModel().getSelectedItem();
            Set<String> employees = new LinkedHashSet<>();
            ObservableList<BusinesscfgFx> businessCfg = UserContent.getInstance().getBusinessConfig();
            businessCfg.stream().filter(t -> null != t && custCode.equals(t.getCustomerAcctCode())).forEach(business -> {
                employees.add(business.getRecipientEmploy());
            });
            recipientEmployTxt.setItems(FXCollections.observableArrayList(employees));
            if (recipientEmployTxt.getItems().contains(selectedItem)) {
                recipientEmployTxt.getSelectionModel().select(selectedItem);
            } else {
                recipientEmployTxt.getSelectionModel().selectFirst();
            }
        }
    }

    @FXML
    private void portSelectAction(ActionEvent evt) {
        // The chosen port name is handed to the COM singleton on the FX thread after the current
        // event.
        Platform.runLater(() -> COM.getInstance().setCommName(COMlistCbx.getSelectionModel().getSelectedItem()));
    }

    private void cuseCodeSelectAction(boolean updateItems) {
        // The selection is captured before the item list is rebuilt, because rebuilding and
        // clearing would lose it. When the list is rebuilt, the customer is re-selected by account
        // code and employees are reloaded later via runLater. Express types are queried for the
        // captured customer in both cases; with no customer they are not queried.
        SingleSelectionModel<BusinesscfgFx> selectionModel = custCodeCbx.getSelectionModel();
        BusinesscfgFx selectedItem = selectionModel.getSelectedItem();
        if (updateItems) {
            custCodeCbx.setItems(FXCollections.observableList(new ArrayList<>()));
            updateCustCodeItems();
            selectionModel.clearSelection();
        }
        clearOldWaybillData(true);

        if (selectedItem != null) {
            if (updateItems) {
                Platform.runLater(() -> {
                    selectCustCode(selectedItem);
                    updateEmployee();
                });
            } else {
                updateEmployee();
            }
            queryCustCode(selectedItem.getCustomerAcctCode());
        }
    }

    @SuppressWarnings("unchecked")
	private void selectCustCode(BusinesscfgFx selectedItem) {
    	// Matches by account code, since the rebuilt list holds other instances than the captured
    	// item. An empty list or null item clears the selection.
    	ObservableList<BusinesscfgFx> items = custCodeCbx.getItems();
        if (!items.isEmpty() && null != selectedItem) {
            Optional<BusinesscfgFx> findFirst = items.stream().filter(t -> t.getCustomerAcctCode().equals(selectedItem.getCustomerAcctCode())).findFirst();
            if (!Optional.empty().equals(findFirst)) {
                custCodeCbx.getSelectionModel().select(findFirst.get());
            }
        } else {
            custCodeCbx.getSelectionModel().clearSelection();
        }
    }

    private void onWeightTypeChanged() {
        // selectedWeightType is set to null first, so the polling thread stops writing while
        // states change. unbindDefaultWeight2ActualWeight clears both weights and restores the
        // normal weight listener before each branch. Hardware locks the weight field;
        // default-weight also shows the default field and copies it into the weight; manual
        // unlocks the weight field, disables auto-send and enables default-actual-weight.
        // Auto-send is always turned off at the end.
        ComboBoxItem selectedItem = cbWeightType.getSelectionModel().getSelectedItem();
        selectedWeightType = null;
        showMessage("");
        if (null != selectedItem) {
            Object itemValue = selectedItem.getItemValue();
            // 重量触发
            unbindDefaultWeight2ActualWeight();
            if (WeightTypeEnum.hardware.equals(itemValue)) { // 电子秤
                isDefaultWeightVisable.set(false);
                isActualWeightDisable.set(true);
                isAutoDisable.set(false);
                defaultActualWeightCBox.setDisable(true);
                defaultActualWeightCBox.setSelected(false);
                selectedWeightType = WeightTypeEnum.hardware;
                focusWaybillNumInput();
            } else if (WeightTypeEnum.defaultWeight.equals(itemValue)) {// 默认重量
                isDefaultWeightVisable.set(true);
                isActualWeightDisable.set(true);
                isAutoDisable.set(false);
                defaultActualWeightCBox.setDisable(true);
                defaultActualWeightCBox.setSelected(false);
                bindDefaultWeight2ActualWeight();
                selectedWeightType = WeightTypeEnum.defaultWeight;
                txtDefaultWeight.requestFocus();
            } else if (WeightTypeEnum.manual.equals(itemValue)) { // 手动
                isDefaultWeightVisable.set(false);
                isActualWeightDisable.set(false);
                isAutoDisable.set(true);
                defaultActualWeightCBox.setDisable(false);
                selectedWeightType = WeightTypeEnum.manual;
                focusWaybillNumInput();
            }

            resetAutoSendState();
        }
    }

    private void bindDefaultWeight2ActualWeight() {
        // In default-weight mode the default value is validated and copied into the weight field.
        // The weight listener is removed so each copied value does not call autoSendData; sending
        // then comes from Enter, OK or ticking auto-send.
        StringProperty defaultTextProperty = txtDefaultWeight.textProperty();
        defaultTextProperty.addListener(defaultWeightCheckListener);
        defaultTextProperty.addListener(defualtWeightChanged);
        weightTxt.textProperty().removeListener(weightCheckListener);
    }

    private void unbindDefaultWeight2ActualWeight() {
        StringProperty defaultTextProperty = txtDefaultWeight.textProperty();
        defaultTextProperty.removeListener(defaultWeightCheckListener);
        defaultTextProperty.removeListener(defualtWeightChanged);
        // Removed first: initListener or an earlier switch may have attached it already.
        weightTxt.textProperty().removeListener(weightCheckListener);
        weightTxt.textProperty().addListener(weightCheckListener);
        // Both weights are cleared, so a value from the previous mode is never sent under the new
        // one.
        weightTxt.setText("");
        txtDefaultWeight.setText("");
    }

    private void resetAutoSendState() {
        // This fires the auto-send listener with false, which does nothing there.
        autoSend_chb.selectedProperty().set(false);
    }

    private void initFocuse() {
        focusLink.clean();
        // Enter moves through default weight, length, width, height, weight, waybill, child
        // waybill, city code and then OK.
        focusLink.add(txtDefaultWeight).add(lengthTxt).add(widthTxt).add(heightTxt).add(weightTxt).add(numberTxt).add(childrenWaybillTxt).add(destAddressCodeTxt).add(okBut);
        initSelectListenerAfterFocused(txtDefaultWeight);
        initSelectListenerAfterFocused(weightTxt);
        initSelectListenerAfterFocused(numberTxt);
        initSelectListenerAfterFocused(childrenWaybillTxt);
        initSelectListenerAfterFocused(destAddressCodeTxt);
        // 体积重量选择框事件
        initSelectListenerAfterFocused(lengthTxt);
        initSelectListenerAfterFocused(widthTxt);
        initSelectListenerAfterFocused(heightTxt);
        numberTxt.focusTraversableProperty().setValue(true);
    }

    private void initSelectListenerAfterFocused(TextField node) {
        node.focusedProperty().addListener(
                new ChangeListenerImpl(node));
    }

    @FXML
    private void okButPressedAction(KeyEvent evt) {
        // Enter on OK sends, with progress shown around the call, which runs on the FX thread.
        if (evt.getCode().equals(KeyCode.ENTER)) {
            showProgress();
            send();
            hideProgress();
        }
    }

    @FXML
    private void keyPressedAction(KeyEvent evt) {
        // Enter moves focus along the chain. In the waybill field with auto-send on, focus stays,
        // since the scale reading sends the record. A filled default weight field is skipped.
        if (evt.getCode() == KeyCode.ENTER) {
            Node n = (Node) evt.getSource();
            if (n == numberTxt) {
                if (!numberTxtEntenHandler(n)) {
                    return;
                }
            }
            Node nextNode = focusLink.next(n);
            if (nextNode == txtDefaultWeight && CommonUtil.isNotEmpty(txtDefaultWeight.getText())) {
                nextNode = focusLink.next(nextNode);
            }
            Node reqNode = nextNode;
            Platform.runLater(() -> reqNode.requestFocus());
        }
    }

    private boolean numberTxtEntenHandler(Node n) {
        // Returns false while auto-send is on, which keeps focus in the waybill field.
        return !isAutoSubmit.get();
    }

    @FXML
    private void okAction(ActionEvent evt) {
        showProgress();
        send();
        hideProgress();
    }

    private void initComPort() {
        // Blank and null port names are skipped, and the last listed port is selected.
        String[] listPort = COM.getInstance().listPort();
        COMlistCbx.getItems().clear();
        for (int i = 0; i < listPort.length; i++) {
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
        // The reader starts on its own thread, so a slow device start does not hold up the screen.
        new Thread(() -> usbReader.bootstrap()).start();
    }

    private void send() {
    	// The previous message is cleared so each attempt shows only its own result. Checks run in
    	// a fixed order and each failure shows a message and plays the fail sound (when sound is
    	// on); the customs batch check does both before returning.
    	errorMessage.set("");// 清空错误消息
        if (isSubmitWaybill) {
            showMessage(SystemToolkit.getPluginMessage("B0007"));
            return;
        }
        
        // With the USB scale, the unit the scale last reported (scaleUnit, updated by the read
        // thread) must match the user's default unit. This stops a weight read in one unit from
        // being saved as the other.
        if (electronicUSBCheckBox.selectedProperty().get() && !scaleUnit.equals(UserContent.getInstance().getDefaultUnit())) {
            showMessage(SystemToolkit.getPluginMessage("B0063"));
            return;
        }
        
        // From here every return path sets the guard back to false, or later sends would stop at
        // the guard.
        isSubmitWaybill = true;
        BusinesscfgFx selectedItem = custCodeCbx.getSelectionModel().getSelectedItem();
        if (selectedItem == null) {// 判断是否配置有客户
            showMessage(SystemToolkit.getPluginMessage("B0023"));
            Platform.runLater(() -> custCodeCbx.requestFocus());
            isSubmitWaybill = false;
            playSuccess(false);
            return;
        }

        WeightNation weighing = new WeightNation();
        String numberTxtText = numberTxt.getText();
        if (numberTxtText.isEmpty()) {
            showMessage(SystemToolkit.getPluginMessage("B0008"));
            Platform.runLater(() -> numberTxt.requestFocus());
            isSubmitWaybill = false;
            playSuccess(false);
            return;
        }
        // validate checks the check digit; the length and numeric checks follow.
        if (!validate(numberTxtText)) {
            showMessage(SystemToolkit.getPluginMessage("B0009"));
            Platform.runLater(() -> numberTxt.requestFocus());
            isSubmitWaybill = false;
            playSuccess(false);
            return;
        }

        // Must be exactly 12 characters and convert to a number; toLong returning -1 counts as not
        // numeric.
        if (numberTxtText.length() != 12 || CommonUtil.toLong(numberTxtText).equals(-1L)) {
            showMessage(SystemToolkit.getPluginMessage("B0009"));
            Platform.runLater(() -> numberTxt.requestFocus());
            isSubmitWaybill = false;
            playSuccess(false);
            return;
        } else {
            // A customs batch is required before anything is filled in.
            if (customsBathsBox.getSelectionModel().isEmpty()) {
                playSuccess(false);
                showMessage(SystemToolkit.getPluginMessage("B0058"));
                isSubmitWaybill = false;
                return;
            }
            // 0 marks an electronic-scale record and 1 a volume record.
            weighing.setIsVolumnWeight(electronicScaleRadioBut.isSelected() ? 0 : 1);
            weighing.setCustCode(selectedItem.getCustomerAcctCode());
            String businessType_client = selectedItem.getBusinessType_client();
            weighing.setBusinessType_client(businessType_client);
            weighing.setEmpCode(recipientEmployTxt.getSelectionModel().getSelectedItem());
            String comPort = COMlistCbx.getSelectionModel().getSelectedItem();
            weighing.setPort(comPort);
            Integer type = null;
            // Manual mode with default-actual-weight ticked is saved as the default-weight type;
            // every other case uses the selected item's own type.
            if (isWeightTypeSelected(WeightTypeEnum.manual)) {// 手动，选中为默认
                if (defaultActualWeightCBox.isSelected()) {// 默认
                    type = WeightTypeEnum.defaultWeight.getWeightType();
                } else {// 手动
                    type = WeightTypeEnum.manual.getWeightType();
                }
            } else {// 自动
                WeightTypeEnum itemValue = (WeightTypeEnum) cbWeightType.getSelectionModel().getSelectedItem().getItemValue();
                type = itemValue.getWeightType();
            }
            weighing.setWeightType(type);
            ClientWeightCustomsBaths clientWeightCustomsBaths = customsBathsBox.getSelectionModel().getSelectedItem();
            if (clientWeightCustomsBaths != null) {
                weighing.setCustomsBatchs(clientWeightCustomsBaths.getCustomsBaths());
            }
            weighing.setIsForeignWeight(1);
            // Ecommerce订单
            if ("2".equals(businessType_client)) {
            	weighing.setOrderid(numberTxtText);
            } else {
            	weighing.setMhawbNo(numberTxtText);
            }
            if (CommonUtil.isNotEmpty(childMailNos)) {
            	// Comparing the set size with the list size finds repeated numbers, which the
            	// order search can add even though addChildMailNo rejects them.
            	Set<String> set = new HashSet<String>(childMailNos);
            	if (set.size() < childMailNos.size()) {//装载重运单存在重复的运单号
                    showMessage(SystemToolkit.getPluginMessage("B0046"));
                    Platform.runLater(() -> childrenWaybill_ta.requestFocus());
                    isSubmitWaybill = false;
                    playSuccess(false);
                    return;
            	}
                String childrenWaybill = childMailNos.stream().collect(Collectors.joining(","));// 子单号
                weighing.setChildwbNo(childrenWaybill);
            } else {
            	if (CommonUtil.toInt(parcelQuantityTxt.getText()) > 1) {
            		showMessage(SystemToolkit.getPluginMessage("B0024"));
                    isSubmitWaybill = false;
                    playSuccess(false);
                    return;
            	}
            }
            if (CommonUtil.isNotEmpty(parcelQuantityTxt.getText())) {
                // The count comes from the bound field, child count plus one.
                weighing.setParcelQuantity(Integer.valueOf(parcelQuantityTxt.getText()));
            }
            String weightTxtText = weightTxt.getText();
            if (weightTxtText.isEmpty()) {
                showMessage(SystemToolkit.getPluginMessage("B0010"));
                Platform.runLater(() -> {
                    if (weightTxt.editableProperty().get()) {
                        weightTxt.requestFocus();// 定位实际重量
                    }
                });
                isSubmitWaybill = false;
                playSuccess(false);
                return;
            }

            // Matches any value made only of zeros with at most one dot, such as "0", "00.00",
            // "0." or ".0", so a zero weight is rejected with B0047.
            if (weightTxtText.matches("(0)*(\\.)?(0)*")) { // 正则判断是否等于0
                showMessage(SystemToolkit.getPluginMessage("B0047"));
                Platform.runLater(() -> {
                    if (weightTxt.editableProperty().get()) {
                        weightTxt.requestFocus();// 定位实际重量
                    }
                });
                isSubmitWaybill = false;
                playSuccess(false);
                return;
            }
            
          // 去掉小数点
          if(weightTxtText.endsWith(".")){
        	  	// Removes the trailing dot, so "12." is saved as "12".
        	  	weightTxtText = weightTxtText.replaceAll("\\.", "");
          }
            weighing.setActualWeight(CommonUtil.fixDoubleString(weightTxtText));
            // 快运类型
            ComboBoxItem expressType = expressTypeCbx.getSelectionModel().getSelectedItem();
        	// The item value is saved as text; the blank first item gives an empty string.
        	if (expressType != null) {
        		weighing.setExpressType(expressType.getItemValue()+"");
        	}
        	
        	// 付款方式3与快件类型16不能同时提交
        	if (CommonUtil.toString(3).equals(weighing.getPayMethod()) &&
        			"16".equals(weighing.getExpressType())) {
        		showMessage(SystemToolkit.getPluginMessage("B0025"));
        		isSubmitWaybill = false;
        		playSuccess(false);
        		return;
        	}
        	
            String param = checkPayMethod();// 判断到付
            if (CommonUtil.isNotEmpty(param)) {
                showMessage(param);
                isSubmitWaybill = false;
                playSuccess(false);
                return;
            }
            String destAddressCodeStr = CommonUtil.toString(destAddressCodeTxt.getText());// 目的城市代码
            String destAddressNameStr = CommonUtil.toString(destAddressNameTxt.getText());// 目的地城市名称

            // The code may be empty, but a code with no known city name is rejected: typing "XYZ"
            // with no match leaves the name blank and shows B0026.
            if (!"".equals(destAddressCodeStr) && "".equals(destAddressNameStr)) {// 允许目的城市代码为空
                showMessage(SystemToolkit.getPluginMessage("B0026"));
                isSubmitWaybill = false;
                playSuccess(false);
                return;
            }
            weighing.setDestCode(destAddressCodeStr);
            weighing.setDestName(destAddressNameStr);
            // 体积重量选择框事件
            if (isVolumeWeightSelected()) {
                // Dimensions are read before updateVolume and saved only when at least one field
                // is filled and the whole set validates.
                Double length = CommonUtil.toDouble(lengthTxt.getText(), false);
                Double width = CommonUtil.toDouble(widthTxt.getText(), false);
                Double height = CommonUtil.toDouble(heightTxt.getText(), false);
                if (!isVolumeFieldEmpty()) {
                    // updateVolume may already have shown a WeightUtil message; that is kept, and
                    // only a blank message is replaced by B001.
                    if (!updateVolume()) {// 体积校验不能为空
                        String curErrorMsg = errorMessage.get();
                        showMessage("".equals(curErrorMsg) ? SystemToolkit.getPluginMessage("B001") : curErrorMsg);
                        isSubmitWaybill = false;
                        playSuccess(false);
                        return;
                    }
                    weighing.setCargoLength(length);
                    weighing.setCargoWidth(width);
                    weighing.setCargoHeight(height);
                }
                // The weight ratio check is also applied at save time, so a mismatch that came
                // from the scale still blocks the record.
                if (!checkWeightPercent()) {
                    isSubmitWaybill = false;
                    playSuccess(false);
                    return;
                }
            }
            weighing.setOpUser(CommonUtil.toString(UserContent.getInstance().getUser().getId()));
            weighing.setSucprocssmode("2");
            weighing.setType("1");
            try {
                // Double-check records are flagged "Y" and go to a separate store.
                if (!doubleCheck_chb.isSelected()) {
                    OfflineBiz.saveDate(weighing);
                } else {
                    weighing.setIsDoubleCheck("Y");
                    OfflineBiz.saveDoubleCheckDate(weighing);
                }
                // Only after a successful save is the record added to the table and the waybill
                // field cleared.
                weighings.add(0, weighing);
                numberTxt.requestFocus();
                numberTxt.setText("");
                // And binds tighter than or: the weight is cleared in hardware mode or in manual
                // mode without default-actual-weight, while default weights stay for the next
                // record.
                if (isWeightTypeSelected(WeightTypeEnum.hardware) || isWeightTypeSelected(WeightTypeEnum.manual) && !defaultActualWeightCBox.isSelected()) {
                    weightTxt.setText("");
                }
                showMessage(SystemToolkit.getPluginMessage("B0011"));
                playSuccess(true);
                if (destAddressCodeTxt != null) {
                    destAddressCodeTxt.setText("");
                }
                if (destAddressNameTxt != null) {
                    destAddressNameTxt.setText("");
                }
            } catch (Exception e) {
                logger.error(e);
                showMessage(SystemToolkit.getPluginMessage("B0012"));
                playSuccess(false);
                // The waybill and child numbers stay, so the user can try the save again.
                isSubmitWaybill = false;
                return;
            }
        }
        // This runs after a successful save. The waybill and child numbers are cleared, and the
        // dimensions too unless "keep volume value" is ticked.
        clearOldWaybillData(false);
        isSubmitWaybill = false;
    }

    /**
     * Generates a check character from characters 3 to 10 of a 12-character number and compares it
     * with the last character. Null or any other length is invalid.
     */
    public static boolean validate(String bno) {
        if (bno != null && bno.length() == 12) {
            //去前3位及最后1位自动生成校验码
            char c = WaybillNoValidator.genCheckCode(bno.substring(3, 11));
            return c == bno.charAt(11);
        }
        return false;
    }

    private void initColumn() {
        // Columns read WeightNation properties by name through PropertyValueFactory, so a renamed
        // getter leaves its column blank.
        table.setItems(weighings);
        TableColumn numberColumn = FXUtil.tableColRownumDesc();
        // 细化为主运单号，子运单号
        TableColumn mhawbNo = new TableColumn(SystemToolkit.getPluginJarMessage("framework", "A0061"));
        mhawbNo.setCellValueFactory((new PropertyValueFactory<>("mhawbNo")));
        mhawbNo.setPrefWidth(120);

        TableColumn childwbNo = new TableColumn(SystemToolkit.getPluginJarMessage("framework", "A0100"));
        childwbNo.setCellValueFactory((new PropertyValueFactory<>("childwbNo")));
        childwbNo.setPrefWidth(140);

        TableColumn totalWeight = new TableColumn(SystemToolkit.getPluginJarMessage("framework", "A0101"));
        totalWeight.setCellValueFactory((new PropertyValueFactory<>("actualWeight")));
        
        TableColumn parcelQuantity = new TableColumn(SystemToolkit.getPluginJarMessage("framework", "A0015"));
        parcelQuantity.setCellValueFactory((new PropertyValueFactory<>("parcelQuantity")));
        parcelQuantity.setPrefWidth(120);
        
        TableColumn custCode = new TableColumn(SystemToolkit.getPluginJarMessage("framework", "A0051"));
        custCode.setCellValueFactory((new PropertyValueFactory<>("custCode")));
        custCode.setPrefWidth(120);

        // 始发，目的字段
        TableColumn sourceZoneCode = new TableColumn(SystemToolkit.getPluginJarMessage("framework", "A0045"));
        sourceZoneCode.setCellValueFactory((new PropertyValueFactory<>("sourceZoneCode")));

        TableColumn destCode = new TableColumn(SystemToolkit.getPluginJarMessage("framework", "A0046"));
        destCode.setCellValueFactory((new PropertyValueFactory<>("destCode")));
        
        TableColumn jCompany = new TableColumn(SystemToolkit.getPluginJarMessage("framework", "A0002"));
        jCompany.setCellValueFactory((new PropertyValueFactory<>("jCompany")));
        jCompany.setPrefWidth(145);
        
        TableColumn empCode = new TableColumn(SystemToolkit.getPluginJarMessage("framework", "A0050"));
        empCode.setCellValueFactory((new PropertyValueFactory<>("empCode")));

        TableColumn payMethod = new TableColumn(SystemToolkit.getPluginJarMessage("framework", "A0011"));
        payMethod.setCellValueFactory((new PropertyValueFactory<>("payMethod")));
        payMethod.setPrefWidth(100);
        // Pay method and express type values are shown through their own cell classes rather than
        // as raw values.
        Callback<TableColumn, TableCell> payMethodFactory = column -> new PayMethodCell();
        payMethod.setCellFactory(payMethodFactory);
        
        TableColumn expressType = new TableColumn(SystemToolkit.getPluginJarMessage("framework", "A0094"));
        expressType.setCellValueFactory((new PropertyValueFactory<>("expressType")));
        expressType.setCellFactory(new Callback<TableColumn, TableCell>() {
			@Override
			public TableCell call(TableColumn param) {
				return new ExpressTypeTabelCell();
			}
		});

        TableColumn isDoubleCheck = new TableColumn(SystemToolkit.getPluginJarMessage("framework", "A0331"));
        isDoubleCheck.setCellValueFactory((new PropertyValueFactory<>("isDoubleCheck")));
        isDoubleCheck.setPrefWidth(115);
        table.getColumns().addAll(numberColumn, mhawbNo, childwbNo, totalWeight, parcelQuantity, custCode, sourceZoneCode, destCode, jCompany, empCode,
                payMethod, expressType, isDoubleCheck);
    }

    private void showMessage(String msg) {
        errorMessage.set(msg);
    }

    public void closing() {
        // Deferred to the FX thread: clears all waybill data, hides progress and stops the sounds.
        Platform.runLater(() -> {
            clearOldWaybillData(true);
            hideProgress();
            closingMedia();
        });
    }

    private void closeTask() {
        // Stops the polling loop, turns off the volume device and detaches and stops the USB
        // reader. usbReader is set to null, so this teardown runs once.
        if (null != readWeightTask) {
            readWeightTask.close();
        }
        cbxUseVolumeDevice.setSelected(false);
        weightBiz.stopVolumeDeviceService();
        
        if (usbReader != null) {
            usbReader.deleteObserver(usbUnitParse);
            usbReader.destoryThread();
            usbReader = null;            
        }
    }

    private void clearOldWaybillData(boolean cleanAll) {
        // Called with false after a save, which clears only the waybill and child numbers and the
        // unkept dimensions; true also clears weights, express type, destination and
        // default-actual-weight, which customer changes and closing need.
        numberTxt.setText("");
        childMailNos.clear();
        if (!isKeepVolumeValue.get()) {
            changeVolumeFieldsState();
        }
        if (cleanAll) {
            weightTxt.setText("");
            txtDefaultWeight.setText("");
            expressTypeCbx.getSelectionModel().clearSelection();
            destAddressCodeTxt.setText("");// 目的城市代码
            destAddressNameTxt.setText("");// 目的地城市名称
            defaultActualWeightCBox.setSelected(false);
        }
    }

    private void changeVolumeFieldsState() {
        // Dimensions are kept when keep-volume is ticked, so the same size can be used for many
        // records.
        if (!isKeepVolumeValue.get()) {
            lengthTxt.setText("");
            widthTxt.setText("");
            heightTxt.setText("");
        }
    }

    private void changeKeepVolumeCheckBoxState() {
        // The keep-volume checkbox is disabled only when the fields are locked and keep-volume is
        // off; while it is on it stays enabled so it can be unticked.
        cbxKeepVolumeValue.setDisable(false);
        if (!isKeepVolumeValue.get() && lengthTxt.isDisabled()) {
            cbxKeepVolumeValue.setDisable(true);
        }
    }

    public void initState() {
        // Selects the first customer only when nothing is selected and the list is not empty.
        if (null != custCodeCbx && !custCodeCbx.getItems().isEmpty() && null == custCodeCbx.getSelectionModel().getSelectedItem()) {
            custCodeCbx.getSelectionModel().select(0);
        }
    }

    public String getCityNameByCode(String cityCode) {
        // Blank code gives "". Otherwise the city map is checked first, then the foreign district
        // map, and a code found in neither gives "", which send treats as an unknown code.
        if (CommonUtil.isEmpty(cityCode)) {
            return "";
        }
        String cityName = null;
        if (CommonUtil.isNotEmpty(cityNameCodeMap)) {
            cityName = cityNameCodeMap.get(cityCode);
        }
        if (CommonUtil.isEmpty(cityName) && CommonUtil.isNotEmpty(UserContent.getInstance().getDistrictForeignMap().values())) {
            cityName = UserContent.getInstance().getDistrictForeignMap().get(cityCode);
        }
        return CommonUtil.toString(cityName);
    }

    private void autoSendData() {
        // Scale readings, Enter and auto-send ticking all come through here; nothing is sent
        // unless auto-send is on.
        if (isAutoSubmit.get()) {
            send();
        }
    }

    private void queryCustCode(String custCode) {

        updateExpressTypeItems();
        if (CommonUtil.isEmpty(custCode)) {
            setDefaultExpressType(expressTypeCbx);
            return;
        }
        runTask(new FXSubUITaskCallback<Map<Integer, String>>() {
            public Map<Integer, String> call(FXClientSubUI subUI) throws Exception {
                Map<Integer, String> expressType = UserContent.getInstance().getExpressType(custCode);
                if (expressType.isEmpty()) {
                	Object sendData = ClientTransport.sendData("/weightandorder/getExpressTypeByCustCode", custCode);
                	if (sendData != null) {
                		expressType = (Map<Integer, String>) sendData;
                		UserContent.getInstance().getExpressType4cust().put(custCode, expressType);
                	} else {
                		expressType = new HashMap<Integer, String>();
                	}
                }
                return expressType;
            }

            protected void whenFailed(FXClientSubUI fxClientSubUI, Throwable throwable) {
                updateExpressTypeItems();
                setDefaultExpressType(expressTypeCbx);
                showMessage(SystemToolkit.getPluginMessage("B0002"));
                logger.error(throwable, "queryCustCode err");
            }

            @Override
            protected void whenSuccessed(FXClientSubUI fxClientSubUI, Map<Integer, String> result) {
                updateExpressTypeItems();
                result.forEach((key, value) -> {
                	String exp = FinalField.getExpressTypesByKey(key);
                    expressTypeCbx.getItems().add(new ComboBoxItem(key, exp));
                });
            }
        });
    }

    private void updateExpressTypeItems() {
    	// The blank item lets the user leave the express type unset.
    	expressTypeCbx.getItems().clear();
    	expressTypeCbx.getItems().add(new ComboBoxItem("", ""));
	}
    
    
    private void setDefaultExpressType(ClientComboBox<ComboBoxItem> expressTypeCbx ) {
    	// Replaces all items with the weighing express types from the cache, with no blank item.
    	if (expressTypeCbx == null) {
    		return ;
    	}
    	expressTypeCbx.getItems().clear();
    	Map<String, String> map =  ExpressTypeCache.getInstance().getExpressTypeNames4Weight();
    	for (Map.Entry<String, String> entry : map.entrySet()) {
    		ComboBoxItem item = new ComboBoxItem(entry.getKey(),  entry.getValue());
    		expressTypeCbx.getItems().add(item);
    	}
    }
    private String checkPayMethod() {

    	return "";
    }

    private void playSuccess(boolean isSuccess) {
        // With sound off, or the checkbox missing, both players are stopped and nothing plays.
        // Otherwise the other sound is stopped before one plays, so success and fail never
        // overlap.
        if (null == sound_chb || !sound_chb.isSelected()) {
            closingMedia();
            return;
        }
        if (null == fail_wmp || null == success_wmp) {
            return;
        }
        if (isSuccess) {
            fail_wmp.stop();
            success_wmp.play();
        } else {
            success_wmp.stop();
            fail_wmp.play();
        }
    }

    private void closingMedia() {
        if (null != success_wmp) {
            success_wmp.stop();
        }
        if (null != fail_wmp) {
            fail_wmp.stop();
        }
    }

    public void whenSystemClose() {
        // Stops the background work and then releases both players.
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
        this.lengthTxt.setText(volumeItem.getItemLength().toString());
        this.widthTxt.setText(volumeItem.getItemWidth().toString());
        this.heightTxt.setText(volumeItem.getItemHeight().toString());
    }

    /**
     * Runs its action only when not already running inside it. A change made to the same property
     * during the action fires this listener again, and that nested call is ignored.
     */
    class MutualExclusion implements ChangeListener<Boolean> {
        boolean notic = false;
        private Consumer<Boolean> action;

        public MutualExclusion(Consumer<Boolean> action) {
            this.action = action;
        }

        @Override
        public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
            if (notic) {
                return;
            }
            notic = true;
            action.accept(newValue);
            notic = false;
        }
    }

    // 用于接收电子秤重量的进程
    private ReadWeightTask readWeightTask;

    /**
     * Polls every 250 ms. It skips any mode but hardware, and otherwise posts a read to the FX
     * thread, which writes the result into the weight field, where weightCheckListener can send
     * the record.
     */
    private final class ReadWeightTask extends Thread {

        volatile boolean alive = true;

        private ReadWeightTask() {
            super.setName("Read Weight Thread");
        }

        @Override
        public void run() {
            while (alive) {
                try {
                    sleep(250);
                } catch (InterruptedException ex) {
                    logger.error(ex);
                }
                // Reading selectedWeightType here on every pass means a mode switch takes effect
                // on the next cycle.
                if (!WeightTypeEnum.hardware.equals(selectedWeightType)) { // 在非电子称模式下拦截读秤数据
                    continue;
                }
                Platform.runLater(() -> {
                    String defaultWeight = null;
                    // The USB source takes the unit the scale reports, and the serial source uses
                    // WeightUtil's reading.
                    if (electronicUSBCheckBox.selectedProperty().get()) {
                        String weight = usbUnitParse.getWeightValue();
                        if (usbUnitParse.getUnit() != null) {
                            scaleUnit = usbUnitParse.getUnit(); 
                        }
                        if (CommonUtil.isNotEmpty(weight)) {
                        	try {
                        		// setScale(1, ROUND_HALF_UP) rounds to one decimal place, so "1.25"
                        		// becomes "1.3" and "1.24" becomes "1.2". A reading that
                        		// BigDecimal cannot parse is logged and leaves the field
                        		// unchanged.
                        		defaultWeight = new BigDecimal(weight).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString();
                        	} catch (Exception e) {
                        		logger.error(e.getLocalizedMessage());
                        	}
                        }
                    } else {
                    	defaultWeight = WeightUtil.getInstance().getDefaultWeight(false); 
                    }
                    
                    // A missing reading leaves the weight field unchanged, so a short gap does not
                    // wipe the last weight.
                    if ("".equals(defaultWeight) || null == defaultWeight) {
                        return;
                    }
                    // A zero reading clears the field; checkWeightField returns false for an empty
                    // value, so nothing is sent for an empty scale.
                    if ("0.0".equals(defaultWeight) || "0".equals(defaultWeight)) {
                        defaultWeight = "";
                    }
                    weightTxt.setText(defaultWeight);
                });
            }
        }

        /**
         * Only clears the flag; the loop ends after its current sleep and any runLater already
         * posted still runs.
         */
        public void close() {
            this.alive = false;
        }
    }

    /**
     * List cell that shows a child number with a red mark that removes it.
     */
    private final class ChildMailNoCell extends ListCell<String> {

        private ChildMailNoCell() {
            super.setContentDisplay(ContentDisplay.RIGHT);
            super.setMaxHeight(10);
        }

        @Override
        protected void updateItem(String mailNo, boolean empty) {
            // Cells are reused, so text and graphic are reset on every update; empty cells get no
            // mark.
            super.updateItem(mailNo, empty);
            super.setText(mailNo);
            super.setGraphic(null);
            if (null != mailNo && !empty) {
                Label btn = new Label("x");
                btn.getStyleClass().add("removable-textarea-btn");
                btn.setStyle("-fx-text-fill:red");
                btn.setOnMouseClicked(event -> removeSelf());
                super.setGraphic(btn);
            }
        }

        private void removeSelf() {
            // Removes by index from the list view's items, which is childMailNos, so the parcel
            // count updates with it.
            int index = this.getIndex();
            this.getListView().getItems().remove(index);
        }
    }
    
}
