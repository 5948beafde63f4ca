/*
 * Stand-in for the host's JavaFX helpers (com.sf.framework.util.ui.FXUtil): windows, message boxes,
 * progress masks, table columns and input helpers used by the plug-in screens.
 */
package com.sf.framework.util.ui;

import com.sf.common.domain.page.PageResponse;
import com.sf.framework.core.content.SystemContent;
import com.sf.framework.core.plugin.GlobeResourceProvider;
import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;
import com.sf.framework.uishell.fx.FXClientFrame;
import com.sf.framework.uishell.fx.controller.FXClientSubUIController;
import com.sf.framework.uishell.fx.domain.BaseQueryCfg;
import com.sf.framework.uishell.fx.extend.StageCallback;
import com.sf.framework.util.ui.controlsfx.datetime.DateTimePicker;
import com.sf.framework.util.ui.pagination.query.QueryPagination;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;
import java.util.function.IntBinaryOperator;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.concurrent.Task;
import javafx.fxml.FXMLLoader;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.PasswordField;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * JavaFX helpers for the plug-in screens. The message boxes may be called from any thread: they run
 * on the FX thread and the caller waits for them.
 */
public final class FXUtil {

	private static final Logger logger = LoggerFactory.getLogger(FXUtil.class);

	/** Node property: the progress mask of a {@link #progressHost} pane. */
	private static final String MASK = "fxutil.progressMask";

	/** Node property: the mask state a node asked for before it had a progress host. */
	private static final String PENDING = "fxutil.progressPending";

	/** Node property: the controller a view was loaded with. */
	private static final String CONTROLLER = "fxutil.controller";

	private FXUtil() {
	}

	// ---------------------------------------------------------------- windows

	/** The window showing node, or null. */
	public static Window getWindow(Node node) {
		return node == null || node.getScene() == null ? null : node.getScene().getWindow();
	}

	/** Closes the window showing node. */
	public static void closeWindow(Node node) {
		Window window = getWindow(node);
		if (window != null) {
			window.hide();
		}
	}

	/** The focused window (not a popup), else the main window. */
	public static Window activeWindow() {
		for (Window w : Window.getWindows()) {
			if (w instanceof Stage && w.isFocused()) {
				return w;
			}
		}
		return FXClientFrame.getInstance();
	}

	/**
	 * Loads view name (SystemContent.getFXMLUrl) with controller and resources, then calls
	 * controller.initState() if it is an FXClientSubUIController.
	 */
	public static Parent loadGobalFXML(String name, Object controller, ResourceBundle resources) {
		FXMLLoader loader = new FXMLLoader(SystemContent.getFXMLUrl(name), resources);
		loader.setController(controller);
		Parent root;
		try {
			root = loader.load();
		} catch (IOException e) {
			throw new UncheckedIOException("cannot load view " + name, e);
		}
		root.getProperties().put(CONTROLLER, controller);
		if (controller instanceof FXClientSubUIController) {
			((FXClientSubUIController) controller).initState();
		}
		return root;
	}

	/** Loads view fxmlName with controller and shows it in a modal window; returns when it closes. */
	public static void showWindow(String title, String fxmlName, Object controller) {
		Parent root;
		try {
			root = loadGobalFXML(fxmlName, controller, GlobeResourceProvider.getResourceBundle());
		} catch (RuntimeException e) {
			logger.error(e, "cannot show " + fxmlName);
			showError(String.valueOf(e.getMessage()));
			return;
		}
		showWindow(title, root, true, null, 0, 0, null);
	}

	/** Shows content in a modal window; returns when it closes. */
	public static void showWindow(String title, Parent content, boolean resizable, StageCallback callback) {
		showWindow(title, content, resizable, null, 0, 0, callback);
	}

