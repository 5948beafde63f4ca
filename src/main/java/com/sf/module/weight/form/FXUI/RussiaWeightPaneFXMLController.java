/*
 * Runs a weighing screen where each parcel gets a 12-character waybill number and a weight, then
 * is saved as a WeightNation record. The weight comes from one of three sources. In hardware mode
 * the ReadWeightTask thread copies readings from WeightUtil into the weight field; there is also a
 * typed default weight and manual entry. Listeners on the waybill and weight fields call
 * autoSendData, which calls send() once every input is complete. send() validates the inputs,
 * saves the record through OfflineBiz, puts it at the top of the table and plays a success or
 * failure sound. selectedWeightType and isDefault are the state shared between the FX thread and
 * the polling thread.
 */
package com.sf.module.weight.form.FXUI;

import com.sf.common.domain.ComboBoxItem;
import com.sf.framework.core.content.SystemContent;
import com.sf.framework.core.content.UserContent;
import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;
import com.sf.framework.offline.OfflineBiz;
import com.sf.framework.uishell.fx.controller.FXClientSubUIController;
import com.sf.framework.util.lang.CommonUtil;
import com.sf.framework.util.system.SystemToolkit;
import com.sf.framework.util.ui.FXUtil;
import com.sf.framework.util.ui.cell.DateFormatTabelCell;
import com.sf.framework.util.ui.combobox.ClientComboBox;
import com.sf.framework.util.ui.controlsfx.PopOvers;
import com.sf.framework.util.ui.other.FocusLinks;
import com.sf.module.weight.Listener.ChangeListenerImpl;
import com.sf.module.weight.beans.WeightNation;
import com.sf.module.weight.util.COM;
import com.sf.module.weight.util.ConstantsWeight;
import com.sf.module.weight.util.WeightMediaPlayer;
import com.sf.module.weight.util.WeightTypeEnum;
import com.sf.module.weight.util.WeightUtil;

import java.awt.MouseInfo;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.text.Text;

import org.controlsfx.control.PopOver;

public class RussiaWeightPaneFXMLController extends FXClientSubUIController {
	private static final Logger logger = LoggerFactory.getLogger(RussiaWeightPaneFXMLController.class);

	/**
	 * Holds the two weight-source radio buttons; its listener turns the selection into the
	 * isDefault flag.
	 */
	private ToggleGroup groupWeight = new ToggleGroup();
	@FXML
	private RadioButton rb_youshengWeight;
	@FXML
	private RadioButton rb_defaultWight;
	@FXML
	private ClientComboBox<String> COMlistCbx;
	@FXML
	private Label lb_COMlist;
	@FXML
	private ClientComboBox<ComboBoxItem> cbWeightType;

	@FXML
	private TextField txtDefaultWeight;
	@FXML
	private Label labelDefaultWeight;

	@FXML
	private TextField tf_waybillNo;
	@FXML
	private TextField tf_weight;
	@FXML
	private Button bt_save;
	@FXML
	private CheckBox cb_autoSend;
	@FXML
	private CheckBox sound_chb;
	@FXML
	private CheckBox cb_gToKg;
	
	@FXML
	private TableView<WeightNation> table;
	

	private final FocusLinks focusLink = new FocusLinks();
	/**
	 * Volatile because onWeightTypeChanged writes it on the FX thread while ReadWeightTask reads
	 * it on its own thread. It starts as hardware, so polling works before any choice is made.
	 */
	private volatile WeightTypeEnum selectedWeightType = WeightTypeEnum.hardware;
	/**
	 * When true, the polling thread asks WeightUtil for the default weight instead of the YouSheng
	 * weight.
	 */
	private Boolean isDefault = false;
	/**
	 * Set while send() runs. A nested call, made by a listener that send() itself fires, shows
	 * B0007 and returns instead of saving a second record.
	 */
	private boolean isSubmitWaybill = false;
	/**
	 * Backs the table, newest record first; send() caps its size.
	 */
	private ObservableList<WeightNation> weighings = FXCollections.observableArrayList();
	private WeightMediaPlayer success_wmp;
	private WeightMediaPlayer fail_wmp;
	/**
	 * Started by initComPort and stopped only by whenSystemClose.
	 */
	private ReadWeightTask readWeightTask;

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// initData selects the hardware item before initListener attaches the weight-type
		// listener, so onWeightTypeChanged does not run for that first selection. If cb_autoSend
		// starts unticked, ticking it below fires its listener: in hardware mode showAutoNotic
		// returns empty, the save button is disabled, and autoSendData returns on the empty
		// waybill.
		initFocus(); // 聚焦
		initComPort(); // 端口数据
		initColumn(); // 表格数据
		initData();
		initListener();

