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

import com.sf.common.domain.ComboBoxItem;
import com.sf.framework.core.content.UserContent;
import com.sf.framework.core.model.MenuItemModel;
import com.sf.framework.uishell.fx.FXClientSubUI;
import com.sf.framework.util.db.DBUtil;
import com.sf.framework.util.system.SystemToolkit;
import com.sf.framework.util.ui.controlsfx.datetime.DateTimePicker;
import com.sf.module.weight.beans.IBSOrderConfirmed;
import com.sf.module.weight.beans.IBSOrderConfirmedCfg;
import com.sf.module.weight.biz.IBSOrderBiz;
import com.sf.module.weight.biz.IBSOrderConfirmedBiz;
import com.sf.server.ibs.IBSServer;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The IBS order download and the double-checked order list, each opened as the host opens it and driven through its
 * own buttons on the FX thread: orders come from the replacement IBS server into the order cache, and submitted
 * orders move from the double-check cache to the confirmed cache.
 */
class IBSOrderListsFXTest {

	private Stage stage;

	@BeforeAll
	static void start() throws Exception {
		tempDataDir("ibs-lists");
		try {
			IBSServer.start();
		} catch (RuntimeException portTaken) {
			// another run of the same server already answers on the port
		}
		startFx();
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
			begin.setSelectedDate(new Date(System.currentTimeMillis() - 48 * 3600_000L));
			download.fire();
			return null;
		});
		waitFor(() -> table.getItems().size() == 2 ? table : null);
		assertEquals(Arrays.asList("880100000016", "880100000025"), fx(() -> Arrays.asList(table.getColumns().get(1).getCellData(0), table.getColumns().get(1).getCellData(1))));
		assertEquals(Arrays.asList("CN", "US", "90017"), fx(() -> Arrays.asList(table.getColumns().get(10).getCellData(0),
				table.getColumns().get(17).getCellData(0), table.getColumns().get(21).getCellData(0))));
		assertEquals(Arrays.asList("880100000016", "880100000025"), IBSOrderBiz.queryAll().stream().map(IBSOrderConfirmed::getMailNo).collect(Collectors.toList()));
		IBSOrderBiz.deleteAllIBSOrder();
	}

	@Test
	void submitMovesTheTickedCompleteOrdersToTheConfirmedCache() throws Exception {
		IBSOrderConfirmed complete = order("889900000011", 0, 0);
		IBSOrderConfirmed partly = order("889900000022", 3, 1);
		IBSOrderConfirmedBiz.getInstance().saveIBSOrderDoubleCheck(complete);
		IBSOrderConfirmedBiz.getInstance().saveIBSOrderDoubleCheck(partly);
		IBSForeignWeightLocalFrameFX l = new IBSForeignWeightLocalFrameFX(new MenuItemModel(IBSForeignWeightLocalFrameFX.class.getName(), "l"));
		Parent root = show(l, () -> {
			l.beforeUIinitData();
			return l.initUI();
		});
		@SuppressWarnings("unchecked")
		TableView<IBSOrderConfirmedCfg> table = (TableView<IBSOrderConfirmedCfg>) root.lookup("#tableView");
		fx(() -> {
			((Button) root.lookup("#search_bt")).fire();
			return null;
		});
		waitFor(() -> table.getItems().size() == 2 ? table : null);
		fx(() -> {
			table.getItems().forEach(row -> row.setIsSelect(true));
			((Button) root.lookup("#submit_bt")).fire();
			return null;
		});
		assertEquals("Operation succeeded.", pressOk());

		assertEquals(Arrays.asList("889900000022"), fx(() -> table.getItems().stream().map(IBSOrderConfirmedCfg::getMailNo).collect(Collectors.toList())));
		assertEquals(Arrays.asList("889900000022"), mine(DBUtil.getIBSOrdeDoubleCheckCacheManager().query(IBSOrderConfirmed.class)));
		assertEquals(Arrays.asList("889900000011"), mine(DBUtil.getIBSOrderConfirmedCacheManager().query(IBSOrderConfirmed.class)));
		DBUtil.getIBSOrderConfirmedCacheManager().delete(complete, new String[] { "mailNo" });
		DBUtil.getIBSOrderConfirmedCacheManager().commit();
		IBSOrderConfirmedBiz.getInstance().deleteIBSOrderDoubleCheck(partly);
	}

	/** A weighed order as the IBS screen keeps it, with subs parcels of which dealt are weighed. */
	private static IBSOrderConfirmed order(String mailNo, int subs, int dealt) {
		IBSOrderConfirmed o = new IBSOrderConfirmed();
		o.setMailNo(mailNo);
		o.setCustId("7551234567");
		o.setExpressType(1L);
		o.setRealWeightQty(2.0);
		o.setSubOrderNumber(subs);
		o.setSubOrderDealedNumber(dealt);
		o.setCreateTm(new Date());
		return o;
	}

	private static List<String> mine(List<IBSOrderConfirmed> orders) {
		return orders.stream().map(IBSOrderConfirmed::getMailNo).filter(no -> no.startsWith("8899")).collect(Collectors.toList());
	}

	/** Opens the screen as the host does (beforeUIinitData and initUI, whenShow once shown), in a window of its own. */
	private Parent show(FXClientSubUI form, Callable<Node> init) throws Exception {
		return fx(() -> {
			Parent view = (Parent) init.call();
			stage = showInWindow(view);
			form.whenShow();
			return view;
		});
	}
}
