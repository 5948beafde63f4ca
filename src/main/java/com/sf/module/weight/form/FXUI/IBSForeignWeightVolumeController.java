/*
 * Backs a JavaFX dialog that lists client item volume records (name, length, width, height) in a
 * paged table, lets the user add, edit and delete them on the server, and hands a double-clicked
 * row back to the owner. initialize binds the visibility and disabled state of the form, top bar,
 * table and pagination to isEditing, wires the pagination and Enter-key queries, builds the table
 * and loads page 1. Query, save and delete each run a Task on a new thread: progress is shown on
 * the table first and hidden again in succeeded() or failed(), which JavaFX runs on the FX thread.
 * Add and edit fill editingItem into the form; onSave validates it, writes it back and saves, and
 * on success the form is left and the current page reloaded.
 */
package com.sf.module.weight.form.FXUI;

import com.google.gson.Gson;
import com.sf.common.domain.ClientWeightVolume;
import com.sf.common.domain.ClientWeightVolumeFX;
import com.sf.common.domain.page.PageRequest;
import com.sf.common.domain.page.PageResponse;
import com.sf.framework.core.transport.ClientTransport;
import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;
import com.sf.framework.util.lang.BeanUtil;
import com.sf.framework.util.lang.CommonUtil;
import com.sf.framework.util.net.NetUtil;
import com.sf.framework.util.system.SystemToolkit;
import com.sf.framework.util.ui.FXUtil;
import com.sf.framework.util.ui.pagination.query.QueryPagination;
import com.sf.module.weight.form.IUpdateVolumeValue;
import com.sf.module.weight.util.WeightUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.stage.Window;

/**
 * 客户体积管理.
 */
public class IBSForeignWeightVolumeController {
    
    /**
     * Used by the failure handlers of the background tasks to log the thrown exception.
     */
    private static final Logger logger = LoggerFactory.getLogger(IBSForeignWeightVolumeController.class);
    
    @FXML
    // fx:id="editFormTitle"
    private Label editFormTitle;
    
    @FXML
    // ResourceBundle that was given to the FXMLLoader
    private ResourceBundle resources;
    
    @FXML
    // fx:id="topContainer"
    private HBox topContainer;
    
    @FXML
    // URL location of the FXML file that was given to the FXMLLoader
    private URL location;
    
    @FXML
    // fx:id="txtEditingHeight"
    private TextField txtEditingHeight;
    
    @FXML
    // fx:id="txtName"
    private TextField txtName;
    
    @FXML
    // fx:id="center"
    private StackPane center;
    
    @FXML
    // fx:id="editForm"
    private BorderPane editForm;
    
    @FXML
    // fx:id="txtEditingName"
    private TextField txtEditingName;
    
    @FXML
    // fx:id="tableView"
    private TableView<ClientWeightVolumeFX> tableView;
    
    @FXML
    // fx:id="txtEditingLength"
    private TextField txtEditingLength;
    
    @FXML
    // fx:id="txtEditingWidth"
    private TextField txtEditingWidth;
    
    @FXML
    // fx:id="queryPagination"
    private QueryPagination queryPagination;
    
    /**
     * True while the edit form is open; initialize binds the form, top bar and table to it, and a
     * listener updates the pagination from it.
     */
    private BooleanProperty isEditing;
    
    /**
     * Backing list of the table; showQueryResult clears and refills it after each query.
     */
    private ObservableList<ClientWeightVolumeFX> tableItems;
    
    /**
     * Record being edited, set by onAdd or onEdit and reset to null by exitUpdating; onSave,
     * updateEditForm and the save task dereference it, so they need it set.
     */
    private ClientWeightVolumeFX editingItem;
    
    /**
     * True when the last query returned fewer than two pages; combined with isEditing in
     * updatePaginationDisableState.
     */
    private boolean disablePagination;
    
    /**
     * Receives the double-clicked row in onSelectVolume.
     */
    private IUpdateVolumeValue owner;
    
    /**
     * The property and list are created here, before initialize binds the controls to them.
     */
    public IBSForeignWeightVolumeController(IUpdateVolumeValue owner) {
        this.isEditing = new SimpleBooleanProperty(false);
        this.tableItems = FXCollections.observableArrayList();
        this.owner = owner;
    }
    
