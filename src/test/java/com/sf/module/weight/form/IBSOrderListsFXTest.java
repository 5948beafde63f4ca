/*
 * Opens the IBS order download screen, the double-checked order list and the prepare-commit list,
 * each in a window of its own, and drives their buttons on the FX thread while the test thread
 * waits and reads the results. The IBS server started in setup feeds the download. The list tests
 * put orders straight into the double-check and confirmed caches, pick out their own by the 8899
 * prefix, and remove them afterwards. Commit failures are forced by blocking a store's temporary
 * file, both for the order submit and for a volume item save in the IBSForeignWeightVolume window.
 */
package com.sf.module.weight.form;

import static com.sf.module.weight.FxTestSupport.button;
import static com.sf.module.weight.FxTestSupport.fx;
import static com.sf.module.weight.FxTestSupport.later;
import static com.sf.module.weight.FxTestSupport.onFx;
import static com.sf.module.weight.FxTestSupport.pressOk;
import static com.sf.module.weight.FxTestSupport.showInWindow;
import static com.sf.module.weight.FxTestSupport.startFx;
import static com.sf.module.weight.FxTestSupport.tempDataDir;
import static com.sf.module.weight.FxTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sf.common.domain.ClientWeightVolume;
import com.sf.common.domain.ClientWeightVolumeFX;
import com.sf.common.domain.ComboBoxItem;
import com.sf.framework.core.content.UserContent;
import com.sf.framework.core.model.MenuItemModel;
import com.sf.framework.core.plugin.GlobeResourceProvider;
import com.sf.framework.core.transport.ClientTransport;
import com.sf.framework.dbcache.CacheManager;
import com.sf.framework.uishell.fx.FXClientSubUI;
import com.sf.framework.util.db.DBUtil;
import com.sf.framework.util.lang.CommonUtil;
import com.sf.framework.util.system.SystemToolkit;
import com.sf.framework.util.ui.FXUtil;
import com.sf.framework.util.ui.controlsfx.datetime.DateTimePicker;
import com.sf.module.weight.beans.IBSOrderConfirmed;
import com.sf.module.weight.beans.IBSOrderConfirmedCfg;
import com.sf.module.weight.biz.IBSOrderBiz;
import com.sf.module.weight.biz.IBSOrderConfirmedBiz;
import com.sf.module.weight.form.FXUI.IBSForeignWeightVolumeController;
import com.sf.server.company.CompanyServer;
import com.sf.server.ibs.IBSServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.ListChangeListener;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The IBS order download and the double-checked order list, each opened as the host opens it and driven through its
 * own buttons on the FX thread: orders come from the replacement IBS server into the order cache, and submitted
 * orders move from the double-check cache to the confirmed cache. Also the volume items window the order edit
 * dialog opens.
 */
class IBSOrderListsFXTest {

	/**
	 * Holds the window of the screen under test, set by show or by the volume test, and closed
	 * after each test.
	 */
	private Stage stage;

	@BeforeAll
	static void start() throws Exception {
		tempDataDir("ibs-lists");
		// A RuntimeException here is taken to mean the port is held by a server already running,
		// and the tests go on against that server.
		try {
			IBSServer.start();
		} catch (RuntimeException portTaken) {
			// another run of the same server already answers on the port
		}
		startFx();
		// The screens are opened only after this user is signed in.
		UserContent.getInstance().signIn("weigher");
	}

	@AfterEach
	void close() throws Exception {
		onFx(stage::close);
	}

	@Test
	void downloadListsTheCustomersOrdersAndKeepsThemInTheCache() throws Exception {
		IBSForeignWeightDownloadFrameFX d = new IBSForeignWeightDownloadFrameFX(new MenuItemModel(IBSForeignWeightDownloadFrameFX.class.getName(), "d"));
		Parent root = show(d, () -> {
			d.beforeUIinitData();
			return d.initUI();
		});
		TableView<?> table = (TableView<?>) root.lookup("#table");
		DateTimePicker begin = (DateTimePicker) root.lookup("#beginDate");
		Button download = button(root, "Download");
		fx(() -> {
			// With a begin date an hour ahead and no customer chosen, Download must end in the
			// B0081 dialog, which pressOk confirms and returns the text of.
			begin.setSelectedDate(new Date(System.currentTimeMillis() + 3600_000L));
			return null;
		});
		later(download::fire);
		assertEquals(SystemToolkit.getPluginMessage("B0081"), pressOk());

		// the seed orders of 7551234567 are 6 h and 30 h old
		fx(() -> {
			@SuppressWarnings("unchecked")
			ComboBox<ComboBoxItem> cust = (ComboBox<ComboBoxItem>) root.lookup("#custCode");
			cust.getSelectionModel().select(cust.getItems().stream().filter(i -> "7551234567".equals(i.getItemValue())).findFirst().get());
			// Going back 48 hours takes in both seed orders, so two rows are awaited.
			begin.setSelectedDate(new Date(System.currentTimeMillis() - 48 * 3600_000L));
			download.fire();
			return null;
		});
		waitFor(() -> table.getItems().size() == 2 ? table : null);
		// Column 1 must show both mail numbers, in this order.
		assertEquals(Arrays.asList("880100000016", "880100000025"), fx(() -> Arrays.asList(table.getColumns().get(1).getCellData(0), table.getColumns().get(1).getCellData(1))));
		assertEquals(Arrays.asList("CN", "US", "90017"), fx(() -> Arrays.asList(table.getColumns().get(10).getCellData(0),
				table.getColumns().get(17).getCellData(0), table.getColumns().get(21).getCellData(0))));
		// The download also kept both orders in the order cache; they are removed so later runs
		// start with it empty.
		assertEquals(Arrays.asList("880100000016", "880100000025"), IBSOrderBiz.queryAll().stream().map(IBSOrderConfirmed::getMailNo).collect(Collectors.toList()));
		IBSOrderBiz.deleteAllIBSOrder();
	}

