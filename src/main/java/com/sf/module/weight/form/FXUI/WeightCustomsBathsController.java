/*
 * Backs a JavaFX screen that lists item-name and customs-record pairs from the user cache store,
 * ten per page and newest first, with a name filter, add, edit and delete, and a double-click that
 * picks a row and closes the window. initialize binds the form, top bar, table and pager to the
 * shared isEditing flag, builds the columns and runs the first query. Every load runs on a
 * background Task: sendData counts and fetches a page through the shared predicate, and
 * showQueryResult copies the rows into FX beans in tableItems. Adding or editing works on the copy
 * in editingItem. onSave validates it, doSave checks the name is unique, writes and commits, and
 * then the current page is reloaded.
 */
package com.sf.module.weight.form.FXUI;

import com.db4o.query.Predicate;
import com.sf.common.domain.ClientWeightCustomsBaths;
import com.sf.common.domain.ClientWeightCustomsBathsFX;
import com.sf.common.domain.page.PageResponse;
import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;
import com.sf.framework.util.db.DBUtil;
import com.sf.framework.util.lang.BeanUtil;
import com.sf.framework.util.lang.CommonUtil;
import com.sf.framework.util.system.SystemToolkit;
import com.sf.framework.util.ui.FXUtil;
import com.sf.framework.util.ui.pagination.query.QueryPagination;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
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

public class WeightCustomsBathsController {
	private static final Logger logger = LoggerFactory.getLogger(WeightCustomsBathsController.class);
    @FXML
    private Label editInfo;

    @FXML
    private Label editFormTitle;

    @FXML
    private ResourceBundle resources;

    @FXML
    private HBox topContainer;

    @FXML
    private URL location;

    @FXML
    private TextField txtName;

    @FXML
    private StackPane center;

    @FXML
    private BorderPane editForm;

    @FXML
    private TextField txtEditingName;

    @FXML
    private TextField txtCustomsBaths;

    @FXML
    private TableView<ClientWeightCustomsBathsFX> tableView;

    @FXML
    private QueryPagination queryPagination;

    /**
     * True while the edit form is open. initialize binds the form's visibility, the disabled state
     * of the top bar and the table, and the pager state to it.
     */
    private BooleanProperty isEditing = new  SimpleBooleanProperty(false);

    /**
     * Backing list of tableView. showQueryResult clears and refills it after each load.
     */
    private ObservableList<ClientWeightCustomsBathsFX> tableItems = FXCollections.observableArrayList();

	/**
	 * Record being added or edited. It is a fresh object, never the displayed row, so the table is
	 * untouched until a reload. It is null outside edit mode.
	 */
	private ClientWeightCustomsBathsFX editingItem;

    /**
     * Bound to the editInfo label in initialize. exitUpdating clears it.
     */
    private StringProperty editMsg = new SimpleStringProperty("");

	/**
	 * True when the last result had fewer than two pages. It is combined with isEditing to disable
	 * the pager.
	 */
	private boolean disablePagination;

	/**
	 * Filter shared by count and paged query in sendData; it reads txtName each time it is
	 * matched. A blank filter matches every non-null record. Otherwise it is a case-sensitive
	 * substring test with the untrimmed text, so "ab" matches "xabc" but " ab" does not match
	 * "ab".
	 */
	Predicate<ClientWeightCustomsBaths> predicate = new Predicate<ClientWeightCustomsBaths>() {

		private static final long serialVersionUID = 1L;

		public boolean match(ClientWeightCustomsBaths t) {
			if (t == null) {
				return false;
			}

			String text = txtName.getText();
			if (text.trim().equals("")) {
				return true;
			}
			if (t.getItemName().contains(text)) {
				return true;
			}
			return false;
		}
	};

	/**
	 * Set only by onSelectCustomsBaths when a row is double-clicked; read by the window's caller
	 * through getSelectBaths.
	 */
	private ClientWeightCustomsBaths selectBaths;