	/**
	 * Shows content in a modal window owned by owner (null: the focused window), width x height if
	 * both are positive; returns when it closes. The view's controller (loadGobalFXML) gets closing()
	 * when it has closed.
	 */
	public static void showWindow(String title, Parent content, boolean resizable, Stage owner, double width,
			double height, StageCallback callback) {
		Stage stage = new Stage();
		stage.setTitle(title);
		Window ownerWindow = owner != null ? owner : activeWindow();
		if (ownerWindow != null) {
			stage.initOwner(ownerWindow);
		}
		stage.initModality(Modality.APPLICATION_MODAL);
		stage.setResizable(resizable);
		StackPane host = progressHost(content);
		Scene scene = width > 0 && height > 0 ? new Scene(host, width, height) : new Scene(host);
		scene.getStylesheets().add(SystemContent.getFXCSS());
		stage.setScene(scene);
		if (callback != null) {
			stage.setOnShown(e -> callback.shown(stage));
			stage.setOnHiding(e -> callback.beforeHide(stage));
		}
		Object controller = content.getProperties().get(CONTROLLER);
		stage.setOnHidden(e -> {
			if (controller instanceof FXClientSubUIController) {
				((FXClientSubUIController) controller).closing();
			}
		});
		stage.showAndWait();
	}

	/** Removes node from its parent. */
	public static void removeByParent(Node node) {
		Parent parent = node.getParent();
		if (parent instanceof Pane) {
			((Pane) parent).getChildren().remove(node);
		} else if (parent instanceof Group) {
			((Group) parent).getChildren().remove(node);
		}
	}

	// ---------------------------------------------------------------- message boxes

	public static void showAlert(String message) {
		showAlert(null, message);
	}

	public static void showAlert(Window owner, String message) {
		alert(Alert.AlertType.INFORMATION, owner, message);
	}

	public static void showAlert4Success() {
		showAlert4Success(null);
	}

	public static void showAlert4Success(Window owner) {
		alert(Alert.AlertType.INFORMATION, owner, "Operation succeeded.");
	}

	public static void showAlert4QueryEmpty() {
		alert(Alert.AlertType.INFORMATION, null, "No records found.");
	}

	public static void showError(String message) {
		showError(null, message);
	}

	public static void showError(Window owner, String message) {
		alert(Alert.AlertType.ERROR, owner, message);
	}

	public static void showError4Failed(Window owner) {
		alert(Alert.AlertType.ERROR, owner, "Operation failed.");
	}

	public static boolean showConfirm4Delete() {
		return showConfirm4Delete(null);
	}

	/** Asks whether to delete; true for OK. */
	public static boolean showConfirm4Delete(Window owner) {
		return alert(Alert.AlertType.CONFIRMATION, owner, "Delete the selected record(s)?");
	}

	/**
	 * Asks for the export password and runs export if one is given (no password service is
	 * rebuilt: any non-empty password is taken).
	 */
	public static void showInputPassword4Export(Runnable export) {
		Boolean ok = onFxAndWait(() -> {
			Dialog<String> dialog = new Dialog<>();
			dialog.setTitle("Export");
			dialog.setHeaderText("Enter the password to export");
			PasswordField password = new PasswordField();
			dialog.getDialogPane().setContent(password);
			dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
			dialog.setResultConverter(b -> b == ButtonType.OK ? password.getText() : null);
			initOwner(dialog, null);
			Platform.runLater(password::requestFocus);
			return dialog.showAndWait().filter(p -> !p.isEmpty()).isPresent();
		});
		if (Boolean.TRUE.equals(ok)) {
			export.run();
		}
	}

	/** Shows a message box on the FX thread and waits; true if closed with OK. */
	private static boolean alert(Alert.AlertType type, Window owner, String message) {
		Boolean ok = onFxAndWait(() -> {
			Alert alert = new Alert(type, message);
			alert.setHeaderText(null);
			initOwner(alert, owner);
			return alert.showAndWait().filter(b -> b == ButtonType.OK).isPresent();
		});
		return Boolean.TRUE.equals(ok);
	}

	private static void initOwner(Dialog<?> dialog, Window owner) {
		Window w = owner != null ? owner : activeWindow();
		if (w != null && w.isShowing()) {
			dialog.initOwner(w);
		}
	}

	/** Runs work on the FX thread (now if on it) and returns its result; null if it failed. */
	private static <T> T onFxAndWait(Callable<T> work) {
		FutureTask<T> task = new FutureTask<>(work);
		if (Platform.isFxApplicationThread()) {
			task.run();
		} else {
			Platform.runLater(task);
		}
		try {
			return task.get();
		} catch (Exception e) {
			logger.error(e, "message box failed");
			return null;
		}
	}

	// ---------------------------------------------------------------- progress and tasks