    @FXML
    void onSave(ActionEvent event) {
        // validate returns null when every check passes, otherwise one formatted message holding
        // all failures.
        String validateResult = validate();
        boolean valid = null == validateResult;
        if (valid) {
            // The form is copied into editingItem only after validation passed, with the name
            // trimmed; doSave then sends editingItem as it stands.
            editingItem.setItemName(txtEditingName.getText().trim());
            editingItem.setItemLength(CommonUtil.toDouble(txtEditingLength.getText()));
            editingItem.setItemWidth(CommonUtil.toDouble(txtEditingWidth.getText()));
            editingItem.setItemHeight(CommonUtil.toDouble(txtEditingHeight.getText()));
            doSave();
        } else {
            FXUtil.showError(getCurParentWindow(), validateResult);
        }
    }
    
    /**
     * Collects every failure rather than stopping at the first: the two name checks exclude each
     * other, and the dimension checks depend on isEmptyVal. For example, a blank name with length
     * 0 yields two messages, B0032 and B0048.
     */
    String validate() {
        String text = txtEditingName.getText().trim();
        List<String> errorMsgs = new ArrayList<>();
        /**
         * 项目名称不能为空!
         */
        if ("".equals(text))
            errorMsgs.add(SystemToolkit.getPluginMessage("B0032"));
        /**
         * text.length() <= 25 项目名称不能超过25个字符!
         */
        else if (text.length() > 25)
            errorMsgs.add(SystemToolkit.getPluginMessage("B0033"));
        
        // Each text is converted the same way onSave converts it, so what passes here is what gets
        // saved.
        Double length = CommonUtil.toDouble(txtEditingLength.getText());
        Double width = CommonUtil.toDouble(txtEditingWidth.getText());
        Double height = CommonUtil.toDouble(txtEditingHeight.getText());
        
        if (isEmptyVal(length, width, height)) {
            /**
             * B0048 长宽高不能为空!
             */
            errorMsgs.add(SystemToolkit.getPluginMessage("B0048"));
        }
        
        else {
            // Only non-empty info strings count as errors, so an empty string from the validator
            // means that check passed.
            Consumer<String> infoHanlder = info -> {
                if (!"".equals(info))
                    errorMsgs.add(info);
            };
            // The result consumer discards its value; only messages given to the info handler can
            // fail validation.
            WeightUtil.validateVolume4US(length, width, height, result -> {}, infoHanlder);
        }
        // Null stands for valid; onSave tests exactly that.
        return errorMsgs.isEmpty() ? null : CommonUtil.getFormatErrorMsg(errorMsgs);
    }
    
    /**
     * True when any dimension equals 0, e.g. 10, 0, 5 gives true and 10, 2, 5 gives false; only
     * zero is tested here, other ranges are left to WeightUtil.
     */
    private boolean isEmptyVal(Double length, Double width, Double height) {
        double defaultValue = 0D;
        return defaultValue == length || defaultValue == width || defaultValue == height ? true : false;
    }
    
    /**
     * 异步保存，不影响主界面操作。.
     */
    void doSave() {
        /**
         * 弹窗loading.
         */
        showProgress();
        // call() runs on the new thread and must not touch controls; the succeeded and failed
        // overrides do the UI work.
        new Thread(new Task<Long>() {
            /**
             * 保存成功.
             */
            @Override
            protected void succeeded() {
                /**
                 * 结束loading
                 */
                hideProgress();
                /**
                 * 保存成功弹窗提示.
                 */
                FXUtil.showAlert4Success(getCurParentWindow());
                /**
                 * 退出该窗口显示，返回到查询显示.
                 */
                exitUpdating();
                /**
                 * 刷新列表当前页面.
                 */
                queryCurrentPage();
            }
            
            /**
             * 保存失败.
             */
            @Override
            protected void failed() {
                /**
                 * 结束loading
                 */
                hideProgress();
                Throwable exception = getException();
                logger.error(exception, "query err");
                /**
                 * 弹窗提示客户端和服务器通信错误.
                 */
                FXUtil.showError4Failed(getCurParentWindow());
            }
            
            /**
             * 发起客户端和服务器端的保存.
             */
            @Override
            protected Long call() throws Exception {
                // editingItem is copied into the plain domain type before Gson turns it into JSON;
                // a reply that is not a Long makes the cast throw, which ends in failed().
                ClientWeightVolume saveItem = new ClientWeightVolume();
                BeanUtil.copyProperties(editingItem, saveItem);
                Gson gson = new Gson();
                String json = gson.toJson(saveItem);
                Object returnValue = ClientTransport.sendData("/weightandorder/saveClientWeightVolume", json);
                return (Long) returnValue;
            }
        }).start();
    }
    
