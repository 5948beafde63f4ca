/*
 * Lists confirmed orders for a chosen time window, order-number text and process status, one page
 * at a time, and prints an invoice or a waybill for the rows the user has checked. A search click,
 * an Enter in the number box or a pagination refresh calls query, which checks the dates and runs
 * IBSOrderConfirmedBiz.queryData on a new thread. dealResult then switches to the FX thread, wraps
 * each returned order in an IBSOrderConfirmedCfg and refills prepareList, which is the table's
 * item list. The two print handlers read the checked rows back out of prepareList and hand the
 * wrapped orders to IBSPrinterUtil.
 */
package com.sf.module.weight.form.FXUI;

import com.sf.common.domain.page.PageResponse;
import com.sf.framework.uishell.fx.controller.FXBaseQueryController;
import com.sf.framework.util.date.DateUtil;
import com.sf.framework.util.db.DBUtil;
import com.sf.framework.util.lang.BeanUtil;
import com.sf.framework.util.lang.CommonUtil;
import com.sf.framework.util.system.SystemToolkit;
import com.sf.framework.util.ui.FXUtil;
import com.sf.framework.util.ui.cell.ExpressTypeTabelCell;
import com.sf.framework.util.ui.combobox.ClientComboBox;
import com.sf.framework.util.ui.controlsfx.datetime.DateTimePicker;
import com.sf.module.weight.beans.IBSOrderConfirmed;
import com.sf.module.weight.beans.IBSOrderConfirmedCfg;
import com.sf.module.weight.biz.IBSOrderConfirmedBiz;
import com.sf.module.weight.util.IBSForeignOrderWeightUtil;
import com.sf.module.weight.util.IBSPrinterUtil;