    @FXML
    void onSave(ActionEvent event) {
		// validate returns null when both fields pass, or else a formatted message.
		String validateResult = validate();
		boolean valid = null == validateResult;
		if (valid) {
			// Trimmed values go into editingItem first because doSave copies from it, not from the
			// fields.
			editingItem.setItemName(txtEditingName.getText().trim());
			editingItem.setCustomsBaths(txtCustomsBaths.getText().trim());
			doSave();
		} else {
			FXUtil.showError(getCurParentWindow(), validateResult);
		}

    }

	/**
	 * Checks both fields so all errors show in one dialog. Each trimmed value must be non-blank
	 * and at most 25 characters. For example, a blank name with a 30-character record gives two
	 * messages, B0032 and B0055.
	 */
	String validate() {
		String text = txtEditingName.getText().trim();
		List<String> errorMsgs = new ArrayList<>();
		if ("".equals(text)) {
			errorMsgs.add(SystemToolkit.getPluginMessage("B0032"));
		} else if (text.length() > 25) {
			errorMsgs.add(SystemToolkit.getPluginMessage("B0033"));
		}

		String customsBaths = txtCustomsBaths.getText().trim();
		if ("".equals(customsBaths)) {
			errorMsgs.add(SystemToolkit.getPluginMessage("B0054"));
		} else if (customsBaths.length() > 25) {
			errorMsgs.add(SystemToolkit.getPluginMessage("B0055"));
		}

		return errorMsgs.isEmpty() ? null : CommonUtil.getFormatErrorMsg(errorMsgs);
	}

	/**
	 * The write runs off the UI thread; Task calls succeeded and failed back on the FX application
	 * thread. On failure the form stays open with the user's input so it can be corrected.
	 */
	void doSave() {
		showProgress();
		new Thread(new Task<Boolean>() {
			@Override
			protected void succeeded() {
				hideProgress();
				// Clearing the filter before the reload makes the refreshed page unfiltered, so
				// the saved record can be seen.
				txtName.setText("");
				FXUtil.showAlert4Success(getCurParentWindow());
				exitUpdating();
				queryCurrentPage();
			}

			@Override
			protected void failed() {
				hideProgress();
				Throwable exception = getException();
				logger.error(exception.getMessage());
				FXUtil.showAlert(getCurParentWindow(), exception.getMessage());
			}

			@Override
			protected Boolean call() throws Exception {
				ClientWeightCustomsBaths saveItem = new ClientWeightCustomsBaths();
				// Stores a plain domain object copied from the FX bean.
				BeanUtil.copyProperties(editingItem, saveItem);
				// A null or -1 id means a new record; anything else is an update of an existing
				// id.
				if (saveItem.getId() != null && saveItem.getId() != -1) {
					// For an update, any other record (different id) with the same name aborts
					// with B0056 before anything is written.
					List<ClientWeightCustomsBaths> query = DBUtil.getUserCacheManager()
							.query(new Predicate<ClientWeightCustomsBaths>() {

								private static final long serialVersionUID = 1L;

								@Override
								public boolean match(ClientWeightCustomsBaths t) {
									if (t == null) {
										return false;
									}
									if (saveItem.getId().longValue() != t.getId().longValue() && saveItem.getItemName().equals(t.getItemName())) {
										return true;
									}
									return false;
								}
							});
					if (!CommonUtil.isEmpty(query)) {
						throw new Exception(SystemToolkit.getPluginMessage("B0056", editingItem.getItemName()));
					}
					// 更新
					DBUtil.getUserCacheManager().update(saveItem, "id");
					DBUtil.getUserCacheManager().commit();
				} else {
					// 新增
					boolean exist = DBUtil.getUserCacheManager().exist(saveItem, "itemName");
					if (exist) {
						throw new Exception(SystemToolkit.getPluginMessage("B0056", editingItem.getItemName()));
					}

					// The millisecond timestamp is the new id. sendData sorts by id descending, so
					// newer records list first.
					saveItem.setId(System.currentTimeMillis());
					DBUtil.getUserCacheManager().save(saveItem);
					DBUtil.getUserCacheManager().commit();
				}
				return true;
			}
		}).start();
	}

    /**
     * Dialogs are owned by whatever window holds the table.
     */
    private Window getCurParentWindow() {
        return FXUtil.getWindow(tableView);
    }

