/*
 * Provides a JavaFX screen that searches the weighing history by date range and filters, shows the
 * results in a paged table, re-sends selected records and exports rows to Excel. initialize builds
 * the columns and wires the buttons, and initData and whenShow fill the filter combos. query reads
 * the filters through getQueryParams, encodes them with buildRequest and sends them to the server
 * on a background thread. The rows come back through getWeightLogData into weighingList, the one
 * list the table shows. Row selection is copied into each row's isSelect flag, which reSubmit and
 * the export read to decide which rows to use.
 */
package com.sf.module.weight.form.FXUI;

import com.sf.common.constant.Constants;
import com.sf.common.domain.BusinesscfgFx;
import com.sf.common.domain.ComboBoxItem;
import com.sf.common.domain.page.PageRequest;
import com.sf.common.domain.page.PageResponse;
import com.sf.framework.core.content.UserContent;
import com.sf.framework.core.transport.ClientTransport;
import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;
import com.sf.framework.offline.OfflineBiz;
import com.sf.framework.uishell.fx.FXClientFrame;
import com.sf.framework.uishell.fx.FXClientSubUI;
import com.sf.framework.uishell.fx.controller.FXClientSubUIController;
import com.sf.framework.uishell.fx.controller.callback.FXSubUITaskCallback;
import com.sf.framework.util.date.DateUtil;
import com.sf.framework.util.file.ExcelUtil;
import com.sf.framework.util.lang.BeanUtil;
import com.sf.framework.util.lang.CommonUtil;
import com.sf.framework.util.net.NetUtil;
import com.sf.framework.util.system.SystemToolkit;
import com.sf.framework.util.ui.FXUtil;
import com.sf.framework.util.ui.cell.DateFormatTabelCell;
import com.sf.framework.util.ui.cell.ExpressTypeTabelCell;
import com.sf.framework.util.ui.cell.ParcelQuantityTableCell;
import com.sf.framework.util.ui.cell.PayMethodCell;
import com.sf.framework.util.ui.cell.YesOrNoTableCell;
import com.sf.framework.util.ui.combobox.ClientComboBox;
import com.sf.framework.util.ui.controlsfx.datetime.DateTimePicker;
import com.sf.framework.util.ui.pagination.query.QueryPagination;
import com.sf.module.weight.beans.ClientWeightOperate;
import com.sf.module.weight.beans.ClientWeightOperateCfg;
import com.sf.module.weight.beans.LoadWeightingLog;
import com.sf.module.weight.util.ConstantsWeight;
import com.sf.module.weight.util.WeightTypeEnum;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.util.Callback;

import org.controlsfx.dialog.Dialogs;

public class WeightHistroyReportFXMLController extends FXClientSubUIController {
    private static final Logger logger = LoggerFactory.getLogger(WeightHistroyReportFXMLController.class);
    @FXML
    private VBox searchBox;
    /**
     * Backed by weighingList, which is bound in initColumn; its columns also define the export
     * layout.
     */
    @FXML private TableView<ClientWeightOperateCfg> table;
    @FXML private Label beginTime_lb; // 开始日期
    @FXML private DateTimePicker beginTime_dp;
    @FXML private Label endTime_lb; // 结束日期
    @FXML private DateTimePicker endTime_dp;
    @FXML private Label costCode_lb; // 客户号
    /**
     * Its first entry is always the queryAll label, and selecting that entry sends an empty
     * customer code.
     */
    @FXML private ClientComboBox<String> custCode_cb;
    @FXML private ClientComboBox<String> recipientEmploy_cb; // 取件员工
    @FXML private ClientComboBox<ComboBoxItem> weightType_cb; // 重量来源
    @FXML private ClientComboBox<ComboBoxItem> isSuccess_cb; // 是否成功
    @FXML private Button export_bt; // 导出
    @FXML private Button query_bt; // 查询
    @FXML private QueryPagination queryPagination;
    /**
     * Its text is sent as mhawbNo only when it is not empty, and pressing Enter in it runs a
     * query.
     */
    @FXML private TextField mhawbNo_tx;
    /**
     * Shown only after a query filtered on the fail code returns at least one row; hidden after
     * any other successful query.
     */
    @FXML private Button reSubmit_bt;
    /**
     * These three boxes are moved in and out of searchBox by the click handlers set up in
     * initData.
     */
    @FXML private HBox showMoreSearch;
    @FXML private HBox hiddeMoreSearch;
    @FXML private HBox moreSearch1;
    /**
     * Each of its items carries a code from Constants.IsVolumnWeight; getQueryParams reads the
     * selected item without a null check.
     */
    @FXML
    private ClientComboBox<ComboBoxItem> isVolumnWeight; // 是否抛货

