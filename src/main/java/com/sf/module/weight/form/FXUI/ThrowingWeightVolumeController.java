/*
 * Shows a paged, searchable table of named item dimensions (length, width and height), lets the
 * user add, edit or delete entries, and passes a double-clicked row back to the owner before
 * closing the window. Queries, saves and deletes each run on a new thread as a JavaFX Task; their
 * succeeded and failed callbacks hide the progress overlay, report the outcome and usually reload
 * the current page. One boolean property, isEditing, switches the view between browse mode (search
 * bar, table and pagination) and the edit form. editingItem holds the entry being edited from
 * onAdd or onEdit until exitUpdating clears it. initialize wires the bindings and handlers, builds
 * the columns and loads page 1.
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
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.stage.Window;

/**
 * FXML Controller class
 *
 */
public class ThrowingWeightVolumeController {

    /**
     * Used by the failure callbacks of the background tasks and when reading a finished query
     * result fails.
     */
    private final static Logger logger = LoggerFactory.getLogger(ThrowingWeightVolumeController.class);

    /**
     * Receives the row chosen in onSelectVolume; it is set only by the constructor.
     */
    private IUpdateVolumeValue owner;

    @FXML // fx:id="editFormTitle"
    private Label editFormTitle; // Value injected by FXMLLoader

    @FXML
    private ResourceBundle resources; // Value injected by FXMLLoader

    @FXML // fx:id="topContainer"
    private HBox topContainer; // Value injected by FXMLLoader

    @FXML
    private URL location; // Value injected by FXMLLoader

    @FXML // fx:id="txtEditingHeight"
    private TextField txtEditingHeight; // Value injected by FXMLLoader

    @FXML // fx:id="txtName"
    private TextField txtName; // Value injected by FXMLLoader

    @FXML // fx:id="center"
    private StackPane center; // Value injected by FXMLLoader

    @FXML // fx:id="editForm"
    private BorderPane editForm; // Value injected by FXMLLoader

    @FXML // fx:id="txtEditingName"
    private TextField txtEditingName; // Value injected by FXMLLoader

    @FXML
    private TableView<ClientWeightVolumeFX> tableView;

    @FXML // fx:id="txtEditingLength"
    private TextField txtEditingLength; // Value injected by FXMLLoader

    @FXML // fx:id="txtEditingWidth"
    private TextField txtEditingWidth; // Value injected by FXMLLoader

    @FXML
    private QueryPagination queryPagination;

    /**
     * True while the edit form is shown; initialize binds the form, top bar and table to it and
     * re-evaluates the pagination state whenever it changes.
     */
    private BooleanProperty isEditing = new SimpleBooleanProperty(false);

    /**
     * Backing list of the table; showQueryResult clears and refills it on every query.
     */
    private ObservableList<ClientWeightVolumeFX> tableItems = FXCollections.observableArrayList();

    /**
     * Blank for add, a copy of the selected row for edit, and null after exitUpdating; onSave and
     * doSave require it to be non-null.
     */
    private ClientWeightVolumeFX editingItem;

    /**
     * True when the last result had fewer than two pages; combined with isEditing in
     * updatePaginationDisableState.
     */
    private boolean disablePagination;

    /**
     * There is no no-arg constructor, so FXMLLoader cannot create this controller by itself and
     * must be given this instance.
     */
    public ThrowingWeightVolumeController(IUpdateVolumeValue owner) {
        this.owner = owner;
    }

