/*
 * Drives a JavaFX screen for re-checking weighing records. The user filters by time range, waybill
 * number, customer code and volumetric-weight flag, and the results appear in a multi-select
 * table. Queries are handed to DoubleCheckBiz, which is built with this controller and can reach
 * the filter controls and doubleCheckList through the public getters. Table selection is copied
 * into each row's isSelect flag, and both edit and submit read that flag rather than the selection
 * model. Submit saves each selected row's weighing record on a background Task, deletes its cache
 * entry, and drops the saved rows from the list.
 */
package com.sf.module.weight.form.FXUI;

import com.sf.common.constant.Constants;
import com.sf.common.domain.BusinesscfgFx;
import com.sf.common.domain.ComboBoxItem;
import com.sf.common.domain.page.PageResponse;
import com.sf.framework.core.content.UserContent;
import com.sf.framework.core.plugin.GlobeResourceProvider;
import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;
import com.sf.framework.offline.OfflineBiz;
import com.sf.framework.offline.domain.ResultInfo;
import com.sf.framework.uishell.fx.controller.FXBaseQueryController;
import com.sf.framework.uishell.fx.extend.StageCallback;
import com.sf.framework.util.date.DateUtil;
import com.sf.framework.util.db.DBUtil;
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
import com.sf.framework.validattion.domain.ValidateResult;
import com.sf.integration.clientrpc.exception.ClientMessageException;
import com.sf.module.weight.beans.ClientWeightOperateCfg;
import com.sf.module.weight.beans.WeightNation;
import com.sf.module.weight.biz.DoubleCheckBiz;
import com.sf.module.weight.util.ConstantsWeight;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;

public class DoubleCheckFXMLController extends FXBaseQueryController {
	private static final Logger logger = LoggerFactory.getLogger(DoubleCheckFXMLController.class);
	private DoubleCheckBiz biz = new DoubleCheckBiz(this);
	@FXML
	private DateTimePicker startTime;

	@FXML
	private DateTimePicker endTime;

	@FXML
	private TextField mhawbNo_tx;

	@FXML
	private ClientComboBox<String> custCode_cb;

	@FXML
	private ClientComboBox<ComboBoxItem> isVolumnWeight;
	@FXML
	private Button search_bt;
	@FXML
	private Button edit_bt;
	@FXML
	private Button submit_bt;

	@FXML
	private TableView<ClientWeightOperateCfg> tableView;

	/**
	 * Backing list of the table. initColumn installs it as tableView's items, so clearing it or
	 * removing from it updates the view directly. Its rows carry the isSelect flag that getSelList
	 * filters on.
	 */
	private ObservableList<ClientWeightOperateCfg> doubleCheckList = FXCollections.observableArrayList();

	/**
	 * Order matters: the pickers and combo box are filled first, then the columns bind to
	 * doubleCheckList, and finally the list and pager are reset to an empty page.
	 */
	public void initialize(URL location, ResourceBundle resources) {
		super.initialize(location, resources);
		initData();
		initColumn();
		initializePageBar();
	}

	private void initializePageBar() {
		resetDataAndPageInfo();
	}

	/**
	 * 清空表格数据和分页信息
	 */
	private void resetDataAndPageInfo() {
		doubleCheckList.clear();
		// Passing a fresh PageResponse sets the pager from an empty response instead of leaving
		// the values of the previous query.
		FXUtil.updatePageInfo(queryPagination, new PageResponse());
	}

	public void initData() {
		FXUtil.initNoHMMDateTimePicker(startTime);
		FXUtil.initNoHMMDateTimePicker(endTime);
		// Both pickers default to today: start and end come from the same date, with
		// getDateByYMD's first flag set to false and true respectively.
		startTime.setSelectedDate(DateUtil.getDateByYMD(new Date(), false, true));
		endTime.setSelectedDate(DateUtil.getDateByYMD(new Date(), true, true));
		// Clearing first lets initData run again without duplicating the three options; selecting
		// index 0 then picks the ALL entry.
		isVolumnWeight.getItems().clear();
		isVolumnWeight.getItems().add(new ComboBoxItem(Constants.IsVolumnWeight.ALL.getCode(),Constants.IsVolumnWeight.ALL.getRemark()));
		isVolumnWeight.getItems().add(new ComboBoxItem(Constants.IsVolumnWeight.IS.getCode(),Constants.IsVolumnWeight.IS.getRemark()));
		isVolumnWeight.getItems().add(new ComboBoxItem(Constants.IsVolumnWeight.NOT.getCode(),Constants.IsVolumnWeight.NOT.getRemark()));
		isVolumnWeight.getSelectionModel().select(0);
	}

