/*
 * Drives a dialog that edits one or more rows picked in a weighing table, writes the entered
 * values into each row's origin object and saves each row offline. The caller must set the
 * selected rows with setSelList before the FXML loads, because initialize uses that list's size
 * and first entry to decide which form rows to keep. The parent controller must be set before OK
 * is pressed, and loadExpressType fills the express type choices from the first row's customer
 * code. Listeners check weight, volume and destination as the user types, and every check reports
 * through one shared errorMessage property. onOk runs the checks again, then copies only non-empty
 * or positive values, so blank fields leave the existing data unchanged.
 */
package com.sf.module.weight.form.FXUI;

import com.sf.common.biz.AreaMgrBiz;
import com.sf.common.domain.ClientWeightCustomsBaths;
import com.sf.common.domain.ClientWeightVolumeFX;
import com.sf.common.domain.ComboBoxItem;
import com.sf.framework.core.content.UserContent;
import com.sf.framework.core.transport.ClientTransport;
import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;
import com.sf.framework.offline.OfflineBiz;
import com.sf.framework.uishell.fx.controller.FXClientSubUIController;
import com.sf.framework.util.db.DBUtil;
import com.sf.framework.util.lang.CommonUtil;
import com.sf.framework.util.system.ExpressTypeCache;
import com.sf.framework.util.system.FinalField;
import com.sf.framework.util.system.SystemLanguageUtil;
import com.sf.framework.util.system.SystemToolkit;
import com.sf.framework.util.ui.FXUtil;
import com.sf.framework.util.ui.combobox.ClientComboBox;
import com.sf.module.weight.beans.ClientWeightOperateCfg;
import com.sf.module.weight.form.IUpdateVolumeValue;
import com.sf.module.weight.util.WeightUtil;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.application.Platform;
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
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;

public class EditDoubleCheckFXMLController extends FXClientSubUIController implements IUpdateVolumeValue {
    private final static Logger logger = LoggerFactory
            .getLogger(EditDoubleCheckFXMLController.class);

    @FXML
    private TextField weightTxt;
    @FXML
    private TextField qpWeightTxt;
    @FXML
    private TextField lengthTxt;
    @FXML
    private TextField widthTxt;
    @FXML
    private TextField heightTxt;
    @FXML
    private ClientComboBox<ClientWeightCustomsBaths> customsBathsBox;
    @FXML
    private TextField destAddressCodeTxt;
    @FXML
    private TextField destAddressNameTxt;
    @FXML
    private ClientComboBox<ComboBoxItem> expressTypeCbx;
    @FXML
    private HBox volumeBox;
    @FXML
    private HBox weightBox;
    @FXML
    private HBox dimWeightBox;
    @FXML
    private HBox batchBox;
    @FXML
    private HBox destinationBox;
    @FXML
    private HBox serviceBox;
    @FXML
    private Button OK_bt;
    @FXML
    private Button Cancel_bt;
    @FXML
    private Label unit_lable;

    private Map<String, String> cityNameCodeMap;
    /**
     * Rows being edited. Its size decides which form sections initPageShow keeps, and onOk writes
     * to every entry.
     */
    private List<ClientWeightOperateCfg> selList;
    /**
     * Aliases the table's own items list from the constructor; setModelList can replace it.
     */
    private ObservableList<ClientWeightOperateCfg> modelList;
    private TableView<ClientWeightOperateCfg> tableView;
    /**
     * After a save attempt, onOk asks this controller to query again with argument 1, so it must
     * be set before OK is pressed.
     */
    private DoubleCheckFXMLController parentController;
    @FXML
    private Label label_error;
    @FXML
    private HBox hbox_errorContianer;
    /**
     * Single channel for validation text: each check sets it to a message or to empty, and
     * errorMessageListener shows or hides the error label from it.
     */
    private StringProperty errorMessage=new SimpleStringProperty();
    private ChangeListener<? super String> weightCheckListener;

