/*
 * Drives a JavaFX weighing screen. The user picks a customer account, enters a 12-digit waybill
 * number and child numbers, and takes the weight from a polled scale reading, a typed default
 * weight or manual entry, with optional dimensions in volume mode; send() checks the inputs and
 * saves a WeightNation through OfflineBiz. Boolean properties such as isAutoSubmit, isAutoDisable
 * and isActualWeightDisable are bound to the controls' enabled, editable and visible states, and
 * onWeightTypeChanged resets them on each mode change. A background ReadWeightTask posts scale
 * readings to weightTxt, and with auto-send ticked the weight listener submits by itself. The
 * isSubmitWaybill flag blocks a second send() from starting while one is still running.
 */
package com.sf.module.weight.form.FXUI;

import com.google.gson.Gson;
import com.sf.common.biz.AreaMgrBiz;
import com.sf.common.domain.BusinesscfgFx;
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
import com.sf.framework.util.lang.CommonUtil;
import com.sf.framework.util.net.NetUtil;
import com.sf.framework.util.system.ExpressTypeCache;
import com.sf.framework.util.system.FinalField;
import com.sf.framework.util.system.SystemToolkit;
import com.sf.framework.util.system.UserUtil;
import com.sf.framework.util.system.ValidateUtil;
import com.sf.framework.util.ui.FXUtil;
import com.sf.framework.util.ui.cell.ExpressTypeTabelCell;
import com.sf.framework.util.ui.cell.PayMethodCell;
import com.sf.framework.util.ui.combobox.ClientComboBox;
import com.sf.framework.util.ui.other.FocusLinks;
import com.sf.framework.util.ui.textfield.ClientDecimalsTextField;
import com.sf.integration.clientrpc.domain.ClientUser;
import com.sf.module.weight.Listener.ChangeListenerImpl;
import com.sf.module.weight.beans.VolumeDeviceConfigure;
import com.sf.module.weight.beans.VolumeInfo;
import com.sf.module.weight.beans.WeightNation;
import com.sf.module.weight.biz.WeightBiz;
import com.sf.module.weight.form.IUpdateVolumeValue;
import com.sf.module.weight.util.COM;
import com.sf.module.weight.util.WeightMediaPlayer;
import com.sf.module.weight.util.WeightTypeEnum;
import com.sf.module.weight.util.WeightUtil;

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

/**
 * Implements IUpdateVolumeValue so the volume editor opened by onChooseVolumeItem, which receives
 * this controller, can push chosen dimensions back through updateVolumeValue.
 */
public class WeightPaneFXMLController extends FXClientSubUIController implements IUpdateVolumeValue {

	private static final Logger logger = LoggerFactory.getLogger(WeightPaneFXMLController.class);

	/**
	 * Enter-key focus order, filled in initFocuse and walked by keyPressedAction.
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
	public BorderPane borderPane;

	@FXML
	private TextField numberTxt;

	@FXML
	private TextField parcelQuantityTxt;

	@FXML
	private ListView<String> childrenWaybill_ta;

	@FXML
	private ClientDecimalsTextField weightTxt;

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
	private ClientComboBox<ComboBoxItem> cbWeightType;

	@FXML
	private TextField txtDefaultWeight;

	@FXML
	private Label labelDefaultWeight;

	@FXML
	private Button okBut;

	/**
	 * Saved records backing the table; send() inserts at index 0, so the newest record is shown
	 * first.
	 */
	private ObservableList<WeightNation> weighings = FXCollections.observableArrayList();

	// 是否正在进行录入
	private boolean isSubmitWaybill = false;

	@FXML
	private Label label_error;

	@FXML
	private HBox hbox_errorContianer;

	/**
	 * Single message source for the screen; initOther binds the error label to it and attaches the
	 * label to its container only while the trimmed text is non-empty.
	 */
	private StringProperty errorMessage = new SimpleStringProperty();

	@FXML
	private Label remark_lb;

	@FXML
	private CheckBox autoSend_chb;

	@FXML
	private CheckBox sound_chb;

	@FXML
	private ToggleGroup groupIsVolumnWeight;

	/**
	 * Loaded once in initDate and read by getCityNameByCode; while it is null every lookup returns
	 * an empty name.
	 */
	private Map<String, String> cityNameCodeMap;

	/**
	 * Bound to the auto-send checkbox in initOther, so it changes only through that checkbox; it
	 * disables okBut, txtDefaultWeight and the three dimension fields.
	 */
	private BooleanProperty isAutoSubmit = new SimpleBooleanProperty(false);
	/**
	 * Disables the auto-send checkbox; true in manual mode until the default-actual-weight
	 * checkbox is ticked.
	 */
	private BooleanProperty isAutoDisable = new SimpleBooleanProperty(false);
	private BooleanProperty isDefaultWeightVisable = new SimpleBooleanProperty(false);
	/**
	 * Starts true to match the hardware type selected at start-up; weightTxt is disabled while it
	 * is true and editable only while it is false.
	 */
	private BooleanProperty isActualWeightDisable = new SimpleBooleanProperty(true);

	/**
	 * Read by ReadWeightTask on its own thread to decide whether to write scale readings;
	 * onWeightTypeChanged sets it to null first, so polling writes nothing until a type is set
	 * again.
	 */
	private WeightTypeEnum selectedWeightType = WeightTypeEnum.hardware;

	/**
	 * Created in initListener and shared by the child-number list view, the parcel count binding,
	 * searchWaybill and send.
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

	@FXML
	private CheckBox doubleCheck_chb;

	/**
	 * Follows cbxKeepVolumeValue through a binding set in initListener; while true the dimension
	 * fields are disabled and are not cleared between waybills.
	 */
	private BooleanProperty isKeepVolumeValue = new SimpleBooleanProperty();
	/**
	 * Set to true only after checkVolumeIP accepts the address; its listener starts or stops the
	 * volume device service.
	 */
	private BooleanProperty isUseVolumeDevice = new SimpleBooleanProperty();
	/**
	 * True when any toggle other than electronicScaleRadioBut is selected, which switches the
	 * screen to volume mode.
	 */
	private BooleanProperty isThrowingWeightSelected = new SimpleBooleanProperty();

	@FXML
	private Button btnChooseVolumeItem;

	private WeightBiz weightBiz = new WeightBiz();

	@FXML
	private Button btnReset;

	/**
	 * These listeners are kept in fields so bindDefaultWeight2ActualWeight and
	 * unbindDefaultWeight2ActualWeight can add and remove the same instances.
	 */
	private ChangeListener<String> defualtWeightChanged;

	private ChangeListener<? super String> weightCheckListener;
	private ChangeListener<? super String> defaultWeightCheckListener;

	/**
	 * Started in initComPort and stopped by closeTask.
	 */
	private ReadWeightTask readWeightTask;

	/**
	 * Clears the waybill number, child numbers, destination and express type, while the weight,
	 * dimensions and customer stay.
	 */
	@FXML
	void onReset(ActionEvent event) {

		numberTxt.setText("");
		childMailNos.clear();
		childrenWaybillTxt.setText("");
		destAddressCodeTxt.setText("");
		destAddressNameTxt.setText("");
		expressTypeCbx.getSelectionModel().clearSelection();
	}

	@FXML
	void onChooseVolumeItem(ActionEvent event) {
		// Passing this controller lets the editor call updateVolumeValue with the chosen item.
		FXUtil.showWindow(SystemToolkit.getPluginMessage("B0019"), "ThrowingWeightVolumeEditor",
				new ThrowingWeightVolumeController(this));
	}

	/**
	 * The order matters: initListener registers the weight-type listener before initOther adds the
	 * weight types and selects hardware, so that first selection already runs onWeightTypeChanged
	 * and sets the initial flags.
	 */
	@Override
	public void initialize(URL url, ResourceBundle rb) {
		initFocuse();
		initBusinessType();
		initComPort();
		initColumn();
		initListener();
		initDate();
		initOther();
		initDownData();

	}

	/**
	 * 判断是否下载所有信息
	 */
	private void initDownData() {
		ClientUser cu = UserContent.getInstance().getUser();
		Long isDownloadOrderInfo = cu.getIsDownloadOrderInfo();
		// The checkbox is shown only when the user's flag equals 1; a null or any other value
		// hides it, and only a ticked checkbox lets a 12-digit waybill number start searchWaybill.
		if (isDownloadOrderInfo != null && isDownloadOrderInfo == 1) {
			downData_cb.setVisible(true);
		} else {
			downData_cb.setVisible(false);
		}
	}