	@Test
	void submitMovesTheTickedCompleteOrdersToTheConfirmedCache() throws Exception {
		// The complete order has no sub parcels; the partly weighed one has 3 with 1 weighed, and
		// it must stay behind.
		IBSOrderConfirmed complete = order("889900000011", 0, 0);
		IBSOrderConfirmed partly = order("889900000022", 3, 1);
		IBSOrderConfirmedBiz.getInstance().saveIBSOrderDoubleCheck(complete);
		IBSOrderConfirmedBiz.getInstance().saveIBSOrderDoubleCheck(partly);
		Parent root = showLocal();
		@SuppressWarnings("unchecked")
		TableView<IBSOrderConfirmedCfg> table = (TableView<IBSOrderConfirmedCfg>) root.lookup("#tableView");
		fx(() -> {
			((Button) root.lookup("#search_bt")).fire();
			return null;
		});
		waitFor(() -> table.getItems().size() == 2 ? table : null);
		fx(() -> {
			// Every row is ticked, so only the orders themselves decide which one moves.
			table.getItems().forEach(row -> row.setIsSelect(true));
			((Button) root.lookup("#submit_bt")).fire();
			return null;
		});
		assertEquals("Operation succeeded.", pressOk());

		// After the submit, the list, the double-check cache and the confirmed cache must each
		// show the same split.
		assertEquals(Arrays.asList("889900000022"), fx(() -> table.getItems().stream().map(IBSOrderConfirmedCfg::getMailNo).collect(Collectors.toList())));
		assertEquals(Arrays.asList("889900000022"), mine(DBUtil.getIBSOrdeDoubleCheckCacheManager().query(IBSOrderConfirmed.class)));
		assertEquals(Arrays.asList("889900000011"), mine(DBUtil.getIBSOrderConfirmedCacheManager().query(IBSOrderConfirmed.class)));
		// Both orders are removed from the caches they ended up in.
		DBUtil.getIBSOrderConfirmedCacheManager().delete(complete, new String[] { "mailNo" });
		DBUtil.getIBSOrderConfirmedCacheManager().commit();
		IBSOrderConfirmedBiz.getInstance().deleteIBSOrderDoubleCheck(partly);
	}