    @FXML
    void onCancel(ActionEvent event) {
      	// Discards edits; because editingItem was a copy, the displayed row is unchanged.
      	exitUpdating();
    }

    @FXML
    void onQuery(ActionEvent event) {
        // A new search starts at page 1 and warns when nothing matches.
        query(1, true);
    }

    @FXML
    void onAdd(ActionEvent event) {
		editFormTitle.setText(SystemToolkit.getPluginJarMessage("framework", "A0281"));
		// A blank bean with a null id, so doSave takes the insert path.
		editingItem = new ClientWeightCustomsBathsFX();
		updateEditForm();
		isEditing.set(true); 
   }

	@FXML
	void onEdit(ActionEvent event) {
		// Editing needs a selected row; otherwise it shows B0013 and stays out of edit mode.
		if (tableView.getSelectionModel().isEmpty()) {
			FXUtil.showAlert(getCurParentWindow(), SystemToolkit.getPluginMessage("B0013"));
			return;
		}

		editFormTitle.setText(SystemToolkit.getPluginJarMessage("framework", "A0122"));
		editingItem = new ClientWeightCustomsBathsFX();
		ClientWeightCustomsBathsFX selectEditingItem = tableView.getSelectionModel().getSelectedItem();
		// Copies the selection, including its id, so doSave takes the update path and the row
		// itself is not modified.
		BeanUtil.copyProperties(selectEditingItem, editingItem);
		updateEditForm();
		isEditing.set(true);
	}

    void exitUpdating() {
		// Turning the flag off re-enables the table and top bar through the bindings, and the
		// pager through the listener set in initialize.
		isEditing.set(false);
		editingItem = null;
		txtEditingName.setText("");
		txtCustomsBaths.setText("");
		editMsg.set("");
    }

	void updateEditForm() {
		txtEditingName.setText(CommonUtil.toString(editingItem.getItemName()));
		txtCustomsBaths.setText(CommonUtil.toString(editingItem.getCustomsBaths()));
	}

	/**
	 * page is 1-based. When showNullDialog is true, an empty result also shows B0022; reloads
	 * after save, delete and paging pass false.
	 */
	void query(int page, boolean showNullDialog) {
		showProgress();
		new Thread( new Task<PageResponse<ClientWeightCustomsBaths>>() {
			@Override
			protected void succeeded() {
				hideProgress();
			    // Errors from get() or from showing the result are only logged; the user sees no
			    // dialog.
			    try {
                    PageResponse<ClientWeightCustomsBaths> pageResponse = get();
                    showQueryResult(pageResponse);
                    if (showNullDialog) {
                        if (CommonUtil.isEmpty(pageResponse.getData())) {
							FXUtil.showAlert(getCurParentWindow(), SystemToolkit.getPluginMessage("B0022"));
                        }
                    }
                } catch (Exception e) {
                    logger.error(e, "query stop.");
                }
			}
			@Override
			protected void failed() {
				hideProgress();
				Throwable exception = getException();
				logger.error(exception, "query err");
				FXUtil.showError4Failed(getCurParentWindow());
			}
			@Override
			protected PageResponse<ClientWeightCustomsBaths> call() throws Exception {
				return sendData(page);
			}
		}).start();
	}
    /**
     * Rebuilds the table from scratch, refreshes the pager, disables paging when there is only one
     * page and returns focus to the filter box.
     */
    private void showQueryResult(PageResponse<ClientWeightCustomsBaths> pageResponse) {
        tableItems.clear();
        List<ClientWeightCustomsBaths> data = pageResponse.getData();
        if (!CommonUtil.isEmpty(data)) {
            for (ClientWeightCustomsBaths item : data) {
                ClientWeightCustomsBathsFX uiItem = new ClientWeightCustomsBathsFX();
                BeanUtil.copyProperties(item, uiItem);
                tableItems.add(uiItem);
            }
        }
        FXUtil.updatePageInfo(queryPagination, pageResponse);
        // Zero or one total page disables paging.
        disablePagination = pageResponse.getTotalPage() < 2;
        updatePaginationDisableState();
        txtName.requestFocus();
    }

