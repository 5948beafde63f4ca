/*
 * Drives the form that edits one already-confirmed order: the caller hands in an
 * IBSOrderConfirmedCfg through setOrder, and initialize then wires listeners, loads combo box
 * items and copies the wrapped IBSOrderConfirmed into every widget. The user switches between a
 * scale weight and a volume weight computed from length, width and height. On OK, a chain of
 * checks writes the edited values back into that same order object, stores it through
 * IBSOrderConfirmedBiz, asks the parent controller to reload its current page and closes the
 * window. Every validation message goes through the errorMessage property, which also decides
 * whether the error label is present in its container.
 */
package com.sf.module.weight.form.FXUI;

import com.sf.common.biz.AreaMgrBiz;
import com.sf.common.domain.BusinesscfgFx;
import com.sf.common.domain.ClientWeightCustomsBaths;
import com.sf.common.domain.ClientWeightVolumeFX;
import com.sf.common.domain.ComboBoxItem;
import com.sf.framework.core.content.UserContent;
import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;
import com.sf.framework.uishell.fx.controller.FXClientSubUIController;
import com.sf.framework.util.lang.BeanUtil;
import com.sf.framework.util.lang.CommonUtil;
import com.sf.framework.util.system.SystemToolkit;
import com.sf.framework.util.ui.FXUtil;
import com.sf.framework.util.ui.combobox.ClientComboBox;
import com.sf.framework.util.ui.textfield.ClientDecimalsTextField;
import com.sf.module.weight.beans.IBSCargo;
import com.sf.module.weight.beans.IBSCargoCfg;
import com.sf.module.weight.beans.IBSOrderConfirmed;
import com.sf.module.weight.beans.IBSOrderConfirmedCfg;
import com.sf.module.weight.biz.IBSOrderConfirmedBiz;
import com.sf.module.weight.form.IUpdateVolumeValue;
import com.sf.module.weight.util.IBSForeignOrderWeightUtil;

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
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.SingleSelectionModel;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/** Controller of the form for editing a confirmed IBS order. */
public class EditIBSOrderConfirmedPaneFXMLController extends FXClientSubUIController implements IUpdateVolumeValue, Initializable {

	private static final Logger logger = LoggerFactory.getLogger(EditIBSOrderConfirmedPaneFXMLController.class);

	// widget ===============
	@FXML private RadioButton  electronicScaleRadioBut;
	@FXML private RadioButton  volumeWeightRadioBut;
	@FXML private ToggleGroup  groupIsVolumnWeight;
	@FXML private ClientComboBox<BusinesscfgFx> custCodeCbx;
	@FXML private ClientComboBox<String> recipientEmployTxt;
	@FXML private TextField    lengthTxt;
	@FXML private TextField    widthTxt;
	@FXML private TextField    heightTxt;
	@FXML private TextField    weightTxt;

	@FXML private TextField    parcelQuantityTxt;
	@FXML private TextField    destAddressCodeTxt;
	@FXML private TextField    destAddressNameTxt;
	@FXML private Button       btnChooseVolumeItem;
	@FXML private TextField    numberTxt;
	@FXML private ClientComboBox<ComboBoxItem>  expressTypeCbx;
	@FXML private TextField    qpWeightTxt;
	@FXML private HBox 	      hbox_errorContianer;
	@FXML private Button       okBut;
	@FXML private Label        label_error;
	@FXML private TextField    jCompanyText;
	@FXML private TextField    jContactText;
	@FXML private TextField    jTelText;
	@FXML private ClientComboBox<ComboBoxItem> jCountryComboBox;
	@FXML private TextField    jProvinceText;
	@FXML private TextField    jCityText;
	@FXML private TextField    jAddressText;
	@FXML private TextField    dCompanyText;
	@FXML private TextField    dContactText;
	@FXML private TextField    dAreaCodeText;
	@FXML private TextField    dPostCodeText;
	@FXML private TextField    dTelText;
	@FXML private ClientComboBox<ComboBoxItem> dCountryComboBox;
	@FXML private TextField    dProvinceText;
	@FXML private TextField    dCityText;
	@FXML private TextField    dAddressText;
	@FXML private ClientComboBox<ComboBoxItem> currencyComboBox;
	@FXML private ClientDecimalsTextField declaredValueText;
	@FXML private ClientComboBox<ClientWeightCustomsBaths> customsBathsBox;
	@FXML private Label		   remark_lb;
	@FXML private HBox         volumeWeightHBox;
	@FXML private VBox         detailWeightVBox;

	// Cargo List
	@FXML private TableView<IBSCargoCfg> cargoTable;