    /**
     * 获取当前查询窗口.
     *
     * @return 表格所在窗口
     */
    private Window getCurParentWindow() {
        // The window holding the table is the parent of every alert and error dialog here.
        return FXUtil.getWindow(tableView);
    }
    
    @FXML
    void onCancel(ActionEvent event) {
        // Leaves the form without any server call, discarding what was typed.
        exitUpdating();
    }
    
    @FXML
    void onQuery(ActionEvent event) {
        // A new search always starts again at page 1.
        query(1);
    }
    
    @FXML
    void onAdd(ActionEvent event) {
        // A new empty item is edited, so updateEditForm fills the form from its unset values.
        editFormTitle.setText(SystemToolkit.getPluginJarMessage("framework", "A0281"));
        editingItem = new ClientWeightVolumeFX();
        updateEditForm();
        isEditing.set(true);
    }
    
    @FXML
    void onEdit(ActionEvent event) {
        if (tableView.getSelectionModel().isEmpty()) {
            /**
             * 请选择要编辑的项目.
             */
            FXUtil.showAlert(getCurParentWindow(), SystemToolkit.getPluginMessage("B0013"));
        } else {
            editFormTitle.setText(SystemToolkit.getPluginJarMessage("framework", "A0122"));
            // editingItem is a copy of the selected row, so onSave leaves the displayed row as it
            // is; a saved edit reaches the table with the reload after the save.
            editingItem = new ClientWeightVolumeFX();
            // The copy also carries the row's id, which call() passes on to the saved object.
            BeanUtil.copyProperties(tableView.getSelectionModel().getSelectedItem(), editingItem);
            updateEditForm();
            isEditing.set(true);
        }
    }
    
    /**
     * Setting isEditing to false fires the listener from initialize, which re-enables the
     * pagination unless the last result had only one page.
     */
    void exitUpdating() {
        isEditing.set(false);
        // clear editing item
        editingItem = null;
        // clear editing form
        txtEditingName.setText("");
        txtEditingLength.setText("");
        txtEditingWidth.setText("");
        txtEditingHeight.setText("");
    }
    
    /**
     * Loads editingItem into the four form fields; it must be set before this is called.
     */
    void updateEditForm() {
        txtEditingName.setText(CommonUtil.toString(editingItem.getItemName()));
        txtEditingLength.setText(CommonUtil.toString(editingItem.getItemLength()));
        txtEditingWidth.setText(CommonUtil.toString(editingItem.getItemWidth()));
        txtEditingHeight.setText(CommonUtil.toString(editingItem.getItemHeight()));
    }
    
    /**
     * 异步查询，不影响主界面操作.
     *
     * @param page 当前页码.
     */
    void query(int page) {
        // page is the number the pagination shows; sendData passes it to the request unchanged.
        showProgress();
        new Thread(new Task<PageResponse<ClientWeightVolume>>() {
            /**
             * 查询成功.
             */
            @Override
            protected void succeeded() {
                hideProgress();
                try {
                    // get() returns the result already computed by call(), so it does not block
                    // here; any exception is only logged.
                    showQueryResult(get());
                } catch (Exception e) {
                    logger.error(e, "query stop.");
                }
            }
            
            /**
             * 查询失败.
             */
            @Override
            protected void failed() {
                /**
                 * 停止loading
                 */
                hideProgress();
                Throwable exception = getException();
                logger.error(exception, "query err");
                /**
                 * 弹窗提示客户端和服务端通信错误.
                 */
                FXUtil.showError4Failed(getCurParentWindow());
            }
            
            /**
             * 在客户端和服务端之间发起查询请求.
             */
            @Override
            protected PageResponse<ClientWeightVolume> call() throws Exception {
                // Runs on the background thread, so the network round trip does not hold up the
                // UI.
                return sendData(page);
            }
        }).start();
    }
    