    /**
     * Counts first and fetches only when something matches; otherwise the data is left unset.
     * Total pages is the count divided by page size, rounded up: 23 records give 2 full pages plus
     * a remainder of 3, so 3 pages; 20 records give exactly 2.
     */
    private PageResponse<ClientWeightCustomsBaths> sendData(int page) throws Exception {
        PageResponse<ClientWeightCustomsBaths> response = createPageResponse(page);
        int totalSize = DBUtil.getUserCacheManager().count(predicate);

        if (totalSize>0){
            List<ClientWeightCustomsBaths> query = DBUtil.getUserCacheManager()
                    .query(predicate, response.getPageBegin(), response.getPageEnd(), (o1, o2) -> {
                        // Sorts by id descending. Any null id makes the pair compare equal.
                        boolean isNull = (null == o1 || null == o1.getId() || null == o2 || null == o2.getId());
                        return isNull ? 0 : o2.getId().compareTo(o1.getId());
                    });

            response.setData(query);
        }
        	
        response.setTotalSize(totalSize);
		int fullPages = totalSize / response.getPageSize();
		response.setTotalPage(totalSize % response.getPageSize() > 0 ? fullPages + 1 : fullPages);
		return response;
    }

	/**
	 * Fixed page size of 10. The index keeps the requested value, but a page of 0 or less is
	 * treated as 1 for the range. Page 3 gives begin 20 and end 30.
	 */
	private PageResponse<ClientWeightCustomsBaths> createPageResponse(int page) {
		PageResponse<ClientWeightCustomsBaths> response = new PageResponse<>();
		response.setPageIndex(page);
		response.setPageSize(10);
		if (page <= 0) {
			page = 1;
		}
		response.setPageBegin(response.getPageSize() * (page-1));
		response.setPageEnd(response.getPageSize() * (page));
		return response;
	}

    private void queryCurrentPage() {
        // Reloads the page number the pager shows, with 1 as the fallback, and skips the
        // empty-result alert.
        Integer curPage =  CommonUtil.toInt(queryPagination.getNumber(), 1);
        query(curPage, false);
    }

	private void showProgress() {
		FXUtil.showProgress(tableView);
	}

	private void hideProgress() {
		FXUtil.hideProgress(tableView);
	}

	private void updatePaginationDisableState() {
		// The pager stays disabled while editing or when there is only one page.
		queryPagination.setDisable(isEditing.get() || disablePagination);
	}

	/**
	 * Bindings are set before the first query, and the table is built before data arrives.
	 */
	@FXML void initialize() {
        // 绑定校验提示信息
        editInfo.textProperty().bind(editMsg);

        // 编辑记录
        editForm.visibleProperty().bind(isEditing);

        // 顶部容器
		topContainer.disableProperty().bind(isEditing);
        // The inverse binding hides the top bar during editing, in addition to disabling it.
        topContainer.visibleProperty().bind(new BooleanBinding() {
            {
                bind(isEditing);
            }

            @Override
            protected boolean computeValue() {
                return !isEditing.get();
            }
        });

        // 表格
        tableView.disableProperty().bind(isEditing);

        // 绑定翻页
        isEditing.addListener((observable, oldValue, newValue) -> updatePaginationDisableState());
	    // Pager navigation loads the requested page without the empty-result alert.
	    queryPagination.setOnRefresh(e -> query(e.getQueryPage(), false));

        // 绑定查询框
	    txtName.setOnKeyReleased(e -> {
	        // Enter in the filter box acts like onQuery.
	        if (KeyCode.ENTER.equals(e.getCode())) {
                query(1, true);
            }
        });

        // 初始化表格
        initTable();

        // 查询
        query(1,false);
    }