	/**
	 * A pane holding content that {@link #showProgress} can mask; masked at once if a node of content
	 * asked for the mask before it had a host.
	 */
	public static StackPane progressHost(Node content) {
		StackPane host = new StackPane(content);
		host.getProperties().put(MASK, Boolean.FALSE);
		if (pendingMask(content)) {
			mask(host, true);
		}
		return host;
	}

	/** Whether node or a node inside it asked for the mask before it had a host (clears the requests). */
	private static boolean pendingMask(Node node) {
		boolean pending = Boolean.TRUE.equals(node.getProperties().remove(PENDING));
		if (node instanceof Parent) {
			for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
				pending |= pendingMask(child);
			}
		}
		return pending;
	}

	/**
	 * Masks the progress host (screen tab or FXUtil window) around node with a progress indicator;
	 * any thread. A node not yet in a host is masked when it gets one.
	 */
	public static void showProgress(Node node) {
		onFx(() -> mask(node, true));
	}

	/** Removes the mask of {@link #showProgress}; any thread. */
	public static void hideProgress(Node node) {
		onFx(() -> mask(node, false));
	}

	private static void mask(Node node, boolean on) {
		Node host = node;
		while (host != null && !host.getProperties().containsKey(MASK)) {
			host = host.getParent();
		}
		if (host == null) {
			node.getProperties().put(PENDING, on);
			return;
		}
		Object mask = host.getProperties().get(MASK);
		if (!(mask instanceof Node)) {
			StackPane pane = new StackPane(new ProgressIndicator());
			pane.getStyleClass().add("progress-mask");
			((StackPane) host).getChildren().add(pane);
			host.getProperties().put(MASK, pane);
			mask = pane;
		}
		((Node) mask).setVisible(on);
		((Node) mask).toFront();
	}

	private static void onFx(Runnable r) {
		if (Platform.isFxApplicationThread()) {
			r.run();
		} else {
			Platform.runLater(r);
		}
	}

	/**
	 * Runs work on a worker thread with disable disabled meanwhile, then onOk(result) or
	 * onFail(error) on the FX thread.
	 */
	public static <T> void runTask(Node disable, Callable<T> work, Consumer<T> onOk, Consumer<Throwable> onFail) {
		Task<T> task = new Task<T>() {
			@Override
			protected T call() throws Exception {
				return work.call();
			}

			@Override
			protected void succeeded() {
				disable.setDisable(false);
				onOk.accept(getValue());
			}

			@Override
			protected void failed() {
				disable.setDisable(false);
				onFail.accept(getException());
			}
		};
		disable.setDisable(true);
		Thread thread = new Thread(task, "FXUtil.runTask");
		thread.setDaemon(true);
		thread.start();
	}

	// ---------------------------------------------------------------- inputs

	/** Lets field take only a non-negative decimal number and runs onChange after each change. */
	public static void initVolumeTextField(TextField field, Runnable onChange) {
		field.setTextFormatter(new TextFormatter<String>(c -> c.getControlNewText().matches("\\d*(\\.\\d*)?") ? c : null));
		field.textProperty().addListener((o, old, text) -> onChange.run());
	}

	/** As {@link #initVolumeTextField(TextField, Runnable)}; the check's result is shown by the caller. */
	public static void initVolumeTextField(TextField field, Supplier<Boolean> onChange) {
		initVolumeTextField(field, (Runnable) onChange::get);
	}

	/** Makes picker show and take the date only (no hours and minutes). */
	public static void initNoHMMDateTimePicker(DateTimePicker picker) {
		picker.setFormat("yyyy-MM-dd");
	}

	// ---------------------------------------------------------------- tables

	/**
	 * A check-box column bound to each row's BaseQueryCfg isSelect (the cell value is the row); the
	 * header box ticks every row.
	 */
	public static <S> TableColumn<S, S> tableColCheckBox() {
		TableColumn<S, S> column = new TableColumn<>();
		CheckBox all = new CheckBox();
		column.setGraphic(all);
		column.setSortable(false);
		column.setPrefWidth(40);
		all.setOnAction(e -> column.getTableView().getItems().forEach(row -> {
			if (row instanceof BaseQueryCfg) {
				((BaseQueryCfg) row).setIsSelect(all.isSelected());
			}
		}));
		column.setCellValueFactory(f -> new ReadOnlyObjectWrapper<>(f.getValue()));
		column.setCellFactory(c -> new TableCell<S, S>() {
			private final CheckBox box = new CheckBox();
			private BaseQueryCfg bound;

			@Override
			protected void updateItem(S item, boolean empty) {
				super.updateItem(item, empty);
				if (bound != null) {
					box.selectedProperty().unbindBidirectional(bound.isSelectProperty());
					bound = null;
				}
				if (!empty && item instanceof BaseQueryCfg) {
					bound = (BaseQueryCfg) item;
					box.selectedProperty().bindBidirectional(bound.isSelectProperty());
					setGraphic(box);
				} else {
					setGraphic(null);
				}
			}
		});
		return column;
	}

	/** Row numbers from 1, top down. */
	public static <S> TableColumn<S, S> tableColRownum() {
		return tableColRownum((index, size) -> index + 1);
	}

	/** Row numbers counting down to 1 at the last row (the newest row is on top). */
	public static <S> TableColumn<S, S> tableColRownumDesc() {
		return tableColRownum((index, size) -> size - index);
	}

	/** Row numbers: number(row index, row count) for each filled row. */
	public static <S> TableColumn<S, S> tableColRownum(IntBinaryOperator number) {
		TableColumn<S, S> column = new TableColumn<>();
		column.setSortable(false);
		column.setPrefWidth(50);
		column.setCellValueFactory(f -> new ReadOnlyObjectWrapper<>(f.getValue()));
		column.setCellFactory(c -> new TableCell<S, S>() {
			@Override
			protected void updateItem(S item, boolean empty) {
				super.updateItem(item, empty);
				int size = getTableView() == null ? 0 : getTableView().getItems().size();
				setText(empty || item == null ? null : String.valueOf(number.applyAsInt(getIndex(), size)));
			}
		});
		return column;
	}

	/** Ctrl+C copies the selected rows, one line each with tab-separated cell texts. */
	public static void tableSupportCopy(TableView<?> table) {
		table.addEventHandler(KeyEvent.KEY_PRESSED, e -> {
			if (e.isShortcutDown() && e.getCode() == KeyCode.C) {
				StringBuilder text = new StringBuilder();
				for (int row : table.getSelectionModel().getSelectedIndices()) {
					text.append(table.getColumns().stream().filter(c -> c.isVisible())
							.map(c -> {
								Object v = c.getCellData(row);
								return v == null ? "" : v.toString();
							})
							.collect(Collectors.joining("\t"))).append('\n');
				}
				ClipboardContent content = new ClipboardContent();
				content.putString(text.toString());
				Clipboard.getSystemClipboard().setContent(content);
			}
		});
	}

	/** Scrolls table back to its first row and redraws it after its rows were replaced. */
	public static void fixTableAfterScroll(TableView<?> table) {
		table.scrollTo(0);
		table.refresh();
	}

	/** Whether any row is ticked (BaseQueryCfg isSelect) or selected. */
	public static boolean isAnythingSelected4TableView(TableView<?> table) {
		return !getSelected4TableView(table).isEmpty();
	}

	/** The ticked (BaseQueryCfg isSelect) or selected rows, in table order. */
	public static <T> List<T> getSelected4TableView(TableView<T> table) {
		List<T> list = new ArrayList<>();
		List<T> items = table.getItems();
		for (int i = 0; i < items.size(); i++) {
			T row = items.get(i);
			if ((row instanceof BaseQueryCfg && ((BaseQueryCfg) row).getIsSelect())
					|| table.getSelectionModel().isSelected(i)) {
				list.add(row);
			}
		}
		return list;
	}

	/** Shows the page state of response on pagination. */
	public static void updatePageInfo(QueryPagination pagination, PageResponse<?> response) {
		updatePageInfo(pagination, response.getPageIndex(), response.getTotalPage(), response.getTotalSize(),
				response.getPageBegin(), response.getPageEnd());
	}

	/**
	 * Shows page pageIndex (1-based) of totalPage, rows pageBegin + 1 to pageEnd of totalSize, on
	 * pagination.
	 */
	public static void updatePageInfo(QueryPagination pagination, int pageIndex, int totalPage, int totalSize,
			int pageBegin, int pageEnd) {
		pagination.update(pageIndex, totalPage, totalSize, pageBegin, pageEnd);
	}
}
