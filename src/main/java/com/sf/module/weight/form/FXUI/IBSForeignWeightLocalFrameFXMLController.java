/*
 * Queries order records for a date range and the number typed in mhawbNo_tx, shows them as
 * checkable rows, and lets the user print invoices or waybills, edit one order, or submit finished
 * orders. query runs the database call on a worker thread and hands the page to dealResult, which
 * wraps each bean in an IBSOrderConfirmedCfg and refills doubleCheckList on the FX thread.
 * doubleCheckList is the table's item list and the one shared state: getSelectedOrders reads its
 * checked rows for printing, editing and submitting. submit saves each finished order as
 * confirmed, deletes its double-check record and removes the row, all from a background Task.
 */
package com.sf.module.weight.form.FXUI;

import com.sf.common.domain.page.PageResponse;
import com.sf.framework.core.plugin.GlobeResourceProvider;
import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;
import com.sf.framework.uishell.fx.FXClientFrame;
import com.sf.framework.uishell.fx.FXClientLoginFrame;
import com.sf.framework.uishell.fx.controller.FXBaseQueryController;
import com.sf.framework.util.date.DateUtil;
import com.sf.framework.util.db.DBUtil;
import com.sf.framework.util.lang.BeanUtil;
import com.sf.framework.util.lang.CommonUtil;
import com.sf.framework.util.system.SystemToolkit;
import com.sf.framework.util.ui.FXUtil;
import com.sf.framework.util.ui.cell.ExpressTypeTabelCell;
import com.sf.framework.util.ui.controlsfx.datetime.DateTimePicker;
import com.sf.module.weight.beans.IBSOrderConfirmed;
import com.sf.module.weight.beans.IBSOrderConfirmedCfg;
import com.sf.module.weight.biz.IBSOrderConfirmedBiz;
import com.sf.module.weight.util.IBSForeignOrderWeightUtil;
import com.sf.module.weight.util.IBSPrinterUtil;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;

public class IBSForeignWeightLocalFrameFXMLController extends FXBaseQueryController {
    private static final Logger logger = LoggerFactory.getLogger(DoubleCheckFXMLController.class);
    private IBSOrderConfirmedBiz orderConfirmedBiz = IBSOrderConfirmedBiz.getInstance();
    private IBSForeignOrderWeightUtil ibsForeignOrderWeightUtil = IBSForeignOrderWeightUtil.getInstance();

    @FXML
    private DateTimePicker startTime;

    @FXML
    private DateTimePicker endTime;

    @FXML
    private TextField mhawbNo_tx;

    @FXML
    private Button search_bt;

    @FXML
    private Button edit_bt;

    @FXML
    private Button submit_bt;

    @FXML
    private TableView<IBSOrderConfirmedCfg> tableView;