    /**
     * Runs only after the user confirms. The delete and commit run in the background, then the
     * current page is reloaded.
     */
    private void delete(Long id) {
        if (FXUtil.showConfirm4Delete(getCurParentWindow())) {
            showProgress();
            new Thread( new Task<Boolean>() {
                @Override
                protected void succeeded() {
                    hideProgress();
                    queryCurrentPage();
                    FXUtil.showAlert4Success(getCurParentWindow());
                }
                @Override
                protected void failed() {
                    hideProgress();
                    Throwable exception = getException();
                    logger.error(exception, "delete err");
                    FXUtil.showError4Failed(getCurParentWindow());
                }
                @Override
                protected Boolean call() throws Exception {
                	ClientWeightCustomsBaths clientWeightCustomsBaths = new ClientWeightCustomsBaths();
					// Only the id is set, because the delete matches on the "id" field.
					clientWeightCustomsBaths.setId(id);
					DBUtil.getUserCacheManager().delete(clientWeightCustomsBaths, "id");
					DBUtil.getUserCacheManager().commit();
                    return true;
                }
            }).start();
        }
    }
    /**
     * Called on a double-click. It stores a plain copy of the selected row for getSelectBaths and
     * closes the window; with no selection it does nothing.
     */
    void onSelectCustomsBaths(){
		TableView.TableViewSelectionModel<ClientWeightCustomsBathsFX> selectionModel = tableView.getSelectionModel();
    	if(selectionModel.isEmpty()){
    		return ;
    	}
		ClientWeightCustomsBathsFX clientCustomsBathsFX = tableView.getSelectionModel().getSelectedItem();
		selectBaths = new ClientWeightCustomsBaths();
		BeanUtil.copyProperties(clientCustomsBathsFX, selectBaths);
		FXUtil.closeWindow(tableView);
	}

	/**
	 * Null if the window was closed without a double-click selection.
	 */
	public ClientWeightCustomsBaths getSelectBaths() {
		return selectBaths;
	}

	@SuppressWarnings("unchecked")
	void initTable(){
        tableView.setItems(tableItems);
        TableColumn<ClientWeightCustomsBathsFX, ClientWeightCustomsBathsFX> numberColumn = FXUtil.tableColRownum();
        TableColumn<ClientWeightCustomsBathsFX, Long> operation = new TableColumn<>(
				SystemToolkit.getPluginJarMessage("framework", "A0072")
        );
        // The operation column's value is the row id, which the delete button passes on.
        operation.setCellValueFactory(new PropertyValueFactory<>("id"));
        operation.setCellFactory(column -> new TableCell<ClientWeightCustomsBathsFX, Long>() {
            @Override
            protected void updateItem(Long item, boolean empty) {
                super.updateItem(item, empty);
                // Cells are reused, so the graphic is reset each time; empty rows get no button.
                setGraphic(null);
                setText("");
                if (null != item && !empty) {
                	// 删除按钮
                    Button btn = new Button("x");
					int width = 25, height = 25;
					btn.setPrefSize(width, height);
					btn.setMinSize(width, height);
					btn.setMaxSize(width, height);
                    btn.setOnAction(event -> delete(item));
                    setGraphic(btn);
                }
            }
        });
        // Keeps the column just wider than the 25-pixel button.
        operation.setMaxWidth(30);


        TableColumn<ClientWeightCustomsBathsFX, String> itemName = new TableColumn<> (
        		SystemToolkit.getPluginJarMessage("framework", "A0103")
        );
        itemName.setCellValueFactory(new PropertyValueFactory<>("itemName"));
		itemName.setPrefWidth(150);

		//海关备案编号
        TableColumn<ClientWeightCustomsBathsFX, String> customsBaths = new TableColumn<> (
        		SystemToolkit.getPluginJarMessage("framework", "A0316")
        );
		customsBaths.setCellValueFactory(new PropertyValueFactory<>("customsBaths"));
		customsBaths.setPrefWidth(150);
        ObservableList<TableColumn<ClientWeightCustomsBathsFX, ?>> columns = tableView.getColumns();
        columns.add(operation);
        columns.add(numberColumn);
        columns.add(itemName);
        columns.add(customsBaths);
		tableView.setOnMouseClicked(event -> {
			// Only a double-click picks a record; a single click just selects the row.
			if (event.getClickCount() == 2) {
				onSelectCustomsBaths();
			}

		});
    }
}
