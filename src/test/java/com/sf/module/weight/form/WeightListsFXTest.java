/*
 * Tests three list screens against weighings stored through the host's own entry points:
 * OfflineTask.sendOfflineWeightData for the server history, OfflineBiz.saveDoubleCheckDate for the
 * double-check list and OfflineBiz.saveDate for the local list. Each screen is opened through
 * show, which builds its view and window in one fx block, keeps the stage for the per-test close,
 * and calls whenShow afterwards. Waybill numbers come from a per-run stamp, and tables are read
 * only for this run's numbers because the stores are shared. Buttons that open a dialog are fired
 * through later and answered with pressOk; refreshes are awaited with waitFor.
 */
package com.sf.module.weight.form;

import static com.sf.module.weight.FxTestSupport.button;
import static com.sf.module.weight.FxTestSupport.fx;
import static com.sf.module.weight.FxTestSupport.later;
import static com.sf.module.weight.FxTestSupport.node;
import static com.sf.module.weight.FxTestSupport.onFx;
import static com.sf.module.weight.FxTestSupport.pressOk;
import static com.sf.module.weight.FxTestSupport.showInWindow;
import static com.sf.module.weight.FxTestSupport.startSignedIn;
import static com.sf.module.weight.FxTestSupport.waitFor;
import static com.sf.module.weight.FxTestSupport.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sf.framework.core.content.UserContent;
import com.sf.framework.core.model.MenuItemModel;
import com.sf.framework.offline.OfflineBiz;
import com.sf.framework.offline.task.OfflineTask;
import com.sf.framework.uishell.fx.FXClientSubUI;
import com.sf.framework.util.db.DBUtil;
import com.sf.framework.util.lang.CommonUtil;
import com.sf.framework.util.system.WaybillNoValidator;
import com.sf.framework.util.ui.controlsfx.datetime.DateTimePicker;
import com.sf.module.weight.beans.WeightNation;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The weighing history, the double-check list and the local weighing list, each opened as the host opens it and
 * driven through its own controls on the FX thread. Weighings go through the host's OfflineBiz and upload task to
 * the replacement company server, which the history screen pages through.
 */
class WeightListsFXTest {

	/**
	 * One day in milliseconds.
	 */
	private static final long DAY = 86400000L;

	/**
	 * Per-run base for waybill numbers: millis modulo 10^7, times 10, e.g. 1700000012345 %
	 * 10000000 = 12345, giving 123450; waybill still takes the sum modulo 10^8.
	 */
	private static final long STAMP = System.currentTimeMillis() % 10000000L * 10;

	/**
	 * Stage of the screen that show opened last; the test's close shuts it.
	 */
	private Stage stage;

	@BeforeAll
	static void start() throws Exception {
		startSignedIn("lists");
	}

	@AfterEach
	void close() throws Exception {
		// Runs after each test, so a failed assertion still closes the window.
		onFx(stage::close);
	}