    /**
     * The text fields are parsed again here after validate, so the values written are the ones
     * that were checked; invalid input leaves editingItem unchanged and shows all errors at once.
     */
    @FXML
    void onSave(ActionEvent event) {
        String validateResult = validate();
        boolean valid = null == validateResult;
        if (valid) {
            // In edit mode editingItem is a copy of the selected table row, so the row keeps its
            // values until the reload after a successful save.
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
     * Collects every problem instead of stopping at the first, and returns null only when the list
     * stays empty. A name that is blank after trimming or longer than 25 characters fails, so 25
     * passes and 26 fails.
     */
    String validate() {
        String text = txtEditingName.getText().trim();

        List<String> errorMsgs = new ArrayList<>();
        if ("".equals(text)) {
            errorMsgs.add(SystemToolkit.getPluginMessage("B0032"));
        } else if (text.length() > 25) {
            errorMsgs.add(SystemToolkit.getPluginMessage("B0033"));
        }

        Double length = CommonUtil.toDouble(txtEditingLength.getText());
        Double width = CommonUtil.toDouble(txtEditingWidth.getText());
        Double height = CommonUtil.toDouble(txtEditingHeight.getText());
        // A dimension that converts to zero counts as missing and skips the volume check entirely.
        if (isEmptyVal(length, width, height)) {
            errorMsgs.add(SystemToolkit.getPluginMessage("B0048"));
        } else {
            // The value passed to the success callback is not needed here; only messages sent to
            // the info handler become errors.
            Consumer<Double> success = weight -> {
            };
            Consumer<String> infoHanlder = info -> {
                if (!"".equals(info)) {
                    errorMsgs.add(info);
                }
            };
            // Empty info strings are ignored, so only non-empty messages from this check make the
            // form invalid.
            WeightUtil.validateVolume4US(length, width, height, success, infoHanlder);
        }

        return errorMsgs.isEmpty() ? null : CommonUtil.getFormatErrorMsg(errorMsgs);
    }

    /**
     * True if any dimension equals zero; for example 10, 0 and 5 gives true. Negative values pass
     * this test and are left to the volume check.
     */
    private boolean isEmptyVal(Double length, Double width, Double height) {
        double defaultValue = 0d;
        return defaultValue == length || defaultValue == width || defaultValue == height;
    }

    /**
     * Saves editingItem as JSON and, on success, leaves edit mode and reloads the shown page. On
     * failure the form stays open with its values, so the user can retry.
     */
    void doSave() {
        showProgress();
        // call runs on the new thread, while succeeded and failed run on the JavaFX application
        // thread and may touch controls.
        Thread thread = new Thread(new Task<Long>() {
            @Override
            protected void succeeded() {
                hideProgress();
                FXUtil.showAlert4Success(getCurParentWindow());
                exitUpdating();
                queryCurrentPage();
            }

            @Override
            protected void failed() {
                hideProgress();
                Throwable exception = this.getException();
                logger.error(exception, "query err");
                FXUtil.showError4Failed(getCurParentWindow());
            }

            @Override
            protected Long call() throws Exception {
                ClientWeightVolume saveItem = new ClientWeightVolume();
                // Copied into the plain domain type before serializing, so the JSON is built from
                // the transport class rather than the UI bean.
                BeanUtil.copyProperties(editingItem, saveItem);

                Gson gson = new Gson();
                String data = gson.toJson(saveItem);
                Object returnValue = ClientTransport.sendData("/weightandorder/saveClientWeightVolume", data);
                // The returned Long is not read by succeeded; success is judged only by call not
                // throwing.
                return (Long) returnValue;
            }
        });
        thread.start();
    }

    /**
     * Dialogs are attached to whichever window holds the table.
     */
    private Window getCurParentWindow() {
        return FXUtil.getWindow(tableView);
    }

    @FXML
    void onCancel(ActionEvent event) {
        exitUpdating();
    }

    @FXML
    void onQuery(ActionEvent event) {
        query(1);
    }

    @FXML
    void onAdd(ActionEvent event) {
        editFormTitle.setText(SystemToolkit.getPluginJarMessage("framework", "A0281"));

        editingItem = new ClientWeightVolumeFX();
        updateEditForm();
        isEditing.set(true);
    }

    @FXML
    void onEdit(ActionEvent event) {
        if (tableView.getSelectionModel().isEmpty()) {
            FXUtil.showAlert(getCurParentWindow(), SystemToolkit.getPluginMessage("B0013"));
        } else {
            editFormTitle.setText(SystemToolkit.getPluginJarMessage("framework", "A0122"));
            editingItem = new ClientWeightVolumeFX();
            // Copying keeps the table row unchanged if the user cancels.
            BeanUtil.copyProperties(tableView.getSelectionModel().getSelectedItem(), editingItem);
            updateEditForm();
            isEditing.set(true);
        }
    }

    void exitUpdating() {
        // Clearing isEditing also re-enables the table and top bar and, through the listener, the
        // pagination.
        isEditing.set(false);
        editingItem = null;
        txtEditingName.setText("");
        txtEditingLength.setText("");
        txtEditingWidth.setText("");
        txtEditingHeight.setText("");
    }

    /**
     * Fills the four fields from editingItem, so callers must set it first.
     */
    void updateEditForm() {
        txtEditingName.setText(CommonUtil.toString(editingItem.getItemName()));
        txtEditingLength.setText(CommonUtil.toString(editingItem.getItemLength()));
        txtEditingWidth.setText(CommonUtil.toString(editingItem.getItemWidth()));
        txtEditingHeight.setText(CommonUtil.toString(editingItem.getItemHeight()));
    }

    /**
     * page is 1-based, as passed by onQuery, the Enter key, the pagination refresh and
     * queryCurrentPage. The result is shown by showQueryResult in succeeded.
     */
    void query(int page) {
        showProgress();
        Thread thread = new Thread(new Task<PageResponse<ClientWeightVolume>>() {
            @Override
            protected void succeeded() {
                hideProgress();
                try {
                    // An exception while reading the finished result is only logged, so the
                    // progress overlay is gone but the table keeps its old rows.
                    showQueryResult(this.get());
                } catch (Exception e) {
                    logger.error(e, "query stop.");
                }
            }

            @Override
            protected void failed() {
                hideProgress();
                Throwable exception = this.getException();
                logger.error(exception, "query err");
                FXUtil.showError4Failed(getCurParentWindow());
            }

            @Override
            protected PageResponse<ClientWeightVolume> call() throws Exception {
                return sendData(page);
            }
        });
        thread.start();
    }

    /**
     * Replaces all rows with UI copies of the returned items; null or empty data leaves the table
     * empty.
     */
    private void showQueryResult(PageResponse<ClientWeightVolume> pageResponse) {
        tableItems.clear();
        List<ClientWeightVolume> data = pageResponse.getData();
        if (!CommonUtil.isEmpty(data)) {
            for (ClientWeightVolume item : data) {
                ClientWeightVolumeFX uiItem = new ClientWeightVolumeFX();
                BeanUtil.copyProperties(item, uiItem);
                tableItems.add(uiItem);
            }
        }

        int pageIndex = pageResponse.getPageIndex();
        // The server counts pages from 0 and the pagination control counts from 1. For
        // example, index 0 becomes page 1. This shift also happens for an empty page.
        pageResponse.setPageIndex(pageIndex + 1);// 返回的页码从0开始

        FXUtil.updatePageInfo(queryPagination, pageResponse);
        // For example, 1 total page or 0 pages disables pagination, and 2 enables it unless
        // editing.
        disablePagination = pageResponse.getTotalPage() < 2;
        updatePaginationDisableState();
        // Focus returns to the search field, ready for another query.
        txtName.requestFocus();
    }

    /**
     * Converts the untyped page response into one typed as ClientWeightVolume.
     */
    private PageResponse<ClientWeightVolume> sendData(int page) throws Exception {
        PageRequest requestBy = getQueryConditionsNew(page);
        PageResponse<?> queryPage = NetUtil.queryPage("/weightandorder/findClientWeightVolumesPageBy", requestBy);
        PageResponse<ClientWeightVolume> responseBy = NetUtil.responseBy(queryPage, ClientWeightVolume.class);
        return responseBy;
    }

    private void queryCurrentPage() {
        // Reloads the page the pagination shows, falling back to page 1 when its number cannot be
        // converted.
        Integer curPage = CommonUtil.toInt(queryPagination.getNumber(), 1);
        query(curPage);
    }

    private PageRequest getQueryConditionsNew(int page) {
        // The trimmed search text is sent as the itemName filter.
        String queryName = CommonUtil.trimObject(txtName.getText());
        PageRequest request = new PageRequest();
        request.setPageIndex(page);
        request.getParams().put("itemName", queryName);
        return request;
    }

    private void showProgress() {
        FXUtil.showProgress(tableView);
    }

    private void hideProgress() {
        FXUtil.hideProgress(tableView);
    }

    private void updatePaginationDisableState() {
        // Pagination is disabled while editing or when there is only one page.
        queryPagination.setDisable(isEditing.get() || disablePagination);
    }


    @FXML
    void initialize() {
        editForm.visibleProperty().bind(isEditing);
        topContainer.disableProperty().bind(isEditing);
        // Inverts isEditing so that the search bar is hidden exactly while the form is shown.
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
        isEditing.addListener((observable, oldValue, newValue) -> {
            updatePaginationDisableState();
        });
        // The pagination control asks for a page and this loads it.
        queryPagination.setOnRefresh(e -> query(e.getQueryPage()));
        // Enter in the search field runs a new search from page 1.
        txtName.setOnKeyReleased(event -> {
            if (KeyCode.ENTER.equals(event.getCode())) {
                query(1);
            }
        });

        // Columns are added before the first query so the initial rows render into them.
        initTable();
        query(1);
    }

    /**
     * Only runs after the user confirms; the id is sent as plain text and the Boolean result is
     * not checked by succeeded.
     */
    private void delete(Long id) {
        if (FXUtil.showConfirm4Delete(getCurParentWindow())) {
            showProgress();
            Thread thread = new Thread(new Task<Boolean>() {
                @Override
                protected void succeeded() {
                    hideProgress();
                    // The current page is reloaded, so the deleted row disappears without changing
                    // the page.
                    queryCurrentPage();
                    FXUtil.showAlert4Success(getCurParentWindow());
                }

                @Override
                protected void failed() {
                    hideProgress();
                    Throwable exception = this.getException();
                    logger.error(exception, "delete err");
                    FXUtil.showError4Failed(getCurParentWindow());
                }

                @Override
                protected Boolean call() throws Exception {
                    Object returnValue = ClientTransport.sendData("/weightandorder/deleteClientWeightVolumes", id.toString());
                    return (Boolean) returnValue;
                }
            });
            thread.start();
        }
    }

    /**
     * Passes the table's own row object, not a copy, to the owner and closes the window; with no
     * selection nothing happens.
     */
    void onSelectVolume(){
        TableView.TableViewSelectionModel<ClientWeightVolumeFX> selectionModel = tableView.getSelectionModel();
        if(selectionModel.isEmpty()){
            return;
        }

        ClientWeightVolumeFX volumeItem = selectionModel.getSelectedItem();
        owner.updateVolumeValue(volumeItem);
        FXUtil.closeWindow(tableView);
    }

    void initTable() {
        tableView.setItems(tableItems);
        TableColumn<ClientWeightVolumeFX, ClientWeightVolumeFX> numberColumn = FXUtil.tableColRownum();
        TableColumn<ClientWeightVolumeFX, Long> operation = new TableColumn<>(SystemToolkit.getPluginJarMessage("framework", "A0072"));
        operation.setCellValueFactory(new PropertyValueFactory<>("id"));
        // Cells are reused by the table, so each update first clears the graphic and text to stop
        // an old button showing on an empty row.
        operation.setCellFactory(column ->
                new TableCell<ClientWeightVolumeFX, Long>() {

                    @Override
                    protected void updateItem(Long item, boolean empty) {
                        super.updateItem(item, empty);
                        setGraphic(null);
                        setText("");

                        if (null != item && !empty) {
                            Button btn = new Button("x");
                            btn.setMaxSize(25, 25);
                            // The button captures the id of the row this cell shows at this
                            // update.
                            btn.setOnAction(event -> ThrowingWeightVolumeController.this.delete(item));
                            setGraphic(btn);
                        }
                    }
                });
        operation.setMaxWidth(30);

        TableColumn<ClientWeightVolumeFX, String> itemName = new TableColumn<>(SystemToolkit.getPluginJarMessage("framework", "A0103"));
        itemName.setCellValueFactory(new PropertyValueFactory<>("itemName"));
        itemName.setPrefWidth(150);

        TableColumn<ClientWeightVolumeFX, Double> length = new TableColumn<>(SystemToolkit.getPluginJarMessage("framework", "A0090"));
        length.setCellValueFactory(new PropertyValueFactory<>("itemLength"));
        TableColumn<ClientWeightVolumeFX, Double> width = new TableColumn<>(SystemToolkit.getPluginJarMessage("framework", "A0091"));
        width.setCellValueFactory(new PropertyValueFactory<>("itemWidth"));
        TableColumn<ClientWeightVolumeFX, Double> height = new TableColumn<>(SystemToolkit.getPluginJarMessage("framework", "A0092"));
        height.setCellValueFactory(new PropertyValueFactory<>("itemHeight"));

        ObservableList<TableColumn<ClientWeightVolumeFX, ?>> columns = tableView.getColumns();
        columns.add(operation);
        columns.add(numberColumn);
        columns.add(itemName);
        columns.add(length);
        columns.add(width);
        columns.add(height);

        tableView.setOnMouseClicked(event -> {
            // Only the click count is checked, so a double click with any mouse button picks the
            // row.
            if(event.getClickCount() == 2){
                onSelectVolume();
            }
        });
    }
}