	@Test
	void submitKeepsTheOrdersItCouldNotMoveAndSaysSo() throws Exception {
		IBSOrderConfirmed o = order("889900000055", 0, 0);
		IBSOrderConfirmedBiz.getInstance().saveIBSOrderDoubleCheck(o);
		try {
			Parent root = showLocal();
			@SuppressWarnings("unchecked")
			TableView<IBSOrderConfirmedCfg> table = (TableView<IBSOrderConfirmedCfg>) root.lookup("#tableView");
			Button submit = (Button) root.lookup("#submit_bt");
			onFx(((Button) root.lookup("#search_bt"))::fire);
			// Waits until the search has listed this test's order among any others.
			waitFor(() -> shown(table).contains("889900000055") ? table : null);
			// Ticks only this order and submits it; callers run it with later so the test thread
			// is free to answer the dialog.
			Runnable tickAndSubmit = () -> {
				table.getItems().forEach(row -> row.setIsSelect("889900000055".equals(row.getMailNo())));
				submit.fire();
			};

			// the confirmed cache cannot be written: the order is not saved there
			File blocked = blockCommits(DBUtil.getIBSOrderConfirmedCacheManager());
			try {
				later(tickAndSubmit);
				assertEquals(SystemToolkit.getPluginMessage("B0061"), pressOk());
			} finally {
				// The block is lifted in finally so the next commit and the cleanup can succeed.
				blocked.delete();
			}
			assertEquals(Arrays.asList("889900000055"), fx(() -> shown(table)));
			assertEquals(Arrays.asList("889900000055"), mine(DBUtil.getIBSOrdeDoubleCheckCacheManager().query(IBSOrderConfirmed.class)));
			assertEquals(Arrays.asList(), mine(DBUtil.getIBSOrderConfirmedCacheManager().query(IBSOrderConfirmed.class)));

			// the double-check cache cannot be written: the order stays there and in the list
			blocked = blockCommits(DBUtil.getIBSOrdeDoubleCheckCacheManager());
			try {
				later(tickAndSubmit);
				assertEquals(SystemToolkit.getPluginMessage("B0061"), pressOk());
			} finally {
				blocked.delete();
			}
			// After the second failure only one dialog is answered, and a second with no dialog
			// pane showing proves no further one follows.
			Thread.sleep(1000);
			assertEquals(false, fx(() -> Window.getWindows().stream().anyMatch(w -> w.isShowing() && w.getScene().getRoot() instanceof DialogPane)));
			assertEquals(Arrays.asList("889900000055"), fx(() -> shown(table)));
			assertEquals(Arrays.asList("889900000055"), mine(DBUtil.getIBSOrdeDoubleCheckCacheManager().query(IBSOrderConfirmed.class)));
		} finally {
			// The order is removed from both caches whatever the outcome.
			forget(o);
		}
	}

	@Test
	void searchesChangeTheListsOnTheFxThreadOnly() throws Exception {
		IBSOrderConfirmed dc = order("889900000066", 0, 0);
		IBSOrderConfirmed conf = order("889900000077", 0, 0);
		IBSOrderConfirmedBiz.getInstance().saveIBSOrderDoubleCheck(dc);
		IBSOrderConfirmedBiz.getInstance().saveIBSOrderConfirmed(conf);
		try {
			// With one order in each cache, the local list and then the prepare-commit list must
			// each report two row changes, both on the FX thread.
			assertEquals(Arrays.asList(true, true), searchAgain(showLocal()));
			onFx(stage::close);
			// This screen is shown without a call to beforeUIinitData.
			IBSForeignWeightPrepareCommitFrameFX p = new IBSForeignWeightPrepareCommitFrameFX(new MenuItemModel(IBSForeignWeightPrepareCommitFrameFX.class.getName(), "p"));
			assertEquals(Arrays.asList(true, true), searchAgain(show(p, p::initUI)));
		} finally {
			forget(dc, conf);
		}
	}

	@Test
	void cancellingAVolumeEditWhoseSaveFailedKeepsTheStoredValues() throws Exception {
		ClientWeightVolume box = new ClientWeightVolume();
		box.setItemName("ibs box");
		box.setItemLength(30.0);
		box.setItemWidth(20.0);
		box.setItemHeight(10.0);
		// The box is saved through the transport as JSON, and the returned value becomes its id,
		// which is used to find its row and to delete it at the end.
		box.setId((Long) ClientTransport.sendData("/weightandorder/saveClientWeightVolume", CommonUtil.getJSONByObject(box)));
		Parent root = fx(() -> {
			// The controller is given a consumer that ignores whatever it is handed.
			Parent view = FXUtil.loadGobalFXML("IBSForeignWeightVolume", new IBSForeignWeightVolumeController(v -> {}), GlobeResourceProvider.getResourceBundle());
			stage = showInWindow(view);
			return view;
		});
		@SuppressWarnings("unchecked")
		TableView<ClientWeightVolumeFX> table = (TableView<ClientWeightVolumeFX>) root.lookup("#tableView");
		ClientWeightVolumeFX row = waitFor(() -> table.getItems().stream().filter(r -> box.getId().equals(r.getId())).findFirst().orElse(null));
		fx(() -> {
			table.getSelectionModel().select(row);
			button(root, "Edit").fire();
			((TextField) root.lookup("#txtEditingName")).setText("ibs box 2");
			((TextField) root.lookup("#txtEditingLength")).setText("40");
			return null;
		});
		// Reads CompanyServer's private volumes store by reflection so its commits can be blocked
		// and the save fails.
		Field volumes = CompanyServer.class.getDeclaredField("volumes");
		volumes.setAccessible(true);
		File blocked = blockCommits((CacheManager) volumes.get(CompanyServer.getInstance()));
		try {
			later(button(root, "Save")::fire);
			assertEquals("Operation failed.", pressOk());
		} finally {
			blocked.delete();
		}
		// Cancel after the failed save must show the row with its stored name and 30.0 length, not
		// the values typed in.
		onFx(button(root, "Cancel")::fire);
		assertEquals(Arrays.asList("ibs box", 30.0), fx(() -> {
			ClientWeightVolumeFX shown = table.getItems().stream().filter(r -> box.getId().equals(r.getId())).findFirst().get();
			return Arrays.asList(shown.getItemName(), shown.getItemLength());
		}));
		ClientTransport.sendData("/weightandorder/deleteClientWeightVolumes", box.getId().toString());
	}

