package com.sf.module.weight.form;

import static com.sf.module.weight.FxTestSupport.fx;
import static com.sf.module.weight.FxTestSupport.later;
import static com.sf.module.weight.FxTestSupport.node;
import static com.sf.module.weight.FxTestSupport.startSignedIn;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sf.common.domain.ClientWeightCustomsBaths;
import com.sf.common.domain.ComboBoxItem;
import com.sf.framework.core.model.MenuItemModel;
import com.sf.framework.uishell.fx.controller.FXClientFrameCloseType;
import com.sf.framework.util.db.DBUtil;
import com.sf.framework.util.system.SystemToolkit;
import com.sf.module.weight.beans.IBSOrderConfirmed;
import com.sf.module.weight.biz.IBSOrderConfirmedBiz;
import com.sf.server.ibs.IBSServer;

import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The IBS weighing screen as the user works it, with its orders from the replacement IBS server: a number that
 * finds no order is refused at OK, then an order that is found is weighed by hand and kept for the double check.
 * The test thread drives; every step runs on the FX thread.
 */
class IBSForeignWeightFrameFXTest {

	@BeforeAll
	static void start() throws Exception {
		startSignedIn("ibs-weight");
		try {
			IBSServer.start();
		} catch (RuntimeException portTaken) {
			// another run of the same server already answers on the port
		}
	}

	@Test
	void refusesANumberWithoutOrderThenWeighsAFoundOrder() throws Exception {
		ClientWeightCustomsBaths batch = new ClientWeightCustomsBaths();
		batch.setId(System.nanoTime());
		batch.setItemName("Batch IBS");
		batch.setCustomsBaths("CB-IBS-01");
		DBUtil.getUserCacheManager().save(batch);
		DBUtil.getUserCacheManager().commit();

		IBSForeignWeightFrameFX form = new IBSForeignWeightFrameFX(new MenuItemModel(IBSForeignWeightFrameFX.class.getName(), "ibs"));
		Stage stage = fx(() -> {
			Stage s = new Stage();
			s.setScene(new Scene((Parent) form.initUI(), 1200, 700));
			s.show();
			form.whenShow();
			return s;
		});
		Parent root = stage.getScene().getRoot();
		TextField number = node(root, "numberTxt");
		TextField weight = node(root, "weightTxt");
		Button ok = node(root, "okBut");
		fx(() -> {
			ComboBox<ClientWeightCustomsBaths> batches = node(root, "customsBathsBox");
			batches.getItems().stream().filter(b -> "CB-IBS-01".equals(b.getCustomsBaths())).findFirst()
					.ifPresent(batches.getSelectionModel()::select);
			((ComboBox<ComboBoxItem>) node(root, "cbWeightType")).getSelectionModel().select(2);
			number.setText("880199999999");
			weight.setText("2");
			return null;
		});
		assertEquals(SystemToolkit.getPluginMessage("B0022"), fx(() -> shown(root)));
		later(ok::fire);
		assertEquals(SystemToolkit.getPluginMessage("B0022"), fx(() -> shown(root)));

		fx(() -> {
			number.setText("880100000025");
			weight.setText("2");
			ok.fire();
			return null;
		});
		assertEquals(SystemToolkit.getPluginMessage("B0011"), fx(() -> shown(root)));
		IBSOrderConfirmed kept = IBSOrderConfirmedBiz.getIBSOrderById(DBUtil.getIBSOrdeDoubleCheckCacheManager(), "880100000025");
		assertEquals("CB-IBS-01", kept.getCustomsBatchs());
		assertEquals(Double.valueOf(2), kept.getRealWeightQty());
		fx(() -> {
			form.formClosing();
			form.whenSystemClose(FXClientFrameCloseType.CLOSE_TAB);
			stage.close();
			return null;
		});
	}

	/** The message under the OK button; the screen shows its label only while there is one. */
	private static String shown(Parent root) {
		Label message = node(root, "label_error");
		return message == null ? "" : message.getText();
	}
}
