/*
 * Opens the domestic weighing screen in a stage of its own and fills in the customer, weight type,
 * child waybill, weight and waybill through controls looked up by id. It then fires OK and checks
 * the result in the offline push cache reached through DBUtil and on the screen. Setup points the
 * serial port list at a path under a temp dir before FX starts, so no scale is found. Each test
 * takes a waybill number from the clock, opens the screen through open, and closes it in a
 * finally. The first test deletes and commits away the row it saved.
 */
package com.sf.module.weight.form;

import static com.sf.module.weight.FxTestSupport.fx;
import static com.sf.module.weight.FxTestSupport.node;
import static com.sf.module.weight.FxTestSupport.startFx;
import static com.sf.module.weight.FxTestSupport.tempDataDir;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sf.common.domain.BusinesscfgFx;
import com.sf.common.domain.ComboBoxItem;
import com.sf.framework.core.content.UserContent;
import com.sf.framework.core.model.MenuItemModel;
import com.sf.framework.dbcache.CacheManager;
import com.sf.framework.uishell.fx.controller.FXClientFrameCloseType;
import com.sf.framework.util.db.DBUtil;
import com.sf.framework.util.system.SystemToolkit;
import com.sf.framework.util.system.WaybillNoValidator;
import com.sf.module.weight.beans.WeightNation;
import com.sf.module.weight.util.WeightTypeEnum;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The domestic weighing screen opened as the host opens it: dimensions typed for a volume weight give it, and a
 * manual weighing submitted with OK goes through send() into the offline push cache with the fields it sets; one
 * the store refuses is said so and can be tried again.
 */
class WeightFrameFXTest {

	/**
	 * Child waybill used by every weighing: "755", eight digits and the validator's check code,
	 * the same shape that newWaybillNo builds.
	 */
	private static final String CHILD = "755" + "13000001" + WaybillNoValidator.genCheckCode("13000001");

	@BeforeAll
	static void start() throws Exception {
		String dir = tempDataDir("weighing");
		// no scale here: the port list stays empty and no port is opened
		System.setProperty("gnu.io.rxtx.SerialPorts", dir + "/noScale");
		startFx();
		// Signed in only after startFx, so the screens opened by the tests find a user.
		UserContent.getInstance().signIn("weigher");
	}

	@Test
	void okSavesTheWeighingInThePushCache() throws Exception {
		String no = newWaybillNo();
		WeightFrameFX screen = new WeightFrameFX(new MenuItemModel(WeightFrameFX.class.getName(), "w"));
		Stage stage = open(screen);
		Parent root = stage.getScene().getRoot();
		try {
			// Volume weight: 10 × 12 × 15 cm over 6000 is 0.3; then back to the actual weight.
			RadioButton actual = node(root, "electronicScaleRadioBut");
			fx(() -> {
				// The toggle at index 1 of the group is selected, not the looked-up button; actual
				// only serves to reach the group and, later, to switch back.
				actual.getToggleGroup().selectToggle(actual.getToggleGroup().getToggles().get(1));
				return null;
			});
			// Typing and reading share one fx block, so the sizes must already give qpWeightTxt's
			// value as the text changes.
			assertEquals("0.3", fx(() -> {
				((TextField) node(root, "lengthTxt")).setText("10");
				((TextField) node(root, "widthTxt")).setText("12");
				((TextField) node(root, "heightTxt")).setText("15");
				return ((TextField) node(root, "qpWeightTxt")).getText();
			}));
			fx(() -> {
				actual.setSelected(true);
				return null;
			});
			weighManually(root, no);
			// The shared cache may hold rows from other runs, so the row is found by this run's
			// waybill; orElseThrow fails the test if OK stored nothing.
			WeightNation saved = DBUtil.getOfflienPushCacheManager().query(WeightNation.class).stream()
					.filter(w -> no.equals(w.getMhawbNo())).findFirst().orElseThrow();
			assertEquals("7551234567", saved.getCustCode());
			assertEquals("102345", saved.getEmpCode());
			assertEquals("1", saved.getBusinessType_client());
			assertEquals("3.2", saved.getActualWeight());
			assertEquals(WeightTypeEnum.manual.getWeightType(), saved.getWeightType());
			assertEquals(CHILD, saved.getChildwbNo());
			assertEquals(2, saved.getParcelQuantity());
			// isVolumnWeight is 0 because the actual-weight radio was selected again before OK.
			assertEquals(0, saved.getIsVolumnWeight());
			assertEquals(0, saved.getIsForeignWeight());
			assertEquals("1001", saved.getOpUser());
			assertEquals("1", saved.getType());
			assertNull(saved.getPort());
			TableView<WeightNation> table = node(root, "table");
			// The new weighing is expected as the table's first row.
			assertEquals(no, fx(() -> table.getItems().get(0).getMhawbNo()));
			// The saved row is deleted and committed so the cache doesn't keep it past this test.
			DBUtil.getOfflienPushCacheManager().delete(Collections.singletonList(saved));
			DBUtil.getOfflienPushCacheManager().commit();
		} finally {
			close(screen, stage);
		}
	}

