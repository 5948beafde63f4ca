/*
 * Drives the foreign weighing screen in a window of its own. A weighing with customer, weight
 * type, weight and waybill is first refused while no customs batch is chosen, then saved once one
 * is, and the saved WeightNation in the offline push store is checked field by field. The second
 * half switches to the scale type with USB input ticked and feeds reports to UsbReader, checking
 * the weight field after each.
 */
package com.sf.module.weight.form;

import static com.sf.module.weight.FxTestSupport.fx;
import static com.sf.module.weight.FxTestSupport.startSignedIn;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sf.common.domain.BusinesscfgFx;
import com.sf.common.domain.ClientWeightCustomsBaths;
import com.sf.framework.core.model.MenuItemModel;
import com.sf.framework.uishell.fx.controller.FXClientFrameCloseType;
import com.sf.framework.util.db.DBUtil;
import com.sf.framework.util.system.SystemToolkit;
import com.sf.module.weight.beans.WeightNation;
import com.sf.module.weight.util.UsbReader;

import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The foreign weighing screen as the user works it: customer, customs batch, manual weight and a valid waybill,
 * OK; then a USB scale report fed through UsbReader reaches the weight field. The test thread drives; every step
 * runs on the FX thread.
 */
class ForiegnWeightFrameFXTest {

	@BeforeAll
	static void start() throws Exception {
		startSignedIn("foreign");
	}

	@Test
	void savesAForeignWeighingWithItsBatchAndShowsUsbWeights() throws Exception {
		// A batch with a fresh id is saved and committed to the user store before the screen
		// opens, so the screen's batch list can offer it.
		ClientWeightCustomsBaths batch = new ClientWeightCustomsBaths();
		batch.setId(System.nanoTime());
		batch.setItemName("Batch I6");
		batch.setCustomsBaths("CB-I6-01");
		DBUtil.getUserCacheManager().save(batch);
		DBUtil.getUserCacheManager().commit();

		ForiegnWeightFrameFX form = new ForiegnWeightFrameFX(new MenuItemModel(ForiegnWeightFrameFX.class.getName(), "foreign"));
		Stage stage = fx(() -> {
			form.beforeUIinitData();
			Stage s = new Stage();
			s.setScene(new Scene((Parent) form.initUI(), 1150, 640));
			s.show();
			form.whenShow();
			return s;
		});
		Thread.sleep(500);
		Parent root = stage.getScene().getRoot();
		TextField weight = (TextField) root.lookup("#weightTxt");
		Button ok = (Button) root.lookup("#okBut");
		fx(() -> {
			ComboBox<BusinesscfgFx> customer = combo(root, "custCodeCbx");
			customer.getItems().stream().filter(c -> "7551234567".equals(c.getCustomerAcctCode())).findFirst()
					.ifPresent(customer.getSelectionModel()::select);
			// Index 2 is the weight type that the saved record must later carry as 2.
			combo(root, "cbWeightType").getSelectionModel().select(2);
			weight.setText("2");
			((TextField) root.lookup("#numberTxt")).setText("755100000016");
			// No customs batch is chosen yet, so this OK must be refused with message B0058 in the
			// error label.
			ok.fire();
			return null;
		});
		assertEquals(SystemToolkit.getPluginMessage("B0058"), fx(() -> ((Label) root.lookup("#label_error")).getText()));

		fx(() -> {
			ComboBox<ClientWeightCustomsBaths> batches = combo(root, "customsBathsBox");
			batches.getItems().stream().filter(b -> "CB-I6-01".equals(b.getCustomsBaths())).findFirst()
					.ifPresent(batches.getSelectionModel()::select);
			// The same entries with the batch chosen: OK must report B0011, add one table row and
			// store the weighing.
			ok.fire();
			return null;
		});
		assertEquals(SystemToolkit.getPluginMessage("B0011"), fx(() -> ((Label) root.lookup("#label_error")).getText()));
		assertEquals(1, fx(() -> ((TableView<?>) root.lookup("#table")).getItems().size()));
		WeightNation saved = DBUtil.getOfflienPushCacheManager().query(WeightNation.class).stream()
				.filter(w -> "CB-I6-01".equals(w.getCustomsBatchs())).findFirst().orElseThrow();
		assertEquals("755100000016", saved.getMhawbNo());
		assertEquals("7551234567", saved.getCustCode());
		assertEquals("102345", saved.getEmpCode());
		assertEquals(Integer.valueOf(1), saved.getIsForeignWeight());
		assertEquals(Integer.valueOf(0), saved.getIsVolumnWeight());
		assertEquals(Integer.valueOf(2), saved.getWeightType());
		assertEquals("2", saved.getActualWeight());
		assertEquals(Integer.valueOf(1), saved.getParcelQuantity());
		assertEquals("1001", saved.getOpUser());

		// USB scale: the scale type reads the parsed report every 250 ms, rounded to one decimal.
		fx(() -> {
			// Index 0 is the scale type, and with the USB box ticked the weight field follows what
			// UsbReader last parsed.
			combo(root, "cbWeightType").getSelectionModel().select(0);
			((CheckBox) root.lookup("#electronicUSBCheckBox")).setSelected(true);
			return null;
		});
		UsbReader.getInstance().changeMessage(new byte[] { 3, 4, 2, -1, (byte) 210, 4 }, 6);
		// 600 ms leaves room for at least two of the 250 ms reads before the field is checked.
		Thread.sleep(600);
		assertEquals("0.1", fx(weight::getText));
		UsbReader.getInstance().changeMessage(new byte[] { 3, 2, 2, -1, (byte) 210, 4 }, 6);
		Thread.sleep(600);
		// The second report must leave the field empty rather than keep the earlier 0.1.
		assertEquals("", fx(weight::getText));
		fx(() -> {
			// The screen is closed the way the host closes its tab, before its window goes.
			form.formClosing();
			form.whenSystemClose(FXClientFrameCloseType.CLOSE_TAB);
			stage.close();
			return null;
		});
	}

	/**
	 * Looks up a combo box by its id; the element type is whatever the caller asks for and is not
	 * checked.
	 */
	@SuppressWarnings("unchecked")
	private static <T> ComboBox<T> combo(Parent root, String id) {
		return (ComboBox<T>) root.lookup("#" + id);
	}
}