    /**
     * Keeps the table and aliases its items as modelList; selList and parentController still have
     * to be set through their setters.
     */
    public EditDoubleCheckFXMLController(TableView<ClientWeightOperateCfg> tableView) {
        super();
        this.tableView = tableView;
        modelList = tableView.getItems();
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // initPageShow reads selList here, so setSelList must already have run when the FXML
        // loader calls initialize.
        initPageShow();
        initListener();
        initCustomsBaths();
    }

    private void initPageShow() {
        int type = UserContent.getInstance().getUserType();
        // 用户类型为19时不显示批次
        if (19 == type) {
            FXUtil.removeByParent(batchBox);
        }
        // With zero or several rows selected, the volume, dimensional weight, destination and
        // service rows are dropped, leaving weight and batch.
        if (1 != selList.size()) {
            FXUtil.removeByParent(volumeBox);
            FXUtil.removeByParent(dimWeightBox);
            FXUtil.removeByParent(destinationBox);
            FXUtil.removeByParent(serviceBox);
        } else {
            // With a single row, the volume rows go unless its isVolumnWeight is "1"; when it is
            // "1" and the UI is not Chinese, only the dim weight row and the unit label go.
            if (!"1".equals(selList.get(0).getIsVolumnWeight())) {
                FXUtil.removeByParent(volumeBox);
                FXUtil.removeByParent(dimWeightBox);
            } else if (!SystemLanguageUtil.isChinese()) {
                FXUtil.removeByParent(dimWeightBox);
                FXUtil.removeByParent(unit_lable);
            }

        }
    }

    private void initDate() {
            // Only the first selected row's customer code is used, so with several rows the
            // choices follow that row.
            queryCustCode(selList.get(0).getCustCode());
    }

    private void queryCustCode(String custCode) {
        // Resets the list to one blank item before any fetch, so results from the task are
        // appended after it.
        updateExpressTypeItems();
        if (CommonUtil.isEmpty(custCode)) {
            // An empty code replaces the whole list, blank item included, with the cached default
            // express types.
            setDefaultExpressType(expressTypeCbx);
            return;
        }
        // call does the lookup; whenSuccessed adds the entries, and whenFailed falls back to the
        // defaults and sets an error.
        FXUtil.runTask(OK_bt, () -> call(custCode), t -> whenSuccessed(t), t -> whenFailed(t));
    }

    private Map<Integer, String> call(String custCode) throws Exception {
        // The per-customer cache is checked first, and only an empty result sends the server
        // request. A non-null reply is cached under the customer code, while a null reply gives an
        // empty map that is not cached, so the next call asks the server again.
        Map<Integer, String> expressType = UserContent.getInstance().getExpressType(custCode);
        if (CommonUtil.isEmpty(expressType)) {
            Object sendData = ClientTransport.sendData("/weightandorder/getExpressTypeByCustCode", custCode);
            if (null != sendData) {
                expressType = (Map<Integer, String>) sendData;
                UserContent.getInstance().getExpressType4cust().put(custCode, expressType);
            } else {
                expressType = new HashMap<>();
            }
        }
        return expressType;
    }

    private void whenSuccessed(Map<Integer, String> result) {
        result.forEach((key, value) -> {
            // Each key becomes an item labelled through FinalField; an empty map leaves just the
            // blank item.
            String exp = FinalField.getExpressTypesByKey(key);
            expressTypeCbx.getItems().add(new ComboBoxItem(key, exp));
        });
    }

    private void whenFailed(Throwable throwable) {
        setDefaultExpressType(expressTypeCbx);
        errorMessage.set(SystemToolkit.getPluginMessage("B0002"));
        logger.error("EditDoubleCheckFXMLController queryCustCode is error :" + throwable);
    }

    private void updateExpressTypeItems() {
            expressTypeCbx.getItems().clear();
        expressTypeCbx.getItems().add(new ComboBoxItem("",""));
    }