	// Error message
	private StringProperty errorMessage = new SimpleStringProperty();
	/**
	 * Mirrors the weight toggle group: true whenever the selected toggle is anything other than
	 * electronicScaleRadioBut, which includes no selection at all. It starts false, so the form
	 * begins in scale-weight mode until a toggle change sets it.
	 */
	private BooleanProperty isThrowingWeightSelected = new SimpleBooleanProperty();
	/** save all code and city's map */
	private Map<String, String> cityNameCodeMap;
	/**
	 * Rows shown in cargoTable. initValue fills them with copies of the order's cargos, and
	 * validateOrderInfo copies them back into new IBSCargo objects on save.
	 */
	private ObservableList<IBSCargoCfg> cargoList = FXCollections.observableArrayList();
	private IBSForeignWeightLocalFrameFXMLController parentController;
	/**
	 * Page number the parent reloads after a successful save.
	 */
	private Integer currentPage;
	/**
	 * Weight unit taken from the loaded order and passed to every volume-weight calculation.
	 */
	private StringProperty unit = new SimpleStringProperty();
	private IBSForeignOrderWeightUtil ibsForeignOrderWeightUtil = IBSForeignOrderWeightUtil.getInstance();
	private IBSOrderConfirmedBiz   orderConfirmedBiz  = IBSOrderConfirmedBiz.getInstance();
	/**
	 * Must be set through setOrder before FXML loading runs initialize, because initialize
	 * dereferences it on its first line.
	 */
	private IBSOrderConfirmedCfg   orderConfirmedCfg;
	/**
	 * The order being edited; its fields are overwritten in place during save and the same
	 * instance is sent to the biz layer.
	 */
	private IBSOrderConfirmed orderConfirmed;

	/** weight listener */
	private ChangeListener<? super String > weightCheckListener;

	public EditIBSOrderConfirmedPaneFXMLController(IBSForeignWeightLocalFrameFXMLController parentController,
			Integer currentPage) {
		this.parentController = parentController;
		this.currentPage = currentPage;
	}

	/**
	 * initialize FXML elements.
	 */
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// The order of these calls matters. Listeners go in before initValue, so they already
		// react to the values it loads. initBusinessType, initData and the util init calls fill
		// combo box items and the city map that initValue needs when it selects items and resolves
		// the destination name. initValue runs last.
		orderConfirmed = orderConfirmedCfg.getOrderConfirmed();
		initOther();
		initListener();
		initBusinessType();
		initData();
		this.ibsForeignOrderWeightUtil.initCustomsBaths(customsBathsBox);
		this.ibsForeignOrderWeightUtil.initCountryComboBox(jCountryComboBox, dCountryComboBox);
		this.ibsForeignOrderWeightUtil.initCurrencyComboBox(currencyComboBox);
		this.ibsForeignOrderWeightUtil.initCargoTable(cargoTable, cargoList, declaredValueText);
		this.ibsForeignOrderWeightUtil.initExpressType(expressTypeCbx);