    /**
     * Bound to tableView in initColumn, so every clear, addAll or removeAll on it redraws the
     * table. Rows are only changed on the FX thread, inside runLater or the Task callbacks.
     */
    private ObservableList<IBSOrderConfirmedCfg> doubleCheckList = FXCollections.observableArrayList();

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // The base class runs first, which sets up queryPagination before initPagebutton registers
        // its handler.
        super.initialize(location, resources);
        // 初始化组件事件
        initDate();
        initColumn();
        initPagebutton();
    }

    private void initPagebutton() {
        // Paging controls ask for a page, and that page number is passed straight to query with
        // the current filter values.
        queryPagination.setOnRefresh(request -> {
            query(request.getQueryPage());
        });
    }

    @FXML
    void onPrintInvoiceAction(ActionEvent event) {
        // If the invoice print settings are not ready, the method returns at once with no message
        // shown here.
        if (!ibsForeignOrderWeightUtil.isInvoicePrintConfReady()) {
            return;
        }

        // A null list means no row is checked, because getSelectedOrders returns null instead of
        // an empty list.
        List<IBSOrderConfirmedCfg> selectedItems = getSelectedOrders();
        if (selectedItems == null) {
            FXUtil.showError(SystemToolkit.getPluginJarMessage("custom", "B0004"));
            return;
        }

        List<IBSOrderConfirmed> ibsOrderLocalList = selectedItems.stream().map(origin -> origin.getOrderConfirmed()).collect(Collectors.toList());
        // Only the underlying IBSOrderConfirmed beans are sent to print. This call differs from
        // the waybill one only in its type argument, "2" here and "1" there.
        IBSPrinterUtil.startPrintOrderService(ibsOrderLocalList, null, "2", 0, 1);
    }

    @FXML
    void onPrintWayBillAction(ActionEvent event) {
        if (!ibsForeignOrderWeightUtil.isWayBillPrintConfigReady()) {
            return;
        }

        List<IBSOrderConfirmedCfg> selectedItems = getSelectedOrders();
        if (selectedItems == null) {
            FXUtil.showError(SystemToolkit.getPluginJarMessage("custom", "B0004"));
            return;
        }

        List<IBSOrderConfirmed> ibsOrderLocalList = selectedItems.stream().map(origin -> origin.getOrderConfirmed()).collect(Collectors.toList());
        IBSPrinterUtil.startPrintOrderService(ibsOrderLocalList, null, "1", 0, 1);
    }

    @FXML
    void mhawbNo_tx_Key_Pressed(KeyEvent event) {
        // Enter starts a new search from page 1. Selecting the text afterwards means the next
        // number typed replaces the old one.
        if (event.getCode() == KeyCode.ENTER) {
            query(1);
            mhawbNo_tx.selectAll();
        }
    }

    protected void query(int currentPage) {
        // Stops before showing progress if either date is missing or the end is before the start.
        if (!validateTime()) {
            FXUtil.showError(SystemToolkit.getPluginMessage("B0017"));
            return;
        }

        showProgress();

        // Each search starts its own thread so the UI stays responsive. On any exception the
        // progress indicator is hidden and an error shown on the FX thread, and the table keeps
        // its old rows.
        new Thread(() -> {
            try {
                // "0,1" is passed unchanged to queryData along with the date range and the typed
                // number. A new empty PageResponse is passed in and filled by the call.
                dealResult(IBSOrderConfirmedBiz.queryData(
                        currentPage,
                        startTime.getSelectedDate(),
                        endTime.getSelectedDate(),
                        mhawbNo_tx.getText(),
                        "0,1",
                        new PageResponse<>(),
                        DBUtil.getIBSOrdeDoubleCheckCacheManager()));
            } catch (Exception ex) {
                logger.error(ex, "IBSForeignWeightLocalFrameFXMLController query error.");
                Platform.runLater(() -> {
                    hideProgress();
                    FXUtil.showError(SystemToolkit.getPluginMessage("B0018"));
                });
            }
        }).start();
    }

    // 处理结果
    private void dealResult(PageResponse<IBSOrderConfirmed> result) {
        // A null result clears the table and hides progress but leaves the pagination and the
        // empty-result alert untouched.
        if (result == null) {
            Platform.runLater(() -> {
                doubleCheckList.clear();
                hideProgress();
            });
            return;
        }

        List<IBSOrderConfirmed> data = result.getData();
        // List, table, pagination and progress are touched only inside runLater, because this
        // method is called from the query worker thread.
        Platform.runLater(() -> {
            doubleCheckList.clear();
            // An empty page zeroes the pagination and shows the empty-query alert. A non-empty
            // page takes its paging figures from result.
            if (data != null && data.size() > 0) {
                //设置list
                List<IBSOrderConfirmedCfg> orderCfgs = new ArrayList<>();
                //将bean包装为Cfg
                data.stream().filter(t -> {
                    // Null entries in the page are skipped, so the table may show fewer rows than
                    // the page reports.
                    if (t != null) return true;
                    return false;
                }).forEach(t -> {
                    // After the Cfg is built from the bean, the bean's fields are copied onto it,
                    // so the PropertyValueFactory columns can read them from the row object by
                    // name.
                    IBSOrderConfirmedCfg cfg = new IBSOrderConfirmedCfg(t);
                    BeanUtil.copyProperties(t, cfg);
                    orderCfgs.add(cfg);
                });
                // 填充列表
                doubleCheckList.addAll(orderCfgs);
                // 更新分页信息
                FXUtil.updatePageInfo(queryPagination, result);
            } else {
                //没有数据
                FXUtil.updatePageInfo(queryPagination, 0, 0, 0, 0, 0);
                FXUtil.showAlert4QueryEmpty();
            }

            FXUtil.fixTableAfterScroll(tableView);
            hideProgress();
        });
    }

    private void initDate() {
        // 默认为当天
        startTime.setSelectedDate(DateUtil.getDateByYMD(new Date(), false, true));
        endTime.setSelectedDate(DateUtil.getDateByYMD(new Date(), true, true));

    }

    private void initColumn() {
        tableView.setItems(doubleCheckList);
        // The row-number and check-box columns come from FXUtil; each other column reads one named
        // property of IBSOrderConfirmedCfg, so a renamed getter leaves its column empty.
        TableColumn rownum = FXUtil.tableColRownum(); // 序号
        TableColumn colSelect = FXUtil.tableColCheckBox();
        TableColumn mailno = new TableColumn(SystemToolkit.getPluginMessage("A0099"));
        mailno.setCellValueFactory(new PropertyValueFactory("mailNo"));
        mailno.setPrefWidth(100);
        TableColumn custId = new TableColumn(SystemToolkit.getPluginMessage("A0051"));
        custId.setCellValueFactory(new PropertyValueFactory("custId"));
        custId.setPrefWidth(80);
        TableColumn orderNo = new TableColumn(SystemToolkit.getPluginMessage("A0001"));
        // This column reads referenceNo1, and the postal-code column below reads recPostCode, so
        // the column names differ from their properties.
        orderNo.setCellValueFactory(new PropertyValueFactory("referenceNo1"));
        orderNo.setPrefWidth(80);
        TableColumn subMailNo = new TableColumn(SystemToolkit.getPluginMessage("A0053"));
        subMailNo.setCellValueFactory(new PropertyValueFactory("subMailNo"));
        subMailNo.setPrefWidth(80);
        TableColumn expressType = new TableColumn(SystemToolkit.getPluginMessage("A0339"));
        expressType.setCellValueFactory(new PropertyValueFactory("expressType"));
        // Express-type values are drawn by ExpressTypeTabelCell instead of the default text cell.
        expressType.setCellFactory(param -> new ExpressTypeTabelCell());
        expressType.setPrefWidth(80);
        TableColumn sendCompany = new TableColumn(SystemToolkit.getPluginMessage("A0428"));
        sendCompany.setCellValueFactory(new PropertyValueFactory("sendCompany"));
        sendCompany.setPrefWidth(80);
        TableColumn sendContact = new TableColumn(SystemToolkit.getPluginMessage("A0429"));
        sendContact.setCellValueFactory(new PropertyValueFactory("sendContact"));
        sendContact.setPrefWidth(80);
        TableColumn sendTel = new TableColumn(SystemToolkit.getPluginMessage("A0430"));
        sendTel.setCellValueFactory(new PropertyValueFactory("sendTel"));
        sendTel.setPrefWidth(80);
        TableColumn sendCountry = new TableColumn(SystemToolkit.getPluginMessage("A0431"));
        sendCountry.setCellValueFactory(new PropertyValueFactory("sendCountry"));
        sendCountry.setPrefWidth(80);
        TableColumn sendProvince = new TableColumn(SystemToolkit.getPluginMessage("A0432"));
        sendProvince.setCellValueFactory(new PropertyValueFactory("sendProvince"));
        sendProvince.setPrefWidth(80);
        TableColumn sendCity = new TableColumn(SystemToolkit.getPluginMessage("A0433"));
        sendCity.setCellValueFactory(new PropertyValueFactory("sendCity"));
        sendCity.setPrefWidth(80);
        TableColumn sendAddress = new TableColumn(SystemToolkit.getPluginMessage("A0434"));
        sendAddress.setCellValueFactory(new PropertyValueFactory("sendAddress"));
        sendAddress.setPrefWidth(80);
        TableColumn recCompany = new TableColumn(SystemToolkit.getPluginMessage("A0435"));
        recCompany.setCellValueFactory(new PropertyValueFactory("recCompany"));
        recCompany.setPrefWidth(80);
        TableColumn recContact = new TableColumn(SystemToolkit.getPluginMessage("A0436"));
        recContact.setCellValueFactory(new PropertyValueFactory("recContact"));
        recContact.setPrefWidth(80);
        TableColumn recTel = new TableColumn(SystemToolkit.getPluginMessage("A0439"));
        recTel.setCellValueFactory(new PropertyValueFactory("recTel"));
        recTel.setPrefWidth(80);
        TableColumn recCountry = new TableColumn(SystemToolkit.getPluginMessage("A0440"));
        recCountry.setCellValueFactory(new PropertyValueFactory("recCountry"));
        recCountry.setPrefWidth(80);
        TableColumn recProvince = new TableColumn(SystemToolkit.getPluginMessage("A0441"));
        recProvince.setCellValueFactory(new PropertyValueFactory("recProvince"));
        recProvince.setPrefWidth(80);
        TableColumn recCity = new TableColumn(SystemToolkit.getPluginMessage("A0442"));
        recCity.setCellValueFactory(new PropertyValueFactory("recCity"));
        recCity.setPrefWidth(80);
        TableColumn recAreaCode = new TableColumn(SystemToolkit.getPluginMessage("A0437"));
        recAreaCode.setCellValueFactory(new PropertyValueFactory("recAreaCode"));
        recAreaCode.setPrefWidth(80);
        TableColumn recPost = new TableColumn(SystemToolkit.getPluginMessage("A0438"));
        recPost.setCellValueFactory(new PropertyValueFactory("recPostCode"));
        recPost.setPrefWidth(80);
        TableColumn recAddress = new TableColumn(SystemToolkit.getPluginMessage("A0443"));
        recAddress.setCellValueFactory(new PropertyValueFactory("recAddress"));
        recAddress.setPrefWidth(80);
        // The check-box column is added first, before the row number, so the order here sets the
        // display order and not the order of creation.
        tableView.getColumns().addAll(colSelect, rownum, mailno, custId, orderNo, subMailNo, expressType, sendCompany,
                sendContact, sendTel, sendCountry, sendProvince, sendCity, sendAddress, recCompany, recContact, recTel,
                recCountry, recProvince, recCity, recAreaCode, recPost, recAddress);

    }

    /**
     * Collects the rows whose isSelect flag is true, in table order. Callers test for null,
     * because an empty result becomes null.
     */
    private List<IBSOrderConfirmedCfg> getSelectedOrders() {
        List<IBSOrderConfirmedCfg> ords = new ArrayList<>();
        doubleCheckList.stream().filter(t -> {
            return t.getIsSelect();
        }).forEach(t -> {
            ords.add(t);
        });
        return CommonUtil.isEmpty(ords) ? null : ords;
    }


    @FXML
    protected void onSearch(ActionEvent event) {
        query(1);
    }

    @FXML
    protected void onEdit(ActionEvent event) {
        modifyRowData();
    }

    @Override
    protected void queryCurrentPage() {
        // Only delegates to the base class.
        super.queryCurrentPage();
    }

    private void modifyRowData() {
        List<IBSOrderConfirmedCfg> selectedList = getSelectedOrders();
        // A non-null list has at least one row, so this branch needs exactly one checked row. With
        // none or several checked, the error in the else branch is shown.
        if (selectedList != null && selectedList.size() <= 1) {
            IBSOrderConfirmedCfg orderConfirmed = selectedList.get(0);
            if (orderConfirmed != null) {
                EditIBSOrderConfirmedPaneFXMLController controller
                        = new EditIBSOrderConfirmedPaneFXMLController(this
                        , CommonUtil.toInt(queryPagination.getNumber(), 1));
                controller.setOrder(orderConfirmed);
                ResourceBundle resourceBundle = GlobeResourceProvider.getResourceBundle();
                // Uses the main frame as the owner, or the login frame when there is no main frame
                // instance yet. Either one is cast to Stage.
                Object owner = null == FXClientFrame.getInstance() ? FXClientLoginFrame.getInstance() : FXClientFrame.getInstance();
                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                double width = screenSize.getWidth();
                double height = screenSize.getHeight();
                // The window is 1100 by 900, reduced to the screen size when the screen is
                // smaller. On a 1366 by 768 screen this gives 1100 by 768.
                double width_default = 1100 > width ? width : 1100;
                double height_default = 900 > height ? height : 900;
                FXUtil.showWindow(SystemToolkit.getPluginMessage("edit"),
                        FXUtil.loadGobalFXML("EditIBSOrderConfirmedPaneFXML", controller, resourceBundle),
                        true, (Stage) owner, width_default, height_default, null);
            }
        } else {
            FXUtil.showError(SystemToolkit.getPluginJarMessage("custom", "B0004"));
        }
    }

    /**
     * 提交
     *
     * @param event
     */
    @FXML
    protected void onSubimit(ActionEvent event) {
        List<IBSOrderConfirmedCfg> selectedList = getSelectedOrders();
        // Nothing is submitted unless at least one row is checked.
        if (selectedList == null) {
            FXUtil.showError(SystemToolkit.getPluginJarMessage("custom", "B0004"));
        } else {
            submit(selectedList);
        }
    }

    private void submit(List<IBSOrderConfirmedCfg> selectedItems) {
        // call() runs on the thread started below. succeeded() and failed() are run by JavaFX on
        // the FX thread, so only they touch the table.
        Task<Object> task = new Task<Object>() {

            // Rows whose order was both saved and removed from double-check. Only these leave the
            // table.
            List<IBSOrderConfirmedCfg> successList = new ArrayList<>();

            /** Set when an order could not be saved to the confirmed cache. */
            boolean unsaved;

            @Override
            protected void succeeded() {
                hideProgress();
                // Every remaining row is unchecked, including rows skipped because their order was
                // not finished.
                clearnSelect();
                doubleCheckList.removeAll(successList);
                tableView.setItems(doubleCheckList);
                // A single unsaved order makes the whole run report B0061, even when other rows
                // were saved and removed.
                if (unsaved) {
                    FXUtil.showError(SystemToolkit.getPluginMessage("B0061"));
                } else {
                    FXUtil.showAlert4Success();
                }
            }

            @Override
            protected void failed() {
                // Unlike succeeded(), this leaves the remaining rows checked.
                hideProgress();
                // The rows handled before the error have left the double-check cache.
                doubleCheckList.removeAll(successList);
                FXUtil.showError(SystemToolkit.getPluginMessage("B0061"));
            }

            @Override
            protected Object call() throws Exception {
                showProgress();
                try {
                    for (IBSOrderConfirmedCfg orderConfirmedCfg : selectedItems) {
                        IBSOrderConfirmed orderConfirmed = orderConfirmedCfg.getOrderConfirmed();
                        // Only orders whose dealt sub-order count equals their total sub-order
                        // count are submitted. The other checked rows, and those that could not be
                        // saved, stay in the table.
                        if (orderConfirmed.getSubOrderDealedNumber() == orderConfirmed.getSubOrderNumber()) {
                            // A row joins successList only after both the save and the delete
                            // return. An exception from either call ends the loop, and the orders
                            // after it are not tried.
                            boolean result = orderConfirmedBiz.saveIBSOrderConfirmed(orderConfirmed);
                            if (result) {
                                //删除复核信息
                                orderConfirmedBiz.deleteIBSOrderDoubleCheck(orderConfirmed);
                                successList.add(orderConfirmedCfg);
                            } else {
                                // An order that did not save stays in the table, and the loop goes
                                // on with the next order.
                                unsaved = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Rethrown so that failed() reports it on the FX thread.
                    logger.error("IBSForeignWeightLocalFrameFXMLController onSubimit exception :" + e);
                    throw e;
                }
                // The total logged counts only the orders that were saved and deleted, not every
                // checked row.
                logger.info("Double-checking IBSOrder have been saved to local datas. total : " + successList.size());
                return null;
            }

        };

        // The task runs on a plain thread with no executor, and each submit starts a new one.
        new Thread(task).start();
    }

    private boolean validateTime() {
        // Equal start and end times pass. For example, a start and end both at 10:00 are valid,
        // while an end at 09:59 with a start at 10:00 fails.
        return endTime.getSelectedDate() != null && startTime.getSelectedDate() != null
                && endTime.getSelectedDate().getTime() >= startTime.getSelectedDate().getTime();
    }

    private void clearnSelect() {
        // Clears the flag on the table's current items, which is doubleCheckList, so
        // getSelectedOrders returns null until the user checks rows again.
        tableView.getItems().forEach(e -> {
            e.setIsSelect(false);
        });
    }


}
