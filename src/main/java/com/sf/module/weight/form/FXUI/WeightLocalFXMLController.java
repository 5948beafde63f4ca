/*
 * Runs a JavaFX query screen for locally stored weighing records: FXML-injected filter controls, a
 * multi-select table backed by weighingList, and a WeightLocalBiz built with this controller,
 * which the public getters expose the filters and list to. initialize fills the filter defaults,
 * builds the columns and attaches the waybill-area listener, while whenShow refills the customer
 * and employee choices from the user's business configuration. Search checks the date range and
 * then hands the page number to biz.doQuery. Export goes through a password dialog and a file
 * chooser, then runs biz.doExport on a worker thread while the progress indicator shows. Resubmit
 * pushes the selected rows' origin records to the offline task and resets them in the offline push
 * cache.
 */
package com.sf.module.weight.form.FXUI;

import com.sf.common.domain.BusinesscfgFx;
import com.sf.common.domain.ComboBoxItem;
import com.sf.common.domain.page.PageResponse;
import com.sf.framework.core.content.UserContent;
import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;
import com.sf.framework.offline.task.OfflineTask;
import com.sf.framework.uishell.fx.FXClientFrame;
import com.sf.framework.uishell.fx.controller.FXBaseQueryController;
import com.sf.framework.util.date.DateUtil;
import com.sf.framework.util.db.DBUtil;
import com.sf.framework.util.system.SystemToolkit;
import com.sf.framework.util.ui.FXUtil;
import com.sf.framework.util.ui.cell.ExpressTypeTabelCell;
import com.sf.framework.util.ui.cell.PayMethodCell;
import com.sf.framework.util.ui.combobox.ClientComboBox;
import com.sf.framework.util.ui.controlsfx.datetime.DateTimePicker;
import com.sf.integration.clientrpc.exception.ClientMessageException;
import com.sf.module.weight.beans.LocalWeightCfg;
import com.sf.module.weight.beans.WeightNation;
import com.sf.module.weight.biz.WeightLocalBiz;
import com.sf.module.weight.util.ConstantsWeight;

import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.stage.FileChooser;

public class WeightLocalFXMLController extends FXBaseQueryController {
    private static final Logger logger = LoggerFactory.getLogger(WeightLocalFXMLController.class);

    private WeightLocalBiz biz = new WeightLocalBiz(this);

    @FXML
    private DateTimePicker beginDate;

    @FXML
    private DateTimePicker endDate;

    @FXML
    private ClientComboBox<String> custCode;

    @FXML
    private ClientComboBox<String> processStatus;

    @FXML
    private TextArea mailnos;

    @FXML
    private ClientComboBox<ComboBoxItem> weightType;

    @FXML
    private ClientComboBox<String> employee;

    @FXML
    private Button exportBtn;

    @FXML
    private Button searchBtn;

    @FXML
    private TableView<LocalWeightCfg> tableView;

