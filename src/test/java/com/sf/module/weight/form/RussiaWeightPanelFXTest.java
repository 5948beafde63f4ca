/*
 * Drives the Russia weighing form from the test thread: it builds the form's view in a new stage,
 * then sets the weight type, weight and waybill through controls looked up by id, and reads the
 * results back the same way. whenShow runs only after the stage is showing. At the end,
 * formClosing and then whenSystemClose run before the stage is closed.
 */
package com.sf.module.weight.form;

import static com.sf.module.weight.FxTestSupport.fx;
import static com.sf.module.weight.FxTestSupport.node;
import static com.sf.module.weight.FxTestSupport.startSignedIn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sf.common.domain.ComboBoxItem;
import com.sf.framework.core.model.MenuItemModel;
import com.sf.framework.uishell.fx.controller.FXClientFrameCloseType;
import com.sf.module.weight.beans.WeightNation;

import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Russia weighing screen as the user works it: a manual weight out of range is taken back, then a manual
 * weighing is saved. The test thread drives; every step runs on the FX thread.
 */
class RussiaWeightPanelFXTest {

	@BeforeAll
	static void start() throws Exception {
		// Runs once before the test, so the form is built with the FX toolkit started and a user
		// signed in.
		startSignedIn("russia");
	}

	@Test
	void takesBackAnOutOfRangeManualWeightAndSavesAManualWeighing() throws Exception {
		RussiaWeightPanelFX form = new RussiaWeightPanelFX(new MenuItemModel(RussiaWeightPanelFX.class.getName(), "russia"));
		Stage stage = fx(() -> {
			Stage s = new Stage();
			s.setScene(new Scene((Parent) form.initUI(), 900, 600));
			s.show();
			form.whenShow();
			return s;
		});
		Parent root = stage.getScene().getRoot();
		ComboBox<ComboBoxItem> type = node(root, "cbWeightType");
		TextField weight = node(root, "tf_weight");
		TextField defaultWeight = node(root, "txtDefaultWeight");
		fx(() -> {
			// Weight type at index 2 is the one the save below uses again.
			type.getSelectionModel().select(2);
			// 300 is accepted first, so there is a value to fall back to; the assertion below
			// shows that 5000 is then taken back and the field ends holding 300.
			weight.setText("300");
			weight.setText("5000");
			return null;
		});
		assertEquals("300", fx(weight::getText));
		// the default weight, typed by no one, stays empty when the user turns to that type
		fx(() -> {
			// The type at index 1 is the one that shows txtDefaultWeight.
			type.getSelectionModel().select(1);
			return null;
		});
		assertEquals("", fx(defaultWeight::getText));

		fx(() -> {
			type.getSelectionModel().select(2);
			((TextField) node(root, "tf_waybillNo")).setText("123456789012");
			// A 12-digit waybill with weight 1.5 under type 2: firing save must add exactly one
			// row to the table and empty the waybill field.
			weight.setText("1.5");
			((Button) node(root, "bt_save")).fire();
			return null;
		});
		TableView<WeightNation> table = node(root, "table");
		assertEquals(1, fx(() -> table.getItems().size()));
		WeightNation saved = fx(() -> table.getItems().get(0));
		assertEquals("123456789012", saved.getMhawbNo());
		assertEquals("1.5", saved.getActualWeight());
		assertTrue(fx(() -> ((TextField) node(root, "tf_waybillNo")).getText().isEmpty()));
		fx(() -> {
			// formClosing comes before whenSystemClose, and only then is the stage closed.
			form.formClosing();
			form.whenSystemClose(FXClientFrameCloseType.CLOSE_TAB);
			stage.close();
			return null;
		});
	}
}
