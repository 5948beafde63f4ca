/*
 * A JavaFX screen that pulls order records from an IBS order service for chosen customer codes and
 * shows them in a paged table. whenShow fills the customer combo box with an all entry plus one
 * entry per account code from the user's business configuration, and initialize builds the table
 * columns, sets the default begin date and wires paging. The download action checks the begin
 * date, then on a worker thread sends the selected codes and a time window from the begin date to
 * now to IBSOrderBiz, and afterwards reloads page 1. Queries run off the FX thread and hand their
 * results back through Platform.runLater, where the shared ibsOrderList bound to the table is
 * refilled.
 */
package com.sf.module.weight.form.FXUI;

import com.sf.common.domain.BusinesscfgFx;
import com.sf.common.domain.ComboBoxItem;
import com.sf.common.domain.OrderCfgFx;
import com.sf.common.domain.page.PageResponse;
import com.sf.framework.core.content.UserContent;
import com.sf.framework.uishell.fx.controller.FXBaseQueryController;
import com.sf.framework.util.date.DateUtil;
import com.sf.framework.util.system.SystemToolkit;
import com.sf.framework.util.ui.FXUtil;
import com.sf.framework.util.ui.combobox.ClientComboBox;
import com.sf.framework.util.ui.controlsfx.datetime.DateTimePicker;
import com.sf.module.weight.beans.IBSOrderInterfaceParm;
import com.sf.module.weight.biz.IBSOrderBiz;
import com.sf.module.weight.util.ConstantsWeight;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

/**
 * 国际ibs重量下载界面
 */
public class IBSForeignWeightDownloadFXMLController  extends FXBaseQueryController  {
	
	

	@FXML
	private TableView<OrderCfgFx> table;       //数据表格
	@FXML
	private DateTimePicker beginDate;   //开始时间
	@FXML
	private ClientComboBox<ComboBoxItem> custCode;//客户代码

	/**
	 * Backing list bound to the table in initTable; its contents are replaced on the FX thread, in
	 * dealRsult.
	 */
	private ObservableList<OrderCfgFx> ibsOrderList = FXCollections.observableArrayList();
	
	
	