    /**
     * 根据查询结果刷新展示.
     *
     * @param pageResponse 查询结果
     */
    private void showQueryResult(PageResponse<ClientWeightVolume> pageResponse) {
        // Rows are rebuilt as FX copies of the received records, so the table never shares objects
        // with the response.
        tableItems.clear();
        List<ClientWeightVolume> data = pageResponse.getData();
        if (!CommonUtil.isEmpty(data)) {
            for (ClientWeightVolume iWeightVolume : data) {
                ClientWeightVolumeFX uiItem = new ClientWeightVolumeFX();
                BeanUtil.copyProperties(iWeightVolume, uiItem);
                tableItems.add(uiItem);
            }
        }
        // The server counts pages from 0 and the pagination from 1, so the index is shifted up by
        // one, also for an empty page.
        int pageIndex = pageResponse.getPageIndex();
        pageResponse.setPageIndex(pageIndex + 1);
        // update pagination info
        FXUtil.updatePageInfo(queryPagination, pageResponse);
        // With totalPage 0 or 1 the pagination is disabled; with 2 or more it is enabled unless
        // editing.
        disablePagination = pageResponse.getTotalPage() < 2;
        updatePaginationDisableState();
        // focus on the txtName field
        txtName.requestFocus();
    }
    
    /**
     * 发起客户端和服务器端直接的查询.
     *
     * @param page 查询页码
     * @return 查询结果
     * @throws Exception 通信失败
     */
    private PageResponse<ClientWeightVolume> sendData(int page) throws Exception {
        /**
         * 封装查询请求.
         */
        PageRequest requestBy = getQueryConditionsNew(page);
        /**
         * 发起查询.
         */
        PageResponse<?> queryPage = NetUtil.queryPage("/weightandorder/findClientWeightVolumesPageBy", requestBy);
        /**
         * 根据查询结果类型反序列化为对应的对象.
         */
        return NetUtil.responseBy(queryPage, ClientWeightVolume.class);
    }
    
    private void queryCurrentPage() {
        // Falls back to page 1 when the pagination number cannot be converted; used after save and
        // delete so the table stays on the same page.
        Integer curPage = CommonUtil.toInt(queryPagination.getNumber(), 1);
        query(curPage);
    }
    
    /**
     * 封装查询请求.
     * 
     * @param page 查询页码
     * @return 查询请求
     */
    private PageRequest getQueryConditionsNew(int page) {
        // The trimmed search text is the only filter, sent under the key itemName.
        String queryName = CommonUtil.trimObject(txtName.getText());
        PageRequest request = new PageRequest();
        request.setPageIndex(page);
        request.getParams().put("itemName", queryName);
        return request;
    }
    
    private void showProgress() {
        // Each showProgress is paired with a hideProgress in the task's succeeded or failed
        // handler.
        FXUtil.showProgress(tableView);
    }
    
    private void hideProgress() {
        FXUtil.hideProgress(tableView);
    }
    
    private void updatePaginationDisableState() {
        // Disabled while editing or when there is at most one page; called from the isEditing
        // listener and from showQueryResult.
        queryPagination.setDisable(isEditing.get() || disablePagination);
    }
    
    @FXML
    // This method is called by the FXMLLoader when initialization is complete
    void initialize() {
        // While editing, the form is shown, the top bar is disabled and hidden, and the table is
        // disabled.
        editForm.visibleProperty().bind(isEditing);
        topContainer.disableProperty().bind(isEditing);
        // A custom binding that recomputes the negation whenever isEditing changes.
        topContainer.visibleProperty().bind(new BooleanBinding() {
            {
                bind(isEditing);
            }
            
            @Override
            protected boolean computeValue() {
                return !isEditing.get();
            }
        });
        tableView.disableProperty().bind(isEditing);
        // A listener is needed because the disabled state also depends on disablePagination, a
        // plain field that cannot be bound.
        isEditing.addListener((observable, oldValue, newValue) -> updatePaginationDisableState());
        // setup pagination
        queryPagination.setOnRefresh(e -> query(e.getQueryPage()));
        // setup query event
        txtName.setOnKeyReleased((KeyEvent e) -> {
            if (KeyCode.ENTER.equals(e.getCode()))
                query(1);
        });
        // init weight items table
        initTable();
        // The first load runs only after the table is set up, so its rows have columns to show in.
        query(1);
    }
    