		initVolumeComputeEvent(lengthTxt);
		initVolumeComputeEvent(widthTxt);
		initVolumeComputeEvent(heightTxt);
		initValue();
	}

	private void initVolumeComputeEvent(TextField txt) {
		// Every edit of a dimension field leads to updateVolume, which recomputes the
		// volume-weight field.
		FXUtil.initVolumeTextField(txt, () -> updateVolume());
	}

	private void initOther() {
		// The label always shows errorMessage, but it starts detached from its container. The
		// listener below re-attaches it only for a non-blank message, so an empty message takes no
		// space.
		label_error.textProperty().bind(this.errorMessage);
		this.hbox_errorContianer.getChildren().remove(label_error);
		this.errorMessage.addListener((observable, oldValue, newValue) -> {
			newValue = null == newValue ? "" : newValue.trim();
			ObservableList<Node> children = hbox_errorContianer.getChildren();
			// The label is removed first so that a second non-blank message never adds the same
			// node twice.
			children.remove(this.label_error);
			if (!"".equals(newValue)) {
				children.add(this.label_error);
			}
		});
		this.groupIsVolumnWeight.selectedToggleProperty().addListener((ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) -> {
			// Compares by identity with the scale button, so selecting the volume button or
			// clearing the selection both mark volume mode.
			this.isThrowingWeightSelected.set(this.electronicScaleRadioBut != newValue);

			// The row swap is deferred until the toggle event has finished.
			Platform.runLater(() -> {
				switchWeightUI();
			});
		});
	}

	/**
	 * Shows or hides the dimension row to match the mode. Leaving volume mode also clears the
	 * generic volume error B001, because that message only concerns the hidden fields; any other
	 * message stays.
	 */
	private void switchWeightUI() {
		ObservableList<Node> children = detailWeightVBox.getChildren();

		if (!this.isVolumeWeightSelected()) {
			children.remove(volumeWeightHBox);
			if (SystemToolkit.getPluginMessage("B001").equals(this.errorMessage.getValue())) {
				this.showMessage("");
			}
		} else if (!children.contains(volumeWeightHBox)) {
			children.add(volumeWeightHBox);
		}
	}

	public void initData() {
		// Filled before initValue, which uses the map to turn the stored area code into a city
		// name.
		cityNameCodeMap = AreaMgrBiz.getCityCodeName();
		remark_lb.setText(SystemToolkit.getPluginMessage("B0040"));
		
	}

	/**
	 * initialize orders' type.
	 */
	private void initBusinessType(){
		// The items must exist before initValue tries to select the order's customer among them.
		updateCustCodeItems();
		custCodeCbx.setCellFactory((ListView<BusinesscfgFx> listView) -> new BusinessConfigCell());
		custCodeCbx.setButtonCell(new BusinessConfigCell());
	}

	/*
	 * initialize each field's value.
	 */
	private void initValue() {
		// Copies the order into the widgets, converting each value with CommonUtil.toString.
		jCompanyText.setText(CommonUtil.toString(orderConfirmed.getSendCompany()));
		jContactText.setText(CommonUtil.toString(orderConfirmed.getSendContact()));
		jTelText.setText(CommonUtil.toString(orderConfirmed.getSendTel()));
		//Country
		this.ibsForeignOrderWeightUtil.chooseComboBoxItem(jCountryComboBox, this.orderConfirmed.getSendCountry());
		jProvinceText.setText(CommonUtil.toString(orderConfirmed.getSendProvince()));
		jCityText.setText(CommonUtil.toString(orderConfirmed.getSendCity()));
		jAddressText.setText(CommonUtil.toString(orderConfirmed.getSendAddress()));

		dCompanyText.setText(CommonUtil.toString(orderConfirmed.getRecCompany()));
		dContactText.setText(CommonUtil.toString(orderConfirmed.getRecContact()));
		dTelText.setText(CommonUtil.toString(orderConfirmed.getRecTel()));
		dPostCodeText.setText(CommonUtil.toString(orderConfirmed.getRecPostCode()));
		dAreaCodeText.setText(CommonUtil.toString(orderConfirmed.getRecAreaCode()));
		//Country
		this.ibsForeignOrderWeightUtil.chooseComboBoxItem(dCountryComboBox, this.orderConfirmed.getRecCountry());
		dProvinceText.setText(CommonUtil.toString(orderConfirmed.getRecProvince()));
		dCityText.setText(CommonUtil.toString(orderConfirmed.getRecCity()));
		dAddressText.setText(CommonUtil.toString(orderConfirmed.getRecAddress()));

		numberTxt.setText(CommonUtil.toString(orderConfirmed.getMailNo()));
		qpWeightTxt.setText(CommonUtil.toString(orderConfirmed.getVolumeWeightQty()));
		this.ibsForeignOrderWeightUtil.chooseComboBoxItem(currencyComboBox, this.orderConfirmed.getCurrency());
		declaredValueText.setText(CommonUtil.toString(orderConfirmed.getDeclaredValue()));

		this.chooseCustCode(this.custCodeCbx, this.orderConfirmed.getCustId());
		this.chooseCustomBatchs(this.customsBathsBox, this.orderConfirmed.getCustomsBatchs());

		destAddressCodeTxt.setText(CommonUtil.toString(orderConfirmed.getRecShippercode()));
		destAddressNameTxt.setText(this.ibsForeignOrderWeightUtil.getCityNameByCode(orderConfirmed.getRecAreaCode(), this.cityNameCodeMap));

		this.ibsForeignOrderWeightUtil.chooseComboBoxItem(expressTypeCbx, CommonUtil.toString(orderConfirmed.getExpressType()));

		weightTxt.setText(CommonUtil.toString(orderConfirmed.getRealWeightQty()));

		// Volume mode is chosen only when all three dimensions are stored. Selecting the radio
		// fires the toggle listener, which shows the row. Otherwise no toggle change happens, so
		// switchWeightUI is called directly; with the flag still false it removes the dimension
		// row.
		if (orderConfirmed.getCargoLength() != null && orderConfirmed.getCargoWidth() != null && orderConfirmed.getCargoHeight() != null) {
			lengthTxt.setText(CommonUtil.toString(orderConfirmed.getCargoLength()));
			widthTxt.setText(CommonUtil.toString(orderConfirmed.getCargoWidth()));
			heightTxt.setText(CommonUtil.toString(orderConfirmed.getCargoHeight()));
			volumeWeightRadioBut.setSelected(true);
		} else {
			this.switchWeightUI();
		}

		parcelQuantityTxt.setText(CommonUtil.toString(orderConfirmed.getParcelQuantity()));

		//設置默認 unit
		unit.setValue(orderConfirmed.getUnit());
		// The match ignores case, so "lbs" also picks the LBS prompt; any other unit, including
		// null, gets the KG prompt.
		if("LBS".equalsIgnoreCase(orderConfirmed.getUnit())){
			qpWeightTxt.promptTextProperty().set(this.ibsForeignOrderWeightUtil.getPromptText_LBS());
		}else{
			qpWeightTxt.promptTextProperty().set(this.ibsForeignOrderWeightUtil.getPromptText_KG());
		}

		//初始化"材積重量"
		if(CommonUtil.isNotEmpty(qpWeightTxt.getText())){
			updateVolume();
		}
		List<IBSCargo> cargos = orderConfirmed.getCargos();
		if (CommonUtil.isNotEmpty(cargos)) {
			List<IBSCargoCfg> list = new ArrayList<>();
			// Each cargo is property-copied into a new table row, so edits in the table do not
			// touch the order's IBSCargo objects until save copies them back.
			orderConfirmed.getCargos().forEach((t) -> {
				IBSCargoCfg cargoCfg = new IBSCargoCfg();
				BeanUtil.copyProperties(t, cargoCfg);
				list.add(cargoCfg);
			});
			cargoList.addAll(list);
		}
		// Clears any message raised by listeners or by updateVolume while the fields were being
		// loaded.
		this.showMessage("");

	}

	private void chooseCustCode(ClientComboBox<BusinesscfgFx> comboBox, String key) {
		if (key != null) {
			// Matches on the string form of the customer account code; a null key leaves the
			// current selection as it is.
			comboBox.getSelectionModel().select(CommonUtil.findFirst(comboBox.getItems(), (BusinesscfgFx t) -> key.equals(CommonUtil.toString(t.getCustomerAcctCode()))));
		}
	}

	private void chooseCustomBatchs(ClientComboBox<ClientWeightCustomsBaths> comboBox, String key) {
		if (key != null) {
			// Same lookup as chooseCustCode, keyed on the customs batch value.
			comboBox.getSelectionModel().select(CommonUtil.findFirst(comboBox.getItems(), (ClientWeightCustomsBaths t) -> key.equals(CommonUtil.toString(t.getCustomsBaths()))));
		}
	}

	/**
	 * initialize listeners about fields
	 */
	private void initListener(){
		this.initTextField();
		this.initDestAddressCodeListener();
		this.initWeightListener();
		// Passing false only refreshes the employee list for the new customer and leaves the
		// customer items alone.
		this.custCodeCbx.setOnAction((javafx.event.ActionEvent event) -> this.custCodeSelectAction(false));
	}

	private void initWeightListener() {
		this.weightCheckListener = (observable, oldValue, newValue) -> {
			// An emptied field is not checked, so the user can clear the weight and retype it.
			if (!newValue.isEmpty()) {
				IBSForeignOrderWeightUtil.getInstance().checkWeightValue(oldValue, newValue, weightTxt);
			}
		};
		this.weightTxt.textProperty().addListener(this.weightCheckListener);
	}

	/**
	 * init a listener on destAddressCodeTxt.
	 */
	private void initDestAddressCodeListener() {
		// A non-null user data value means this change came from the listener's own rewrite below,
		// so it returns at once. Example: typing "sz" is rewritten to "SZ" on a later pulse, and
		// the name field gets the city found under "SZ". Clearing the code clears the name
		// immediately.
		destAddressCodeTxt.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
			if (null != destAddressCodeTxt.getUserData()) {
				return;
			}
			if (CommonUtil.isNotEmpty(newValue)) {
				// The text is rewritten in a later pulse rather than inside this change
				// notification.
				Platform.runLater(() -> {
					String upperCase = newValue.toUpperCase();
					String destCity = getCityNameByCode(upperCase);

					// user data marks the programmatic update so this listener skips it
					destAddressCodeTxt.setUserData(1);
					// setText moves the caret, so its position is saved and restored as an empty
					// selection; this keeps typing in the middle of the code from jumping to the
					// end.
					int caretPosition = destAddressCodeTxt.getCaretPosition();
					destAddressCodeTxt.setText(upperCase);
					destAddressCodeTxt.selectRange(caretPosition, caretPosition);
					destAddressCodeTxt.setUserData(null);

					destAddressNameTxt.setText(CommonUtil.toString(destCity));
				});
			} else {
				destAddressNameTxt.setText("");
			}
		});
	}

	/**
	 * search city by code
	 * @param cityCode
	 * 		code of city which will be search
	 * @return city name
	 * */
	public String getCityNameByCode(String cityCode) {
		// Blank input gives "". The lookup uses the exact key, so callers pass an upper-cased
		// code. The city map from initData is tried first, and the user's foreign district map is
		// tried only when that finds nothing.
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

	/**
	 * select action for customer code ComboBox.
	 * <p>
	 * <tt>updateItems</tt> is true,update customer code ComboBox,otherwise not.
	 * @param updateItems
	 * 		true or false
	 * */
	private void custCodeSelectAction(boolean updateItems) {
		// The selection is read before anything changes, because rebuilding the items and clearing
		// the selection would lose it.
		SingleSelectionModel<BusinesscfgFx> selectionModel = custCodeCbx.getSelectionModel();
		BusinesscfgFx selectedItem = selectionModel.getSelectedItem();
		if (updateItems) {
			custCodeCbx.setItems(FXCollections.observableList(new ArrayList<>()));
			this.updateCustCodeItems();
			selectionModel.clearSelection();
		}
		if (selectedItem != null) {
			if (updateItems) {
				// The reselection and employee refresh wait for a later pulse, after the new item
				// list is in place.
				Platform.runLater(() -> {
					selectCustCode(selectedItem);
					ibsForeignOrderWeightUtil.updateEmployee(custCodeCbx, recipientEmployTxt);
				});
			} else {
				ibsForeignOrderWeightUtil.updateEmployee(custCodeCbx, recipientEmployTxt);
			}
		}
	}

	/**
	 * select one item in customer code ComboBox.
	 * @param selectedItem
	 * 		which will be selected
	 * */
	private void selectCustCode(BusinesscfgFx selectedItem) {
		// The match is by customer account code, not by identity, because the rebuilt list holds
		// different objects. If nothing matches, the selection stays cleared as set by the caller;
		// an empty list or a null item clears it here.
		ObservableList<BusinesscfgFx> items = custCodeCbx.getItems();
		if (!items.isEmpty() && null != selectedItem) {
			Optional<BusinesscfgFx> findFirst = items.stream().filter((BusinesscfgFx t) -> t.getCustomerAcctCode().equals(selectedItem.getCustomerAcctCode())).findFirst();
			// This is true only when findFirst is empty, so get() runs only when a value is
			// present.
			if (!Optional.empty().equals(findFirst)) {
				custCodeCbx.getSelectionModel().select(findFirst.get());
			}
		} else {
			custCodeCbx.getSelectionModel().clearSelection();
		}
	}

	/**
	 * a listener for monitoring user's typing action on TextField
	 */
	private void initTextField() {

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
		ibsForeignOrderWeightUtil.initTextFieldListener(dPostCodeText, 25);

		ibsForeignOrderWeightUtil.initTextFieldListener(dProvinceText, 30);
		ibsForeignOrderWeightUtil.initTextFieldListener(dCityText, 100);
		ibsForeignOrderWeightUtil.initTextFieldListener(dAddressText, 200);
	}

	/**
	 * update "customer code" ComboBox
	 * */
	private void updateCustCodeItems() {
		// Entries are keyed by customer account code and null entries are skipped, so duplicate
		// codes collapse into one item and the last config with that code wins. Example: entries
		// A1, B, A2 where A1 and A2 share a code give two items, A2 and B. HashMap values do not
		// keep the source order.
		ObservableList<BusinesscfgFx> businessConfig = UserContent.getInstance().getBusinessConfig();
		Map<String, BusinesscfgFx> itemMap = new HashMap<>();
		businessConfig.stream().filter((t) -> null != t).forEach((business) -> {
			itemMap.put(business.getCustomerAcctCode(), business);
		});
		ObservableList<BusinesscfgFx> items = FXCollections.observableArrayList(itemMap.values());
		custCodeCbx.setItems(items);
	}

	@Override
	public void initState() {
	}

	@Override
	public void closing() {
	}

	@FXML
	void onChooseVolumeItem(ActionEvent event) {
		 // This controller is passed as the IUpdateVolumeValue callback, so the chosen item comes
		 // back through updateVolumeValue.
		 this.ibsForeignOrderWeightUtil.openVolumeFrame(this);
	}

	@FXML
	void onChooseCustomsBatchsItem(ActionEvent event) {
		 this.ibsForeignOrderWeightUtil.ChooseCustomsBatchs(customsBathsBox);
	}

	@FXML
	private void okAction(ActionEvent evt) {
		// The progress indicator always surrounds the save. Any Exception from the save is logged
		// and shown as a failure dialog, and hideProgress still runs because the catch does not
		// rethrow.
		showProgress();
		try {
			this.updateOrSaveIntoLocalCache();
		} catch (Exception e) {
			logger.error(e, "updateOrSaveIntoLocalCache error");
			FXUtil.showError4Failed(FXUtil.getWindow(this.okBut));
		}
		hideProgress();
	}

	private void updateOrSaveIntoLocalCache() throws Exception {
		// Validates in a fixed order (customer, mail number, customs batch, destination code,
		// weight, then validateOrderInfo) and returns at the first failure with its message shown.
		// Earlier checks write into orderConfirmed before later ones run, so a failed save can
		// still leave some changed values on the order object.
		this.errorMessage.set("");
		BusinesscfgFx selectedItem = custCodeCbx.getSelectionModel().getSelectedItem();
		if (selectedItem == null) {
			showMessage(SystemToolkit.getPluginMessage("B0023"));
			Platform.runLater(()->custCodeCbx.requestFocus());
			return;
		}
		String numberTxtText = numberTxt.getText();
		// Only a zero-length mail number is rejected; whitespace passes.
		if(numberTxtText.isEmpty()){
			showMessage(SystemToolkit.getPluginMessage("B0008"));
			Platform.runLater(()->numberTxt.requestFocus());
			return;
		}
		if (customsBathsBox.getSelectionModel().isEmpty()) {
			showMessage(SystemToolkit.getPluginMessage("B0058"));
			return;
		}
		orderConfirmed.setCustId(selectedItem.getCustomerAcctCode());
		// The employee code is stored even when no employee is selected, in which case it becomes
		// null.
		orderConfirmed.setEmpCode(recipientEmployTxt.getSelectionModel().getSelectedItem());

		ClientWeightCustomsBaths clientWeightCustomsBaths = customsBathsBox.getSelectionModel().getSelectedItem();
		if (clientWeightCustomsBaths != null) {
			orderConfirmed.setCustomsBatchs(clientWeightCustomsBaths.getCustomsBaths());
		}
		ComboBoxItem expressType = expressTypeCbx.getSelectionModel().getSelectedItem();
		if (expressType != null) {
			orderConfirmed.setExpressType(CommonUtil.toLong(expressType.getItemValue()));
		}
		String destAddressCodeStr = CommonUtil.toString(destAddressCodeTxt.getText());
		if ("".equals(destAddressCodeStr)) {
			showMessage(SystemToolkit.getPluginMessage("B0026"));
			return;
		}
		orderConfirmed.setRecShippercode(destAddressCodeStr);
		// The dimensions are parsed before updateVolume runs, but the volume weight is read
		// afterwards because updateVolume rewrites qpWeightTxt. A failed recomputation keeps any
		// message it set, or falls back to B001 when none is set.
		if (this.isVolumeWeightSelected()) {
			Double length = CommonUtil.toDouble(lengthTxt.getText(), false);
			Double width = CommonUtil.toDouble(widthTxt.getText(), false);
			Double height = CommonUtil.toDouble(heightTxt.getText(), false);
			if (!this.updateVolume()) {
				String curErrorMsg = this.errorMessage.get();
				showMessage("".equals(curErrorMsg) ? SystemToolkit.getPluginMessage("B001") : curErrorMsg);
				return;
			}
			orderConfirmed.setCargoLength(length);
			orderConfirmed.setCargoWidth(width);
			orderConfirmed.setCargoHeight(height);
			orderConfirmed.setVolumeWeightQty(CommonUtil.toDouble(qpWeightTxt.getText()));
			// Volume mode clears the real weight, and the scale branch clears the dimensions and
			// volume weight, so the saved order carries only one kind of weight.
			orderConfirmed.setRealWeightQty(null);
		} else {
			String weightTxtText = weightTxt.getText();
			if (weightTxtText.isEmpty()) {
				showMessage(SystemToolkit.getPluginMessage("B0010"));
				Platform.runLater(() -> {
					if (weightTxt.editableProperty().get()) {
						weightTxt.requestFocus();
					}
				});
				return;
			}
			// Rejects values made only of zeros and an optional single dot, for example "0", "00",
			// "0.00" or "."; "0.5" does not match.
			if (weightTxtText.matches("(0)*(\\.)?(0)*")) {
				showMessage(SystemToolkit.getPluginMessage("B0047"));
				Platform.runLater(() -> {
					if (weightTxt.editableProperty().get()) {
						weightTxt.requestFocus();
					}
				});
				return;
			}
			if (weightTxtText.endsWith("\\.")) {
				weightTxtText = weightTxtText.replaceAll("\\.", "");
			}
			orderConfirmed.setRealWeightQty(CommonUtil.toDouble(weightTxtText));
			orderConfirmed.setCargoHeight(null);
			orderConfirmed.setCargoLength(null);
			orderConfirmed.setCargoWidth(null);
			orderConfirmed.setVolumeWeightQty(null);
		}
		// Operator and timestamp are stamped on every save.
		orderConfirmed.setOpUser(CommonUtil.toString(UserContent.getInstance().getUser().getId()));
		orderConfirmed.setCreateTm(new Date());
 		// Only a fully validated order is stored. The parent is then reloaded before the window
 		// closes.
 		if (this.validateOrderInfo(this.orderConfirmed)) {
 			this.orderConfirmedBiz.updateIBSOrderDoubleCheck(this.orderConfirmed);
 			FXUtil.showAlert4Success(FXUtil.getWindow(this.okBut));
 			this.updateSendForm();
 			FXUtil.closeWindow(this.okBut);
 		}
	}

	private void updateSendForm() {
		// Reloads the parent list on the page that was open, or on page 1 when none was given.
		this.parentController.query(CommonUtil.toInt(currentPage, 1));
	}

	/**
	 * set order into Form.
	 * @param orderConfirmedCfg
	 * */
	public void setOrder(IBSOrderConfirmedCfg orderConfirmedCfg) {
		// Must run before the FXML loader calls initialize.
		this.orderConfirmedCfg = orderConfirmedCfg;
	}

	@Override
	public void updateVolumeValue(ClientWeightVolumeFX volumeItem) {
		// Fills the three dimension fields from the item chosen in the volume frame.
		lengthTxt.setText(volumeItem.getItemLength().toString());
		widthTxt.setText(volumeItem.getItemWidth().toString());
		heightTxt.setText(volumeItem.getItemHeight().toString());
	}

	/**
	 * check orderConfirmed information.
	 * @param orderConfirmed
	 * 		which will be checked
	 * @return true/false
	 * */
	@SuppressWarnings("unused")
	private boolean validateOrderInfo(IBSOrderConfirmed orderConfirmed) {
		// The optional sender and recipient fields are copied first, trimmed, with no check. The
		// required fields follow in a nested chain: sender contact, tel, address; recipient
		// contact, tel, address, post code; sender country, recipient country, currency, declared
		// value. Each value is written to the order as it passes. The first missing one shows its
		// message, focuses its control and returns false. The cargo list is replaced only when the
		// table has rows, so an empty table leaves the order's existing cargos as they were.
		orderConfirmed.setSendCompany(CommonUtil.trimObject(this.jCompanyText.getText()));
		orderConfirmed.setSendProvince(CommonUtil.trimObject(this.jProvinceText.getText()));
		orderConfirmed.setSendCity(CommonUtil.trimObject(this.jCityText.getText()));
		orderConfirmed.setRecCompany(CommonUtil.trimObject(this.dCompanyText.getText()));
		orderConfirmed.setRecProvince(CommonUtil.trimObject(this.dProvinceText.getText()));
		orderConfirmed.setRecCity(CommonUtil.trimObject(this.dCityText.getText()));
		orderConfirmed.setRecAreaCode(CommonUtil.trimObject(this.dAreaCodeText.getText()));

		String jContact = CommonUtil.trimObject(this.jContactText.getText());
		if (CommonUtil.isNotEmpty(jContact)) {
			orderConfirmed.setSendContact(jContact);

			String jTel = CommonUtil.trimObject(this.jTelText.getText());
			if (CommonUtil.isNotEmpty(jTel)) {
				orderConfirmed.setSendTel(jTel);

				String jAddress = CommonUtil.trimObject(this.jAddressText.getText());
				if (CommonUtil.isNotEmpty(jAddress)) {
					orderConfirmed.setSendAddress(jAddress);

					String dContact = CommonUtil.trimObject(this.dContactText.getText());
					if (CommonUtil.isNotEmpty(dContact)) {
						orderConfirmed.setRecContact(dContact);

						String dTel = CommonUtil.trimObject(this.dTelText.getText());
						if (CommonUtil.isNotEmpty(dTel)) {
							orderConfirmed.setRecTel(dTel);

							String dAddress = CommonUtil.trimObject(this.dAddressText.getText());
							if (CommonUtil.isNotEmpty(dAddress)) {
								orderConfirmed.setRecAddress(dAddress);

								// validate post code
								String dPostCode = CommonUtil.trimObject(this.dPostCodeText.getText());
								if (CommonUtil.isNotEmpty(dPostCode)) {
									orderConfirmed.setRecPostCode(dPostCode);

									ComboBoxItem jCountry = this.jCountryComboBox.getSelectionModel().getSelectedItem();
									if (jCountry != null) {
										orderConfirmed.setSendCountry(CommonUtil.toString(jCountry.getItemValue()));
										ComboBoxItem dCountry = this.dCountryComboBox.getSelectionModel().getSelectedItem();
										if (dCountry != null) {
											orderConfirmed.setRecCountry(CommonUtil.toString(dCountry.getItemValue()));
											ComboBoxItem currency = this.currencyComboBox.getSelectionModel().getSelectedItem();
											if (currency != null) {
												orderConfirmed.setCurrency(CommonUtil.toString(currency.getItemValue()));
												String declaredValue = CommonUtil.trimObject(this.declaredValueText.getText());
												if (CommonUtil.isNotEmpty(declaredValue)) {
													orderConfirmed.setDeclaredValue(CommonUtil.toDouble(declaredValue));
													if (CommonUtil.isNotEmpty(cargoList)) {
														List<IBSCargo> list = new ArrayList<>();
														cargoList.stream().forEach((t) -> {
															IBSCargo cargo = new IBSCargo();
															BeanUtil.copyProperties(t, cargo);
															list.add(cargo);
														});
														orderConfirmed.setCargos(list);
													}
													return true;
												} else {
													this.showMessage(SystemToolkit.getPluginMessage("B0078"));
													Platform.runLater(() -> declaredValueText.requestFocus());
												}
											} else {
												this.showMessage(SystemToolkit.getPluginMessage("B0077"));
												Platform.runLater(() -> currencyComboBox.requestFocus());
											}
										} else {
											this.showMessage(SystemToolkit.getPluginMessage("B0076"));
											Platform.runLater(() -> dCountryComboBox.requestFocus());
										}
									} else {
										this.showMessage(SystemToolkit.getPluginMessage("B0075"));
										Platform.runLater(() -> jCountryComboBox.requestFocus());
									}
									// Reached after any country, currency or declared-value
									// failure, each of which has already shown its own message.
									return false;
								}
								showMessage(SystemToolkit.getPluginMessage("B0073"));
								Platform.runLater(() -> dPostCodeText.requestFocus());
								return false;
							}

							showMessage(SystemToolkit.getPluginJarMessage("custom", "B0038"));
							Platform.runLater(() -> dAddressText.requestFocus());
							return false;
						}

						showMessage(SystemToolkit.getPluginJarMessage("custom", "B0074"));
						Platform.runLater(() -> dTelText.requestFocus());
						return false;
					}

					showMessage(SystemToolkit.getPluginJarMessage("custom", "B0040"));
					Platform.runLater(() -> dContactText.requestFocus());
					return false;
				}

				showMessage(SystemToolkit.getPluginJarMessage("custom", "B0038"));
				Platform.runLater(() -> jAddressText.requestFocus());
				return false;
			}

			showMessage(SystemToolkit.getPluginJarMessage("custom", "B0037"));
			Platform.runLater(() -> jTelText.requestFocus());
			return false;
		}

		showMessage(SystemToolkit.getPluginJarMessage("custom", "B0036"));
		Platform.runLater(() -> jContactText.requestFocus());
		return false;
	}

	/**
	 * check volume information;
	 * @return
	 * 		true/false
	 * */
	private boolean isVolumeFieldEmpty() {
		// True only when all three fields are blank. A partly filled set returns false, and the
		// parse in updateVolume then fails.
		String lengthStr = CommonUtil.toString(lengthTxt.getText());
		String widthStr = CommonUtil.toString(widthTxt.getText());
		String heightStr = CommonUtil.toString(heightTxt.getText());
		return "".equals(lengthStr) && "".equals(widthStr) && "".equals(heightStr);
	}

	/**
	 * update weight after calculating volume;
	 * @return
	 * 		true/false
	 * */
	private boolean updateVolume() {
		// Blanked first so that any failure leaves no stale volume weight. When all dimensions are
		// empty, volume mode fails, while scale mode succeeds and clears the message.
		this.qpWeightTxt.setText("");
		if (this.isVolumeFieldEmpty()) {
			if (this.isVolumeWeightSelected()) {
				return false;
			} else {
				this.showMessage("");
				return true;
			}
		}

		String lengthStr = CommonUtil.toString(this.lengthTxt.getText());
		String widthStr = CommonUtil.toString(this.widthTxt.getText());
		String heightStr = CommonUtil.toString(this.heightTxt.getText());
		// Any parse failure gives B001 and false. Example: length "10", width "" and height "5" is
		// not all empty, and Double.valueOf("") then throws.
		try {
			Double length = Double.valueOf(lengthStr);
			Double width = Double.valueOf(widthStr);
			Double height = Double.valueOf(heightStr);

			Consumer<Double> updateWeightText = (result) -> this.qpWeightTxt.setText(result.toString());
			Consumer<String> infoHanlder = (info) -> this.showMessage(info);
			// The util does the check and calculation and reports back through two callbacks, one
			// writing the computed weight into qpWeightTxt and one showing a message; its boolean
			// is returned as is.
			return this.ibsForeignOrderWeightUtil.validateVolume4US(length, width, height, this.unit.get(), this.isVolumeWeightSelected(), updateWeightText, infoHanlder);
		} catch (Exception e) {
			this.showMessage(SystemToolkit.getPluginMessage("B001"));
			return false;
		}
	}

	/**
	 * show message on UI.
	 * @param msg
	 * */
	private void showMessage(String msg) {
		// Setting the property drives the listener from initOther, so a blank message also
		// detaches the error label.
		this.errorMessage.set(msg);
	}

	private boolean isVolumeWeightSelected() {
		// Reads the flag kept by the toggle listener.
		return this.isThrowingWeightSelected.get();
	}
}