	@Test
	void historySearchSendsTheFiltersAndPagesThroughTheServer() throws Exception {
		// 25 uploads dated 20 days back, the first 3 for a customer the server does not know
		Date when = new Date(System.currentTimeMillis() - 20 * DAY);
		List<WeightNation> sent = new ArrayList<>();
		for (int i = 0; i < 25; i++) {
			// Weights run "1.0" to "1.24" as text; each upload is one minute after the one before,
			// so i = 24 is the newest.
			WeightNation w = weighing(waybill(i), i < 3 ? "9990001111" : "7551234567", 2, "1." + i);
			w.setCreateTm(new Date(when.getTime() + i * 60000L));
			sent.add(w);
		}
		// Uploads go through the real task to the server, which refuses the first three.
		OfflineTask.sendOfflineWeightData(sent);
		WeightHistroyReportFX h = new WeightHistroyReportFX(new MenuItemModel(WeightHistroyReportFX.class.getName(), "h"));
		Parent root = show(h, () -> {
			h.beforeUIinitData();
			return h.initUI();
		}, h::afterInitUI);
		TableView<?> table = node(root, "table");
		fx(() -> {
			((DateTimePicker) node(root, "beginTime_dp")).setSelectedDate(new Date(when.getTime() - DAY));
			((DateTimePicker) node(root, "endTime_dp")).setSelectedDate(new Date(when.getTime() + DAY));
			((Button) node(root, "query_bt")).fire();
			return null;
		});
		// The first page holds 20 rows and opens with upload 24, so the server lists newest first;
		// column 4 holds the waybill.
		waitFor(() -> table.getItems().size() == 20 ? table : null);
		assertEquals(sent.get(24).getMhawbNo(), fx(() -> table.getColumns().get(4).getCellData(0)));
		// The ">" button is found inside the pagination control; the second page holds the last 5
		// rows, ending with upload 0.
		later(() -> button(node(root, "queryPagination"), ">").fire());
		waitFor(() -> table.getItems().size() == 5 ? table : null);
		assertEquals(sent.get(0).getMhawbNo(), fx(() -> table.getColumns().get(4).getCellData(4)));

		// the "failed" filter: the server refused the unknown customer's weighings; Re-submit is offered
		fx(() -> {
			ComboBox<?> result = node(root, "isSuccess_cb");
			// Result filter at index 2 is "failed": only the three unknown-customer uploads come
			// back.
			result.getSelectionModel().select(2);
			((Button) node(root, "query_bt")).fire();
			return null;
		});
		waitFor(() -> table.getItems().size() == 3 ? table : null);
		// Column 3 holds the server's reason for refusing.
		assertEquals("Unknown customer 9990001111", fx(() -> table.getColumns().get(3).getCellData(0)));
		assertTrue(fx(() -> node(root, "reSubmit_bt").isVisible()));

		fx(() -> {
			((DateTimePicker) node(root, "beginTime_dp")).setSelectedDate(new Date(when.getTime() - 40 * DAY));
			return null;
		});
		later(() -> ((Button) node(root, "query_bt")).fire());
		assertEquals("The query range can be at most 30 days.", pressOk());
	}

	@Test
	void doubleCheckQueryEditAndSubmit() throws Exception {
		List<String> nos = Arrays.asList(waybill(30), waybill(31));
		for (String no : nos) {
			OfflineBiz.saveDoubleCheckDate(weighing(no, "7551234567", 2, "7.1"));
		}
		Parent root = searchDoubleCheck();
		TableView<?> table = node(root, "tableView");
		// Both weighings are listed in save order; column 2 holds the waybill.
		assertEquals(nos, rows(table, 2, nos));

		// Only the first weighing is selected, so edit works on that one.
		select(table, 2, nos.subList(0, 1));
		later(() -> ((Button) node(root, "edit_bt")).fire());
		// The edit dialog is found by its title.
		Stage edit = window("Edit");
		// a weight of 0 is refused: the dialog stays open, not masked as busy
		fx(() -> {
			((TextField) node(edit.getScene().getRoot(), "weightTxt")).setText("0");
			((Button) node(edit.getScene().getRoot(), "OK_bt")).fire();
			return null;
		});
		assertEquals("The weight cannot be 0.", fx(() -> ((Label) node(edit.getScene().getRoot(), "label_error")).getText()));
		assertTrue(fx(() -> edit.isShowing()
				&& edit.getScene().getRoot().lookupAll(".progress-mask").stream().noneMatch(Node::isVisible)));
		fx(() -> {
			((TextField) node(edit.getScene().getRoot(), "weightTxt")).setText("2.5");
			return null;
		});
		later(() -> ((Button) node(edit.getScene().getRoot(), "OK_bt")).fire());
		assertEquals("Operation succeeded.", pressOk());
		// Column 8 holds the weight as a Double; the wait lasts until the list shows the new
		// value.
		waitFor(() -> weightOf(table, nos.get(0)) == 2.5 ? table : null);

		select(table, 2, nos);
		later(() -> ((Button) node(root, "submit_bt")).fire());
		assertEquals("Operation succeeded.", pressOk());
		// Submitting moves both rows into the push cache and out of the double-check cache, so
		// they leave the list.
		assertTrue(rows(table, 2, nos).isEmpty());
		List<WeightNation> queued = pushed(nos);
		assertEquals(2, queued.size());
		assertEquals("2.5", queued.stream().filter(w -> w.getMhawbNo().equals(nos.get(0))).findFirst().get().getActualWeight());
		assertTrue(DBUtil.getDoubleCheckCacheManager().query(WeightNation.class).stream().noneMatch(w -> nos.contains(w.getMhawbNo())));
		// The queued rows are deleted and committed so they don't stay in the shared push cache.
		DBUtil.getOfflienPushCacheManager().delete(queued);
		DBUtil.getOfflienPushCacheManager().commit();
	}