	/** A save that the local store refuses shows "Save failed." and keeps the numbers for another try. */
	@Test
	void aFailedSaveSaysSoAndKeepsTheNumbers() throws Exception {
		String no = newWaybillNo();
		WeightFrameFX screen = new WeightFrameFX(new MenuItemModel(WeightFrameFX.class.getName(), "w"));
		Stage stage = open(screen);
		Parent root = stage.getScene().getRoot();
		// a folder where the push cache writes its temporary file makes its commit fail
		Field file = CacheManager.class.getDeclaredField("file");
		file.setAccessible(true);
		File blocker = new File(file.get(DBUtil.getOfflienPushCacheManager()) + ".tmp");
		assertTrue(blocker.mkdir());
		try {
			weighManually(root, no);
			// After the refused save, the waybill, the single child and the error text all stay on
			// screen, and no row reaches the table.
			assertEquals(no, fx(((TextField) node(root, "numberTxt"))::getText));
			ListView<String> children = node(root, "childrenWaybill_ta");
			assertEquals(Collections.singletonList(CHILD), fx(() -> new ArrayList<>(children.getItems())));
			assertEquals(SystemToolkit.getPluginMessage("B0012"), fx(((Label) node(root, "label_error"))::getText));
			assertEquals(0, fx(() -> ((TableView<?>) node(root, "table")).getItems().size()));
		} finally {
			// The cleanup runs even when an assertion fails: it removes the folder, rolls back the
			// push cache's pending write and closes the screen.
			blocker.delete();
			DBUtil.getOfflienPushCacheManager().rollback();
			close(screen, stage);
		}
	}

	private static String newWaybillNo() {
		// Millis modulo 10^8, zero-padded to eight digits, e.g. 1700000012345 % 100000000 = 12345
		// gives "00012345"; two calls in the same millisecond give the same number.
		String digits = String.format("%08d", System.currentTimeMillis() % 100000000L);
		return "755" + digits + WaybillNoValidator.genCheckCode(digits);
	}

	private static Stage open(WeightFrameFX screen) throws Exception {
		return fx(() -> {
			// beforeUIinitData comes before initUI; whenShow is not called for this screen.
			screen.beforeUIinitData();
			Stage s = new Stage();
			s.setScene(new Scene((Parent) screen.initUI()));
			s.show();
			return s;
		});
	}

	/** Customer 7551234567, manual weight 3.2, child CHILD, waybill no, OK. */
	private static void weighManually(Parent root, String no) throws Exception {
		fx(() -> {
			ComboBox<BusinesscfgFx> cust = node(root, "custCodeCbx");
			// A missing customer or type leaves the combo as it was instead of failing here; the
			// assertions after OK catch that.
			cust.getItems().stream().filter(c -> "7551234567".equals(c.getCustomerAcctCode())).findFirst()
					.ifPresent(cust.getSelectionModel()::select);
			ComboBox<ComboBoxItem> type = node(root, "cbWeightType");
			type.getItems().stream().filter(t -> WeightTypeEnum.manual.equals(t.getItemValue())).findFirst()
					.ifPresent(type.getSelectionModel()::select);
			TextField childNo = node(root, "childrenWaybillTxt");
			childNo.setText(CHILD);
			// A synthetic Enter key release on the field enters the child, which the failed-save
			// test then finds in childrenWaybill_ta.
			childNo.fireEvent(new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.ENTER, false, false, false, false));
			((TextField) node(root, "weightTxt")).setText("3.2");
			((TextField) node(root, "numberTxt")).setText(no);
			((Button) node(root, "okBut")).fire();
			return null;
		});
	}

	private static void close(WeightFrameFX screen, Stage stage) throws Exception {
		fx(() -> {
			screen.whenSystemClose(FXClientFrameCloseType.CLOSE_TAB);
			stage.close();
			return null;
		});
	}
}