		sound_chb.setSelected(true);
		cb_autoSend.setSelected(true);
	}
	
	
	public void initData() {
		cb_gToKg.setSelected(true);
		rb_youshengWeight.setToggleGroup(groupWeight);
		rb_defaultWight.setToggleGroup(groupWeight);
		// The toggle listener is not attached yet, so the next line sets isDefault by hand to
		// match this choice.
		rb_youshengWeight.selectedProperty().set(true);
		setDefaultEnable(false);
		// Read-only in hardware mode because the polling thread fills it.
		tf_weight.editableProperty().set(false);

		ObservableList<ComboBoxItem> weightTypes = cbWeightType.getItems();
		ComboBoxItem hardwareItem = new ComboBoxItem(WeightTypeEnum.hardware,SystemToolkit.getPluginJarMessage("framework", "A0110"));
		weightTypes.add(hardwareItem);
		weightTypes.add(new ComboBoxItem(WeightTypeEnum.defaultWeight,SystemToolkit.getPluginJarMessage("framework", "A0111")));
		weightTypes.add(new ComboBoxItem(WeightTypeEnum.manual,SystemToolkit.getPluginJarMessage("framework", "A0112")));
		cbWeightType.getSelectionModel().select(hardwareItem);

		// If loading fails, the players stay null and playSuccess then returns without sound.
		try {
			String successMeidaPath = SystemContent.getPackageURL("module/weight", "media/success_ru.mp3").toExternalForm();
			String failedMediaPath = SystemContent.getPackageURL("module/weight", "media/fail_ru.mp3").toExternalForm();
			
			success_wmp = new WeightMediaPlayer(successMeidaPath);
			fail_wmp = new WeightMediaPlayer(failedMediaPath);
		} catch (Exception e) {
			logger.error(e);
		}
	}
	
	@SuppressWarnings("unchecked")
	private void initColumn() {
		table.setItems(weighings);
		TableColumn numberColumn = FXUtil.tableColRownumDesc();
		// 单号
		TableColumn mhawbNo = new TableColumn(SystemToolkit.getPluginJarMessage("framework", "A0061"));
		// PropertyValueFactory finds each property on WeightNation by name, so these strings must
		// match its property names.
		mhawbNo.setCellValueFactory(new PropertyValueFactory("mhawbNo"));
		mhawbNo.setMinWidth(145);
		// 重量
		TableColumn totalWeight = new TableColumn(SystemToolkit.getPluginJarMessage("framework", "A0084"));
		totalWeight.setCellValueFactory(new PropertyValueFactory("actualWeight"));

		TableColumn custCode = new TableColumn(SystemToolkit.getPluginJarMessage("framework", "A0051"));
		custCode.setCellValueFactory(new PropertyValueFactory("custCode"));
		custCode.setMinWidth(120);
		// 操作日期
		TableColumn createTime = new TableColumn(SystemToolkit.getPluginJarMessage("framework", "A0040"));
		createTime.setCellValueFactory(new PropertyValueFactory("createTm"));
		createTime.setCellFactory((c) -> new DateFormatTabelCell());
		createTime.setPrefWidth(190);

		table.getColumns().addAll(numberColumn, mhawbNo, totalWeight, custCode, createTime);
	}

	private void initFocus() {
		focusLink.clean();
		// Sets the Enter-key order used by keyPressedAction and by send() after a save: default
		// weight, waybill, weight, save button.
		focusLink.add(txtDefaultWeight).add(tf_waybillNo).add(tf_weight).add(bt_save);
		txtDefaultWeight.focusedProperty().addListener(new ChangeListenerImpl(txtDefaultWeight));
		tf_waybillNo.focusedProperty().addListener(new ChangeListenerImpl(tf_waybillNo));
		tf_weight.focusedProperty().addListener(new ChangeListenerImpl(tf_weight));
		tf_waybillNo.focusTraversableProperty().setValue(true);
	}

	private void initComPort() {
		String[] listPort = COM.getInstance().listPort();
		COMlistCbx.getItems().clear();
		for (int i=0;i<listPort.length;i++) {
			String port=listPort[i];
		   // Blank port names are skipped; with no ports nothing is selected, and send() stores a
		   // null port.
		   if (port==null||port.isEmpty() ) continue;
           COMlistCbx.getItems().add(port);
		}
		// 默认选中最后一个端口
		if(COMlistCbx.getItems().size()>0){
			COMlistCbx.getSelectionModel().select(COMlistCbx.getItems().size()-1);
		}
		
		// The polling thread starts even when no port was found.
		readWeightTask = new ReadWeightTask();
		readWeightTask.start();
	}

	private void initListener() {
		tf_waybillNo.setOnKeyReleased(e -> {
			if (KeyCode.ENTER.equals(e.getCode())) {
				autoSendData();
			}
		});

		// Keeps only the last 12 characters: a 15-character scan "ABC123456789012" becomes
		// "123456789012". That setText call fires this listener again with 12 characters, which
		// passes unchanged.
		tf_waybillNo.textProperty().addListener((observable, oldValue, newValue) -> {
			if (!newValue.isEmpty()) {
				int length = newValue.length();
				if (length > 12) {
					int start = length - 12;
					String subNumber = newValue.substring(start, length);
					tf_waybillNo.setText(subNumber);
					return;
				}
			}
		});

		cbWeightType.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<ComboBoxItem>() {
			@Override
			public void changed(ObservableValue<? extends ComboBoxItem> observable, ComboBoxItem oldValue,
					ComboBoxItem newValue) {
				onWeightTypeChanged(observable, oldValue, newValue);
			}
		});
		

		// Both listeners validate against tf_weight but revert the field that was typed into.
		tf_weight.textProperty().addListener((observable, oldValue, newValue) -> {
			checkWeightField(oldValue, newValue, tf_weight, tf_weight);
			
		});
		txtDefaultWeight.textProperty().addListener((observable, oldValue, newValue) -> {
			checkWeightField(oldValue, newValue, tf_weight, txtDefaultWeight);
		});

		groupWeight.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
			setDefaultEnable(newValue == rb_defaultWight);
		});

		bt_save.setOnAction(event -> {
			send();
		});

		// notic blocks re-entry. showAutoNotic may untick cb_autoSend, and that would call this
		// listener again in the middle of the outer call.
		cb_autoSend.selectedProperty().addListener(new ChangeListener<Boolean>() {
			boolean notic = false;

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if (notic) {
					return;
				}
				notic = true;
				// A non-empty result means default-weight mode was chosen with an empty default
				// field.
				if (CommonUtil.isNotEmpty(showAutoNotic())) {
					showMessage(SystemToolkit.getPluginMessage("B0006"), cb_autoSend);
					// showAutoNotic has unticked auto-send, so saving by hand is possible again.
					bt_save.disableProperty().set(false);
				} else {
					// The save button is disabled while auto-send is ticked and enabled again when
					// it is unticked.
					bt_save.disableProperty().set(newValue);
					autoSendData();
				}
				notic = false;
			}
		});

		

	}

	@FXML
	private void keyPressedAction(KeyEvent evt) {
		// Enter on the save button sends first, then focus moves along the chain. A default field
		// that already has text is skipped, so the user lands on the waybill.
		if (evt.getCode() == KeyCode.ENTER) {
			Node n = (Node) evt.getSource();
			if (n == bt_save) {
				send();
			}
			Node nextNode = focusLink.next(n);
			if (nextNode == txtDefaultWeight && CommonUtil.isNotEmpty(txtDefaultWeight.getText())) {
				nextNode = focusLink.next(nextNode);
			}
			logger.info(nextNode.getId() + "   ");
			nextNode.requestFocus();
		}
	}

	/**
	 * Returns B0067 when default-weight mode has no default value; in that case it also unticks
	 * auto-send and focuses the default field. Otherwise it returns empty, and in default-weight
	 * mode it focuses the waybill and tries a send.
	 */
	private String showAutoNotic() {
		String text = txtDefaultWeight.getText();
		text = null == text ? "" : text.trim();
		if (isWeightTypeSelected(WeightTypeEnum.defaultWeight)) {
			if ("".equals(text)) {
				cb_autoSend.setSelected(false);
				txtDefaultWeight.requestFocus();
				return SystemToolkit.getPluginJarMessage("framework", "B0067");
			}
			focusFirstInput();
			autoSendData();
		}
		return "";
	}

	private boolean isWeightTypeSelected(WeightTypeEnum specifyType) {
		if (null == specifyType) {
			return false;
		}
		// Requires an item to be selected; initData always selects one.
		ComboBoxItem selectedItem = cbWeightType.getSelectionModel().getSelectedItem();
		Object itemValue = selectedItem.getItemValue();
		return specifyType.equals(itemValue);
	}

	/**
	 * Empty or unchanged text is ignored. A value that fails the check shows the error, puts the
	 * old value back into typedField (the field whose text changed) and does not trigger a send.
	 */
	private void checkWeightField(String oldValue, String newValue, TextField txtField, TextField typedField) {
		// A value equal to the old one is skipped, so the revert below does not trigger a second
		// check.
		if (!newValue.isEmpty() && !newValue.equals(oldValue)) {
			String errorStr = WeightUtil.getInstance().checkWeightValue(oldValue, newValue, txtField);
			if (CommonUtil.isNotEmpty(errorStr)) {
				showMessage(errorStr, txtField);
				typedField.setText(oldValue);
				return;
			}
			autoSendData();
		}
	}

	@FXML
	private void portSelectAction(ActionEvent evt) {
		// The new port name reaches COM on a later FX pulse, not during the action event.
		Platform.runLater(() -> {
			COM.getInstance().setCommName(COMlistCbx.getSelectionModel().getSelectedItem());
		});
	}

	/**
	 * Sends only when auto-send is ticked, the mode is not manual, the waybill is exactly 12
	 * characters and the weight is non-empty. Otherwise it returns silently.
	 */
	private void autoSendData() {
		if (!cb_autoSend.selectedProperty().get()) {
			return;
		}
		if (isWeightTypeSelected(WeightTypeEnum.manual)) {
			return;
		}
		String waybill = tf_waybillNo.getText();
		if (CommonUtil.isEmpty(waybill)) {
			return;
		}
		if (waybill.length() != 12) {
			return;
		}
		String weight = tf_weight.getText();
		if (CommonUtil.isEmpty(weight)) {
			return;
		}
		send();
	}

	private void send() {
		if (isSubmitWaybill) {
			showMessage(SystemToolkit.getPluginMessage("B0007"), bt_save);
			return;
		}
		// Each early return below clears this flag before it leaves, so the next attempt is not
		// blocked.
		isSubmitWaybill = true;
		WeightNation weighing = new WeightNation();
		String numberTxtText = tf_waybillNo.getText();
		// 校验单号
		if (numberTxtText.isEmpty()) {
			showMessage(SystemToolkit.getPluginMessage("B0008"), tf_waybillNo);
			Platform.runLater(() -> {
				tf_waybillNo.requestFocus();
			});
			isSubmitWaybill = false;
			playSuccess(false);
			return;
		} else if (numberTxtText.length() != 12 || CommonUtil.toLong(numberTxtText).equals(-1l)) {
			showMessage(SystemToolkit.getPluginMessage("B0009"), tf_waybillNo);
			Platform.runLater(() -> {
				tf_waybillNo.requestFocus();
			});
			isSubmitWaybill = false;
			playSuccess(false);
			return;
		}
		
		String comPort = COMlistCbx.getSelectionModel().getSelectedItem();
		weighing.setPort(comPort);
		ComboBoxItem selectedItem = cbWeightType.getSelectionModel().getSelectedItem();
		// The cast holds because initData adds only WeightTypeEnum values to the combo box.
		WeightTypeEnum itemValue = (WeightTypeEnum) selectedItem.getItemValue();
		weighing.setWeightType(itemValue.getWeightType());
		weighing.setBusinessType_client(ConstantsWeight.BUSINESS_RUSSIA);
		
		weighing.setMhawbNo(numberTxtText);
		// 判断重量
		String weightTxtText = tf_weight.getText();
		if (weightTxtText.isEmpty()) {
			showMessage(SystemToolkit.getPluginMessage("B0010"), tf_weight);
			Platform.runLater(() -> {
				if (tf_weight.editableProperty().get()) {
					tf_weight.requestFocus();
				}
			});
			isSubmitWaybill = false;
			playSuccess(false);
			return;
		}else if(weightTxtText.matches("(0)(\\.)?(0)*")){
			showMessage(SystemToolkit.getPluginMessage("B0047"), tf_weight);
			Platform.runLater(() -> {
				if (tf_weight.editableProperty().get()) {
					tf_weight.requestFocus();
				}
			});
			isSubmitWaybill = false;
			playSuccess(false);
			return;
		}else if (weightTxtText.endsWith(".")){
			weightTxtText=weightTxtText.substring(0, weightTxtText.length() - 1);
		}
		weighing.setActualWeight(CommonUtil.fixDoubleString(weightTxtText));
		
		weighing.setOpUser(CommonUtil.toString(UserContent.getInstance().getUser().getId()));
		
		weighing.setCustCode(UserContent.getInstance().getUser().getCustCode());
		weighing.setType("1");//标记为称重
		try {
			// 此处插入数据
			OfflineBiz.saveDate(weighing);

			// Above 10000 rows, indexes 4999 and up are removed. For example, 10001 rows shrink to
			// 4999, and after the add below there are 5000.
			int size = weighings.size();
			if(size > 10000){
				weighings.remove(4999, size);
			}
			weighings.add(0, weighing);
			// 移动焦点到修改框
			Node nextNode = focusLink.next(bt_save);
			if (nextNode == txtDefaultWeight && CommonUtil.isNotEmpty(txtDefaultWeight.getText())) {
				nextNode = focusLink.next(nextNode);
			}
			nextNode.requestFocus();
			tf_waybillNo.setText("");// 清空单号
			showMessage(SystemToolkit.getPluginMessage("B0011"), tf_weight);
			playSuccess(true);
		} catch (Exception e) {
			logger.error(e);
			showMessage(SystemToolkit.getPluginMessage("B0012"), tf_weight);
			playSuccess(false);
		}
		// Only the waybill is cleared, in both outcomes; the weight and default weight stay for
		// the next parcel.
		clearOldWaybillData(false);
		isSubmitWaybill = false;
	}

	private void clearOldWaybillData(boolean isClean) {
		if (tf_waybillNo != null) {
			tf_waybillNo.setText("");
		}
		if (isClean) {
			if(tf_weight != null){
				tf_weight.setText("");
			}
			if (null != txtDefaultWeight) {
				txtDefaultWeight.setText("");
			}
		}
	}

	/**
	 * A blank message leaves the popover's earlier content in place. The popover opens at the
	 * mouse pointer's screen position, and the runLater shows it again if the first show did not
	 * take.
	 */
	private void showMessage(String msg, Node owner) {
		final PopOver popOver = PopOvers.getPopOver();
		if (msg != null && !"".equals(msg.trim())) {
			Text content = new Text(msg);
			BorderPane bp = new BorderPane();
			bp.setPadding(new Insets(5));
			bp.setCenter(content);
			popOver.setContentNode(bp);
		}
		popOver.setArrowLocation(PopOver.ArrowLocation.TOP_LEFT);
		java.awt.Point location = MouseInfo.getPointerInfo().getLocation();
		// 弹出框在鼠标位置
		popOver.show(owner,location.x, location.y);
		Platform.runLater(() -> {
			if (!popOver.isShowing()) {
				popOver.show(owner,location.x, location.y);
			}
		});
	}

	private void onWeightTypeChanged(ObservableValue<? extends ComboBoxItem> observable, ComboBoxItem oldValue,
			ComboBoxItem newValue) {
		ComboBoxItem item = cbWeightType.getSelectionModel().getSelectedItem();
		// Between this line and the match below, the mode is null, so the polling thread skips its
		// update.
		selectedWeightType = null;

		if (null != item) {
			Object itemValue = item.getItemValue();
			if (WeightTypeEnum.hardware.equals(itemValue)) {
				// 显示有声重量，不显示缺省重量
				selectedWeightType = WeightTypeEnum.hardware;
				// 是软件或是硬件（是否显示缺省）
				isShowDefaultTF(false);
				tf_weight.editableProperty().set(false);
				cb_autoSend.visibleProperty().set(true);
				// 清空所有的重量数据
				tf_weight.setText("");
				focusFirstInput();
			} else if (WeightTypeEnum.defaultWeight.equals(itemValue)) {
				// 默认重量
				selectedWeightType = WeightTypeEnum.defaultWeight;
				// 是软件或是硬件（是否显示缺省）
				isShowDefaultTF(true);
				cb_autoSend.visibleProperty().set(true);
				tf_weight.editableProperty().set(false);
				tf_weight.setText("");
				// 获取焦点
				txtDefaultWeight.requestFocus();
			} else if (WeightTypeEnum.manual.equals(itemValue)) {
				// 手动输入
				selectedWeightType = WeightTypeEnum.manual;
				// Unticking fires the auto-send listener, which enables the save button because
				// the new value is false.
				resetAutoSendState();
				cb_autoSend.visibleProperty().set(false);
				// 是软件或是硬件（是否显示缺省）
				isShowDefaultTF(false);
				tf_weight.editableProperty().set(true);
				tf_weight.setText("");
				focusFirstInput();
			}
		}
	}

	private void resetAutoSendState() {
		cb_autoSend.selectedProperty().set(false);
	}

	private void setDefaultEnable(boolean isEnable) {
		isDefault = isEnable;
	}
	
	
	/**
	 * Hiding the default field also empties it, so no stale default is left behind.
	 */
	private void isShowDefaultTF(boolean isShow) {
		txtDefaultWeight.visibleProperty().set(isShow);
		labelDefaultWeight.visibleProperty().set(isShow);
		if (!isShow) {
			txtDefaultWeight.setText("");
		}
	}

	@Override
	public void initState() {
	}

	@Override
	public void closing() {
		closingMedia();
	}

	@Override
	public void focusFirstInput() {
		tf_waybillNo.requestFocus();
	}

	/**
	 * The other player is stopped first so the two sounds never overlap. With sound unticked, both
	 * players are stopped.
	 */
	private void playSuccess(boolean isSuccess) {
		if (sound_chb != null && sound_chb.isSelected()) {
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
		}else{
			closingMedia();
		}
	}
	
	private void closingMedia(){
		if(null != success_wmp){
			success_wmp.stop();
		}
		if(null != fail_wmp){
			fail_wmp.stop();
		}
	}

	@Override
	public void whenSystemClose() {
		if(null != readWeightTask){
			readWeightTask.close();
		}
		if(null != success_wmp){
			success_wmp.close();
		}
		if(null != fail_wmp){
			fail_wmp.close();
		}
	}
	
	/**
	 * Every 50 ms in hardware mode, it schedules an FX-thread update that copies the WeightUtil
	 * reading into tf_weight when the reading differs. That setText fires the weight listener, so
	 * a new reading arriving with a 12-character waybill saves automatically.
	 */
	private final class ReadWeightTask extends Thread {
		/**
		 * Volatile so that close(), called from the FX thread, is seen by the loop; the loop ends
		 * within one 50 ms sleep.
		 */
		volatile boolean alive ;
			private ReadWeightTask(){
				setName("Read Weight Thread(Russia)");
				alive = true;
			}

			@Override
			public void run() {
				while (alive) {
					try {
						sleep(50);
					} catch (InterruptedException ex) {
						logger.error(ex);
					}
					if (!WeightTypeEnum.hardware.equals(selectedWeightType)) {
						continue;
					}
					Platform.runLater(() -> {
						String oldValue = tf_weight.getText();
						boolean gToKg = cb_gToKg.selectedProperty().get();
						// isDefault is read inside runLater, so it is read on the FX thread that
						// writes it.
						if (isDefault) {
							String defaultWeight = WeightUtil.getInstance().getDefaultWeight(gToKg);
							// 是否为相同的值
							if (oldValue != null && oldValue.equalsIgnoreCase(defaultWeight)) {
								return;
							}
							// An empty or null default reading leaves the field as it is.
							if ("".equals(defaultWeight) || defaultWeight == null) {
								return;
							}
							tf_weight.setText(defaultWeight);
						} else {
							String youShengWeight = WeightUtil.getInstance().getYouShengWeight(gToKg);
							// 是否为相同的值
							if (oldValue != null && oldValue.equalsIgnoreCase(youShengWeight)) {
								return;
							}
							// Only a null reading is ignored; an empty reading clears the field,
							// and the weight listener then ignores it.
							if (youShengWeight == null)
								return;
							tf_weight.setText(youShengWeight);
						}
					});
				} 

			}
			

			/**
			 * Only stops the loop; a thread that has stopped cannot be started again.
			 */
			public void close(){
				this.alive = false;
			}
		}
}