	@Test
	void doubleCheckSubmitKeepsTheRowsThatAreNotSaved() throws Exception {
		List<String> nos = Arrays.asList(waybill(32), waybill(33));
		OfflineBiz.saveDoubleCheckDate(weighing(nos.get(0), "7551234567", 2, "3.1"));
		// no weight above zero: the upload queue does not take it
		OfflineBiz.saveDoubleCheckDate(weighing(nos.get(1), "7551234567", 2, "0"));
		Parent root = searchDoubleCheck();
		TableView<?> table = node(root, "tableView");
		select(table, 2, nos);
		// The count is taken before submitting, because the list may hold rows from other runs;
		// only one row should leave it.
		int listed = fx(() -> table.getItems().size());
		later(() -> ((Button) node(root, "submit_bt")).fire());
		assertEquals("Submit failed.", pressOk());
		waitFor(() -> table.getItems().size() == listed - 1 ? table : null);
		// The zero-weight row stays listed after the failed submit.
		assertEquals(nos.subList(1, 2), rows(table, 2, nos));
		List<WeightNation> queued = pushed(nos);
		assertEquals(nos.subList(0, 1), queued.stream().map(WeightNation::getMhawbNo).collect(Collectors.toList()));
		DBUtil.getOfflienPushCacheManager().delete(queued);
		DBUtil.getOfflienPushCacheManager().commit();
	}

	@Test
	void localListFiltersByCustomerTypeWaybillsAndStatus() throws Exception {
		List<String> nos = Arrays.asList(waybill(40), waybill(41), waybill(42));
		// Customers and types vary so that each filter keeps a different subset: the first and
		// third share a customer, and only the third has type 3.
		OfflineBiz.saveDate(weighing(nos.get(0), "7551234567", 2, "1.5"));
		OfflineBiz.saveDate(weighing(nos.get(1), "0201234567", 2, "2.5"));
		OfflineBiz.saveDate(weighing(nos.get(2), "7551234567", 3, "3.5"));
		WeightLocalFX l = new WeightLocalFX(new MenuItemModel(WeightLocalFX.class.getName(), "l"));
		Parent root = show(l, () -> {
			l.beforeUIinitData();
			return l.initUI();
		}, () -> { });
		TableView<?> table = node(root, "tableView");
		ComboBox<?> cust = node(root, "custCode");
		ComboBox<?> type = node(root, "weightType");
		// From = To = today, as picked in the calendar
		DateTimePicker from = node(root, "beginDate");
		fx(() -> {
			((TextArea) node(root, "mailnos")).setText(String.join("\n", nos));
			from.setValue(LocalDate.now());
			((DateTimePicker) node(root, "endDate")).setValue(LocalDate.now());
			return null;
		});
		search(root);
		assertEquals(nos, rows(table, 2, nos));
		// Column 13 holds the status text.
		assertEquals("Pending", fx(() -> table.getColumns().get(13).getCellData(0)));

		fx(() -> {
			// The customer is chosen by its value in the combo's items, not by a fixed index.
			cust.getSelectionModel().select(cust.getItems().indexOf("7551234567"));
			return null;
		});
		search(root);
		assertEquals(Arrays.asList(nos.get(0), nos.get(2)), rows(table, 2, nos));

		fx(() -> {
			cust.getSelectionModel().select(0);
			// Type at index 3 keeps only the type-3 weighing.
			type.getSelectionModel().select(3);
			return null;
		});
		search(root);
		assertEquals(nos.subList(2, 3), rows(table, 2, nos));

		// once uploaded (status 2) a weighing is listed under "processed"
		List<WeightNation> mine = pushed(nos);
		// The status is set on the object returned by the cache query, with no save or commit, and
		// the search below lists it under processed.
		mine.get(0).setStatus(2);
		fx(() -> {
			type.getSelectionModel().select(0);
			((ComboBox<?>) node(root, "processStatus")).getSelectionModel().select(1);
			return null;
		});
		search(root);
		assertEquals(Arrays.asList(mine.get(0).getMhawbNo()), rows(table, 2, nos));
		assertEquals("Processed", fx(() -> table.getColumns().get(13).getCellData(0)));

		// The begin date is set to tomorrow while the end date stays today.
		onFx(() -> from.setValue(LocalDate.now().plusDays(1)));
		later(() -> ((Button) node(root, "searchBtn")).fire());
		assertEquals("The end time must not be before the start time.", pressOk());
		// The three weighings are deleted from the push cache and committed.
		DBUtil.getOfflienPushCacheManager().delete(mine);
		DBUtil.getOfflienPushCacheManager().commit();
	}