	/**
	 * 初始化表格列
	 */
	private void initColumn() {
		tableView.setItems(doubleCheckList);

		// The checkbox and row-number columns come from FXUtil; every other header text is looked
		// up by key in the framework plugin's messages.
		TableColumn checkboxCol1 = FXUtil.tableColCheckBox();
		TableColumn numberColumn = FXUtil.tableColRownum();
		TableColumn mhawbNo = new TableColumn(
				SystemToolkit.getPluginJarMessage("framework", "A0061", new Object[0]));
		// Only this column carries user data: the property name of the master waybill number.
		mhawbNo.setUserData("mhaWbNo");
		mhawbNo.setCellValueFactory(new PropertyValueFactory("mhaWbNo"));
		mhawbNo.setMinWidth(100.0D);
		TableColumn childwbNo = new TableColumn(
				SystemToolkit.getPluginJarMessage("framework", "A0053", new Object[0]));
		childwbNo.setCellValueFactory(new PropertyValueFactory("childWbNo"));
		childwbNo.setPrefWidth(120.0D);
		TableColumn custCode = new TableColumn(
				SystemToolkit.getPluginJarMessage("framework", "A0051", new Object[0]));
		custCode.setCellValueFactory(new PropertyValueFactory("custCode"));
		custCode.setMinWidth(115.0D);
		TableColumn operateTime = new TableColumn(
				SystemToolkit.getPluginJarMessage("framework", "A0087", new Object[0]));
		operateTime.setCellValueFactory(new PropertyValueFactory("clientOpDate"));
		// Several columns render their raw value through a dedicated cell class: operation date,
		// parcel count, the yes/no flag, express type and payment method.
		operateTime.setCellFactory((param) -> {
			return new DateFormatTabelCell();
		});
		operateTime.setMinWidth(140.0D);
		TableColumn parcelQuantity = new TableColumn(
				SystemToolkit.getPluginJarMessage("framework", "A0015", new Object[0]));
		parcelQuantity.setCellValueFactory(new PropertyValueFactory("parcelQuantity"));
		parcelQuantity.setCellFactory((p) -> {
			return new ParcelQuantityTableCell();
		});
		parcelQuantity.setPrefWidth(115.0D);
		TableColumn totalWeight = new TableColumn(
				SystemToolkit.getPluginJarMessage("framework", "A0088", new Object[0]));
		totalWeight.setCellValueFactory(new PropertyValueFactory("totalWeight"));
		totalWeight.setMinWidth(115.0D);
		TableColumn isVolumnWeight1 = new TableColumn(
				SystemToolkit.getPluginJarMessage("framework", "A0089", new Object[0]));
		isVolumnWeight1.setCellValueFactory(new PropertyValueFactory("isVolumnWeight"));
		isVolumnWeight1.setCellFactory((p) -> {
			return new YesOrNoTableCell();
		});
		isVolumnWeight1.setPrefWidth(95.0D);
		TableColumn cargoLength = new TableColumn(
				SystemToolkit.getPluginJarMessage("framework", "A0090", new Object[0]));
		cargoLength.setCellValueFactory(new PropertyValueFactory("cargoLength"));
		TableColumn cargoWidth = new TableColumn(
				SystemToolkit.getPluginJarMessage("framework", "A0091", new Object[0]));
		cargoWidth.setCellValueFactory(new PropertyValueFactory("cargoWidth"));
		TableColumn cargoHeight = new TableColumn(
				SystemToolkit.getPluginJarMessage("framework", "A0092", new Object[0]));
		cargoHeight.setCellValueFactory(new PropertyValueFactory("cargoHeight"));
		TableColumn throwingWeight = new TableColumn(
				SystemToolkit.getPluginJarMessage("framework", "A0093", new Object[0]));
		throwingWeight.setCellValueFactory(new PropertyValueFactory("throwingWeight"));
		throwingWeight.setPrefWidth(135.0D);
		TableColumn expressType = new TableColumn(
				SystemToolkit.getPluginJarMessage("framework", "A0094", new Object[0]));
		expressType.setCellValueFactory(new PropertyValueFactory("expressType"));
		expressType.setCellFactory((param) -> {
			return new ExpressTypeTabelCell();
		});
		TableColumn payMethod = new TableColumn(
				SystemToolkit.getPluginJarMessage("framework", "A0011", new Object[0]));
		payMethod.setCellValueFactory(new PropertyValueFactory("payMethod"));
		payMethod.setCellFactory((p) -> {
			return new PayMethodCell();
		});
		payMethod.setPrefWidth(95.0D);
		TableColumn jCompany = new TableColumn(
				SystemToolkit.getPluginJarMessage("framework", "A0002", new Object[0]));
		jCompany.setCellValueFactory(new PropertyValueFactory("jCompany"));
		jCompany.setPrefWidth(145.0D);
		TableColumn sourceZoneCode = new TableColumn(
				SystemToolkit.getPluginJarMessage("framework", "A0095", new Object[0]));
		sourceZoneCode.setCellValueFactory(new PropertyValueFactory("sourceZoneCode"));
		sourceZoneCode.setPrefWidth(125.0D);
		TableColumn sourceZoneCity = new TableColumn(
				SystemToolkit.getPluginJarMessage("framework", "A0096", new Object[0]));
		sourceZoneCity.setCellValueFactory(new PropertyValueFactory("sourceName"));
		TableColumn destCode = new TableColumn(
				SystemToolkit.getPluginJarMessage("framework", "A0097", new Object[0]));
		destCode.setCellValueFactory(new PropertyValueFactory("deptCode"));
		destCode.setPrefWidth(160.0D);
		TableColumn destCodeCity = new TableColumn(
				SystemToolkit.getPluginJarMessage("framework", "A0098", new Object[0]));
		destCodeCity.setCellValueFactory(new PropertyValueFactory("destName"));
		destCodeCity.setPrefWidth(110.0D);
		TableColumn empCode = new TableColumn(
				SystemToolkit.getPluginJarMessage("framework", "A0050", new Object[0]));
		empCode.setCellValueFactory(new PropertyValueFactory("empCode"));
		TableColumn customsBatchs = new TableColumn(
				SystemToolkit.getPluginJarMessage("framework", "A0316", new Object[0]));
		customsBatchs.setCellValueFactory(new PropertyValueFactory("customsBatchs"));
		customsBatchs.setPrefWidth(95.0D);

		// Display order differs from creation order: employee code follows the child waybill, and
		// throwing weight comes before the three cargo dimensions.
		tableView.getColumns().addAll(new TableColumn[] { checkboxCol1, numberColumn, mhawbNo, childwbNo, empCode,
				custCode, operateTime, parcelQuantity, totalWeight, isVolumnWeight1, throwingWeight, cargoLength,
				cargoWidth, cargoHeight, expressType, payMethod, jCompany, sourceZoneCode, sourceZoneCity, destCode,
				destCodeCity });
		// The customs batch column is appended last, and only when the current user's role id
		// equals 5.
		if (UserContent.getInstance().getUser().getRoleId().longValue() == 5L) {
			tableView.getColumns().add(customsBatchs);
		}
		// Each change of the selected item rewrites every row's isSelect flag, so the flags follow
		// the multi-row selection as it changes.
		tableView.getSelectionModel().selectedItemProperty()
				.addListener((observable, o, n) -> DoubleCheckFXMLController.this.selectMultiRow());
		tableView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		FXUtil.tableSupportCopy(tableView);
	}