import java.net.URL;
import java.util.ArrayList;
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
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class IBSForeignWeightPrepareCommitFXMLController extends FXBaseQueryController {

	/**
	 * Set once per controller from getInstance in the initializer block below; it is used only to
	 * check that print settings are ready before either print action runs.
	 */
	private IBSForeignOrderWeightUtil ibsForeignOrderWeightUtil;
	{
		this.ibsForeignOrderWeightUtil = IBSForeignOrderWeightUtil.getInstance();
	}
	@FXML
	private DateTimePicker startTime;
	@FXML
	private DateTimePicker endTime;
	@FXML
	private TextField mhawbNo_tx;
	@FXML
	private ClientComboBox<String> processStatus;

	@FXML
	private Button search_bt;

	@FXML
	private TableView<IBSOrderConfirmedCfg> tableView;

	/**
	 * Bound to tableView in initColumn, so every clear or addAll here changes the table directly;
	 * getSelectedOrders reads the checked flag from these same objects.
	 */
	private ObservableList<IBSOrderConfirmedCfg> prepareList = FXCollections.observableArrayList();

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// The base class runs first; queryPagination, used below, is a field it declares.
		super.initialize(location, resources);
		initColumn();
		initDate();
		initPagebutton();
	}

	private void initPagebutton() {
		// A page change reruns the query with the requested page number, reading the filter
		// controls as they are at that moment rather than as they were for the last search.
		queryPagination.setOnRefresh(request -> query(request.getQueryPage()));
	}

	/**
	 * 初始时间
	 */
	private void initDate() {
		// Both pickers are seeded from the current date through different flags; query rejects any
		// pair where the end comes before the start.
		startTime.setSelectedDate(DateUtil.getDateByYMD(new Date(), false, true));
		endTime.setSelectedDate(DateUtil.getDateByYMD(new Date(), true, true));

		// LinkedHashSet keeps insertion order, so index 0 is the first message; if the two
		// messages were identical, only one entry would remain.
		Set<String> processStatusSet = new LinkedHashSet<>();
		processStatusSet.add(SystemToolkit.getPluginJarMessage("framework", "F0011"));
		processStatusSet.add(SystemToolkit.getPluginJarMessage("framework", "F0012"));
		processStatus.setItems(FXCollections.observableArrayList(processStatusSet));
		// Index 0 is selected by default, so the first search sends status "0,1".
		processStatus.getSelectionModel().select(0);
	}

	/**
	 * 初始化表格中的字段的内容
	 */
	private void initColumn() {
		// The items are bound before the columns are built; the rows are replaced later by
		// dealResult.
		tableView.setItems(prepareList);
		// 序号列
		TableColumn rownum = FXUtil.tableColRownum();
		// 复选框
		TableColumn colSelect = FXUtil.tableColCheckBox();

		// 运单号
		TableColumn mailno = new TableColumn(SystemToolkit.getPluginMessage("A0099"));
		// PropertyValueFactory looks up the named property on each row object, here mailNo; the
		// order-number column below reads referenceNo1 and the postcode column reads recPostCode.
		mailno.setCellValueFactory(new PropertyValueFactory<IBSOrderConfirmedCfg, String>("mailNo"));
		mailno.setPrefWidth(100);

		// 客户号
		TableColumn custId = new TableColumn(SystemToolkit.getPluginMessage("A0051"));
		custId.setCellValueFactory(new PropertyValueFactory<IBSOrderConfirmedCfg, String>("custId"));
		custId.setPrefWidth(80);

		// 订单号
		TableColumn orderNo = new TableColumn(SystemToolkit.getPluginMessage("A0001"));
		orderNo.setCellValueFactory(new PropertyValueFactory<IBSOrderConfirmedCfg, String>("referenceNo1"));
		orderNo.setPrefWidth(80);

		// 子单号
		TableColumn subMailNo = new TableColumn(SystemToolkit.getPluginMessage("A0053"));
		subMailNo.setCellValueFactory(new PropertyValueFactory<IBSOrderConfirmedCfg, String>("subMailNo"));
		subMailNo.setPrefWidth(80);

		// 产品类型
		TableColumn expressType = new TableColumn(SystemToolkit.getPluginMessage("A0339"));
		expressType.setCellValueFactory(new PropertyValueFactory<IBSOrderConfirmedCfg, String>("expressType"));
		// This column keeps its raw value but draws it through ExpressTypeTabelCell.
		expressType.setCellFactory(param -> new ExpressTypeTabelCell());
		expressType.setPrefWidth(80);

		// 寄件公司
		TableColumn sendCompany = new TableColumn(SystemToolkit.getPluginMessage("A0428"));
		sendCompany.setCellValueFactory(new PropertyValueFactory<IBSOrderConfirmedCfg, String>("sendCompany"));
		sendCompany.setPrefWidth(80);

		// 寄件联系人
		TableColumn sendContact = new TableColumn(SystemToolkit.getPluginMessage("A0429"));
		sendContact.setCellValueFactory(new PropertyValueFactory<IBSOrderConfirmedCfg, String>("sendContact"));
		sendContact.setPrefWidth(80);

		// 寄件人电话
		TableColumn sendTel = new TableColumn(SystemToolkit.getPluginMessage("A0430"));
		sendTel.setCellValueFactory(new PropertyValueFactory<IBSOrderConfirmedCfg, String>("sendTel"));
		sendTel.setPrefWidth(80);

		// 寄件国家
		TableColumn sendCountry = new TableColumn(SystemToolkit.getPluginMessage("A0431"));
		sendCountry.setCellValueFactory(new PropertyValueFactory<IBSOrderConfirmedCfg, String>("sendCountry"));
		sendCountry.setPrefWidth(80);

		// 寄件省份
		TableColumn sendProvince = new TableColumn(SystemToolkit.getPluginMessage("A0432"));
		sendProvince.setCellValueFactory(new PropertyValueFactory<IBSOrderConfirmedCfg, String>("sendProvince"));
		sendProvince.setPrefWidth(80);

		// 寄件城市
		TableColumn sendCity = new TableColumn(SystemToolkit.getPluginMessage("A0433"));
		sendCity.setCellValueFactory(new PropertyValueFactory<IBSOrderConfirmedCfg, String>("sendCity"));
		sendCity.setPrefWidth(80);

		// 寄件地址
		TableColumn sendAddress = new TableColumn(SystemToolkit.getPluginMessage("A0434"));
		sendAddress.setCellValueFactory(new PropertyValueFactory<IBSOrderConfirmedCfg, String>("sendAddress"));
		sendAddress.setPrefWidth(80);

		// 收件公司
		TableColumn recCompany = new TableColumn(SystemToolkit.getPluginMessage("A0435"));
		recCompany.setCellValueFactory(new PropertyValueFactory<IBSOrderConfirmedCfg, String>("recCompany"));
		recCompany.setPrefWidth(80);

		// 收件联系人
		TableColumn recContact = new TableColumn(SystemToolkit.getPluginMessage("A0436"));
		recContact.setCellValueFactory(new PropertyValueFactory<IBSOrderConfirmedCfg, String>("recContact"));
		recContact.setPrefWidth(80);

		// 收件电话
		TableColumn recTel = new TableColumn(SystemToolkit.getPluginMessage("A0439"));
		recTel.setCellValueFactory(new PropertyValueFactory<IBSOrderConfirmedCfg, String>("recTel"));
		recTel.setPrefWidth(80);

		// 收件国家
		TableColumn recCountry = new TableColumn(SystemToolkit.getPluginMessage("A0440"));
		recCountry.setCellValueFactory(new PropertyValueFactory<IBSOrderConfirmedCfg, String>("recCountry"));
		recCountry.setPrefWidth(80);

		// 收件省份
		TableColumn recProvince = new TableColumn(SystemToolkit.getPluginMessage("A0441"));
		recProvince.setCellValueFactory(new PropertyValueFactory<IBSOrderConfirmedCfg, String>("recProvince"));
		recProvince.setPrefWidth(80);

		// 收件城市
		TableColumn recCity = new TableColumn(SystemToolkit.getPluginMessage("A0442"));
		recCity.setCellValueFactory(new PropertyValueFactory<IBSOrderConfirmedCfg, String>("recCity"));
		recCity.setPrefWidth(80);

		// 收件区域代码
		TableColumn recAreaCode = new TableColumn(SystemToolkit.getPluginMessage("A0437"));
		recAreaCode.setCellValueFactory(new PropertyValueFactory<IBSOrderConfirmedCfg, String>("recAreaCode"));
		recAreaCode.setPrefWidth(80);

		// 收件邮编
		TableColumn recPost = new TableColumn(SystemToolkit.getPluginMessage("A0438"));
		recPost.setCellValueFactory(new PropertyValueFactory<IBSOrderConfirmedCfg, String>("recPostCode"));
		recPost.setPrefWidth(80);

		// 收件地址
		TableColumn recAddress = new TableColumn(SystemToolkit.getPluginMessage("A0443"));
		recAddress.setCellValueFactory(new PropertyValueFactory<IBSOrderConfirmedCfg, String>("recAddress"));
		recAddress.setPrefWidth(80);

		// The display order is set here: the checkbox column comes first, ahead of the row number,
		// and not in the order the columns were built above.
		tableView.getColumns().addAll(colSelect, rownum, mailno, custId, orderNo, subMailNo, expressType, sendCompany,
				sendContact, sendTel, sendCountry, sendProvince, sendCity, sendAddress, recCompany, recContact, recTel,
				recCountry, recProvince, recCity, recAreaCode, recPost, recAddress);
	}

	@FXML
	protected void onSearch(ActionEvent event) {
		// A new search always starts from page 1.
		query(1);
	}
	/**
	 * @Description 单号输入框回车后单号查询
	 */
	@FXML
	void mhawbNo_tx_Key_Pressed(KeyEvent keyEvent) {
		if (keyEvent.getCode() == KeyCode.ENTER) {
			query(1);
			// The text is selected after the query starts, so the next number typed replaces the
			// old one.
			mhawbNo_tx.selectAll();
		}
	}
	/**
	 * 校验输入时间的正确性 开始时间应该小于结束时间
	 */
	private boolean validateTime() {
		// Equal start and end times pass. An empty picker fails the check.
		return endTime.getSelectedDate() != null && startTime.getSelectedDate() != null
				&& endTime.getSelectedDate().getTime() >= startTime.getSelectedDate().getTime();
	}

	/**
	 * Public entry point that pushes page counts from a response into the inherited pagination
	 * control.
	 */
	public void updatePageInfo(PageResponse<Object> pageResponse) {
		FXUtil.updatePageInfo(queryPagination, pageResponse);
	}

	protected void query(int currentPage) {
		// The check runs on the FX thread before any progress is shown. On failure an error is
		// shown and nothing is queried.
		if (!validateTime()) {
			FXUtil.showError(SystemToolkit.getPluginMessage("B0017"));
			return;
		}
		this.showProgress();
		// The query runs on its own thread so the window stays responsive; everything that touches
		// the UI afterwards goes back through Platform.runLater.
		new Thread(() -> {
			try {
				// Index 0 maps to "0,1" and any other index to "2"; for example, selecting the
				// second entry sends "2", and so does an empty selection, because its index is -1.
				String processStatusString = 0 == processStatus.getSelectionModel().getSelectedIndex() ? "0,1" : "2";
				dealResult(IBSOrderConfirmedBiz.queryData(currentPage, startTime.getSelectedDate(),
						endTime.getSelectedDate(), mhawbNo_tx.getText(), processStatusString, new PageResponse(),
						DBUtil.getIBSOrderConfirmedCacheManager()));
			} catch (Exception e) {
				// On failure the progress indicator is hidden and an error is shown, but
				// prepareList and the pagination keep their previous contents.
				logger.error(e, "IBSForeignWeightPrepareCommitFXMLController query error");
				Platform.runLater(() -> {
					this.hideProgress();
					FXUtil.showError(SystemToolkit.getPluginMessage("B0018"));
				});
			}
		}).start();
	}

	private void dealResult(PageResponse<IBSOrderConfirmed> pageResponse) {
		// This runs on the query thread, so the list and the progress indicator are touched only
		// inside runLater. A null response empties the list and leaves the pagination as it was.
		if (pageResponse == null) {
			Platform.runLater(() -> {
				prepareList.clear();
				this.hideProgress();
			});
			return;
		}

		// The page data is read here on the query thread; only the list updates run later on the
		// FX thread.
		List<IBSOrderConfirmed> ibsOrderConfirmedList = pageResponse.getData();
		Platform.runLater(() -> {
			prepareList.clear();
			// Null entries are filtered out. Each order is wrapped in a cfg built from it and then
			// gets its properties copied across; the print handlers get the order back through
			// getOrderConfirmed.
			if (null != ibsOrderConfirmedList && ibsOrderConfirmedList.size() > 0) {
				List<IBSOrderConfirmedCfg> orderCfgs = new ArrayList<IBSOrderConfirmedCfg>();
				ibsOrderConfirmedList.stream().filter(t -> t != null ? true : false).forEach(t -> {
					IBSOrderConfirmedCfg cfg = new IBSOrderConfirmedCfg(t);
					BeanUtil.copyProperties(t, cfg);
					orderCfgs.add(cfg);
				});
				prepareList.addAll(orderCfgs);
				// If every returned entry was null, the table stays empty but the pagination still
				// takes the response's counts and no empty alert is shown.
				FXUtil.updatePageInfo(queryPagination, pageResponse);
			} else {
				// A null or empty data list sets every pagination value to zero and tells the user
				// that nothing was found.
				FXUtil.updatePageInfo(queryPagination, 0, 0, 0, 0, 0);
				FXUtil.showAlert4QueryEmpty();
			}
			// This runs on both branches, so the table is adjusted and the progress indicator is
			// hidden after any response.
			FXUtil.fixTableAfterScroll(tableView);
			this.hideProgress();
		});
	}
	@FXML
	void onPrintInvoiceAction(ActionEvent event) {

		// If the invoice print settings are not ready, the action stops here without a message of
		// its own.
		if (!ibsForeignOrderWeightUtil.isInvoicePrintConfReady()) {
			return;
		}

		List<IBSOrderConfirmedCfg> selectedItems = getSelectedOrders();
		// A null result means no row is checked, as getSelectedOrders returns null instead of an
		// empty list.
		if (selectedItems == null) {
			FXUtil.showError(SystemToolkit.getPluginJarMessage("custom", "B0004"));
			return;
		}
		List<IBSOrderConfirmed> ibsOrderLocalList = selectedItems.stream()
				.map(origin -> origin.getOrderConfirmed()).collect(Collectors.toList());
		// The invoice and waybill actions make the same call and differ only in the type argument:
		// "2" here and "1" for waybills.
		IBSPrinterUtil.startPrintOrderService(ibsOrderLocalList, null, "2", 0, 1);
	}

	
	/**
	 * @Description 打印选中单号的运单
	 */
	@FXML
	void onPrintWayBillAction(ActionEvent event) {
		// If the waybill print settings are not ready, the action stops here and nothing is
		// printed.
		if (!ibsForeignOrderWeightUtil.isWayBillPrintConfigReady()) {
			return;
		}

		List<IBSOrderConfirmedCfg> selectedItems = getSelectedOrders();
		if (selectedItems == null) {
			FXUtil.showError(SystemToolkit.getPluginJarMessage("custom", "B0004"));
			return;
		}

		List<IBSOrderConfirmed> ibsOrderLocalList = selectedItems.stream()
				.map(origin -> origin.getOrderConfirmed()).collect(Collectors.toList());
		// The checked rows are unwrapped to their orders in table order and sent with type "1".
		IBSPrinterUtil.startPrintOrderService(ibsOrderLocalList, null, "1", 0, 1);
	}

	/**
	 * Collects the rows whose checkbox is ticked, in table order; callers treat null as "nothing
	 * selected".
	 */
	private List<IBSOrderConfirmedCfg> getSelectedOrders() {
		List<IBSOrderConfirmedCfg> ords = new ArrayList<IBSOrderConfirmedCfg>();
		prepareList.stream().filter(t -> t.getIsSelect()).forEach(t -> ords.add(t));
		return CommonUtil.isEmpty(ords) ? null : ords;
	}
}