	/** A weighing as the weighing screens make it (they always fill the pieces). */
	private static WeightNation weighing(String no, String cust, int type, String weight) {
		WeightNation w = new WeightNation();
		w.setMhawbNo(no);
		w.setCustCode(cust);
		w.setWeightType(type);
		w.setActualWeight(weight);
		w.setIsVolumnWeight(0);
		w.setParcelQuantity(1);
		// opUser is the signed-in user's id as text; parcelQuantity is always 1.
		w.setOpUser(CommonUtil.toString(UserContent.getInstance().getUser().getId()));
		return w;
	}

	/** A valid waybill number of this run. */
	private static String waybill(int i) {
		// The stamp plus the offset, modulo 10^8, e.g. 123450 + 40 gives "00123490", followed by
		// the check code.
		String digits = String.format("%08d", (STAMP + i) % 100000000L);
		return "755" + digits + WaybillNoValidator.genCheckCode(digits);
	}

	/**
	 * Opens the screen as the host does (beforeUIinitData and initUI, then afterInitUI where the screen has one, and
	 * whenShow once it shows), in a window of its own; its view.
	 */
	private Parent show(FXClientSubUI form, Callable<Node> init, Runnable afterInit) throws Exception {
		// Building the view, showing it and afterInit share one fx block; whenShow runs in a
		// second block once the window is up.
		Parent root = fx(() -> {
			Parent view = (Parent) init.call();
			stage = showInWindow(view);
			afterInit.run();
			return view;
		});
		fx(() -> {
			form.whenShow();
			return null;
		});
		return root;
	}

	/** Opens the double-check screen as the host does and runs its search; its view. */
	private Parent searchDoubleCheck() throws Exception {
		DoubleCheckFX d = new DoubleCheckFX(new MenuItemModel(DoubleCheckFX.class.getName(), "d"));
		Parent root = show(d, () -> {
			d.beforeUIinitData();
			return d.initUI();
		}, () -> { });
		fx(() -> {
			((Button) node(root, "search_bt")).fire();
			return null;
		});
		return root;
	}

	private static void search(Parent root) throws Exception {
		fx(() -> {
			((Button) node(root, "searchBtn")).fire();
			return null;
		});
	}

	/** The listed waybill numbers (column col) that are among nos, in table order. */
	private static List<String> rows(TableView<?> table, int col, List<String> nos) throws Exception {
		// Cells are matched with contains against nos, so cells that are not this run's numbers
		// are skipped.
		return fx(() -> {
			List<String> found = new ArrayList<>();
			for (int i = 0; i < table.getItems().size(); i++) {
				Object no = table.getColumns().get(col).getCellData(i);
				if (nos.contains(no)) {
					found.add((String) no);
				}
			}
			return found;
		});
	}

	private static void select(TableView<?> table, int col, List<String> nos) throws Exception {
		fx(() -> {
			// The selection is cleared first so that only the rows of nos end up selected.
			table.getSelectionModel().clearSelection();
			for (int i = 0; i < table.getItems().size(); i++) {
				if (nos.contains(table.getColumns().get(col).getCellData(i))) {
					table.getSelectionModel().select(i);
				}
			}
			return null;
		});
	}

	/**
	 * Called from inside waitFor; it returns -1 when the waybill isn't listed, so the wait keeps
	 * going.
	 */
	private static double weightOf(TableView<?> table, String no) {
		for (int i = 0; i < table.getItems().size(); i++) {
			if (no.equals(table.getColumns().get(2).getCellData(i))) {
				return (Double) table.getColumns().get(8).getCellData(i);
			}
		}
		return -1;
	}

	/** The weighings of nos in the offline push cache. */
	@SuppressWarnings("unchecked")
	private static List<WeightNation> pushed(List<String> nos) {
		return DBUtil.getOfflienPushCacheManager().query(WeightNation.class).stream()
				.filter(w -> nos.contains(((WeightNation) w).getMhawbNo())).collect(Collectors.toList());
	}
}