    /**
     * The table's backing list, bound in initColumn; anything added to it through getWeighingList
     * shows up in the table directly.
     */
    private ObservableList<LocalWeightCfg> weighingList = FXCollections.observableArrayList();

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // The base class is initialized first; initColumn then binds weighingList to the table and
        // adds the columns.
        super.initialize(location, resources);
        initData();
        initColumn();
        initListener();
    }

    private void initColumn() {
        tableView.setItems(weighingList);

        // The check-all column is built over the same list the table shows, so it works on exactly
        // the displayed rows.
        TableColumn checkAllBox = getCheckAllColumn(weighingList);

        TableColumn sortNo = getSortNoColumn();

        // Each header text comes from a framework message key, and the second argument names the
        // LocalWeightCfg property that the column displays.
        TableColumn<LocalWeightCfg, String> mailNo = initTableColumn(
                SystemToolkit.getPluginJarMessage("framework", "A0099"),
                "mhaWbNo");
        mailNo.setPrefWidth(100);
        TableColumn<LocalWeightCfg, String> childwbNo = initTableColumn(SystemToolkit.getPluginJarMessage("framework", "A0100"),
                "childWbNo");
        childwbNo.setPrefWidth(135);
        TableColumn<LocalWeightCfg, String> totalWeight = initTableColumn(
                SystemToolkit.getPluginJarMessage("framework", "A0101"),
                "totalWeight");
        TableColumn<LocalWeightCfg, String> parcelQuantity = initTableColumn(
                SystemToolkit.getPluginJarMessage("framework", "A0015"),
                "parcelQuantity");
        parcelQuantity.setPrefWidth(105);
        TableColumn<LocalWeightCfg, String> custCode = initTableColumn(SystemToolkit.getPluginJarMessage("framework", "A0102"),
                "custCode");
        custCode.setPrefWidth(170);
        TableColumn<LocalWeightCfg, String> sourceZoneCode = initTableColumn(SystemToolkit.getPluginJarMessage("framework", "A0095"),
                "sourceZoneCode");
        sourceZoneCode.setPrefWidth(125);
        TableColumn<LocalWeightCfg, String> destCode = initTableColumn(SystemToolkit.getPluginJarMessage("framework", "A0097"),
                "deptCode");
        destCode.setPrefWidth(155);
        TableColumn<LocalWeightCfg, String> jCompany = initTableColumn(SystemToolkit.getPluginJarMessage("framework", "A0002"),
                "jCompany");
        jCompany.setPrefWidth(145);

        TableColumn<LocalWeightCfg, String> empCode = initTableColumn(SystemToolkit.getPluginJarMessage("framework", "A0050"),
                "empCode");

        // Pay method and express type use dedicated cell classes to render the raw property value,
        // not the plain text cell.
        TableColumn<LocalWeightCfg, String> payMethod = initTableColumn(
                SystemToolkit.getPluginJarMessage("framework", "A0011"),
                "payMethod",
                column -> new PayMethodCell());
        payMethod.setPrefWidth(85);

        TableColumn<LocalWeightCfg, String> expressType = initTableColumn(
                SystemToolkit.getPluginJarMessage("framework", "A0094"),
                "expressType",
                column -> new ExpressTypeTabelCell()
        );
        expressType.setPrefWidth(85);

        TableColumn<LocalWeightCfg, String> processStatus = initTableColumn(
                SystemToolkit.getPluginJarMessage("framework", "A0085"),
                "processStatus");
        processStatus.setPrefWidth(85);

        tableView.getColumns().addAll(checkAllBox, sortNo, mailNo, childwbNo, totalWeight, parcelQuantity, custCode,
                sourceZoneCode, destCode, jCompany, empCode, payMethod, expressType, processStatus);

        // On every change of the focused selected item, each selected row gets isSelect set to
        // true; this listener only ever sets the flag.
        tableView.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
                    tableView.getSelectionModel().getSelectedIndices().forEach(index -> tableView.getItems().get(index).setIsSelect(true));
                }
        );

        // Multiple selection lets onResubmit send several rows at once.
        tableView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
    }

    private void initListener() {
        addAreaSearchListener(mailnos, 20, SystemToolkit.getPluginMessage("A0061"));
    }

    /**
     * The LinkedHashSets keep insertion order and drop duplicates, and queryAll is added first so
     * that selecting index 0 picks it. For example, two configs with customer A and employees E1
     * and E2 give customers [queryAll, A] and employees [queryAll, E1, E2]; a null config list
     * leaves only queryAll.
     */
    public void whenShow() {
        ObservableList<BusinesscfgFx> busList = UserContent.getInstance().getBusinessConfig();
        Set<String> custCodeSet = new LinkedHashSet<>();
        Set<String> employeeSet = new LinkedHashSet<>();
        custCodeSet.add(ConstantsWeight.getInstance().queryAll);
        employeeSet.add(ConstantsWeight.getInstance().queryAll);
        if (busList != null) {
            busList.forEach(b -> {
                custCodeSet.add(b.getCustomerAcctCode());
                employeeSet.add(b.getRecipientEmploy());
            });
        }
        custCode.setItems(FXCollections.observableArrayList(custCodeSet));
        employee.setItems(FXCollections.observableArrayList(employeeSet));

        custCode.getSelectionModel().select(0);
        employee.getSelectionModel().select(0);

    }

    public void initData() {
        // Both pickers are set up without hours and minutes, and the default range is the last
        // seven days, e.g. end today and begin seven days earlier.
        FXUtil.initNoHMMDateTimePicker(endDate);
        FXUtil.initNoHMMDateTimePicker(beginDate);
        endDate.setSelectedDate(new Date());
        beginDate.setSelectedDate(DateUtil.getDateByDay(new Date(), -7));

        //重量变更类型
        weightType.getItems().clear();
        // One item per map entry, in the map's iteration order, with the first entry preselected.
        ConstantsWeight.getWeightTypes().forEach((k, v) -> {
            weightType.getItems().add(new ComboBoxItem(k, v));
        });
        weightType.getSelectionModel().select(0);

        // 处理状态
        Set<String> processStatusSet = new LinkedHashSet<>();
        processStatusSet.add(SystemToolkit.getPluginJarMessage("framework", "F0011"));
        processStatusSet.add(SystemToolkit.getPluginJarMessage("framework", "F0012"));
        processStatus.setItems(FXCollections.observableArrayList(processStatusSet));
        processStatus.getSelectionModel().select(0);
    }

    /**
     * Loads one page. The range is validated first, and the selection is cleared before reloading
     * so indices from the old rows do not carry over. Any exception shows the B0018 error and is
     * logged, and the empty-result alert reads the table items right after doQuery returns.
     */
    protected void query(int currentPage) {
        try {
            boolean isValDate = valDate(beginDate.getSelectedDate(), endDate.getSelectedDate());
            if (!isValDate) {
                FXUtil.showError(SystemToolkit.getPluginMessage("B0017"));
                return;
            }
            tableView.getSelectionModel().clearSelection();
            biz.doQuery(currentPage);
            if (tableView.getItems().isEmpty()) {
                FXUtil.showAlert4QueryEmpty();
            }
        } catch (Exception e) {
            FXUtil.showError(SystemToolkit.getPluginMessage("B0018"));
            logger.error(e, "query exception");
        }
    }

    /**
     * A missing begin date means no lower bound and passes. A begin date without an end date
     * fails. Otherwise the end must not be earlier than the begin: begin 1 March with end 28
     * February fails, and equal dates pass.
     */
    private boolean valDate(Date beginDate, Date endDate) {
        if (beginDate == null) {
            return true;
        } else {
            if (endDate == null) {
                return false;
            }
            return endDate.getTime() >= beginDate.getTime();
        }
    }

    @FXML
    void onSearch(ActionEvent event) {
        // A new search always starts from page 1.
        query(1);
    }

    @FXML
    void onExport(ActionEvent event) {
        // Export runs only as the callback of the password dialog.
        FXUtil.showInputPassword4Export(this::export);
    }


    @FXML
    void onResubmit(ActionEvent event) {
        // Does nothing but show B0014 when no row is selected. Otherwise the original WeightNation
        // objects of the selected rows are sent, the same list is reset in the offline push cache,
        // and the confirmation is shown, all synchronously on the FX thread.
        if (!FXUtil.isAnythingSelected4TableView(tableView)) {
            FXUtil.showError(SystemToolkit.getPluginMessage("B0014"));
            return;
        }
        List<LocalWeightCfg> selectedItems = FXUtil.getSelected4TableView(tableView);
        List<WeightNation> collect = selectedItems.stream().map(LocalWeightCfg::getOriginObject).collect(Collectors.toList());
        OfflineTask.sendOfflineWeightData(collect);
        DBUtil.getOfflienPushCacheManager().resetData(collect);
        FXUtil.showAlert(SystemToolkit.getPluginMessage("B0059"));
    }

    /**
     * A null file means the chooser was cancelled, so no thread starts. The export runs off the FX
     * thread so the window stays responsive, and every UI change is posted back with
     * Platform.runLater. On success hideProgress is posted twice, once with the alert and once
     * from finally.
     */
    private void export() {
        File saveFile = showFileChooser();
        if (saveFile == null) {
            return;
        }
        showProgress();
        new Thread(() -> {
            try {
                biz.doExport(saveFile);
                Platform.runLater(() -> {
                    FXUtil.showAlert(SystemToolkit.getPluginMessage("B0016"));
                    hideProgress();
                });
            } catch (ClientMessageException e) {
                // The exception message is used as a framework message key to look up the text
                // shown.
                Platform.runLater(() -> FXUtil.showAlert(SystemToolkit.getPluginJarMessage("framework", e.getMessage())));//导出异常
                logger.error(e, "onExport err");
            } catch (Exception e) {
                // showErrMsg posts its work to the FX thread itself, so it can be called from this
                // worker thread.
                showErrMsg(SystemToolkit.getPluginMessage("B0046"));//导出异常
                logger.error(e, "onExport err");
            } finally {
                Platform.runLater(() -> {
                    hideProgress();
                });
            }
        }).start();
    }

    /**
     * Copies the paging data of a query response into the base class pagination control.
     */
    public void updatePageInfo(PageResponse<Object> response) {
        FXUtil.updatePageInfo(queryPagination, response);
    }

    public void initState() {
    }

    @Override
    public void closing() {

    }

    public ObservableList<LocalWeightCfg> getWeighingList() {
        return weighingList;
    }

    /**
     * Posts to the FX thread, where it hides the progress indicator before showing the error, so
     * callers on any thread can use it.
     */
    private void showErrMsg(String msg) {
        Platform.runLater(() -> {
            hideProgress();
            FXUtil.showError(msg);
        });
    }

    /**
     * Offers only the .xls filter, suggests the B0035 file name and opens the dialog over the main
     * client frame. It returns null when the user cancels.
     */
    private File showFileChooser() {
        FileChooser fileChooser = new FileChooser();
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("Excel files (*.xls)", "*.xls");
        fileChooser.getExtensionFilters().add(extFilter);
        fileChooser.setInitialFileName(SystemToolkit.getPluginMessage("B0035"));
        return fileChooser.showSaveDialog(FXClientFrame.getInstance());
    }

    /**
     * Accessors hand out the controller's own control instances and biz, not copies.
     */
    public TableView<LocalWeightCfg> getTableView() {
        return tableView;
    }

    public WeightLocalBiz getBiz() {
        return biz;
    }

    public DateTimePicker getBeginDate() {
        return beginDate;
    }

    public DateTimePicker getEndDate() {
        return endDate;
    }

    public ClientComboBox<String> getCustCode() {
        return custCode;
    }

    public ClientComboBox<String> getProcessStatus() {
        return processStatus;
    }

    /**
     * Only the field is replaced; the control already in the scene stays there, and
     * getProcessStatus returns the new one afterwards.
     */
    public void setProcessStatus(ClientComboBox<String> processStatus) {
        this.processStatus = processStatus;
    }

    public TextArea getMailnos() {
        return mailnos;
    }

    public ClientComboBox<ComboBoxItem> getWeightType() {
        return weightType;
    }

    public ClientComboBox<String> getEmployee() {
        return employee;
    }

    public Button getExportBtn() {
        return exportBtn;
    }

    public Button getSearchBtn() {
        return searchBtn;
    }
}