    /**
     * Formats the start and end times sent in the download request as year-month-day
     * hour:minute:second text.
     */
    private SimpleDateFormat sdf = new  SimpleDateFormat("yyyy-MM-dd HH:mm:ss" );
	/**
	 * Used only by the download path; paging queries go through the static IBSOrderBiz.queryData
	 * instead.
	 */
	private IBSOrderBiz ibsOrderBiz = new IBSOrderBiz();
	
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		initTable();
		initCalendar();
		initPagebutton();
		super.initialize(location, resources);
	}

	
	/**
	 * 初始化分页按钮
	 */
	private void initPagebutton(){
		// Each paging refresh reloads the page the pagination control asks for; the same query
		// method also serves the reload after a download.
		queryPagination.setOnRefresh(request ->{
			   query(request.getQueryPage());
		});
	}
	
	/**
	 * Shows progress on the calling thread, then fetches the page on a new thread; progress is
	 * hidden either by dealRsult or, on an exception, here after logging and showing the message.
	 */
	protected void query(int currentPage) {
		showProgress();
		new Thread(()->{
        try {
            // A fresh empty PageResponse is passed in with the page number; the returned one
            // supplies the rows and the paging figures.
            PageResponse<OrderCfgFx> pageResponse=IBSOrderBiz.queryData(currentPage,new PageResponse<OrderCfgFx>());
			dealRsult(pageResponse);
		}catch (Exception e) {
			logger.error(e," IBSForeignWeightDownloadFXMLController query error");
			Platform.runLater(()->{
				hideProgress();
				FXUtil.showError(e.getMessage());
			});
		}
	}) .start();
	}
	/**
	 * Runs on the worker thread, so every UI change is posted with Platform.runLater. A null
	 * result only hides progress, leaving the table and paging as they were.
	 */
	private void dealRsult(PageResponse<OrderCfgFx> result) {
		if(result == null){
			Platform.runLater(()->hideProgress());
			return;
		}
		List<OrderCfgFx> data = result.getData();
		Platform.runLater(()->{
			// A non-empty page replaces all rows and takes its paging info from the response; a
			// null or empty list sets every paging figure to zero and warns that the query found
			// nothing, without touching the current rows.
			if(data != null && data.size() > 0){
				ibsOrderList.clear();
				ibsOrderList.addAll(data);
				FXUtil.updatePageInfo(queryPagination, result);
			}else{
				FXUtil.updatePageInfo(queryPagination, 0, 0, 0, 0, 0);
				FXUtil.showAlert4QueryEmpty();
			}
			// Runs in both branches after the row change, with progress hidden last.
			FXUtil.fixTableAfterScroll(table);
			 hideProgress();
		});
	}
	
	@FXML
	void startDownloadAction(ActionEvent event) {
		
		// validateDate returns true for a bad date, meaning none chosen or one later than now, so
		// this branch reports the error and stops before any work starts.
		if(validateDate()){
			FXUtil.showError(SystemToolkit.getPluginMessage("B0081", new Object[]{}));
			return ;
		}
		showProgress();
		
		// The download runs as a Task on its own thread; both completion callbacks call end, which
		// the Task API runs on the FX thread, so page 1 is reloaded after each attempt whether or
		// not it worked.
		Task<Object> t = new Task<Object>(){
			protected void failed() {
				end();
			}
			protected void succeeded() {
				end();
			}
			private void end(){
				query(1);
				hideProgress();
			}
			@Override
			protected Object call() throws Exception {
				// Errors are logged here rather than thrown, so the task completes normally and
				// succeeded is the callback that runs for them.
				try {
					downloadFromIBS();
				} catch (Exception e) {
					logger.error(e, "downloadFromIBS error");
				}
				return null;
			}
			
		};
		new Thread(t).start();
	}
	
	/**
	 * Builds one request for OrderQueryService and sends it only when the customer string is
	 * non-empty.
	 */
	private void downloadFromIBS() {
		IBSOrderInterfaceParm ibs = new IBSOrderInterfaceParm();
		ibs.setServiceName("OrderQueryService");

		// Reads the selected combo item's value; whenShow selects index 0, so a selection exists
		// once the screen has been shown.
		String custCodeSelected = custCode.getSelectionModel().getSelectedItem().getItemValue().toString();
		// "-1" 表示全部：拼接所有客户代码
		if(ConstantsWeight.queryAllCode.equals(custCodeSelected)){
			StringBuilder sb = new StringBuilder();
			// Joins the display text of every other item with commas and drops the trailing comma:
			// items all, A1 and B2 give A1,B2. whenShow gives each code item the same text and
			// value, so the text serves as the code.
			custCode.getItems().filtered(t->!ConstantsWeight.queryAllCode.equals(t.getItemValue().toString())).forEach(t->{
				sb.append(t.getItemText()).append(",");
			});
			// With no items besides the all entry the buffer stays empty and the selected value is
			// kept unchanged.
			if(sb.length()>0){
				custCodeSelected = sb.substring(0, sb.length() - 1);
			}
		}
		if (custCodeSelected.length() > 0) {
			ibs.setCustid(custCodeSelected);
			// The window runs from the picked begin date up to the moment this line runs;
			// validateDate checked that the begin date was not after the time the button was
			// pressed.
			ibs.setStarttime(sdf.format(this.beginDate.getSelectedDate()));
			ibs.setEndtime(sdf.format(new Date()));
			ibsOrderBiz.downloadOrdersFormIBS(ibs);
		} 
	}
	
	/**
	 * True means the date is unusable: absent, or later than the current time in milliseconds. A
	 * begin date equal to now passes.
	 */
	private boolean validateDate(){
		return this.beginDate.getSelectedDate() == null || this.beginDate.getSelectedDate().getTime() > new Date().getTime() ;
	}

	
	private void initCalendar(){
		this.beginDate.setSelectedDate(DateUtil.getDateByYMD(new Date(),false,true));
	}
	/**
	 * Columns are created in code; each header text comes from a plugin message key and each cell
	 * reads the named property of OrderCfgFx through PropertyValueFactory, so renaming a bean
	 * property means changing the string here too.
	 */
	private void initTable(){
		table.setItems(ibsOrderList);
		TableColumn numberColumn = FXUtil.tableColRownum();//行号
		TableColumn mailno = new TableColumn(SystemToolkit.getPluginMessage("A0099", new Object[]{}));
	    mailno.setCellValueFactory(new PropertyValueFactory("mailNo"));
	    mailno.setPrefWidth(100);
	    // Only this column carries user data, its property name.
	    mailno.setUserData("mailNo");
	    TableColumn j_custid = new TableColumn(SystemToolkit.getPluginMessage("A0051", new Object[]{}));
	    j_custid.setCellValueFactory(new PropertyValueFactory("custCode"));
	    j_custid.setPrefWidth(100);
	    TableColumn customer = new TableColumn(SystemToolkit.getPluginMessage("A0229", new Object[]{}));
	    customer.setCellValueFactory(new PropertyValueFactory("clientCode"));
	    customer.setPrefWidth(100);
	    TableColumn orderNo = new TableColumn(SystemToolkit.getPluginMessage("A0001", new Object[]{}));
	    orderNo.setCellValueFactory(new PropertyValueFactory("orderId"));
	    orderNo.setPrefWidth(100);
	    TableColumn childWbNo = new TableColumn(SystemToolkit.getPluginMessage("A0053", new Object[]{}));
	    childWbNo.setCellValueFactory(new PropertyValueFactory("childNo"));
	    childWbNo.setPrefWidth(100);
	    TableColumn expressType = new TableColumn(SystemToolkit.getPluginMessage("A0339", new Object[]{}));
	    expressType.setCellValueFactory(new PropertyValueFactory("expressType"));
	    expressType.setPrefWidth(80);
	    TableColumn jCompany = new TableColumn(SystemToolkit.getPluginMessage("A0428", new Object[]{}));
	    jCompany.setCellValueFactory(new PropertyValueFactory("jCompany"));
	    jCompany.setPrefWidth(80);
	    TableColumn jContact = new TableColumn(SystemToolkit.getPluginMessage("A0429", new Object[]{}));
	    jContact.setCellValueFactory(new PropertyValueFactory("jContact"));
	    jContact.setPrefWidth(80);
	    TableColumn jTel = new TableColumn(SystemToolkit.getPluginMessage("A0430", new Object[]{}));
	    jTel.setCellValueFactory(new PropertyValueFactory("jTel"));
	    jTel.setPrefWidth(80);
	    TableColumn jCountry = new TableColumn(SystemToolkit.getPluginMessage("A0431", new Object[]{}));
	    jCountry.setCellValueFactory(new PropertyValueFactory("sourceCountryCode"));
	    jCountry.setPrefWidth(80);
	    TableColumn jProvince = new TableColumn(SystemToolkit.getPluginMessage("A0432", new Object[]{}));
	    jProvince.setCellValueFactory(new PropertyValueFactory("jProvince"));
	    jProvince.setPrefWidth(80);
	    TableColumn jCity = new TableColumn(SystemToolkit.getPluginMessage("A0433", new Object[]{}));
	    jCity.setCellValueFactory(new PropertyValueFactory("jCity"));
	    jCity.setPrefWidth(80);
	    TableColumn jAddress = new TableColumn(SystemToolkit.getPluginMessage("A0434", new Object[]{}));
	    jAddress.setCellValueFactory(new PropertyValueFactory("jAddress"));
	    jAddress.setPrefWidth(80);
	    TableColumn dCompany = new TableColumn(SystemToolkit.getPluginMessage("A0435", new Object[]{}));
	    dCompany.setCellValueFactory(new PropertyValueFactory("dCompany"));
	    dCompany.setPrefWidth(80);
	    TableColumn dContact = new TableColumn(SystemToolkit.getPluginMessage("A0436", new Object[]{}));
	    dContact.setCellValueFactory(new PropertyValueFactory("dContact"));
	    dContact.setPrefWidth(80);
	    TableColumn dTel = new TableColumn(SystemToolkit.getPluginMessage("A0439", new Object[]{}));
	    dTel.setCellValueFactory(new PropertyValueFactory("dTel"));
	    dTel.setPrefWidth(80);
	    TableColumn dCountry = new TableColumn(SystemToolkit.getPluginMessage("A0440", new Object[]{}));
	    dCountry.setCellValueFactory(new PropertyValueFactory("destCountryCode"));
	    dCountry.setPrefWidth(80);
	    TableColumn dProvince = new TableColumn(SystemToolkit.getPluginMessage("A0441", new Object[]{}));
	    dProvince.setCellValueFactory(new PropertyValueFactory("dProvince"));
	    dProvince.setPrefWidth(80);
	    TableColumn dCity = new TableColumn(SystemToolkit.getPluginMessage("A0442", new Object[]{}));
	    dCity.setCellValueFactory(new PropertyValueFactory("dCity"));
	    dCity.setPrefWidth(80);
	    TableColumn dAreaCode = new TableColumn(SystemToolkit.getPluginMessage("A0437", new Object[]{}));
	    dAreaCode.setCellValueFactory(new PropertyValueFactory("dAreaCode"));
	    dAreaCode.setPrefWidth(80);
	    TableColumn dPost = new TableColumn(SystemToolkit.getPluginMessage("A0438", new Object[]{}));
	    dPost.setCellValueFactory(new PropertyValueFactory("dpostalCode"));
	    dPost.setPrefWidth(80);
	    TableColumn dAddress = new TableColumn(SystemToolkit.getPluginMessage("A0443", new Object[]{}));
	    dAddress.setCellValueFactory(new PropertyValueFactory("dAddress"));
	    dAddress.setPrefWidth(80);




	    // The order in this array is the left-to-right display order, starting with the row number
	    // column.
	    table.getColumns().addAll(new TableColumn[]{numberColumn,mailno,j_custid,customer,orderNo,childWbNo,expressType
	    ,jCompany,jContact,jTel,jCountry,jProvince,jCity,jAddress,dCompany,dContact,dTel,dCountry,dProvince,dCity
	    ,dAreaCode,dPost,dAddress});
		// Copy support is added after all columns exist.
		FXUtil.tableSupportCopy(table);
		
	}



	/**
	 * Nothing is released when the screen closes.
	 */
	@Override
	public void closing() {

	}
	
	/**
	 * The all entry goes first, then one item per business config entry that has an account code;
	 * null entries and ones without a code are skipped. Index 0, the all entry, is then selected.
	 */
	public void whenShow() {
		ObservableList<BusinesscfgFx> busList = UserContent.getInstance().getBusinessConfig();
		ComboBoxItem first = new ComboBoxItem(ConstantsWeight.queryAllCode, ConstantsWeight.getInstance().queryAll);
		custCode.getItems().add(first);
		if (busList != null) {
			busList.filtered(t->t != null && t.getCustomerAcctCode() != null).forEach(b->{
				String code = b.getCustomerAcctCode();
				ComboBoxItem item = new ComboBoxItem(code,code);
				custCode.getItems().add(item);
			});
		}
		custCode.getSelectionModel().select(0);
	}
}