	/**
	 * 表格多选
	 */
	private void selectMultiRow() {
		// Walks every row by index and sets isSelect to true exactly when its index is among the
		// selected ones. For example, with rows 0 to 3 and selected indices [1, 3], rows 1 and 3
		// become true and rows 0 and 2 become false.
		ObservableList<Integer> selectedIndices = tableView.getSelectionModel().getSelectedIndices();
		ObservableList<ClientWeightOperateCfg> items = tableView.getItems();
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
	void mhawbNo_tx_Key_Pressed(KeyEvent event) {
		// Enter runs a fresh query from page 1, then selects the field's text so that the next
		// number typed replaces it.
		if (event.getCode() == KeyCode.ENTER) {
			query(1);
			mhawbNo_tx.selectAll();
		}
	}

	/**
	 * 查询按钮
	 */
	@FXML
	protected void onSearch(ActionEvent event) {
		query(1);
	}

	/**
	 * 编辑按钮
	 */
	@FXML
	protected void onEdit(ActionEvent event) {
		// getSelList throws ClientMessageException B0014 when no row is flagged; that skips the
		// dialog and shows that message instead.
		List<ClientWeightOperateCfg> selList = new ArrayList<>();
		try {
			selList = getSelList();
			// The edit controller receives the table, this parent and the selected rows before its
			// FXML is loaded.
			EditDoubleCheckFXMLController controller = new EditDoubleCheckFXMLController(tableView);
			controller.setParentController(this);
			controller.setSelList(selList);
			Parent content = FXUtil.loadGobalFXML("EditDoubleCheckFXML", controller,
					GlobeResourceProvider.getResourceBundle());
			FXUtil.showWindow(SystemToolkit.getPluginMessage("edit", new Object[0]), content, false,
					new StageCallback() {
						// Express types are loaded only once the window has been shown; beforeHide
						// does nothing.
						public void shown(Stage stage) {
							controller.loadExpressType();
						}

						public void beforeHide(Stage stage) {
						}
					});
		} catch (ClientMessageException e) {
			FXUtil.showError(SystemToolkit.getPluginMessage(e.getCode(), new Object[0]));
		}
	}

	/**
	 * 提交按钮
	 */
	@FXML
	protected void onSubimit(ActionEvent event) {
		// Errors from getSelList, such as an empty selection (B0014), end here before any
		// background work starts.
		List<ClientWeightOperateCfg> selList = new ArrayList<>();
		List<WeightNation> subList = new ArrayList<>();
		try {
			selList = getSelList();
			subList = getSubList(selList);
			submit(subList, selList);
		} catch (ClientMessageException e) {
			FXUtil.showError(SystemToolkit.getPluginMessage(e.getCode(), new Object[0]));
		}
	}

	/**
	 * 提交任务
	 */
	private void submit(List<WeightNation> subList, List<ClientWeightOperateCfg> selList) {
		// The weighings that were saved; only their rows leave the table.
		List<WeightNation> saved = new ArrayList<>();
		// The task runs on a new plain thread. JavaFX invokes succeeded and failed on the
		// application thread, so the list and table updates happen there.
		Task task = new Task() {
			protected void succeeded() {
				DoubleCheckFXMLController.this.hideProgress();
				// Resets the isSelect flags of every row still in the table before the saved rows
				// are removed.
				DoubleCheckFXMLController.this.clearnSelect();
				// removeAll matches rows against the saved part of the selection using equals.
				selList.removeIf(s -> !saved.contains(s.getOriginObject()));
				DoubleCheckFXMLController.this.doubleCheckList.removeAll(selList);
				DoubleCheckFXMLController.this.tableView
						.setItems(DoubleCheckFXMLController.this.doubleCheckList);
				// Success is shown only when every row was saved; call has shown B0061 otherwise.
				if (saved.size() == subList.size()) {
					FXUtil.showAlert4Success();
				}
			}

			protected void failed() {
				DoubleCheckFXMLController.this.hideProgress();
			}

			// call catches every Exception itself, so failed() runs only for errors thrown outside
			// that try. succeeded() then removes the rows whose save reported success.
			protected Object call() throws Exception {
				DoubleCheckFXMLController.this.showProgress();
				try {
					Iterator<WeightNation> iterator = subList.iterator();
					while (iterator.hasNext()) {
						WeightNation weightNation = iterator.next();
						// Records are saved one at a time. A failed save is not retried and the
						// loop moves on, so part of a batch can be saved while the rest is not.
						ResultInfo<List<ValidateResult>> rusult = OfflineBiz.saveDate(weightNation);
						if (rusult.getIsSucc()) {
							// The record is deleted from the double-check cache only after a
							// successful save, passing the field names mhawbNo and opUser. A
							// record whose save failed keeps both its cache entry and its table
							// row.
							DBUtil.getDoubleCheckCacheManager().delete(weightNation, new String[] { "mhawbNo",
									"opUser" });
							saved.add(weightNation);
						}
					}
					// A save that reported failure is shown like one that threw.
					if (saved.size() < subList.size()) {
						FXUtil.showError(SystemToolkit.getPluginMessage("B0061", new Object[0]));
					}
				} catch (Exception e) {
					DoubleCheckFXMLController.logger.error("DoubleCheckFXMLController onSubimit exception :" + e);
					FXUtil.showError(SystemToolkit.getPluginMessage("B0061", new Object[0]));
				}
				// This log line also runs after a caught exception, and it reports how many
				// records were submitted, not how many were saved.
				DoubleCheckFXMLController.logger
						.info("Double-checking weighing datas have been saved to local datas. total : " + subList.size());
				return null;
			}
		};
		(new Thread(task)).start();
	}

	/**
	 * 获取提交列表
	 * @throws ClientMessageException
	 */
	private List<WeightNation> getSubList(List<ClientWeightOperateCfg> selList) throws ClientMessageException {
		// Stamps each selected row's origin record with the current time as its create time, then
		// collects that record, in selList order.
		List<WeightNation> subList = new ArrayList<>();
		selList.forEach(s -> {
			s.getOriginObject().setCreateTm(new Date());
			subList.add(s.getOriginObject());
		});
		return subList;
	}

	/**
	 * 获取选择列表
	 * @throws ClientMessageException
	 */
	private List<ClientWeightOperateCfg> getSelList() throws ClientMessageException {
		List<ClientWeightOperateCfg> selList = new ArrayList<>();
		// Filters doubleCheckList by the isSelect flag and keeps table order; the table's
		// selection model is not consulted.
		doubleCheckList.stream().filter(cw -> cw.getIsSelect()).forEach(t -> selList.add(t));
		if (selList.isEmpty()) {
			throw new ClientMessageException("B0014");
		}
		return selList;
	}

	/**
	 * 查询
	 */
	protected void query(int currentPage) {
		// Flags are cleared before the time range is checked, so even a rejected range drops the
		// previous selection flags.
		clearnSelect();
		if (!validateTime()) {
			// B0017 is shown when the end is earlier than the start; equal times pass.
			FXUtil.showError(SystemToolkit.getPluginMessage("B0017", new Object[0]));
			return;
		}
		try {
			// The pager is made visible and the list emptied before doQuery. An empty table after
			// doQuery returns therefore means the query found nothing, and the empty-result alert
			// is shown.
			getqueryPagination().setVisible(true);
			resetDataAndPageInfo();
			biz.doQuery(currentPage);
			if (tableView.getItems().isEmpty()) {
				FXUtil.showAlert4QueryEmpty();
			}
		} catch (ClientMessageException e) {
			// A ClientMessageException from doQuery is logged and then shown as the generic B0018,
			// not under its own code.
			logger.error("DoubleCheckFXMLController query exception :" + e);
			FXUtil.showError(SystemToolkit.getPluginMessage("B0018", new Object[0]));
		}

	}

	/**
	 * 查询时间判断
	 */
	private boolean validateTime() {
		// Compares epoch milliseconds. A start and an end of 10:00 on the same day is valid, while
		// an end one millisecond earlier than the start is not.
		return endTime.getSelectedDate().getTime() >= startTime.getSelectedDate().getTime();
	}

	/**
	 * Resets the flags that getSelList reads on every row in the table; the selection model itself
	 * is left as it is.
	 */
	private void clearnSelect() {
		tableView.getItems().forEach(e -> e.setIsSelect(false));
	}

	public void whenShow() {
		// Rebuilds the customer-code choices each time the screen is shown: the query-all entry
		// first, then each configured account code.
		ObservableList<BusinesscfgFx> busList = UserContent.getInstance().getBusinessConfig();
		// LinkedHashSet keeps insertion order and drops repeats, so codes A, B, A give [queryAll,
		// A, B]. With no business config only queryAll remains, and selecting index 0 picks it.
		Set<String> custCodeSet = new LinkedHashSet<>();
		custCodeSet.add(ConstantsWeight.getInstance().queryAll);
		if (0 < busList.size()) {
			busList.forEach(bus -> custCodeSet.add(bus.getCustomerAcctCode()));
		}
		custCode_cb.getItems().clear();
		custCode_cb.setItems(FXCollections.observableArrayList(custCodeSet));
		custCode_cb.getSelectionModel().select(0);

	}

	/**
	 * Returns the live list, not a copy. DoubleCheckBiz can reach it and the filter controls
	 * through the controller passed to it.
	 */
	public ObservableList<ClientWeightOperateCfg> getDoubleCheckList() {
		return doubleCheckList;
	}

	public DateTimePicker getStartTime() {
		return startTime;
	}

	public void setStartTime(DateTimePicker startTime) {
		this.startTime = startTime;
	}

	public DateTimePicker getEndTime() {
		return endTime;
	}

	public void setEndTime(DateTimePicker endTime) {
		this.endTime = endTime;
	}

	public TextField getMhawbNo_tx() {
		return mhawbNo_tx;
	}

	public void setMhawbNo_tx(TextField mhawbNo_tx) {
		this.mhawbNo_tx = mhawbNo_tx;
	}

	public ClientComboBox<String> getCustCode_cb() {
		return custCode_cb;
	}

	public void setCustCode_cb(ClientComboBox<String> custCode_cb) {
		this.custCode_cb = custCode_cb;
	}

	public ClientComboBox<ComboBoxItem> getIsVolumnWeight() {
		return isVolumnWeight;
	}

	public void setIsVolumnWeight(ClientComboBox<ComboBoxItem> isVolumnWeight) {
		this.isVolumnWeight = isVolumnWeight;
	}

	/**
	 * Returns the pager inherited from FXBaseQueryController; query calls it to make the pager
	 * visible.
	 */
	public QueryPagination getqueryPagination() {
		return this.queryPagination;
	}

}