	/**
	 * 
	 * Description: 初使化组件
	 *
	 */
	private void initOther() {
		// The combo gets three items in a fixed order: hardware, default weight and manual.
		ObservableList<ComboBoxItem> weightTypes = cbWeightType.getItems();
		ComboBoxItem hardwareItem = new ComboBoxItem(WeightTypeEnum.hardware,
				SystemToolkit.getPluginJarMessage("framework", "A0110"));
		weightTypes.add(hardwareItem);

		weightTypes.add(new ComboBoxItem(WeightTypeEnum.defaultWeight,
				SystemToolkit.getPluginJarMessage("framework", "A0111")));

		weightTypes.add(new ComboBoxItem(WeightTypeEnum.manual, SystemToolkit.getPluginJarMessage("framework", "A0112")));

		// Because isAutoSubmit is bound, calling set() on it would throw; all changes go through
		// autoSend_chb.
		isAutoSubmit.bind(autoSend_chb.selectedProperty());

		// default weight TextField as same as isAutoSubmit
		txtDefaultWeight.disableProperty().bind(isAutoSubmit);

		// Turning auto-send on in hardware mode moves focus to the waybill field, since scale
		// readings then submit as soon as a waybill number is present.
		isAutoSubmit.addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				boolean hardwareSelected = isWeightTypeSelected(WeightTypeEnum.hardware);
				boolean autoSubmit = isAutoSubmit.get();

				if (autoSubmit && hardwareSelected) {
					numberTxt.requestFocus();
				}
			}
		});

		autoSend_chb.disableProperty().bind(isAutoDisable);
		txtDefaultWeight.visibleProperty().bind(isDefaultWeightVisable);
		labelDefaultWeight.visibleProperty().bind(isDefaultWeightVisable);
		// With auto-submit on, the OK button is disabled, so submissions come only from the weight
		// listener and Enter in the waybill field.
		okBut.disableProperty().bind(isAutoSubmit);

		weightTxt.disableProperty().bind(isActualWeightDisable);

		// The editable state is the inverse of isActualWeightDisable, so the field is editable
		// only when it is also enabled.
		weightTxt.editableProperty().bind(new BooleanBinding() {

			{
				bind(isActualWeightDisable);
			}

			@Override
			protected boolean computeValue() {
				return !isActualWeightDisable.get();
			}
		});

		// This selection fires onWeightTypeChanged, which sets the visibility and enablement flags
		// for hardware mode.
		cbWeightType.getSelectionModel().select(hardwareItem);

		label_error.textProperty().bind(errorMessage);

		// The label starts detached. The listener re-adds it only for a non-blank message; a
		// message of spaces trims to an empty string and keeps it detached, so an empty label
		// takes no space.
		hbox_errorContianer.getChildren().remove(label_error);
		errorMessage.addListener((observable, oldValue, newValue) -> {
			newValue = null == newValue ? "" : newValue.trim();
			ObservableList<Node> children = hbox_errorContianer.getChildren();
			children.remove(label_error);
			if (!"".equals(newValue)) {
				children.add(label_error);
			}
		});

		// A failure to load either sound is only logged; the players stay null and playSuccess
		// then plays nothing.
		try {
			String successMeidaPath = SystemContent.getPackageURL("module/weight", "media/successWeight.mp3")
					.toExternalForm();
			String failedMediaPath = SystemContent.getPackageURL("module/weight", "media/failWeight.mp3")
					.toExternalForm();
			success_wmp = new WeightMediaPlayer(successMeidaPath);
			fail_wmp = new WeightMediaPlayer(failedMediaPath);

			logger.info("success_mp3 文件路径：" + successMeidaPath);
			logger.info("fail_mp3 文件路径：" + failedMediaPath);
		} catch (Exception e) {
			logger.error(e);
		}

		childrenWaybill_ta.setCellFactory(listView -> new ChildMailNoCell());
		childrenWaybill_ta.getStyleClass().add("removable-textarea");
		// Only Ctrl+C is handled; copy() puts the selected child numbers on the system clipboard.
		childrenWaybill_ta.setOnKeyPressed(event -> {
			// ctrl+C以外按键不做处理
			if (!(event.isControlDown() && KeyCode.C.equals(event.getCode()))) {
				return;
			}
			copy();
		});

		// MutualExclusion drops the nested change event when showAutoNoticDefaultActualWeightCBox
		// unticks this same checkbox, so the action runs once for each user change.
		defaultActualWeightCBox.selectedProperty().addListener(new MutualExclusion(isSelected -> {

			if (isSelected) {
				showAutoNoticDefaultActualWeightCBox();
			}
		}));

		// The double-check checkbox is kept only for user types 19 and 3; for every other type it
		// is removed from its parent.
		if (19 != UserContent.getInstance().getUserType() && 3 != UserContent.getInstance().getUserType()) {
			FXUtil.removeByParent(doubleCheck_chb);
		}

	}

	/**
	 * Joins the selected child numbers with CRLF; for example "A" and "B" become "A\r\nB". With
	 * nothing selected, an empty string is put on the clipboard.
	 */
	private void copy() {
		ObservableList<String> selectedItems = childrenWaybill_ta.getSelectionModel().getSelectedItems();
		String copyContent = selectedItems.stream().collect(Collectors.joining("\r\n"));
		HashMap<DataFormat, Object> content = new HashMap<>();
		content.put(DataFormat.PLAIN_TEXT, copyContent);
		Clipboard.getSystemClipboard().setContent(content);
	}

	/**
	 * Rejects a pair where one weight is 50 or more times the other. For example, a volume weight
	 * of 60 with an actual weight of 1 gives a ratio of 60 and fails. A zero weight yields ratios
	 * of 0 and passes, and a missing or unparsed value returns true at once. On success it blanks
	 * errorMessage, replacing whatever message was showing.
	 */
	private boolean checkWeightPercent() {

		// 验证抛重与实际重量的比例
		Double throwingWeight = CommonUtil.toDouble(qpWeightTxt.getText());
		Double actualWeight = CommonUtil.toDouble(weightTxt.getText());

		if (null == throwingWeight || null == actualWeight) {
			return true;
		}

		double percent1 = actualWeight > 0 ? throwingWeight / actualWeight : 0;
		double percent2 = throwingWeight > 0 ? actualWeight / throwingWeight : 0;

		if (percent1 >= 50 || percent2 >= 50) {
			showMessage(SystemToolkit.getPluginMessage("B0036"));
			return false;
		}

		showMessage("");
		return true;
	}

	/**
	 * 
	 * Description: 初使化体积的事件
	 *
	 * @param txt
	 */
	private void initVolumeComputeEvent(TextField txt) {
		// The three dimension fields share this rule: they are disabled while auto-submit,
		// keep-dimensions or the volume device is on. lengthTxt's disabled state then drives the
		// listener and button binding set up in initListener.
		txt.disableProperty().bind(new BooleanBinding() {

			{
				bind(isAutoSubmit, isKeepVolumeValue, isUseVolumeDevice);
			}

			@Override
			protected boolean computeValue() {
				return isAutoSubmit.get() || isKeepVolumeValue.get() || isUseVolumeDevice.get();
			}
		});

		// The callback recomputes qpWeightTxt from the current dimensions through updateVolume.
		FXUtil.initVolumeTextField(txt, () -> {
			updateVolume();
		});

	}

	/**
	 * 
	 * Description: 将体积转换为角泡重量
	 *
	 * @return
	 */
	private boolean updateVolume() {
		// Volume to qpWeight
		qpWeightTxt.setText("");

		// qpWeightTxt has already been blanked, so empty or invalid dimensions never leave a stale
		// volume weight behind.
		if (isVolumeFieldEmpty()) {
			showMessage("");
			return false;
		}

		String lengthStr = CommonUtil.toString(lengthTxt.getText());
		String widthStr = CommonUtil.toString(widthTxt.getText());
		String heightStr = CommonUtil.toString(heightTxt.getText());

		try {
			// A partly filled set, such as a length with an empty width, makes Double.valueOf
			// throw; the catch shows the generic dimension message and returns false.
			Double length = Double.valueOf(lengthStr);
			Double width = Double.valueOf(widthStr);
			Double height = Double.valueOf(heightStr);

			Consumer<Double> updateWeightText = result -> qpWeightTxt.setText(result.toString());
			Consumer<String> infoHanlder = info -> showMessage(info);

			// WeightUtil checks the dimensions, writes the computed weight into qpWeightTxt
			// through the first consumer, reports problems through the second and returns whether
			// the dimensions are valid.
			return WeightUtil.validateVolume4ThrowingWeight(length, width, height, "KG", updateWeightText, infoHanlder);
		} catch (Exception e) {
			showMessage(SystemToolkit.getPluginMessage("B001"));
			return false;
		}
	}

	/**
	 * 
	 * Description: 判断长宽高的输入域是否为空
	 *
	 * @return 输入域是否为空
	 */
	private boolean isVolumeFieldEmpty() {
		String lengthStr = CommonUtil.toString(lengthTxt.getText());
		String widthStr = CommonUtil.toString(widthTxt.getText());
		String heightStr = CommonUtil.toString(heightTxt.getText());
		// Counts as empty only when all three fields are blank; one filled field makes the set
		// non-empty.
		return "".equals(lengthStr) && "".equals(widthStr) && "".equals(heightStr);
	}

	/**
	 * Reloads the customer list, keeps the previous customer by account code and clears the old
	 * waybill data before focusing the waybill field.
	 */
	public void focusFirstInput() {
		cuseCodeSelectAction(true);
		focusWaybillNumInput();
	}

	/**
	 * 
	 * Description: 自动录入按钮事件
	 *
	 */
	private void selectAutoSubmit() {
		// Chooses the check by mode: volume mode also needs keep-dimensions ticked, while
		// electronic-scale mode checks only the weight type.
		boolean isVliad = isVolumeWeightSelected() ? volumeWeightAutoValid() : hardwareWeightAutoValid();
		if (isVliad) {
			doAutoSend();
		}
	}

	private boolean volumeWeightAutoValid() {
		boolean result = false;

		if (!isKeepVolumeValue.get()) {
			// This untick happens inside the auto-send MutualExclusion action, so the nested
			// change is dropped and selectAutoSubmit does not run again.
			autoSend_chb.setSelected(false);
			showMessage(SystemToolkit.getPluginMessage("B0037"));
		} else if (isWeightTypeSelected(WeightTypeEnum.defaultWeight)) {
			result = checkDefaultWeightType();
		} else {
			// In manual mode the result is false, so no immediate send happens here.
			result = isWeightTypeSelected(WeightTypeEnum.hardware);
		}
		return result;
	}

	private boolean hardwareWeightAutoValid() {
		boolean result = false;
		if (isWeightTypeSelected(WeightTypeEnum.defaultWeight)) {
			result = checkDefaultWeightType();
		} else {
			result = isWeightTypeSelected(WeightTypeEnum.hardware);
		}
		return result;
	}

	/**
	 * Default-weight mode needs a default weight before auto-send can stay ticked; if it is
	 * missing, the checkbox is unticked and focus moves to the default-weight field.
	 */
	private boolean checkDefaultWeightType() {
		if (isDefaultWeightEmpty()) {
			autoSend_chb.setSelected(false);
			showMessage(SystemToolkit.getPluginMessage("B0038"));
			txtDefaultWeight.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * autoSendData still goes through send(), so ticking auto-send with no customer or waybill
	 * number yet shows the first validation message from send.
	 */
	private void doAutoSend() {
		focusWaybillNumInput();
		autoSendData();
	}

	private boolean isDefaultWeightEmpty() {
		return CommonUtil.isEmpty(txtDefaultWeight.getText());
	}

	/**
	 * Ticking with an empty weight unticks the checkbox; that nested event is dropped by
	 * MutualExclusion, so the following lines see it unticked. The actual-weight field is then
	 * locked while the box is ticked, so the value is reused, and auto-send is allowed only while
	 * it is ticked.
	 */
	private void showAutoNoticDefaultActualWeightCBox() {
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

	/**
	 * Compares the selected combo item's value with the given enum using equals.
	 */
	private boolean isWeightTypeSelected(WeightTypeEnum specifyType) {
		if (null == specifyType) {
			return false;
		}
		ComboBoxItem selectedItem = cbWeightType.getSelectionModel().getSelectedItem();
		Object itemValue = selectedItem.getItemValue();
		return specifyType.equals(itemValue);
	}

	/**
	 * 
	 * Description: 初使化一些基础环境和数据
	 *
	 */
	private void initDate() {
		// Loads the city code-to-name map once at start-up; destination names come only from this
		// map.
		cityNameCodeMap = AreaMgrBiz.getCityCodeName();
		remark_lb.setText(SystemToolkit.getPluginMessage("B0040"));
	}

	/**
	 * 
	 * Description: 添加事件
	 *
	 */
	private void initListener() {

		// Enter in the waybill field submits only when a weight is already present, and
		// autoSendData sends only when auto-submit is on.
		numberTxt.setOnKeyReleased(e -> {
			String weight = CommonUtil.toString(weightTxt.getText());

			if (KeyCode.ENTER.equals(e.getCode())) {
				if (!weight.isEmpty()) {
					autoSendData();
				}

			}

		});
		// Keeps only the last 12 characters. For example, a 14-character scan "00123456789012" is
		// replaced by "123456789012". That replacement fires this listener again with length 12,
		// and the early return stops the longer value from being searched.
		numberTxt.textProperty().addListener((observable, oldValue, newValue) -> {
			if (!newValue.isEmpty()) {
				int length = newValue.length();
				if (length > 12) {
					int start = length - 12;
					String subNumber = newValue.substring(start, length);
					numberTxt.setText(subNumber);
					return;
				}

				// 查询运单信息
				if (length >= 12 && downData_cb.isSelected()) {
					searchWaybill(newValue);
				}
			}

		});
		childrenWaybillTxt.setOnKeyReleased(e -> {
			if (KeyCode.ENTER.equals(e.getCode())) {
				addChildMailNo();
			}
		});
		// Child numbers are cut to their last 12 characters in the same way.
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
		// Main auto-submit path: a valid new weight, while a waybill number is present, calls
		// autoSendData. This is how scale readings submit without a key press.
		weightCheckListener = (observable, oldValue, newValue) -> {
			if (checkWeightField(oldValue, newValue, weightTxt) && CommonUtil.isNotEmpty(numberTxt.getText())) {
				autoSendData();
			}
		};

		// Validates the default weight only; copying it into weightTxt is done by
		// defualtWeightChanged.
		defaultWeightCheckListener = (observable, oldValue, newValue) -> {
			checkWeightField(oldValue, newValue, txtDefaultWeight);
		};

		weightTxt.textProperty().addListener(weightCheckListener);

		// Copies every default-weight edit into weightTxt; while it is attached,
		// weightCheckListener is detached, so the copy does not submit on its own.
		defualtWeightChanged = new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				weightTxt.setText(newValue);
			}
		};

		// Non-integer input reverts to the previous text; for example "75a" goes back to "75".
		// Integer.valueOf also rejects numbers beyond the int range. Codes of three or more digits
		// are looked up later on the FX thread, and shorter codes clear the name.
		destAddressCodeTxt.textProperty().addListener((observable, oldValue, newValue) -> {
			if (CommonUtil.isNotEmpty(newValue)) {
				try {
					Integer.valueOf(newValue);
				} catch (Exception e) {
					destAddressCodeTxt.setText(oldValue.isEmpty() ? "" : oldValue);
					return;
				}

				if (newValue.length() >= 3) {
					Platform.runLater(() -> {
						String destCity = getCityNameByCode(newValue);
						destAddressNameTxt.setText(CommonUtil.toString(destCity));
					});
				} else {
					destAddressNameTxt.setText("");
				}
			} else {
				destAddressNameTxt.setText("");
			}

		});

		// Choosing a customer from the combo clears the old waybill data without rebuilding the
		// customer list.
		custCodeCbx.setOnAction(event -> {
			cuseCodeSelectAction(false);

		});

		// The guard drops the nested event when the validators untick auto-send inside their own
		// check.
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

		// 选择快递类型后校验付款方式
		expressTypeCbx.setOnAction(event -> {
			checkPayMethod();
		});

		// The three dimension fields share the same disable rule and recompute callback.
		initVolumeComputeEvent(lengthTxt);
		initVolumeComputeEvent(widthTxt);
		initVolumeComputeEvent(heightTxt);

		// The ratio is rechecked whenever either weight changes, so the message follows the latest
		// pair.
		qpWeightTxt.textProperty().addListener((observable, oldValue, newValue) -> {
			// 判断重量是否联动
			checkWeightPercent();
		});
		weightTxt.textProperty().addListener((observable, oldValue, newValue) -> {
			// 判断重量是否联动
			checkWeightPercent();
		});

		// Since all three fields share one binding, lengthTxt stands for them all. When they
		// become disabled, unkept values are blanked, and the keep checkbox's enabled state is
		// recomputed on every change.
		lengthTxt.disabledProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue) {
				changeVolumeFieldsState();
			}
			changeKeepVolumeCheckBoxState();
		});
		// The volume editor cannot be opened while the dimension fields are locked.
		btnChooseVolumeItem.disableProperty().bind(lengthTxt.disabledProperty());

		isKeepVolumeValue.bind(cbxKeepVolumeValue.selectedProperty());

		// Unticking keep-dimensions can be reverted in the listener below while auto-submit is on.
		cbxKeepVolumeValue.selectedProperty()
				.addListener((observable, lastState, selected) -> selectKeepVolumeFieldsValue(lastState, selected));

		// Created here and given to the list view right away; the parcel count binding below
		// depends on this list.
		childMailNos = FXCollections.observableArrayList(new ArrayList<>());

		childrenWaybill_ta.setItems(childMailNos);

		// The parcel count is the number of child numbers plus one. For example, no children gives
		// "1" and two children give "3".
		parcelQuantityTxt.textProperty().bind(new StringBinding() {
			{
				bind(childMailNos);
			}

			@Override
			protected String computeValue() {
				int size = childMailNos.size();
				return size <= 0 ? "1" : (size + 1 + "");
			}
		});

		// 抛重的选择项绑定和事件监听
		detailWeightPanel.getChildren().remove(volumeSizePanel);
		// The volume panels start detached; showVolumeUI inserts them back at index 0 when volume
		// mode is chosen.
		detailWeightPanel.getChildren().remove(volumeWeightPanel);

		// The UI switch is deferred with runLater so that it runs after the toggle change has been
		// fully handled.
		groupIsVolumnWeight.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {

			isThrowingWeightSelected.set(electronicScaleRadioBut != newValue);
			Platform.runLater(() -> switchWeightUI());
		});

		// The device checkbox and IP field start hidden, and nothing in this controller makes them
		// visible.
		cbxUseVolumeDevice.visibleProperty().set(false);
		txtVolumeDeviceIp.visibleProperty().set(false);

		cbxUseVolumeDevice.selectedProperty()
				.addListener((observable, oldValue, newValue) -> selectUseVolumeDevice());

		// The service is restarted or stopped only when isUseVolumeDevice actually changes.
		isUseVolumeDevice.addListener((observable, oldValue, newValue) -> switchVolumeDevice());
		txtVolumeDeviceIp.disableProperty().bind(isUseVolumeDevice);

		// Keep-dimensions and the volume editor are hidden while the device supplies the
		// dimensions.
		BooleanBinding visiable4UseVolume = new BooleanBinding() {

			{
				bind(isUseVolumeDevice);
			}

			@Override
			protected boolean computeValue() {
				return !isUseVolumeDevice.get();
			}

		};

		cbxKeepVolumeValue.visibleProperty().bind(visiable4UseVolume);
		btnChooseVolumeItem.visibleProperty().bind(visiable4UseVolume);

		// Fills the saved device IP; a load failure is only logged and leaves the field empty.
		try {
			updateVolumeDeviceConfigureBy(weightBiz.loadVolumeDeviceConfigure());
		} catch (Exception e) {
			logger.error(e, "loadVolumeDeviceConfigure err");
		}
	}

	/**
	 * 
	 * Description: 更新抛重配置
	 *
	 */
	private void updateVolumeDeviceConfigureBy(VolumeDeviceConfigure loadVolumeDeviceConfigure) {

		// CommonUtil.toString turns the stored IP into field text.
		txtVolumeDeviceIp.setText(CommonUtil.toString(loadVolumeDeviceConfigure.getIp()));
	}

	/**
	 * 
	 * Description: 更新体积UI
	 *
	 * @param volumeInfo
	 */
	private void updateVolumeBy(VolumeInfo volumeInfo) {

		// The device callback may arrive on another thread, so the method re-posts itself to the
		// FX thread before touching the fields.
		if (!Platform.isFxApplicationThread()) {
			// 需要在FX线程中执行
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

	/**
	 * 
	 * Description: 修改抛重的配置
	 *
	 */
	private void switchVolumeDevice() {

		// The device service is restarted with the current IP, and each reading is passed to
		// updateVolumeBy.
		if (isUseVolumeDevice()) {
			weightBiz.restartVolumeDeviceService(getVolueDeviceConfigure(), volumeInfo -> updateVolumeBy(volumeInfo));
		} else {
			weightBiz.stopVolumeDeviceService();
		}
	}

	/**
	 * 
	 * Description: 根据界面的配置生成配置对象
	 *
	 * @return
	 */
	private VolumeDeviceConfigure getVolueDeviceConfigure() {
		// Builds the configuration from the IP field's current text.
		VolumeDeviceConfigure configure = new VolumeDeviceConfigure();
		configure.setIp(txtVolumeDeviceIp.getText());
		return configure;
	}

	private boolean isUseVolumeDevice() {
		return isUseVolumeDevice.get();
	}

	/**
	 * 
	 * Description: 选择使用抛重
	 *
	 */
	private void selectUseVolumeDevice() {
		// Ticking does not enable the device at once: isUseVolumeDevice changes only after
		// checkVolumeIP accepts the address, while unticking takes effect immediately.
		if (cbxUseVolumeDevice.isSelected()) {
			// check IP
			checkVolumeIP();
		} else {
			isUseVolumeDevice.set(cbxUseVolumeDevice.isSelected());
		}
	}

	private void checkVolumeIP() {
		// call returns an error message or null, and whenSuccessed acts on it: a message unticks
		// the checkbox, while null enables the device, unticks keep-dimensions and saves the IP.
		runTask(new FXSubUITaskCallback<String>() {

			@Override
			protected void whenSuccessed(FXClientSubUI fxClientSubUI, String result) {
				if (null != result) {
					// 设备地址错误
					showMessage(result);
					// Unticking here goes through selectUseVolumeDevice's else branch, which
					// leaves isUseVolumeDevice false.
					cbxUseVolumeDevice.setSelected(false);
				} else {
					isUseVolumeDevice.set(cbxUseVolumeDevice.isSelected());
					// Keep-dimensions is cleared because its checkbox is hidden while the device
					// supplies the dimensions.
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
				// 检查IP地址
				String ip = CommonUtil.toString(txtVolumeDeviceIp.getText());
				// The IP format is checked first, then the address is tested with NetUtil; each
				// failure returns its own message.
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

	/**
	 * 
	 * Description: 切换称重的UI
	 *
	 */
	private void switchWeightUI() {
		// Leaving volume mode hides the panels and clears the device and keep states. Entering
		// volume mode shows the panels and unticks auto-send, because volumeWeightAutoValid must
		// approve it again.
		if (isElectronicWeightSelected()) {
			hideVolumeUI();
			clearVolumeValue();
		} else {

			showVolumeUI();
			autoSend_chb.setSelected(false);
		}
	}

	/**
	 * Unticking the device checkbox stops the device service through its listeners; unticking keep
	 * then lets changeVolumeFieldsState blank the dimensions.
	 */
	private void clearVolumeValue() {
		cbxUseVolumeDevice.setSelected(false);
		cbxKeepVolumeValue.setSelected(false);
		changeVolumeFieldsState();
	}

	private void showVolumeUI() {
		ObservableList<Node> children = detailWeightPanel.getChildren();
		// Both panels are inserted at index 0, so volumeSizePanel ends up above volumeWeightPanel.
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

	/**
	 * 
	 * Description: 当长宽高保留选项<br>
	 * 变化时的事件
	 *
	 * @param lastState
	 * @param selected
	 */
	private void selectKeepVolumeFieldsValue(boolean lastState, boolean selected) {
		// Ticking keep with invalid, partly filled dimensions is refused; for example, a length of
		// 10 with the other two empty makes updateVolume fail, so the box is unticked. All-empty
		// dimensions are accepted and focus moves to the waybill field.
		if (selected) {
			if (!updateVolume() && !isVolumeFieldEmpty()) {// 更新失败并且不是空
				cbxKeepVolumeValue.setSelected(false);
				showMessage(SystemToolkit.getPluginMessage("B0044"));
			} else {
				numberTxt.requestFocus();
			}
		} else {
			// With auto-submit on, a box that was ticked is ticked again at once, so
			// keep-dimensions cannot be dropped while auto-submit is active.
			if (isAutoSubmit.get() && lastState) {
				// 自动录入选中并且是通过录入操作进行的取消长宽高保持,则保持选中状态，不取消
				cbxKeepVolumeValue.setSelected(true);
			}
		}

	}

	/**
	 * 
	 * 子单号添加
	 * 
	 */
	private void addChildMailNo() {
		// Rejects values shorter than 12 characters, values that UserUtil.IsChildMailStartNo
		// refuses, and values that CommonUtil.toLong maps to -1; a duplicate shows its own message
		// and stays in the input.
		String text = childrenWaybillTxt.getText();
		if ("".equals(text)) {
			return;
		}

		if (text.length() < 12 || !UserUtil.IsChildMailStartNo(text) || -1 == CommonUtil.toLong(text)) {
			showMessage(SystemToolkit.getPluginMessage("B0021"));
			return;
		}

		if (childMailNos.contains(text)) {
			showMessage(SystemToolkit.getPluginMessage("B0020"));
		} else {
			childMailNos.add(text);
			childrenWaybillTxt.setText("");
		}

	}

	/**
	 * 
	 * Description: 搜索运单信息
	 *
	 * @param newValue
	 */
	private void searchWaybill(String newValue) {
		// Looks up the waybill on the server by number, adding the selected customer's account
		// code when there is one. Each returned order replaces the child numbers, destination,
		// express type and, in volume mode, the dimensions. Any exception is only logged.
		try {
			List<String> list = new ArrayList<String>();
			list.add(newValue);
			LoadOrders lo = new LoadOrders();

			// 根据客户的产品编码下载运单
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
					showMessage("");
					// Each order overwrites the fields, so the last order returned determines what
					// the screen shows.
					for (Order order : od) {
						// 子单号
						childMailNos.clear();
						childMailNos.addAll(getChildMailNos(order));
						// 目的地
						destAddressCodeTxt.setText(CommonUtil.toString(order.getDestCode()));
						destAddressNameTxt.setText(getCityNameByCode(order.getDestCode()));

						// 快递类型
						Integer expType = order.getExpressType();
						if (CommonUtil.isEmpty(expType)) {
							// A missing express type ends the whole search here, so the dimensions
							// and any later orders are not applied.
							return;
						}
						String exp = FinalField.getExpressTypesByKey4Weight(expType);
						if (CommonUtil.isNotEmpty(exp)) {
							expressTypeCbx.setValue(new ComboBoxItem(order.getExpressType(), exp));
						}

						// 回填长宽高
						updateVolumeFields(order);
					}
				} else {
					showMessage(SystemToolkit.getPluginMessage("B0022"));
				}

			}
		} catch (Exception e) {
			logger.error(e);
		}
	}

	/**
	 * Dimensions are filled only in volume mode, and updateVolume then recomputes the volume
	 * weight from them.
	 */
	private void updateVolumeFields(Order order) {

		if (!isVolumeWeightSelected()) {
			return;
		}

		String w = checkAndRepairVolumeFieldValue(order.getCargoWidth());
		String h = checkAndRepairVolumeFieldValue(order.getCargoHeight());
		String l = checkAndRepairVolumeFieldValue(order.getCargoLength());

		widthTxt.setText(w);
		heightTxt.setText(h);
		lengthTxt.setText(l);
		updateVolume();
	}

	/**
	 * Converts a server dimension to field text, truncated rather than rounded to one decimal. For
	 * example, "12.345" becomes "12.3". Zero, or a missing or non-numeric value, becomes an empty
	 * field.
	 */
	private String checkAndRepairVolumeFieldValue(String value) {

		Double dimension = CommonUtil.toDouble(value);

		if (null == dimension || 0 == dimension) {
			return "";
		}

		// Going through Double.toString turns input such as "12" into "12.0" before the decimal
		// part is cut.
		value = dimension.toString();

		String[] split = value.split("\\.");
		// A fraction of one digit is kept as it is, so "12.0" stays "12.0".
		if (split.length > 1 && split[1].length() > 1) {
			value = split[0] + "." + split[1].substring(0, 1);
		}
		return value;
	}

	/**
	 * 
	 * Description: 获取全部的子单号(辅助搜索运单)
	 *
	 * @param od
	 * @return
	 */
	private Collection<String> getChildMailNos(Order od) {
		// Returns an empty list when the order or its child orders are missing, and otherwise the
		// child numbers in the order they were received.
		List<String> result = new ArrayList<>();
		if (od != null && od.getChildOrders() != null && od.getChildOrders().size() > 0) {
			od.getChildOrders().stream().forEach(o -> result.add(o.getMailNo()));
		}
		return result;
	}

	/**
	 * 
	 * 获取运单焦点
	 * 
	 */
	private void focusWaybillNumInput() {
		// Focus is requested through runLater so that it lands after the current event has been
		// handled.
		if (autoSend_chb.isSelected()) {
			Platform.runLater(() -> {
				numberTxt.requestFocus();
			});
		} else {
			Platform.runLater(() -> {
				numberTxt.requestFocus();
			});
		}
	}

	/**
	 * 检查重量输入框的匹配性
	 * 
	 * @param oldValue
	 * @param newValue
	 * @param txtField
	 * @return
	 */
	private boolean checkWeightField(String oldValue, String newValue, TextField txtField) {

		// 匹配成功
		if (!newValue.isEmpty()) {
			// WeightUtil returns an error text or an empty one; an empty new value returns false
			// without a message, so clearing the field never triggers an auto-send.
			String errorStr = WeightUtil.getInstance().checkWeightValue(oldValue, newValue, txtField);

			if (CommonUtil.isNotEmpty(errorStr)) {// 匹配错误(超过最大值，输入有误)
				showMessage(errorStr);
				return false;
			}
			return true;

		} else {// 匹配失败（包括添加空数据，和exception）
			return false;
		}

	}

	/**
	 * 初始化业务类型
	 */
	private void initBusinessType() {
		// Both the drop-down cells and the button cell render through BusinessConfigCell.
		updateCustCodeItems();

		custCodeCbx.setCellFactory(param -> new BusinessConfigCell());

		custCodeCbx.setButtonCell(new BusinessConfigCell());
	}

	private void updateCustCodeItems() {

		// Removes duplicate configurations by account code, keeping the last entry for each code;
		// for example, two entries for one code that differ only by employee give one item. The
		// HashMap leaves the item order unspecified.
		ObservableList<BusinesscfgFx> businessConfig = UserContent.getInstance().getBusinessConfig();

		Map<String, BusinesscfgFx> itemMap = new HashMap<>();
		businessConfig.stream().filter(t -> null != t)//
				.forEach(business -> {
					itemMap.put(business.getCustomerAcctCode(), business);
				});

		ObservableList<BusinesscfgFx> items = FXCollections.observableArrayList(itemMap.values());
		custCodeCbx.setItems(items);
	}

	/**
	 * Lists the distinct employees configured for the selected account code in configuration
	 * order, keeps the previous employee when it is still listed and otherwise selects the first.
	 */
	private void updateEmployee() {
		if (custCodeCbx.getSelectionModel().isEmpty()) {
			recipientEmployTxt.setItems(FXCollections.observableArrayList());
		} else {
			BusinesscfgFx custCodeItem = custCodeCbx.getSelectionModel().getSelectedItem();
			String custCode = custCodeItem.getCustomerAcctCode();
			String selectedItem = recipientEmployTxt.getSelectionModel().getSelectedItem();
			Set<String> employees = new LinkedHashSet<String>();
			ObservableList<BusinesscfgFx> businessCfg = UserContent.getInstance().getBusinessConfig();
			businessCfg.stream().filter(t -> null != t && custCode.equals(t.getCustomerAcctCode()))//
					.forEach(business -> employees.add(business.getRecipientEmploy()));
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
		// The COM port name is updated later on the FX thread with the combo's current choice.
		Platform.runLater(() -> COM.getInstance().setCommName(COMlistCbx.getSelectionModel().getSelectedItem()));
	}

	/**
	 * The selection is read before the items are replaced, because clearing the list also clears
	 * it.
	 */
	private void cuseCodeSelectAction(boolean updateItems) {
		SingleSelectionModel<BusinesscfgFx> selectionModel = custCodeCbx.getSelectionModel();

		BusinesscfgFx selectedItem = selectionModel.getSelectedItem();

		if (updateItems) {
			// The list is emptied first and then rebuilt from the user's business configuration.
			custCodeCbx.setItems(FXCollections.observableList(new ArrayList<>()));
			updateCustCodeItems();
			selectionModel.clearSelection();
		}

		clearOldWaybillData(true);

		if (selectedItem != null) {

			if (updateItems) {
				// When the items were rebuilt, the customer is selected again later on the FX
				// thread, and its employees are loaded after that.
				Platform.runLater(() -> {
					selectCustCode(selectedItem);
					updateEmployee();
				});
			} else {
				updateEmployee();
			}
			// Express types are loaded again for the selected account whether or not the list was
			// rebuilt.
			queryCustCode(selectedItem.getCustomerAcctCode());
		}

	}

	/**
	 * Matches by account code rather than by object identity; with an empty list or no item, the
	 * selection is cleared.
	 */
	private void selectCustCode(BusinesscfgFx selectedItem) {

		ObservableList<BusinesscfgFx> items = custCodeCbx.getItems();
		if (items.isEmpty() || null == selectedItem) {
			custCodeCbx.getSelectionModel().clearSelection();
			return;
		}

		Optional<BusinesscfgFx> findFirst = items.stream()

				.filter(t -> t.getCustomerAcctCode().equals(selectedItem.getCustomerAcctCode()))//
				.findFirst();

		// Selects only when a match was found.
		if (!Optional.empty().equals(findFirst)) {
			custCodeCbx.getSelectionModel().select(findFirst.get());
		}

	}

	/**
	 * 
	 * Description: 当称重方式的选择项发生变化时
	 *
	 */
	private void onWeightTypeChanged() {
		// Unbinding runs for every change and blanks both weight fields. Hardware mode and default
		// mode lock the actual weight, and only default mode shows the default field and links it
		// to the actual weight. Manual mode unlocks the actual weight, disables auto-send and
		// enables the default-actual-weight checkbox.
		ComboBoxItem selectedItem = cbWeightType.getSelectionModel().getSelectedItem();
		selectedWeightType = null;
		showMessage("");// 清空文本框清空提示语
		if (null != selectedItem) {
			Object itemValue = selectedItem.getItemValue();
			unbindDefaultWeight2ActualWeight();
			if (WeightTypeEnum.hardware.equals(itemValue)) {// 硬件读取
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
			} else if (WeightTypeEnum.manual.equals(itemValue)) {// 手动输入

				isDefaultWeightVisable.set(false);
				isActualWeightDisable.set(false);
				isAutoDisable.set(true);
				// Unlike the other two modes, manual mode leaves the default-actual-weight
				// checkbox's state as it is.
				defaultActualWeightCBox.setDisable(false);
				selectedWeightType = WeightTypeEnum.manual;
				// select 手工录入时，如果有重量，直接手动输入
				focusWaybillNumInput();
			}

			// Auto-send is unticked on each mode change, so the user must tick it again and pass
			// the new mode's check.
			resetAutoSendState();// 默认不勾选自动提交

		}

	}

	/**
	 * 
	 * Description: 把默认重量绑定至实际重量
	 *
	 */
	private void bindDefaultWeight2ActualWeight() {
		// Runs only from onWeightTypeChanged after unbindDefaultWeight2ActualWeight, so each
		// listener is attached at most once. In default mode, saving is triggered through Enter in
		// the waybill field, not by weight changes.
		StringProperty defaultTextProperty = txtDefaultWeight.textProperty();

		defaultTextProperty.addListener(defaultWeightCheckListener);

		defaultTextProperty.addListener(defualtWeightChanged);

		weightTxt.textProperty().removeListener(weightCheckListener);

	}

	/**
	 * 
	 * Description: 解绑
	 *
	 */
	private void unbindDefaultWeight2ActualWeight() {
		StringProperty defaultTextProperty = txtDefaultWeight.textProperty();
		// Removing a listener that is not attached has no effect, so unbinding is safe in any
		// mode.
		defaultTextProperty.removeListener(defaultWeightCheckListener);
		defaultTextProperty.removeListener(defualtWeightChanged);
		// Re-attaches the auto-submit listener before blanking both fields. The empty text that
		// follows fails checkWeightField, so the reset itself never submits. It is removed first,
		// because initListener or an earlier switch may have attached it already.
		weightTxt.textProperty().removeListener(weightCheckListener);
		weightTxt.textProperty().addListener(weightCheckListener);
		weightTxt.setText("");
		txtDefaultWeight.setText("");

	}

	/**
	 * Unticking through the property also runs the auto-send listener, which does nothing when the
	 * box is unticked.
	 */
	private void resetAutoSendState() {
		autoSend_chb.selectedProperty().set(false);

	}

	private void initFocuse() {
		// 初使焦点联系
		focusLink.clean();
		// Enter moves through these fields in this order: default weight, dimensions, weight,
		// waybill, child number, destination and OK.
		focusLink.add(txtDefaultWeight)//
				.add(lengthTxt)//
				.add(widthTxt)//
				.add(heightTxt)//
				.add(weightTxt)//
				.add(numberTxt)//
				.add(childrenWaybillTxt)//
				.add(destAddressCodeTxt)//
				.add(okBut);

		// 初使化组件焦点事件
		initSelectListenerAfterFocused(txtDefaultWeight);
		initSelectListenerAfterFocused(weightTxt);
		initSelectListenerAfterFocused(numberTxt);
		initSelectListenerAfterFocused(childrenWaybillTxt);
		initSelectListenerAfterFocused(destAddressCodeTxt);

		initSelectListenerAfterFocused(lengthTxt);
		initSelectListenerAfterFocused(widthTxt);
		initSelectListenerAfterFocused(heightTxt);

		// 运单号一进页面就获取焦点
		numberTxt.focusTraversableProperty().setValue(true);
	}

	/**
	 * Attaches ChangeListenerImpl to the field's focus changes.
	 */
	private void initSelectListenerAfterFocused(TextField node) {
		node.focusedProperty().addListener(new ChangeListenerImpl(node));
	}

	@FXML
	private void okButPressedAction(KeyEvent evt) {
		// Progress is shown around the synchronous send() and hidden when it returns.
		if (evt.getCode().equals(KeyCode.ENTER)) {
			showProgress();
			send();
			hideProgress();
		}
	}

	@FXML
	private void keyPressedAction(KeyEvent evt) {
		if (evt.getCode() == KeyCode.ENTER) {
			Node n = (Node) evt.getSource();
			// With auto-submit on, Enter in the waybill field keeps the focus there for the next
			// scan.
			if (n == numberTxt && !numberTxtEntenHandler(n)) {
				return;
			}
			Node nextNode = focusLink.next(n);
			// A default-weight field that is already filled is skipped; for example, if the next
			// node is that field and it holds "2.5", focus goes to the node after it.
			if (nextNode == txtDefaultWeight && CommonUtil.isNotEmpty(txtDefaultWeight.getText())) {

				nextNode = focusLink.next(nextNode);
			}

			final Node reqNode = nextNode;

			// Focus moves later through runLater so the Enter event is fully handled first.
			Platform.runLater(() -> reqNode.requestFocus());
		}
	}

	/**
	 * 
	 * Description: 自动录入时运单号回车不切换焦点
	 *
	 * @param n
	 * @return 是否切换焦点
	 */
	private boolean numberTxtEntenHandler(Node n) {

		// The waybill field passes focus on only when auto-submit is off.
		return !isAutoSubmit.get();
	}

	@FXML
	private void okAction(ActionEvent evt) {
		// Works the same as the Enter handler on the OK button.
		showProgress();
		send();
		hideProgress();
	}

	private void initComPort() {
		// Skips null and empty port names and selects the last port listed; with no ports there is
		// no selection, and send() stores a null port.
		String[] listPort = COM.getInstance().listPort();
		COMlistCbx.getItems().clear();
		for (int i = 0; i < listPort.length; i++) {
			String port = listPort[i];
			if (port == null || port.isEmpty()) {
				continue;
			}
			COMlistCbx.getItems().add(port);
		}
		if (COMlistCbx.getItems().size() > 0) {
			COMlistCbx.getSelectionModel().select(COMlistCbx.getItems().size() - 1);
		}

		// The polling thread starts here, at start-up, whatever weight type is chosen later.
		readWeightTask = new ReadWeightTask();
		readWeightTask.start();
	}

	/* 处理提交按钮事件 */
	private void send() {

		errorMessage.set("");

		// Guards against a second submission while one is running; each rejection path below
		// resets it to false and plays the failure sound before returning.
		if (isSubmitWaybill) {
			showMessage(SystemToolkit.getPluginMessage("B0007"));
			return;
		}
		isSubmitWaybill = true;
		BusinesscfgFx selectedItem = custCodeCbx.getSelectionModel().getSelectedItem();
		if (selectedItem == null) {
			showMessage(SystemToolkit.getPluginMessage("B0023"));
			Platform.runLater(() -> {
				custCodeCbx.requestFocus();
			});
			isSubmitWaybill = false;
			playSuccess(false);
			return;
		}

		WeightNation weighing = new WeightNation();

		String numberTxtText = numberTxt.getText();
		if (numberTxtText.isEmpty()) {
			showMessage(SystemToolkit.getPluginMessage("B0008"));
			Platform.runLater(() -> {
				numberTxt.requestFocus();
			});
			isSubmitWaybill = false;
			playSuccess(false);
			return;
		}

		// 检查运单号是否合法
		if (!ValidateUtil.validateWayillNo(numberTxtText)) {
			showMessage(SystemToolkit.getPluginMessage("B0009"));
			Platform.runLater(() -> {
				numberTxt.requestFocus();
			});
			isSubmitWaybill = false;
			playSuccess(false);
			return;
		}

		// A value that is not exactly 12 characters, or that CommonUtil.toLong maps to -1, is
		// rejected with the same message as an invalid waybill number.
		if (numberTxtText.length() != 12 || CommonUtil.toLong(numberTxtText).equals(-1L)) {
			// 运单号长度不是12个字符或不是数字
			showMessage(SystemToolkit.getPluginMessage("B0009"));
			Platform.runLater(() -> {
				numberTxt.requestFocus();
			});
			isSubmitWaybill = false;
			playSuccess(false);
			return;

		}

		// 0 means the electronic-scale radio button is selected and 1 means volume mode.
		weighing.setIsVolumnWeight(this.electronicScaleRadioBut.isSelected() ? 0 : 1);
		weighing.setCustCode(selectedItem.getCustomerAcctCode());
		weighing.setIsForeignWeight(0);
		String businessType_client = selectedItem.getBusinessType_client();
		weighing.setBusinessType_client(businessType_client);
		weighing.setEmpCode(recipientEmployTxt.getSelectionModel().getSelectedItem());
		String comPort = COMlistCbx.getSelectionModel().getSelectedItem();
		weighing.setPort(comPort);

		// 确定称重类型
		Integer type = null;

		// Manual entry with the default-actual-weight checkbox ticked is recorded as the
		// default-weight type; otherwise the selected combo value's weight type is used.
		if (this.isWeightTypeSelected(WeightTypeEnum.manual)) {
			if (defaultActualWeightCBox.isSelected()) {
				type = WeightTypeEnum.defaultWeight.getWeightType();
			} else {
				type = WeightTypeEnum.manual.getWeightType();
			}
		} else {
			WeightTypeEnum itemValue = (WeightTypeEnum) cbWeightType.getSelectionModel().getSelectedItem()
					.getItemValue();
			type = itemValue.getWeightType();
		}
		weighing.setWeightType(type);

		// 集团运单号
		if ("2".equals(businessType_client)) {
			weighing.setOrderid(numberTxtText);
		} else {
			weighing.setMhawbNo(numberTxtText);
		}

		// 子单号
		if (CommonUtil.isNotEmpty(childMailNos)) {
			// 子件号不能重复
			Set<String> set = new HashSet<String>(childMailNos);
			// Duplicates are checked again because searchWaybill fills the list without checking
			// them; for example, A, A and B give a set of two against a list of three.
			if (set.size() < childMailNos.size()) {
				showMessage(SystemToolkit.getPluginMessage("B0046"));

				Platform.runLater(() -> childrenWaybill_ta.requestFocus());

				isSubmitWaybill = false;
				playSuccess(false);
				return;
			}

			// Child numbers are stored comma-separated, for example "A,B".
			String childrenWaybill = childMailNos.stream().collect(Collectors.joining(","));
			weighing.setChildwbNo(childrenWaybill);
		} else if (CommonUtil.toInt(parcelQuantityTxt.getText()) > 1) {

			showMessage(SystemToolkit.getPluginMessage("B0024"));
			isSubmitWaybill = false;
			playSuccess(false);
			return;
		}

		// 件量
		if (CommonUtil.isNotEmpty(parcelQuantityTxt.getText())) {
			// The parcel count comes from the binding on childMailNos, so it is always a number.
			weighing.setParcelQuantity(Integer.valueOf(parcelQuantityTxt.getText()));
		}

		// Weight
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

		// Rejects values made only of zeros with at most one dot, such as "0", "0.00" or ".";
		// "0.5" passes.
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

		// A trailing dot is dropped, so "12." becomes "12".
		if (weightTxtText.endsWith(".")) {
			weightTxtText = weightTxtText.replaceAll("\\.", "");
		}

		weighing.setActualWeight(CommonUtil.fixDoubleString(weightTxtText));

		ComboBoxItem expressType = expressTypeCbx.getSelectionModel().getSelectedItem();
		if (expressType != null) {
			// The item value is turned into text; for example, key 16 becomes "16", and the blank
			// item becomes "".
			weighing.setExpressType(expressType.getItemValue() + "");
		}

		// 检查付款方式类型
		ExpressTypeCache instance = ExpressTypeCache.getInstance();
		if (CommonUtil.toString(3).equals(weighing.getPayMethod()) && "16".equals(weighing.getExpressType())) {
			showMessage(SystemToolkit.getPluginMessage("B0025"));
			isSubmitWaybill = false;
			playSuccess(false);
			return;
		}

		String param = checkPayMethod();
		if (CommonUtil.isNotEmpty(param)) {
			showMessage(param);
			isSubmitWaybill = false;
			playSuccess(false);
			return;
		}

		String destAddressCodeStr = CommonUtil.toString(destAddressCodeTxt.getText());
		String destAddressNameStr = CommonUtil.toString(destAddressNameTxt.getText());
		// A destination code with no city name is rejected, while leaving both fields empty is
		// allowed; for example, "755" without a matching name in the map fails here.
		if (!("".equals(destAddressCodeStr)) && "".equals(destAddressNameStr)) {
			showMessage(SystemToolkit.getPluginMessage("B0026"));
			isSubmitWaybill = false;
			playSuccess(false);
			return;

		}

		weighing.setDestCode(destAddressCodeStr);
		weighing.setDestName(destAddressNameStr);

		// The dimensions are checked again just before saving, and the volume weight is recomputed
		// from them. The ratio check below runs even when the dimensions are empty.
		if (this.isVolumeWeightSelected()) {// 添加体积

			Double length = CommonUtil.toDouble(lengthTxt.getText(), false);
			Double width = CommonUtil.toDouble(widthTxt.getText(), false);
			Double height = CommonUtil.toDouble(heightTxt.getText(), false);

			// 如果所有的字段都为空，不做处理
			if (!isVolumeFieldEmpty()) {
				if (!updateVolume()) {// 更新失败
					// update error message
					String curErrorMsg = errorMessage.get();
					// Keeps the message updateVolume has just shown, and uses the generic
					// dimension message only when there is none.
					showMessage(
							"".equals(curErrorMsg) ? SystemToolkit.getPluginMessage("B001") : curErrorMsg);
					isSubmitWaybill = false;
					playSuccess(false);
					return;
				}

				weighing.setCargoLength(length);
				weighing.setCargoWidth(width);
				weighing.setCargoHeight(height);
			}

			// 再检查一下重量比例
			if (!checkWeightPercent()) {
				isSubmitWaybill = false;
				playSuccess(false);
				return;
			}
		}

		weighing.setOpUser(CommonUtil.toString(UserContent.getInstance().getUser().getId()));
		weighing.setType("1");
		try {
			// A ticked double-check box marks the record "Y" and saves it through the double-check
			// method; otherwise the normal save is used.
			if (!doubleCheck_chb.isSelected()) {
				OfflineBiz.saveDate(weighing);
			}
			else {
				weighing.setIsDoubleCheck("Y");
				OfflineBiz.saveDoubleCheckDate(weighing);
			}
			// The table shows the record only after the save call has returned.
			weighings.add(0, weighing);

			// The waybill field is cleared after every save. The weight is cleared only for
			// hardware mode and plain manual entry, so default-weight modes reuse it for the next
			// parcel.
			numberTxt.requestFocus();
			numberTxt.setText("");
			if (this.isWeightTypeSelected(WeightTypeEnum.hardware)
					|| (this.isWeightTypeSelected(WeightTypeEnum.manual) && !defaultActualWeightCBox.isSelected())) {
				weightTxt.setText("");
			}
			showMessage(SystemToolkit.getPluginMessage("B0011"));
			// 播放成功的音效
			playSuccess(true);
			// The destination is cleared after each save, while the express type stays for the
			// next parcel.
			if (destAddressCodeTxt != null) {
				destAddressCodeTxt.setText("");
			}
			if (destAddressNameTxt != null) {
				destAddressNameTxt.setText("");
			}
		} catch (Exception e) {

			logger.error(e);
			showMessage(SystemToolkit.getPluginMessage("B0012"));

			// 播放失败的音效
			playSuccess(false);
			// The waybill and child numbers stay, so the user can try the save again.
			isSubmitWaybill = false;
			return;
		}
		// Runs after a successful save: the waybill number and child numbers are cleared.
		clearOldWaybillData(false);
		isSubmitWaybill = false;
	}

	/*
	 * 填充列时实体类对应的名字
	 */
	private void initColumn() {
		// Columns read WeightNation properties by name through PropertyValueFactory, and the table
		// is backed by weighings.
		table.setItems(weighings);
		TableColumn numberColumn = FXUtil.tableColRownumDesc();
		// 集团运单号MHAWB_NO
		TableColumn mhawbNo = new TableColumn(SystemToolkit.getPluginJarMessage("framework","A0061"));
		mhawbNo.setCellValueFactory(new PropertyValueFactory("mhawbNo"));
		mhawbNo.setPrefWidth(120);
		// 子单号 CHILDWB_NO
		TableColumn childwbNo = new TableColumn(SystemToolkit.getPluginJarMessage("framework","A0100"));
		childwbNo.setCellValueFactory(new PropertyValueFactory("childwbNo"));
		childwbNo.setPrefWidth(120);
		// 实际重量ACTUAL_WEIGHT
		TableColumn totalWeight = new TableColumn(SystemToolkit.getPluginJarMessage("framework","A0101"));
		totalWeight.setCellValueFactory(new PropertyValueFactory("actualWeight"));
		// 件数 PARCEL_QUANTITY
		TableColumn parcelQuantity = new TableColumn(SystemToolkit.getPluginJarMessage("framework","A0015"));
		parcelQuantity.setCellValueFactory(new PropertyValueFactory("parcelQuantity"));
		// CUSTCODE:客户编码
		TableColumn custCode = new TableColumn(SystemToolkit.getPluginJarMessage("framework","A0051"));
		custCode.setCellValueFactory(new PropertyValueFactory("custCode"));
		custCode.setPrefWidth(120);
		// ORIGIN_CODE：始发国
		TableColumn sourceZoneCode = new TableColumn(SystemToolkit.getPluginJarMessage("framework","A0045"));
		sourceZoneCode.setCellValueFactory(new PropertyValueFactory("sourceZoneCode"));
		// DEST_CODE：到达国
		TableColumn destCode = new TableColumn(SystemToolkit.getPluginJarMessage("framework","A0046"));
		destCode.setCellValueFactory(new PropertyValueFactory("destCode"));
		// JCOMPANY：承运公司
		TableColumn jCompany = new TableColumn(SystemToolkit.getPluginJarMessage("framework","A0002"));
		jCompany.setCellValueFactory(new PropertyValueFactory("jCompany"));
		// RECIPIENT_EMPLOY：揽货员
		TableColumn empCode = new TableColumn(SystemToolkit.getPluginJarMessage("framework","A0050"));
		empCode.setCellValueFactory(new PropertyValueFactory("empCode"));
		// PAY_METHOD：付款方式
		TableColumn payMethod = new TableColumn(SystemToolkit.getPluginJarMessage("framework","A0011"));
		payMethod.setCellValueFactory(new PropertyValueFactory("payMethod"));
		Callback<TableColumn, TableCell> payMethodFactory = (p) -> new PayMethodCell();
		payMethod.setCellFactory(payMethodFactory);
		// 快递类型
		TableColumn expressType = new TableColumn(SystemToolkit.getPluginJarMessage("framework","A0094"));
		expressType.setCellValueFactory(new PropertyValueFactory("expressType"));
		expressType.setCellFactory(param -> new ExpressTypeTabelCell());

		table.getColumns().addAll(numberColumn, mhawbNo, childwbNo, totalWeight, parcelQuantity, custCode,
				sourceZoneCode, destCode, jCompany, empCode, payMethod, expressType);
	}

	private void showMessage(String msg) {
		errorMessage.set(msg);
	}

	public void closing() {
		// Runs later on the FX thread; it clears every input and stops the sounds, while stopping
		// the polling thread and the volume device is left to whenSystemClose.
		Platform.runLater(() -> {

			// 需要清空数据
			clearOldWaybillData(true);
			hideProgress();

			closingMedia();

		});
	}

	private void closeTask() {

		// Stops the polling loop; unticking the device checkbox then also stops the device service
		// through its listeners.
		if (null != readWeightTask) {
			readWeightTask.close();
		}

		cbxUseVolumeDevice.setSelected(false);
		weightBiz.stopVolumeDeviceService();
	}

	/**
	 * 
	 * Description: 清理旧的数据和状态
	 *
	 */
	private void clearOldWaybillData(boolean cleanAll) {
		// cleanAll false, used after a save, clears only the waybill and child numbers and any
		// unkept dimensions; true also clears the weights, express type, destination and the
		// default-actual-weight checkbox.
		numberTxt.setText("");
		childMailNos.clear();

		// 是否保留长宽高
		if (!isKeepVolumeValue.get()) {
			changeVolumeFieldsState();
		}
		if (cleanAll) {
			weightTxt.setText("");
			txtDefaultWeight.setText("");
			expressTypeCbx.getSelectionModel().clearSelection();
			destAddressCodeTxt.setText("");
			destAddressNameTxt.setText("");
			defaultActualWeightCBox.setSelected(false);
		}
	}

	/**
	 * 
	 * Description: 改变长宽高输入框的状态
	 *
	 */
	private void changeVolumeFieldsState() {

		// Kept dimensions stay for the next waybill; otherwise all three fields are blanked.
		if (!isKeepVolumeValue.get()) {
			lengthTxt.setText("");
			widthTxt.setText("");
			heightTxt.setText("");
		}
	}

	/**
	 * 
	 * Description: 根据长宽高变量的变化改变保留长宽高选项的状态
	 *
	 */
	private void changeKeepVolumeCheckBoxState() {

		// The keep checkbox is disabled only when the dimension fields are locked and keep is off;
		// when keep is on, it stays enabled.
		cbxKeepVolumeValue.setDisable(false);

		if (!isKeepVolumeValue.get() && lengthTxt.isDisabled()) {
			cbxKeepVolumeValue.setDisable(true);
		}
	}

	/**
	 * State that can use at sub ui back to the main page
	 */
	public void initState() {
		/** 默认设置客户信息的第一个 */
		if (null != custCodeCbx && !custCodeCbx.getItems().isEmpty()
				&& custCodeCbx.getSelectionModel().getSelectedItem() == null) {
			custCodeCbx.getSelectionModel().select(0);
		}
	}

	public String getCityNameByCode(String cityCode) {
		String cityName = "";
		// Returns an empty name for a missing map or an empty code; an unknown code is passed
		// through CommonUtil.toString.
		if (cityNameCodeMap == null || CommonUtil.isEmpty(cityCode)) {
			return cityName;
		}
		cityName = cityNameCodeMap.get(cityCode);
		return CommonUtil.toString(cityName);
	}

	private void autoSendData() {

		// Sends only with auto-submit on; every caller depends on this check.
		if (isAutoSubmit.get()) {
			send();
		}
	}

	private void queryCustCode(String custCode) {

		// The combo is first reset to a single blank item, so a slow or failed lookup does not
		// leave the previous customer's types.
		updateExpressTypeItems();

		if (CommonUtil.isEmpty(custCode)) {
			// With no account code, the default express types from ExpressTypeCache are used
			// instead.
			setDefaultExpressType(expressTypeCbx);
			return;
		}

		runTask(new FXSubUITaskCallback<Map<Integer, String>>() {

			@Override
			protected void whenSuccessed(FXClientSubUI fxClientSubUI, Map<Integer, String> result) {

				// The combo is reset again before filling, so repeated results do not pile up.
				updateExpressTypeItems();

				// 获取到快递类型，更新到UI
				result.forEach((key, value) -> {
					// Each label comes from FinalField.getExpressTypesByKey for the returned key.
					String exp = FinalField.getExpressTypesByKey(key);
					expressTypeCbx.getItems().add(new ComboBoxItem(key, exp));
				});
			}

			protected void whenFailed(FXClientSubUI fxClientSubUI, Throwable throwable) {
				// On failure, the default types are shown along with a message, and the error is
				// logged.
				updateExpressTypeItems();

				// 使用配置文件中的默认数据
				setDefaultExpressType(expressTypeCbx);
				showMessage(SystemToolkit.getPluginMessage("B0002"));
				logger.error(throwable, "queryCustCode err");
			}

			@Override
			public Map<Integer, String> call(FXClientSubUI subUI) throws Exception {

				// The per-user cache is checked first; only an empty result asks the server. A
				// non-null reply is cached for the account, while a null reply gives an empty map
				// that is not cached, so the next lookup asks the server again.
				Map<Integer, String> expressType = UserContent.getInstance().getExpressType(custCode);
				if (expressType.isEmpty()) {
					Object sendData = ClientTransport.sendData("/weightandorder/getExpressTypeByCustCode", custCode);
					if (sendData != null) {
						@SuppressWarnings("unchecked")
						Map<Integer, String> map = (Map<Integer, String>) sendData;
						expressType = map;
						UserContent.getInstance().getExpressType4cust().put(custCode, map);
					} else {
						expressType = new HashMap<Integer, String>();
					}
				}
				return expressType;
			}

		});
	}

	private void updateExpressTypeItems() {

		expressTypeCbx.getItems().clear();
		expressTypeCbx.getItems().add(new ComboBoxItem("", ""));
	}

	/**
	 * Unlike updateExpressTypeItems, the default list has no blank first item.
	 */
	private void setDefaultExpressType(ClientComboBox<ComboBoxItem> expressTypeCbx) {
		if (null == expressTypeCbx) {
			return;
		}
		expressTypeCbx.getItems().clear();

		Map<String, String> map = ExpressTypeCache.getInstance().getExpressTypeNames4Weight();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			ComboBoxItem item = new ComboBoxItem(entry.getKey(), entry.getValue());
			expressTypeCbx.getItems().add(item);
		}
	}

	private String checkPayMethod() {
		return "";
	}

	/**
	 * With sound unticked, both players are stopped and nothing plays. Otherwise the other player
	 * is stopped before one plays, so the two sounds never overlap.
	 */
	private void playSuccess(boolean isSuccess) {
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

	/**
	 * 
	 * <p>
	 * 当页面被关闭时的操作
	 * </p>
	 */
	public void whenSystemClose() {
		// 关闭抛重的任务
		closeTask();
		// The players are released only here; closing() only stops them.
		if (null != success_wmp) {
			success_wmp.close();
		}

		if (null != fail_wmp) {
			fail_wmp.close();
		}
	}

	/**
	 * Writes the editor item's dimensions as text; the editor button is disabled while the fields
	 * are locked, so this runs only while they can be edited.
	 */
	@Override
	public void updateVolumeValue(ClientWeightVolumeFX volumeItem) {

		lengthTxt.setText(volumeItem.getItemLength().toString());
		widthTxt.setText(volumeItem.getItemWidth().toString());
		heightTxt.setText(volumeItem.getItemHeight().toString());
	}

	/**
	 * A re-entrancy guard: while the action runs, changes caused by the action itself are ignored.
	 * For example, auto-send ticked, then unticked by its validator, runs the action once. Each
	 * guarded property needs its own instance.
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

	/**
	 * 
	 * 读取电子重量的任务
	 * 
	 */
	private final class ReadWeightTask extends Thread {

		/**
		 * volatile lets close(), called from the FX thread, be seen by the polling loop.
		 */
		volatile boolean alive = true;

		private ReadWeightTask() {
			this.setName("Read Weight Thread");
		}

		@Override
		public void run() {

			// Polls about every 250 ms; an interrupted sleep is logged and the loop goes on.
			while (alive) {

				try {
					sleep(250);
				} catch (InterruptedException ex) {
					logger.error(ex);
				}
				// 非电子称不更新
				if (!WeightTypeEnum.hardware.equals(selectedWeightType)) {
					continue;
				}

				// The reading is taken and written on the FX thread. An empty or null reading is
				// skipped, and "0" or "0.0" clears the field. A value equal to the current text
				// raises no change event, so a steady reading does not submit twice. A new reading
				// such as "1.25" reaches weightCheckListener and sends if auto-submit is on and a
				// waybill number is present.
				Platform.runLater(() -> {

					String defaultWeight = WeightUtil.getInstance().getDefaultWeight(false);
					if ("".equals(defaultWeight) || defaultWeight == null) {
						return;
					} else {
						if ("0.0".equals(defaultWeight) || "0".equals(defaultWeight)) {
							defaultWeight = "";
						}
						weightTxt.setText(defaultWeight);
					}
				});
			}
		}

		/**
		 * The loop ends within one sleep interval after this call.
		 */
		public void close() {
			alive = false;
		}
	}

	/**
	 * 
	 * 子单号列表
	 * 
	 */
	private final class ChildMailNoCell extends ListCell<String> {

		private ChildMailNoCell() {
			// The remove marker is shown to the right of the child number.
			this.setContentDisplay(ContentDisplay.RIGHT);
			setMaxHeight(10);
		}

		@Override
		protected void updateItem(String mailNo, boolean empty) {
			super.updateItem(mailNo, empty);
			setText(mailNo);
			// Cells are reused, so the graphic is cleared first and rebuilt only for a non-empty
			// row.
			setGraphic(null);
			if (null != mailNo && !empty) {
				Label btn = new Label("x");
				btn.getStyleClass().add("removable-textarea-btn");
				btn.setStyle("-fx-text-fill:red");
				btn.setOnMouseClicked(event -> removeSelf());
				setGraphic(btn);
			}
		}

		/**
		 * Removes the row's entry from childMailNos by index, which also updates the parcel count
		 * binding.
		 */
		private void removeSelf() {
			int index = this.getIndex();
			this.getListView().getItems().remove(index);
		}
	}

}