    /**
     * Cleared and refilled on each successful query and read by reSubmit and the export through
     * each row's isSelect flag.
     */
    private ObservableList<ClientWeightOperateCfg> weighingList = FXCollections.observableArrayList(); // 查询结果以及导出
    /**
     * Used only by initData; whenShow later gives the combo a new list built from a set.
     */
    private ObservableList<String> custCodeList = FXCollections.observableArrayList();
    private ObservableList<String> recipientEmployList = FXCollections.observableArrayList();

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        initColumn();
        initCSS();
        initListener();
    }

    @Override
    public void initData() {
        FXUtil.initNoHMMDateTimePicker(endTime_dp);
        FXUtil.initNoHMMDateTimePicker(beginTime_dp);

        endTime_dp.setSelectedDate(DateUtil.getDateByYMD(new Date(), true, true));
        Date dateByDay = DateUtil.getDateByDay(new Date(), -7);
        beginTime_dp.setSelectedDate(DateUtil.getDateByYMD(dateByDay, false, true));
        // 客户号
        custCodeList.clear();
        recipientEmployList.clear();
        ObservableList<BusinesscfgFx> busList = UserContent.getInstance().getBusinessConfig();
        // queryAll goes in first so it sits at index 0 and is the default selection; the contains
        // checks stop repeated business configs from adding duplicate entries.
        custCodeList.add(ConstantsWeight.getInstance().queryAll);
        recipientEmployList.add(ConstantsWeight.getInstance().queryAll);
        if(busList != null) {
            for(BusinesscfgFx bf : busList) {
                String customerAcctCode = bf.getCustomerAcctCode(); //客户号
                if(!custCodeList.contains(customerAcctCode)) {
                    custCodeList.add(customerAcctCode);
                }
                String re = bf.getRecipientEmploy(); //取件员工
                if(!recipientEmployList.contains(re)) {
                    recipientEmployList.add(re);
                }
            }
        }
        // Selects by value; this works because the queryAll string was just added to the list.
        custCode_cb.setItems(custCodeList);
        custCode_cb.getSelectionModel().select(ConstantsWeight.getInstance().queryAll);
        // 取件员工combox
        recipientEmploy_cb.setItems(recipientEmployList);
        recipientEmploy_cb.getSelectionModel().select(ConstantsWeight.getInstance().queryAll);
        // 重量类型
        if(weightType_cb.getItems().isEmpty()) {
            ComboBoxItem allWeg = new ComboBoxItem(ConstantsWeight.queryAllCode, ConstantsWeight.getInstance().queryAll);
            ComboBoxItem autoWeg = new ComboBoxItem(ConstantsWeight.autoWeightCode, ConstantsWeight.getInstance().autoWeight);
            ComboBoxItem inputWeg = new ComboBoxItem(ConstantsWeight.inputWeightCode, ConstantsWeight.getInstance().inputWeight);
            ComboBoxItem defaultWeg = new ComboBoxItem(ConstantsWeight.defaultWeightCode, ConstantsWeight.getInstance().defaultWeight);
            weightType_cb.getItems().add(allWeg);
            weightType_cb.getItems().add(autoWeg);
            weightType_cb.getItems().add(inputWeg);
            weightType_cb.getItems().add(defaultWeg);
            weightType_cb.getSelectionModel().select(allWeg);
        }
        // 重量传输状态
        if(isSuccess_cb.getItems().isEmpty()) {
            ComboBoxItem allData = new ComboBoxItem(ConstantsWeight.queryAllCode, ConstantsWeight.getInstance().queryAll);
            ComboBoxItem successData = new ComboBoxItem(ConstantsWeight.successWeightCode, ConstantsWeight.getInstance().successWeight);
            ComboBoxItem failData = new ComboBoxItem(ConstantsWeight.failWeightCode, ConstantsWeight.getInstance().failWeight);
            isSuccess_cb.getItems().add(allData);
            isSuccess_cb.getItems().add(successData);
            isSuccess_cb.getItems().add(failData);
            isSuccess_cb.getSelectionModel().select(allData);
        }
        // 更多查询条件
        showMoreSearch.setOnMouseClicked(event -> {
            searchBox.getChildren().add(3, moreSearch1);
            searchBox.getChildren().add(4, hiddeMoreSearch);
            FXUtil.removeByParent(showMoreSearch);
        });
        // 隐藏最多查询条件
        hiddeMoreSearch.setOnMouseClicked(event -> {
            searchBox.getChildren().add(2, showMoreSearch);
            hiddenMoreSearh();
        });
        // Ends with the extra filters collapsed, so the screen always opens with only the basic
        // search row.
        initIsVolumnWeight();
        hiddenMoreSearh();

    }

    /**
     * Clears the list first so that repeated calls do not duplicate items. Selecting index 0 (ALL)
     * keeps a non-null selection for getQueryParams.
     */
    private void initIsVolumnWeight() {
        isVolumnWeight.getItems().clear();
        isVolumnWeight.getItems().add(new ComboBoxItem(Constants.IsVolumnWeight.ALL.getCode(), Constants.IsVolumnWeight.ALL.getRemark()));
        isVolumnWeight.getItems().add(new ComboBoxItem(Constants.IsVolumnWeight.IS.getCode(), Constants.IsVolumnWeight.IS.getRemark()));
        isVolumnWeight.getItems().add(new ComboBoxItem(Constants.IsVolumnWeight.NOT.getCode(), Constants.IsVolumnWeight.NOT.getRemark()));
        isVolumnWeight.getSelectionModel().select(0);
    }

    private void hiddenMoreSearh() {
        FXUtil.removeByParent(moreSearch1);
        FXUtil.removeByParent(hiddeMoreSearch);
    }

    /**
     * The query button always starts from page 1, while the pagination control asks for whatever
     * page its request carries.
     */
    private void initListener() {
        // 查询
        query_bt.setOnAction(event -> query(1));
        // 导出
        export_bt.setOnAction(event -> exprotHandler());
        initPagebutton();
    }

    private void initPagebutton() {
        // 翻页
        queryPagination.setOnRefresh(request -> query(request.getQueryPage()));
    }

    private void initCSS() {

    }

    /**
     * Every data column uses a PropertyValueFactory with a bean property name.
     * getExportColumnNameByTable reads those names with the header texts, so the property string
     * here also sets the export field, and the column order sets the export column order.
     */
    @SuppressWarnings({"unchecked", "rawtypes", "deprecation"})
    private void initColumn() {
        table.setItems(weighingList);
        // 复选框
        TableColumn checkboxCol1 = FXUtil.tableColCheckBox();
        // 行号id
        TableColumn numberColumn = FXUtil.tableColRownum();
        // 是否成功
        TableColumn isSuccess = new TableColumn(SystemToolkit.getPluginJarMessage("framework","A0085",new Object[0]));
        isSuccess.setCellValueFactory(new PropertyValueFactory("opResult"));
        isSuccess.setCellFactory(param -> new YesOrNoTableCell(SystemToolkit.getPluginMessage("F0007",
                new Object[0]), SystemToolkit.getPluginMessage("F0008",new Object[0])));
        isSuccess.setPrefWidth(115);

        TableColumn msg = new TableColumn(SystemToolkit.getPluginJarMessage("framework","A0086",new Object[0]));
        msg.setCellValueFactory(new PropertyValueFactory("opRemark"));
        // 主单号
        TableColumn mhawbNo = new TableColumn(SystemToolkit.getPluginJarMessage("framework","A0061",new Object[0]));
        mhawbNo.setUserData("mhaWbNo");
        mhawbNo.setCellValueFactory(new PropertyValueFactory("mhaWbNo"));
        mhawbNo.setMinWidth(100);
        // 运单号
        TableColumn childwbNo = new TableColumn(SystemToolkit.getPluginJarMessage("framework","A0053",new Object[0]));
        childwbNo.setCellValueFactory(new PropertyValueFactory<>("childWbNo"));
        childwbNo.setPrefWidth(95);
        // 客户号
        TableColumn custCode = new TableColumn(SystemToolkit.getPluginJarMessage("framework","A0051",new Object[0]));
        custCode.setCellValueFactory(new PropertyValueFactory<>("custCode")); //客户号
        custCode.setMinWidth(115);
        // 操作时间
        TableColumn operateTime = new TableColumn(SystemToolkit.getPluginJarMessage("framework","A0087",new Object[0]));
        operateTime.setCellValueFactory(new PropertyValueFactory<>("clientOpDate"));
        operateTime.setCellFactory(param -> new DateFormatTabelCell());
        operateTime.setMinWidth(140);
        // 件数
        TableColumn parcelQuantity = new TableColumn(SystemToolkit.getPluginJarMessage("framework","A0015",new Object[0]));
        parcelQuantity.setCellValueFactory(new PropertyValueFactory<>("parcelQuantity"));
        parcelQuantity.setCellFactory(p -> new ParcelQuantityTableCell());
        parcelQuantity.setPrefWidth(115);
        //总重量
        TableColumn totalWeight = new TableColumn(SystemToolkit.getPluginJarMessage("framework","A0088",new Object[0]));
        totalWeight.setCellValueFactory(new PropertyValueFactory<>("totalWeight"));
        totalWeight.setMinWidth(115);
        // 是否抛货
        TableColumn isVolumnWeight = new TableColumn(SystemToolkit.getPluginJarMessage("framework","A0089",new Object[0]));
        isVolumnWeight.setCellValueFactory(new PropertyValueFactory<>("isVolumnWeight"));
        isVolumnWeight.setCellFactory(p -> new YesOrNoTableCell());
        isVolumnWeight.setPrefWidth(95);
        // 长
        TableColumn cargoLength = new TableColumn(SystemToolkit.getPluginJarMessage("framework","A0090",new Object[0]));
        cargoLength.setCellValueFactory(new PropertyValueFactory<>("cargoLength"));
        //宽
        TableColumn cargoWidth = new TableColumn(SystemToolkit.getPluginJarMessage("framework","A0091",new Object[0]));
        cargoWidth.setCellValueFactory(new PropertyValueFactory<>("cargoWidth"));
        //高
        TableColumn cargoHeight = new TableColumn(SystemToolkit.getPluginJarMessage("framework","A0092",new Object[0]));
        cargoHeight.setCellValueFactory(new PropertyValueFactory<>("cargoHeight"));
        //抛重
        TableColumn throwingWeight = new TableColumn(SystemToolkit.getPluginJarMessage("framework","A0093",new Object[0]));
        throwingWeight.setCellValueFactory(new PropertyValueFactory("throwingWeight"));
        throwingWeight.setPrefWidth(135);
        // 快件类型
        TableColumn expressType = new TableColumn(SystemToolkit.getPluginJarMessage("framework","A0094",new Object[0]));
        expressType.setCellValueFactory(new PropertyValueFactory<>("expressType"));
        expressType.setCellFactory(param -> new ExpressTypeTabelCell());
        // 付款方式
        TableColumn payMethod = new TableColumn(SystemToolkit.getPluginJarMessage("framework","A0011",new Object[0]));
        payMethod.setCellValueFactory(new PropertyValueFactory<>("payMethod"));
        // Typed as Callback so the raw-typed PayMethodCell factory can be passed to
        // setCellFactory.
        Callback<TableColumn, TableCell> payMethodFactory = (TableColumn column) -> new PayMethodCell();
        payMethod.setCellFactory(payMethodFactory);
        payMethod.setPrefWidth(95);
        // 所属公司
        TableColumn jCompany = new TableColumn(SystemToolkit.getPluginJarMessage("framework","A0002",new Object[0]));
        jCompany.setCellValueFactory(new PropertyValueFactory<>("jCompany"));
        jCompany.setPrefWidth(145);
        // 分拣码
        TableColumn sourceZoneCode = new TableColumn(SystemToolkit.getPluginJarMessage("framework","A0095",new Object[0]));
        sourceZoneCode.setCellValueFactory(new PropertyValueFactory<>("sourceZoneCode"));
        sourceZoneCode.setPrefWidth(125);
        // 发件地
        TableColumn sourceZoneCity = new TableColumn(SystemToolkit.getPluginJarMessage("framework","A0096",new Object[0]));
        sourceZoneCity.setCellValueFactory(new PropertyValueFactory<>("sourceName"));
        // 目的分拨码
        TableColumn destCode = new TableColumn(SystemToolkit.getPluginJarMessage("framework","A0097",new Object[0]));
        destCode.setCellValueFactory(new PropertyValueFactory<>("deptCode"));
        destCode.setPrefWidth(160);
        //目的地
        TableColumn destCodeCity = new TableColumn(SystemToolkit.getPluginJarMessage("framework","A0098",new Object[0]));
        destCodeCity.setCellValueFactory(new PropertyValueFactory<>("destName"));
        destCodeCity.setPrefWidth(110);
        //取件员工
        TableColumn empCode = new TableColumn(SystemToolkit.getPluginJarMessage("framework","A0050",new Object[0]));
        empCode.setCellValueFactory(new PropertyValueFactory<>("empCode"));

        //批次号
        TableColumn customsBatchs = new TableColumn(SystemToolkit.getPluginJarMessage("framework","A0316",new Object[0]));
        customsBatchs.setCellValueFactory(new PropertyValueFactory<>("customsBatchs"));
        customsBatchs.setPrefWidth(95);

        // This order is both the on-screen order and the export order, because the export map is a
        // LinkedHashMap filled in column order.
        table.getColumns().addAll(checkboxCol1, numberColumn, isSuccess, msg, mhawbNo, childwbNo,empCode,custCode, operateTime, parcelQuantity,
                totalWeight,isVolumnWeight,throwingWeight,cargoLength,cargoWidth,cargoHeight,expressType,payMethod,jCompany,sourceZoneCode,sourceZoneCity,destCode,destCodeCity);
        //角色5才显示批次号
        if(UserContent.getInstance().getUser().getRoleId()==5) {
            table.getColumns().add(customsBatchs);
        }

        // Every selection change rewrites the isSelect flag of every row, not only the rows that
        // changed.
        table.getSelectionModel().selectedItemProperty().addListener((ov, oldV, newV) -> {
            rowLink2Model();
        });

        // Multiple selection lets several rows be re-sent or exported at once.
        table.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        FXUtil.tableSupportCopy(table);
    }


    /**
     * Copies the table selection into the rows' isSelect flags. For example, with three rows and
     * selected indices [0, 2], the flags become true, false, true. The flags stay until the next
     * selection change, and a new query replaces the row objects.
     */
    private void rowLink2Model() {
        ObservableList<Integer> selectedIndices = table.getSelectionModel().getSelectedIndices();
		ObservableList<ClientWeightOperateCfg> items = table.getItems();
		int size = items.size();
		for (int i = 0; i < size; i++) {
			ClientWeightOperateCfg item = items.get(i);
			if (selectedIndices.contains(i)) {
				item.setIsSelect(true);
			} else {
				item.setIsSelect(false);
			}
		}
	}

    @FXML
    void reSubmit(ActionEvent event) {
        long selectCount = weighingList.stream().filter(t->t.getIsSelect()).count();
        if(selectCount == 0l) {
            FXUtil.showAlert(SystemToolkit.getPluginMessage("B0014", new Object[0]));
            return;
        }
        runTask(new FXSubUITaskCallback<Boolean>() {

            @Override
            protected void whenSuccessed(FXClientSubUI fxClientSubUI, Boolean result) {
                // False means at least one flagged row failed to save or threw, even if others
                // were saved.
                if (!result) {
                    FXUtil.showError(SystemToolkit.getPluginMessage("B0061", new Object[0]));
                    return;
                }
                FXUtil.showAlert(SystemToolkit.getPluginMessage("B0015", new Object[0]));
            }

            @Override
            public Boolean call(FXClientSubUI subUI) throws Exception {
                return reSubmit();
            }

        });
    }

    /**
     * Each flagged row is saved separately. A failure is logged and the loop moves on; the result
     * is false when any row was not saved.
     */
    private boolean reSubmit() {
        boolean saved = true;
        for(int i=0; i<weighingList.size(); i++) {
            ClientWeightOperateCfg clientWeightOperateCfg = weighingList.get(i);
            if(clientWeightOperateCfg.getIsSelect()) {
                try {
                    // &= keeps the result false once any save reports failure; the results true,
                    // false, true give false.
                    saved &= OfflineBiz.saveDate(clientWeightOperateCfg.toWeightNation()).getIsSucc();
                }catch(Exception e) {
                    logger.error(e);
                    saved = false;
                }
            }
        }
        return saved;
    }

    /**
     * Replaces the table contents with tempWeighings while keeping the same list instance, so the
     * table binding and the export both see the new rows.
     */
    public void loadData(List<ClientWeightOperateCfg> tempWeighings) {
        if(weighingList != null) {
            weighingList.clear();
        }
        weighingList.addAll(tempWeighings);
        table.setItems(weighingList);
    }

    /**
     * Returns an empty string when the range is valid, otherwise the message that callers put
     * under the "error" key. A difference of 29 days passes and 30 is rejected.
     */
    private String checkDate(Date beginTime, Date endTime) {
        int isbig = DateUtil.compareDate(endTime, beginTime);
        if(isbig == -1) {
            return  SystemToolkit.getPluginJarMessage("framework", "B0068", new Object[0]);
        }
        // 可查询近30天范围内
        if (DateUtil.getDiffDays(beginTime, endTime) > 29){
            return SystemToolkit.getPluginMessage("B0049", new Object[0]);
        }
        return "";
    }

    /*导出*/
    private void exprotHandler() {
        FXUtil.showInputPassword4Export(() -> export());
    }


    /**
     * 主单号输入框回车时查询
     *
     * @param event
     */
    @FXML
    void mhawbNo_tx_Key_Pressed(KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER) {
            query(1);
            mhawbNo_tx.selectAll();
        }
    }

    /**
     * The file chooser runs on the UI thread and the data work runs on a new thread. Each way out
     * of that thread, including an empty result, a bad file name and an exception, hides the
     * progress indicator through Platform.runLater.
     */
    private void export() {
        FileChooser fileChooser = new FileChooser();
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("Excel files (*.xls)", "*.xls");
        fileChooser.getExtensionFilters().add(extFilter);
        fileChooser.setInitialFileName(SystemToolkit.getPluginMessage("B0060", new Object[0]));
        File saveFile = fileChooser.showSaveDialog(FXClientFrame.getInstance());
        if (saveFile == null)
            return;
        showProgress();
        new Thread() {
            public void run() {
                try {
                    List<ClientWeightOperateCfg> ods = getExportList();
                    if (CommonUtil.isNotEmpty(ods)) {
                        // count is the number of 5000-row chunks rounded up: 12001 rows give 12001
                        // / 5000 = 2 with remainder 2001, so count is 3.
                        int oldOrderSize = ods.size();
                        int onePage = 5000;//页的大小
                        int count = oldOrderSize / onePage;
                        if (oldOrderSize % onePage != 0)
                            count++;
                        File parentFile = saveFile.getParentFile();
                        String fileName = saveFile.getName();
                        String newFile = "";
                        String sep = "";
                        // The chosen name must contain exactly one dot. "report.xls" splits into
                        // "report" and "xls"; a name with no dot or with two dots ("a.b.xls")
                        // shows the B0050 message and stops.
                        if (!fileName.contains(".")) {
                            logger.error("导出失败! "+"不是网络数据监控报表.xls格式。");
                            Platform.runLater(() -> {
                                Dialogs.create().message(SystemToolkit.getPluginMessage("B0050", new Object[0]))
                                        .masthead(null)
                                        .title(SystemToolkit.getPluginMessage("B0052", new Object[0]))
                                        .owner(FXClientFrame.getInstance()).lightweight()
                                        .showInformation();
                                hideProgress();
                            });
                            return;
                        } else {
                            String[] fileSep = fileName.split("\\.");
                            if (fileSep == null || fileSep.length != 2) {
                                logger.error("导出失败! "+"不是网络数据监控报表.xls格式。");
                                Platform.runLater(() -> {
                                    Dialogs.create().message(SystemToolkit.getPluginMessage("B0050", new Object[0]))
                                            .masthead(null)
                                            .title(SystemToolkit.getPluginMessage("B0052", new Object[0]))
                                            .owner(FXClientFrame.getInstance()).lightweight()
                                            .showInformation();
                                    hideProgress();
                                });
                                return;
                            }
                            newFile = fileSep[0];
                            sep = fileSep[1];
                        }
                        // Maps header text to bean property name from the live table columns, so
                        // hidden role columns are left out of the export.
                        Map<String, String> feilds = getExportColumnNameByTable(table);
                        List<ClientWeightOperateCfg> subPage = null;
                        for (int i = 0; i < count; i++) {
                            // The first chunk goes to the chosen file itself and later chunks get
                            // the chunk number before the extension. 12001 rows with report.xls
                            // give report.xls (rows 0–4999), report2.xls (5000–9999) and
                            // report3.xls (10000–12000).
                            String pathname = parentFile.getPath() + "/" + newFile + (i + 1) + "." + sep;
                            if (i != count - 1) {
                                subPage = ods.subList(i * onePage, (i + 1) * onePage);
                                if (subPage != null) {
                                    String message = "subPage size :" + subPage.size() + " , first : "
                                            + subPage.get(0) + " , end : " + subPage.get(subPage.size() - 1);
                                    logger.info(message);

                                    if (i == 0) {
                                        ExcelUtil.exportWeightExcel(feilds, subPage,
                                                new FileOutputStream(saveFile));
                                    } else {
                                        File subFile = new File(pathname);
                                        ExcelUtil.exportWeightExcel(feilds, subPage,
                                                new FileOutputStream(subFile));
                                    }
                                }
                            } else if (i == 0) {
                                logger.info("当前查询条件下，只查询出一页数据。一共" + oldOrderSize + "条数据。");
                                ExcelUtil.exportWeightExcel(feilds, ods, new FileOutputStream(saveFile));
                            } else {
                                // The last chunk runs from i * 5000 to the end of the list, so it
                                // may be shorter than 5000.
                                subPage = ods.subList(i * onePage, oldOrderSize);
                                if (subPage != null) {
                                    String message = "subPage size :" + subPage.size() + " , first : "
                                            + subPage.get(0) + " , end : " + subPage.get(subPage.size() - 1);
                                    logger.info(message);
                                    File subFile = new File(pathname);
                                    ExcelUtil.exportWeightExcel(feilds, subPage, new FileOutputStream(subFile));
                                }
                            }
                        }
                        if (ods != null) {
                            logger.info("一共历史运单表中导出数据为： " + oldOrderSize);
                            // ods is either a new list built by Collectors.toList or the list
                            // filled by queryExportDate, so clearing it does not empty the table.
                            ods.clear();
                        }
                        Platform.runLater(() -> {
                            FXUtil.showAlert(SystemToolkit.getPluginMessage("B0016", new Object[0]));
                            hideProgress();
                        });
                    } else {
                        Platform.runLater(() -> {
                            hideProgress();
                        });
                    }
                } catch (Exception ex) {
                    logger.error(ex);
                    Platform.runLater(() -> {
                        hideProgress();
                        FXUtil.showError(ex.getMessage());
                    });
                }
            }
        }.start();
    }


    /**
     * Flagged rows take priority. With no rows flagged, every page matching the current filters is
     * fetched again from the server.
     */
    private List<ClientWeightOperateCfg> getExportList() throws Exception{
        List<ClientWeightOperateCfg> selectedList = weighingList.stream().filter(w->w.getIsSelect()).collect(Collectors.toList());
        return CommonUtil.isNotEmpty(selectedList)?selectedList:queryExportDate();
    }

    @SuppressWarnings("unchecked")
    private List<ClientWeightOperateCfg> queryExportDate() throws Exception {
        List<ClientWeightOperateCfg> list = new ArrayList<>();
        int totPages = 1;
        for (int i = 1; i <= totPages; i++) {
            HashMap<String, Object> tempMap = getOrderByPage(i);
            List<ClientWeightOperateCfg> orderByPage = (List<ClientWeightOperateCfg>) tempMap.get("cwoCfgList");
            totPages = (i == 1) ? CommonUtil.toInt(tempMap.get("totPages")) : totPages;
            if (CommonUtil.isNotEmpty(orderByPage)) {
                list.addAll(orderByPage);
            }
        }
        return list;
    }
    /**
     * Skips columns with empty header text or with a cell value factory that is not a
     * PropertyValueFactory. A repeated header text keeps its first position but takes the later
     * property, as LinkedHashMap.put does.
     */
    private Map<String, String> getExportColumnNameByTable(TableView table) {
        ObservableList<TableColumn<?, ?>> columns = table.getColumns();
        Map<String, String> feilds = new LinkedHashMap<>();
        for (int i = 0; i < columns.size(); i++) {
            TableColumn col = columns.get(i);
            String text = col.getText();
            if (text == null || text.isEmpty()) {
                continue;
            }
            Object o = col.cellValueFactoryProperty().getValue();
            if (o instanceof PropertyValueFactory) {
                PropertyValueFactory pvf = (PropertyValueFactory) o;
                String property = pvf.getProperty();
                feilds.put(text, property);
            }
        }
        return feilds;
    }

    /**
     * Runs the search in a JavaFX Task on a new thread. call does the request, and the Task runs
     * scheduled, succeeded and failed on the FX thread. call returns an error message, or null
     * when the request goes through.
     */
    private void query(final int page) {
        Task<String> task = new Task<String>() {

            // Written by call and read by succeeded. It stays null when the server returns
            // nothing, and then succeeded clears the table but leaves the pagination as it was.
            private PageResponse<ClientWeightOperate> lwl;

            @Override
            protected void scheduled() {
                showProgress();
            }

            @Override
            protected void succeeded() {
                try {
                    String object = get();
                    object = null == object ? "" : object;
                    ComboBoxItem selectedItem = isSuccess_cb.getSelectionModel().getSelectedItem();
                    // A non-empty result is shown as an error and leaves the current rows
                    // untouched; only the no-error path clears and refills weighingList.
                    if (!"".equals(object)) {
                        FXUtil.showError(object);
                    } else {
                        weighingList.clear();
                        if (null != lwl) {
                            getWeightLogData(lwl, weighingList);
                            // The resubmit button appears only for a fail-filtered search that
                            // returned rows.
                            if (ConstantsWeight.failWeightCode.equals(selectedItem.getItemValue()) && weighingList.size() > 0) {
                                reSubmit_bt.setVisible(true);
                            } else {
                                reSubmit_bt.setVisible(false);
                            }
                            FXUtil.updatePageInfo(queryPagination, lwl);
                        }
                    }

                } catch (Exception e) {
                    logger.error(e);
                }
                hideProgress();
            }

            @Override
            protected void failed() {
                Throwable exception = getException();
                if (null != exception) {
                    logger.error(exception);
                }
                hideProgress();
            }

            @Override
            protected String call() throws Exception {

                // A date-range error returns at once, before any request is built or sent.
                HashMap<String, Object> params = getQueryParams();

                String error = CommonUtil.toString(params.get("error"));
                if (CommonUtil.isNotEmpty(error)) {
                    return error;
                }

                // The page number and the optional master waybill filter are added only after
                // validation passes.
                params.put("currentPage", page);
                String text = mhawbNo_tx.getText();
                if(CommonUtil.isNotEmpty(text)) {
                    params.put("mhawbNo", text);
                }
                String queryParam = buildRequest(params);
                Object sendData = ClientTransport.sendData("/weightandorder/searchWeightLogNew", queryParam);
                if (CommonUtil.isNotEmpty(sendData)) {
                    // 将返回值转为对象
                    PageResponse<?> r = CommonUtil.getObjectByJSON(CommonUtil.toString(sendData), PageResponse.class);
                    lwl = NetUtil.responseBy(r, ClientWeightOperate.class);
                    // When NetUtil.responseBy gives null, the B0069 message is returned and
                    // succeeded shows it as an error.
                    if (lwl == null) {
                        return SystemToolkit.getPluginJarMessage("framework", "B0069", new Object[0]);
                    }
                }
                return null;
            }
        };
        Thread thread = new Thread(task);
        thread.start();
    }

    /**
     * Encodes the request in two stages: the filter object becomes a JSON string stored under
     * "query" in the PageRequest params, and then the whole PageRequest is encoded again. The
     * server therefore gets JSON that holds a JSON string.
     */
    private String buildRequest(HashMap<String, Object> params) {
        LoadWeightingLog tempLwlQuery = getQueryParamsForObject(params);
        String queryParam = CommonUtil.getJSONByObject(tempLwlQuery);
        PageRequest reqeust = new PageRequest();
        reqeust.getParams().put("query", queryParam);
        queryParam = CommonUtil.getJSONByObject(reqeust);
        return queryParam;
    }

    /**
     * Copies each server row into a display row by matching properties. It then overrides the
     * fields whose display types differ: three flags become strings, a null parcel quantity
     * becomes 1, and the weight type becomes display text. An empty result shows the query-empty
     * alert and adds nothing.
     */
    private void getWeightLogData(PageResponse<ClientWeightOperate> lwl,
                                  List<ClientWeightOperateCfg> cwoCfgList) {
        // 转化为显示对象
        List<ClientWeightOperate> cwoList = lwl.getData();
        if (cwoList.isEmpty()) {
            FXUtil.showAlert4QueryEmpty();
        } else {
            for (ClientWeightOperate cwo : cwoList) {
                ClientWeightOperateCfg cwoCfg = new ClientWeightOperateCfg();
                BeanUtil.copyProperties(cwo, cwoCfg);
                cwoCfg.setOpResult(String.valueOf(cwo.getOpResult()));
                cwoCfg.setIsVolumnWeight(String.valueOf(cwo.getIsVolumnWeight()));
                cwoCfg.setIsForeignWeight(String.valueOf(cwo.getIsForeignWeight()));
                cwoCfg.setParcelQuantity(cwo.getParcelQuantity()!=null?cwo.getParcelQuantity().intValue():1);
                // 重量来源转为显示文字 1:自动称重 2:手工输入 3:默认重量
                setWeightType(cwo, cwoCfg);
                cwoCfg.setOpRemark(cwoCfg.getOpRemark());
                cwoCfgList.add(cwoCfg);
            }
        }
    }

    /**
     * Compares by int value, so a weight type of 2.0 matches a code of 2. A null or unknown code
     * leaves whatever copyProperties put there.
     */
    private void setWeightType(ClientWeightOperate cwo, ClientWeightOperateCfg cwoCfg) {
        Double weightType = cwo.getWeightType();
        if(null != weightType) {
            if(WeightTypeEnum.hardware.getWeightType() == weightType.intValue()) {
                cwoCfg.setWeightType(ConstantsWeight.getInstance().autoWeight);
            } else if (WeightTypeEnum.manual.getWeightType() == weightType.intValue()) {
                cwoCfg.setWeightType(ConstantsWeight.getInstance().inputWeight);
            } else if (WeightTypeEnum.defaultWeight.getWeightType() == weightType.intValue()) {
                cwoCfg.setWeightType(ConstantsWeight.getInstance().defaultWeight);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, Object> getOrderByPage(int page) throws Exception {
        HashMap<String, Object> tempMap = new HashMap<>();
        HashMap<String, Object> params = getQueryParams();
        if (CommonUtil.isNotEmpty(params.get("error"))) {
            return tempMap;
        }
        params.put("currentPage", page);
        String queryParam = buildRequest(params);
        try {
            Object sendData = ClientTransport.sendData("/weightandorder/searchWeightLogNew", queryParam);
            List<ClientWeightOperateCfg> cwoCfgList = new ArrayList<ClientWeightOperateCfg>();
            // Unlike query(), this accepts only a String response before parsing it.
            if (sendData instanceof String && CommonUtil.isNotEmpty(sendData)) {
                PageResponse<?> r = CommonUtil.getObjectByJSON(sendData.toString(), PageResponse.class);
                PageResponse<ClientWeightOperate> lwl = NetUtil.responseBy(r, ClientWeightOperate.class);
                if (lwl != null) {
                    getWeightLogData(lwl, cwoCfgList);
                    tempMap.put("totPages", CommonUtil.toInt(lwl.getTotalPage()));
                    tempMap.put("cwoCfgList", cwoCfgList);
                }
            }
            return tempMap;
        } catch (Exception ex) {
            logger.error(ex);
            throw new Exception(SystemToolkit.getPluginJarMessage("framework", "B0034", new Object[0]));
        }
    }

    /**
     * Always sets the "error" key, either to the date-check message (returned early) or to "" when
     * the range is valid. For "all", the customer and employee filters become "" but the weight
     * type and success filters become null, which getQueryParamsForObject reads as "no filter".
     */
    private HashMap<String, Object> getQueryParams() {
        HashMap<String, Object> params = new HashMap<>();
        // 操作时间
        Date beginTime = beginTime_dp.getSelectedDate();
        // Both dates are normalised before checkDate, so the range check and the request use the
        // same values.
        beginTime = DateUtil.getDateByYMD(beginTime, false, true);
        Date endTime = endTime_dp.getSelectedDate();
        endTime = DateUtil.getDateByYMD(endTime, true, true);
        // 开始日期-结束日期 界面验证
        String errorInfo = checkDate(beginTime, endTime);
        if (!CommonUtil.isEmpty(errorInfo)) {
            params.put("error", errorInfo);
            return params;
        } else {
            params.put("error", "");
        }
        params.put("beginTime", beginTime);
        params.put("endTime", endTime);
        // 客户号
        String custCode = custCode_cb.getSelectionModel().getSelectedItem();
        if(!ConstantsWeight.getInstance().queryAll.equals(custCode)) { //查询全部时，不需要查询客户号
            params.put("custCode", custCode);
        } else {
            params.put("custCode", "");
        }
        // 取件员工
        String recipientEmploy = recipientEmploy_cb.getSelectionModel().getSelectedItem();
        if(!ConstantsWeight.getInstance().queryAll.equals(recipientEmploy)) {
            params.put("empCode", recipientEmploy);
        } else {
            params.put("empCode", "");
        }
        // 重量来源
        ComboBoxItem weightTypeFX = weightType_cb.getSelectionModel().getSelectedItem();
        String weightType = "";
        if(weightTypeFX != null) {
            weightType = (String) weightTypeFX.getItemValue();
            if(ConstantsWeight.queryAllCode.equals(weightType)) {
                weightType = null;
            }
            params.put("weightType", weightType);
        } else {
            params.put("weightType", "");
        }
        // 是否成功
        ComboBoxItem isSuccessFX = isSuccess_cb.getSelectionModel().getSelectedItem();
        String isSuccess = "";
        if(isSuccessFX != null) {
            isSuccess = (String) isSuccessFX.getItemValue();
            if(ConstantsWeight.queryAllCode.equals(isSuccess)) {
                isSuccess = null;
            }
            params.put("isSuccess", isSuccess);
        } else {
            params.put("isSuccess", "");
        }

        // Relies on initIsVolumnWeight having selected an item; an empty selection would throw
        // here.
        params.put("isVolumnWeight", isVolumnWeight.getSelectionModel().getSelectedItem().getItemValue());
        return params;
    }

    /**
     * Converts the parameter map into the query bean. opUser is always the current user's id.
     * weightType and isSuccess are parsed to longs only when present, and null keeps them unset so
     * the server applies no filter.
     */
    private LoadWeightingLog getQueryParamsForObject(HashMap<String, Object> params) {


        LoadWeightingLog lwl = new LoadWeightingLog();
        lwl.setCurrentPage(CommonUtil.toInt(params.get("currentPage")));
        lwl.setCustCode(CommonUtil.toString(params.get("custCode")));
        lwl.setEmpCode(CommonUtil.toString(params.get("empCode")));
        lwl.setOpDateFrom(params.get("beginTime")!=null ? (Date) params.get("beginTime"):null);
        lwl.setOpDateTo(params.get("endTime")!=null ? (Date) params.get("endTime"):null);
        lwl.setOpUser(CommonUtil.toString(UserContent.getInstance().getUser().getId()));
        if(params.get("weightType")==null) {
            lwl.setWeightType(null);
        }else {
            lwl.setWeightType(CommonUtil.toLong(params.get("weightType")));
        }

        if(params.get("isSuccess") == null) {
            lwl.setOpResult(null);
        }else {
            lwl.setOpResult(CommonUtil.toLong(params.get("isSuccess")));
        }
        lwl.setMhawbNo(CommonUtil.toString(params.get("mhawbNo")));
        lwl.setIsVolumnWeight(CommonUtil.toString(params.get("isVolumnWeight")));
        return lwl;
    }

    @Override
    public void closing() {

    }

    @Override
    public void initState() {

    }

    // 当界面显示时
    @Override
    public void whenShow() {
        ObservableList<BusinesscfgFx> busList = UserContent.getInstance().getBusinessConfig();
        Set<String> custCodeSet = new LinkedHashSet<>(); //避免重复名称，且按用户数据顺序加载
        Set<String> employeeSet = new LinkedHashSet<>();
        custCodeSet.add(ConstantsWeight.getInstance().queryAll); //查询全部，必然是默认第一个选中
        employeeSet.add(ConstantsWeight.getInstance().queryAll);
        if(busList != null) {
            busList.forEach(b->{
                custCodeSet.add(b.getCustomerAcctCode());
                employeeSet.add(b.getRecipientEmploy());
            });
        }

        custCode_cb.setItems(FXCollections.observableArrayList(custCodeSet));
        recipientEmploy_cb.setItems(FXCollections.observableArrayList(employeeSet));
        custCode_cb.getSelectionModel().select(0);
        recipientEmploy_cb.getSelectionModel().select(0);
    }
}