	/** Searches, then searches again; for each change the second search makes to the rows, whether it came on the FX thread. */
	private static List<Boolean> searchAgain(Parent root) throws Exception {
		@SuppressWarnings("unchecked")
		TableView<IBSOrderConfirmedCfg> table = (TableView<IBSOrderConfirmedCfg>) root.lookup("#tableView");
		Button search = (Button) root.lookup("#search_bt");
		// The first search fills the table before the listener is attached, so only the second
		// search's changes are recorded.
		onFx(search::fire);
		waitFor(() -> table.getItems().isEmpty() ? null : table);
		List<Boolean> onFxThread = new CopyOnWriteArrayList<>();
		onFx(() -> table.getItems().addListener((ListChangeListener<IBSOrderConfirmedCfg>) c -> onFxThread.add(Platform.isFxApplicationThread())));
		onFx(search::fire);
		// Returns once at least two changes are seen, and the callers expect exactly two.
		waitFor(() -> onFxThread.size() >= 2 ? table : null);
		return onFxThread;
	}

	/** Makes commits of store fail, by a folder taking its temporary file's name, until that folder (returned) is deleted. */
	private static File blockCommits(CacheManager store) throws Exception {
		// Reads CacheManager's private file field to find the store's file; the folder is made at
		// that path plus .tmp.
		Field file = CacheManager.class.getDeclaredField("file");
		file.setAccessible(true);
		File tmp = new File(((File) file.get(store)).getPath() + ".tmp");
		tmp.mkdir();
		return tmp;
	}

	/** Removes orders from the confirmed and the double-check caches. */
	private static void forget(IBSOrderConfirmed... orders) throws Exception {
		// Each order is deleted from the confirmed cache by mail number and from the double-check
		// cache through the biz, and the confirmed cache is committed once after the loop.
		for (IBSOrderConfirmed o : orders) {
			DBUtil.getIBSOrderConfirmedCacheManager().delete(o, new String[] { "mailNo" });
			IBSOrderConfirmedBiz.getInstance().deleteIBSOrderDoubleCheck(o);
		}
		DBUtil.getIBSOrderConfirmedCacheManager().commit();
	}

	/** The mail numbers of this test's orders (8899...) the table shows. */
	private static List<String> shown(TableView<IBSOrderConfirmedCfg> table) {
		// Only numbers starting with 8899 count, so orders left by the download or by other tests
		// don't affect the checks.
		return table.getItems().stream().map(IBSOrderConfirmedCfg::getMailNo).filter(no -> no.startsWith("8899")).collect(Collectors.toList());
	}

	/** A weighed order as the IBS screen keeps it, with subs parcels of which dealt are weighed. */
	private static IBSOrderConfirmed order(String mailNo, int subs, int dealt) {
		IBSOrderConfirmed o = new IBSOrderConfirmed();
		o.setMailNo(mailNo);
		o.setCustId("7551234567");
		o.setExpressType(1L);
		o.setRealWeightQty(2.0);
		// The submit test moves the order made with 0 and 0 and keeps the one made with 3 and 1.
		o.setSubOrderNumber(subs);
		o.setSubOrderDealedNumber(dealt);
		o.setCreateTm(new Date());
		return o;
	}

	private static List<String> mine(List<IBSOrderConfirmed> orders) {
		// Applies the same 8899 filter as shown to orders read from a cache.
		return orders.stream().map(IBSOrderConfirmed::getMailNo).filter(no -> no.startsWith("8899")).collect(Collectors.toList());
	}

	/** Opens the double-checked order list as the host does. */
	private Parent showLocal() throws Exception {
		// Runs beforeUIinitData and then initUI on the FX thread, through show.
		IBSForeignWeightLocalFrameFX l = new IBSForeignWeightLocalFrameFX(new MenuItemModel(IBSForeignWeightLocalFrameFX.class.getName(), "l"));
		return show(l, () -> {
			l.beforeUIinitData();
			return l.initUI();
		});
	}

	/** Opens the screen as the host does (beforeUIinitData and initUI, whenShow once shown), in a window of its own. */
	private Parent show(FXClientSubUI form, Callable<Node> init) throws Exception {
		// Runs init on the FX thread, keeps the window in stage so it is closed after the test,
		// and calls whenShow only once the window is shown.
		return fx(() -> {
			Parent view = (Parent) init.call();
			stage = showInWindow(view);
			form.whenShow();
			return view;
		});
	}
}