    private void setDefaultExpressType(ClientComboBox<ComboBoxItem> expressTypeCbx) {
        if (expressTypeCbx == null) {
            return;
        }
        expressTypeCbx.getItems().clear();
        // Unlike the customer path, no blank item is added: the list holds exactly the cache's
        // key/name pairs.
        Map<String,String> map= ExpressTypeCache.getInstance().getExpressTypeNames4Weight();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            ComboBoxItem item = new ComboBoxItem(entry.getKey(),entry.getValue());
            expressTypeCbx.getItems().add(item);
        }
    }

    private void initListener() {
        errorMessageListener();
        destAddressListener();
        //实际重量监听事件
        weightListener();
        //体积监听事件
        initVolumeComputeEvent(lengthTxt);
        initVolumeComputeEvent(widthTxt);
        initVolumeComputeEvent(heightTxt);
        //添加qpWeightTxt&weightTxt 比例监听
        qpWeightTxt.textProperty().addListener((observable, oldValue, newValue) -> {
            // Both weight fields call the ratio check, so editing either side evaluates it again.
            checkWeightPercent();
        });
        weightTxt.textProperty().addListener((observable, oldValue, newValue) -> {
            checkWeightPercent();
        });
    }

    private void weightListener() {
        weightCheckListener = (observable, oldValue, newValue) -> {
            checkWeightField(oldValue, newValue, weightTxt);
        };
        weightTxt.textProperty().addListener(weightCheckListener);
    }

    private void initVolumeComputeEvent(TextField txt) {
        // FXUtil.initVolumeTextField gets updateVolume as its callback for each of the three
        // dimension fields.
        FXUtil.initVolumeTextField(txt, () -> {return updateVolume();});
    }

    /**
     * 校验长宽高输入，输入合法时计算计抛重量
     */
    private boolean updateVolume() {
        // The old result is cleared first, so empty or failed input never leaves a stale volume
        // weight.
        qpWeightTxt.setText("");
        // 长宽高都为空时清空提示，不进行计算
        if (isVolumeFieldEmpty()) {
            errorMessage.set("");
            return false;
        }
        try {
            // If only some fields are filled, parsing a blank one throws and the catch shows the
            // format message; for example, length 10 with an empty width ends there.
            Double length = Double.valueOf(lengthTxt.getText());
            Double width = Double.valueOf(widthTxt.getText());
            Double height = Double.valueOf(heightTxt.getText());
            Consumer<Double> updateWeightText = result -> qpWeightTxt.setText(result.toString());
            Consumer<String> infoHanlder = info -> errorMessage.set(info);
            // WeightUtil does the validation and the calculation in kilograms and reports through
            // the two consumers: a result goes into qpWeightTxt and a message into errorMessage.
            return WeightUtil.validateVolume4ThrowingWeight(length, width, height, "KG"
                    , updateWeightText, infoHanlder);
        } catch (Exception e) {
            errorMessage.set(SystemToolkit.getPluginMessage("B001"));
            return false;
        }
    }

    private boolean isVolumeFieldEmpty() {
        String lengthStr = CommonUtil.toString(lengthTxt.getText());
        String widthStr = CommonUtil.toString(widthTxt.getText());
        String heightStr = CommonUtil.toString(heightTxt.getText());
        // True only when all three are blank; one filled field is enough to make onOk run the
        // volume checks.
        return "".equals(lengthStr) && "".equals(widthStr) && "".equals(heightStr);
    }

    private boolean checkWeightPercent() {
        Double f1 = CommonUtil.toDouble(qpWeightTxt.getText());
        Double f2 = CommonUtil.toDouble(weightTxt.getText());
        // If either weight reads as zero, the check passes without touching the current message.
        if (0d == f1 || 0d == f2) {
            return true;
        }
        double percent1 = 0;
        double percent2 = 0;
        // The ratio is tested both ways, so either weight being 50 or more times the other fails.
        // For example, volume weight 100 with actual weight 2 gives 100/2 = 50 and is refused,
        // while 98 with 2 gives 49 and clears the message.
        percent1 = (f2 > 0) ? f1 / f2 : 0;
        percent2 = (f1 > 0) ? f2 / f1 : 0;
        if (percent1 >= 50.0 || percent2 >= 50.0) {
            errorMessage.set(SystemToolkit.getPluginMessage("B0036"));
            return false;
        } else {
            errorMessage.set("");
        }
        return true;
    }

    /**
     * 实重
     */
    private boolean checkWeightField(String oldValue, String newValue,TextField txtField) {
        if (CommonUtil.isNotEmpty(newValue)) {
            // A value made only of a zero, an optional point and more zeros, such as "0", "0." or
            // "0.000", is refused before WeightUtil sees it; "0.5" does not match and goes on.
            if(newValue.matches("(0)(\\.)?(0)*")) {
                errorMessage.set(SystemToolkit.getPluginMessage("B0047"));
                return false;
            }
            // WeightUtil gets the old and new text plus the field, and returns either an error
            // text or empty.
            String errorStr = WeightUtil.getInstance().checkWeightValue(oldValue, newValue, txtField);
            if (CommonUtil.isNotEmpty(errorStr)) {
                errorMessage.set(errorStr);
                return false;
            } else {
                errorMessage.set("");
                return true;
            }
        } else {
            // An empty weight counts as valid, since onOk then leaves each row's weight unchanged.
            errorMessage.set("");
            return true;
        }
    }

    private void destAddressListener() {
        // Loaded once when the listeners are set up; later lookups read this map.
        cityNameCodeMap = AreaMgrBiz.getCityCodeName();
        destAddressCodeTxt.textProperty().addListener((observable, oldValue, newValue) -> {
            // Non-null user data marks the upper-casing write below, so the listener ignores the
            // change that write causes.
            if (null != destAddressCodeTxt.getUserData()) {
                return;
            }
            if (CommonUtil.isNotEmpty(newValue)) {
                Platform.runLater(() -> {
                    String upperCase = newValue.toUpperCase();
                    destAddressCodeTxt.setUserData(1);
                    // setText moves the caret, so its position is saved and restored; typing "sz"
                    // becomes "SZ" with the caret where it was.
                    int caretPosition = destAddressCodeTxt.getCaretPosition();
                    destAddressCodeTxt.setText(upperCase);
                    destAddressCodeTxt.selectRange(caretPosition, caretPosition);
                    destAddressCodeTxt.setUserData(null);
                    // The name lookup uses the upper-cased code and also sets or clears the error
                    // message.
                    destAddressNameTxt.setText(getCityNameByCode(upperCase));
                });
            } else {
                destAddressNameTxt.setText("");
                errorMessage.set("");
            }
        });
    }

    /**
     * 故障监听事件
     */
    private void errorMessageListener() {
        label_error.textProperty().bind(errorMessage);
        // The label starts detached from its container and is attached only while the trimmed
        // message is non-empty.
        hbox_errorContianer.getChildren().remove(label_error);
        errorMessage.addListener((observable, oldValue, newValue) -> {
            newValue = null == newValue ? "" : newValue.trim();
            ObservableList<Node> children = hbox_errorContianer.getChildren();
            // Removing the label first keeps it from being added twice, which JavaFX rejects as a
            // duplicate child.
            children.remove(label_error);
            if (!"".equals(newValue)) {
                children.add(label_error);
            }
        });
    }

    public String getCityNameByCode(String cityCode) {
        if (CommonUtil.isEmpty(cityCode)) {
            errorMessage.set("");
            return "";
        }
        String cityName = null;
        // The city map is checked first; the foreign district map is consulted only when no name
        // was found there and it has values.
        if (CommonUtil.isNotEmpty(cityNameCodeMap)) {
            cityName = cityNameCodeMap.get(cityCode);
        }
        if (CommonUtil.isNotEmpty(UserContent.getInstance().getDistrictForeignMap().values())) {
            cityName = CommonUtil.isEmpty(cityName) ? UserContent.getInstance().getDistrictForeignMap().get(cityCode)
                    : cityName;
        }
        // An unknown code sets an error and returns empty, and onOk uses that empty result to stop
        // the save.
        if (CommonUtil.isEmpty(cityName)) {
            errorMessage.set(SystemToolkit.getPluginMessage("B0026"));
            return "";
        }
        errorMessage.set("");
        return CommonUtil.toString(cityName);
    }


    @FXML
    void onChooseCustomsBatchsItem(ActionEvent event) {
        WeightCustomsBathsController controller = new WeightCustomsBathsController();
        FXUtil.showWindow(SystemToolkit.getPluginMessage("B0053"), "WeightCustomsBatchsEditor",
                controller);
        // Read after showWindow returns; a null selection keeps the current choice.
        ClientWeightCustomsBaths selectBaths = controller.getSelectBaths();
        if (selectBaths != null) {
            customsBathsBox.getSelectionModel().select(selectBaths);
        }
        // Reloads the batches so entries changed in the editor show up, with the selection carried
        // over by id.
        initCustomsBaths();
    }

    private void initCustomsBaths() {
        try {
            List<ClientWeightCustomsBaths> customsBaths = DBUtil.getUserCacheManager()
                    .query(ClientWeightCustomsBaths.class);
            if (customsBaths != null) {
                ObservableList<ClientWeightCustomsBaths> observableArrayList = FXCollections
                        .observableArrayList(customsBaths);
                // The selection is captured before the items are replaced, then matched by id
                // among the reloaded entries, because reloaded objects are compared by id and not
                // by identity.
                ClientWeightCustomsBaths selectedItem = customsBathsBox.getSelectionModel().getSelectedItem();
                customsBathsBox.setItems(null);
                customsBathsBox.setItems(observableArrayList);
                if (selectedItem != null) {
                    Optional<ClientWeightCustomsBaths> findFirst = customsBaths.stream()
                            .filter(t -> t.getId().intValue() == selectedItem.getId().intValue()).findFirst();
                    // When no entry has that id any more, the selection is cleared.
                    if (Optional.empty().equals(findFirst)) {
                        customsBathsBox.getSelectionModel().clearSelection();
                    } else {
                        customsBathsBox.getSelectionModel().select(findFirst.get());
                    }
                }
            } else {
                customsBathsBox.setItems(null);
            }
        }
        catch (Exception e) {
            logger.error(SystemToolkit.getPluginMessage("B0057"));
        }
    }

    @FXML
    void onOk(ActionEvent event) {
        // Dimensions that read as 0 count as "no change" below, since only positive values are
        // written.
        Double length = CommonUtil.toDouble(lengthTxt.getText());
        Double width = CommonUtil.toDouble(widthTxt.getText());
        Double height = CommonUtil.toDouble(heightTxt.getText());
        String weight = CommonUtil.toString(weightTxt.getText());
        String customsBaths = null == customsBathsBox.getSelectionModel().getSelectedItem() ? ""
                : CommonUtil.toString(customsBathsBox.getSelectionModel().getSelectedItem().getCustomsBaths());
        String destAddressCode = CommonUtil.toString(destAddressCodeTxt.getText());
        String destAddressName = CommonUtil.toString(destAddressNameTxt.getText());
        String expressType = null == expressTypeCbx.getSelectionModel().getSelectedItem() ? ""
                : CommonUtil.toString(expressTypeCbx.getSelectionModel().getSelectedItem().getItemValue());

        //实重验证
        if (!checkWeightField("", CommonUtil.toString(weight), weightTxt)) {
            // Stops when the final weight text is zero or WeightUtil reports an error; the message
            // has already been set.
            return;
        }

        //都为空值时，默认不保存
        if (0D == length && 0D == width && 0D == height && CommonUtil.isEmpty(weight) && CommonUtil.isEmpty(customsBaths)
                && CommonUtil.isEmpty(destAddressCode) && CommonUtil.isEmpty(expressType)) {
            // When nothing was entered, the dialog closes without saving or refreshing the parent.
            FXUtil.closeWindow(OK_bt);
            return;
        }

        // A typed destination code must resolve to a name; otherwise the lookup has already set
        // the error and the save stops.
        if (!destAddressCode.isEmpty() && CommonUtil.isEmpty(getCityNameByCode(destAddressCode))) {
            return;
        }
        // Volume checks apply only to a single row whose flag is "1" with at least one dimension
        // filled, matching the rows initPageShow keeps visible.
        if (1 == selList.size() && "1".equals(selList.get(0).getIsVolumnWeight()) && !isVolumeFieldEmpty()) {
            if (!updateVolume()) {
                return;
            }
            if (!checkWeightPercent()) {
                return;
            }
        }

        // Masked only from here, once the checks above have passed, so a refused input leaves the
        // dialog usable.
        showProgress();
        try {
            for (ClientWeightOperateCfg cw : selList) {
                // Each value is written only if it is positive or non-empty, so blank fields keep
                // each row's existing data. For example, with only weight 2.5 entered, every
                // selected row gets actual weight 2.5 and nothing else changes.
                if (0 < length) {
                    cw.getOriginObject().setCargoLength(length);
                }
                if (0 < width) {
                    cw.getOriginObject().setCargoWidth(width);
                }
                if (0 < height) {
                    cw.getOriginObject().setCargoHeight(height);
                }
                if (CommonUtil.isNotEmpty(weight)) {
                    cw.getOriginObject().setActualWeight(weight);
                }
                if (CommonUtil.isNotEmpty(customsBaths)) {
                    cw.getOriginObject().setCustomsBatchs(customsBaths);
                }
                if (CommonUtil.isNotEmpty(destAddressCode)) {
                    cw.getOriginObject().setDestCode(destAddressCode);
                }
                if (CommonUtil.isNotEmpty(destAddressName)) {
                    cw.getOriginObject().setDestName(destAddressName);
                }
                if (CommonUtil.isNotEmpty(expressType)) {
                    cw.getOriginObject().setExpressType(expressType);
                }
                // Rows are saved one at a time; an exception on one row skips the rest and goes to
                // the catch.
                OfflineBiz.saveDoubleCheckDate(cw.getOriginObject());
            }
            hideProgress();
            FXUtil.showAlert4Success(FXUtil.getWindow(weightTxt));
        } catch (Exception e) {
            logger.error("EditDoubleCheckFXMLController onOk is error :" + e);
            String msg= SystemToolkit.getPluginJarMessage("framework","B0057");
            FXUtil.showAlert(FXUtil.getWindow(weightTxt), msg);

        }

        // Reached after both success and failure, so the parent table is queried again and the
        // dialog closes either way.
        parentController.query(1);
        FXUtil.closeWindow(OK_bt);
    }

    @FXML
    void onCancel(ActionEvent event) {
        FXUtil.closeWindow(Cancel_bt);
    }

    public List<ClientWeightOperateCfg> getSelList() {
        return selList;
    }

    /**
     * Must be called before the FXML is loaded, since initialize reads the list.
     */
    public void setSelList(List<ClientWeightOperateCfg> selList) {
        this.selList = selList;
    }

    public ObservableList<ClientWeightOperateCfg> getModelList() {
        return modelList;
    }

    public void setModelList(ObservableList<ClientWeightOperateCfg> modelList) {
        this.modelList = modelList;
    }

    public TableView<ClientWeightOperateCfg> getTableView() {
        return tableView;
    }

    public void setTableView(TableView<ClientWeightOperateCfg> tableView) {
        this.tableView = tableView;
    }

    public DoubleCheckFXMLController getParentController() {
        return parentController;
    }

    public void setParentController(DoubleCheckFXMLController parentController) {
        this.parentController = parentController;
    }

    @Override
    public void initState() {

    }

    @Override
    public void closing() {

    }

    /**
     * Does nothing; this dialog works out its volume weight from its own dimension fields.
     */
    @Override
    public void updateVolumeValue(ClientWeightVolumeFX volumeItem) {

    }

    /**
     * Call after setSelList and after loading; it fills the express type list from the first row's
     * customer code.
     */
    public void loadExpressType() {
        initDate();
    }
}