    /**
     * 异步删除，不影响主界面操作.
     *
     * @param id 要删除的记录ID
     */
    private void delete(Long id) {
        /**
         * 确认需要删除吗?
         */
        if (FXUtil.showConfirm4Delete(getCurParentWindow())) {
            showProgress();
            new Thread(new Task<Boolean>() {
                /**
                 * 删除成功.
                 */
                @Override
                protected void succeeded() {
                    /**
                     * 停止loading.
                     */
                    hideProgress();
                    // The current page is reloaded before the success alert, so the removed row is
                    // already gone.
                    queryCurrentPage();
                    /**
                     * 弹窗提示操作成功.
                     */
                    FXUtil.showAlert4Success(getCurParentWindow());
                }
                
                /**
                 * 删除失败.
                 */
                @Override
                protected void failed() {
                    /**
                     * 停止loading.
                     */
                    hideProgress();
                    Throwable exception = getException();
                    logger.error(exception, "delete err");
                    /**
                     * 弹窗提示客户端和服务端通信错误.
                     */
                    FXUtil.showError4Failed(getCurParentWindow());
                }
                
                /**
                 * 发起删除请求.
                 */
                @Override
                protected Boolean call() throws Exception {
                    // The id is sent as plain text; a reply that is not a Boolean makes the cast
                    // throw and ends in failed().
                    Object returnValue = ClientTransport.sendData("/weightandorder/deleteClientWeightVolumes", id.toString());
                    return (Boolean) returnValue;
                }
            }).start();
        }
    }
    
    /**
     * Ignores the call without a selection; otherwise passes the row to the owner and closes the
     * dialog.
     */
    void onSelectVolume() {
        TableView.TableViewSelectionModel<ClientWeightVolumeFX> selectionModel = tableView.getSelectionModel();
        boolean empty = selectionModel.isEmpty();
        if (empty)
            return;
        ClientWeightVolumeFX volumeItem = selectionModel.getSelectedItem();
        owner.updateVolumeValue(volumeItem);
        FXUtil.closeWindow(tableView);
    }
    
    /**
     * init the table view.
     */
    void initTable() {
        // The table shows tableItems directly, so refilling that list refreshes the rows.
        tableView.setItems(tableItems);
        TableColumn<ClientWeightVolumeFX, ClientWeightVolumeFX> numberColumn = FXUtil.tableColRownum();
        TableColumn<ClientWeightVolumeFX, Long> operation = new TableColumn<>(SystemToolkit.getPluginJarMessage("framework", "A0072"));
        operation.setCellValueFactory(new PropertyValueFactory<ClientWeightVolumeFX, Long>("id"));
        // use a simple button for a delete column.
        operation.setCellFactory(p -> new TableCell<ClientWeightVolumeFX, Long>() {
            @Override
            protected void updateItem(Long item, boolean empty) {
                super.updateItem(item, empty);
                setGraphic(null);
                setText("");
                if (null != item && !empty) {
                    Button btn = new Button("x");
                    btn.setMaxSize(25D, 25D);
                    btn.setOnAction(event -> delete(item));
                    setGraphic(btn);
                }
            }
        });
        operation.setMaxWidth(30D);
        TableColumn<ClientWeightVolumeFX, String> itemName = new TableColumn<>(SystemToolkit.getPluginJarMessage("framework", "A0103"));
        itemName.setCellValueFactory(new PropertyValueFactory<ClientWeightVolumeFX, String>("itemName"));
        itemName.setPrefWidth(150D);
        TableColumn<ClientWeightVolumeFX, Double> length = new TableColumn<>(SystemToolkit.getPluginJarMessage("framework", "A0090"));
        length.setCellValueFactory(new PropertyValueFactory<ClientWeightVolumeFX, Double>("itemLength"));
        TableColumn<ClientWeightVolumeFX, Double> width = new TableColumn<>(SystemToolkit.getPluginJarMessage("framework", "A0091"));
        width.setCellValueFactory(new PropertyValueFactory<ClientWeightVolumeFX, Double>("itemWidth"));
        TableColumn<ClientWeightVolumeFX, Double> height = new TableColumn<>(SystemToolkit.getPluginJarMessage("framework", "A0092"));
        height.setCellValueFactory(new PropertyValueFactory<ClientWeightVolumeFX, Double>("itemHeight"));
        ObservableList<TableColumn<ClientWeightVolumeFX, ?>> columns = tableView.getColumns();
        // Columns appear as delete button, row number, name, length, width, height.
        columns.add(operation);
        columns.add(numberColumn);
        columns.add(itemName);
        columns.add(length);
        columns.add(width);
        columns.add(height);
        // A double click picks the selected row; while editing the table is disabled, so no pick
        // can happen.
        tableView.setOnMouseClicked((MouseEvent event) -> {
            if (event.getClickCount() == 2) {
                onSelectVolume();
            }
        });
    }
}
