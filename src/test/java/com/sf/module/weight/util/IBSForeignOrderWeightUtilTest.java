/*
 * Drives the cargo table that IBSForeignOrderWeightUtil.initCargoTable builds, shown in a real
 * window, and checks how clearing a cell changes the row and the declared-value field. The two
 * rows start at 3 × 2.5 = 7.5 and 1 × 4.0 = 4.0. Clearing the cells one after another shows which
 * values drop to zero and what sum the declared field then shows. Each edit is split into two FX
 * steps, so the editor exists before it is cleared.
 */
package com.sf.module.weight.util;

import static com.sf.module.weight.FxTestSupport.fx;
import static com.sf.module.weight.FxTestSupport.onFx;
import static com.sf.module.weight.FxTestSupport.showInWindow;
import static com.sf.module.weight.FxTestSupport.startFx;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sf.framework.util.ui.textfield.ClientDecimalsTextField;
import com.sf.module.weight.beans.IBSCargoCfg;

import java.util.Arrays;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

/** The cargo table of the IBS weighing and order edit screens, edited cell by cell as the user does. */
class IBSForeignOrderWeightUtilTest {

	@Test
	void clearedCountAmountAndTotalCellsCommitAndResumTheDeclaredValue() throws Exception {
		// The FX toolkit has to be running before any control is made through fx.
		startFx();
		TableView<IBSCargoCfg> table = fx(TableView::new);
		ClientDecimalsTextField declared = fx(ClientDecimalsTextField::new);
		IBSCargoCfg shoes = cargo(3L, 2.5);
		IBSCargoCfg caps = cargo(1L, 4.0);
		Stage stage = fx(() -> {
			IBSForeignOrderWeightUtil.getInstance().initCargoTable(table, FXCollections.observableArrayList(shoes, caps), declared);
			return showInWindow(new VBox(table, declared));
		});
		try {
			// columns: row number, name, count, unit, amount, total value, ...
			clear(table, 0, 5);
			// Clearing the total of the first row gives 0.0, so the declared field shows 0.0 + 4.0
			// = "4.0".
			assertEquals(Arrays.asList(0.0, "4.0"), Arrays.asList(shoes.getTotalValue(), fx(declared::getText)));
			clear(table, 1, 4);
			// Clearing the amount of the second row also zeroes its total, so the sum falls to
			// "0.0".
			assertEquals(Arrays.asList(0.0, 0.0, "0.0"), Arrays.asList(caps.getAmount(), caps.getTotalValue(), fx(declared::getText)));
			clear(table, 0, 2);
			// Clearing a count also zeroes that row's total: 0 × 2.5 = 0.0.
			assertEquals(List.of(0L, 0.0), List.of(shoes.getCount(), shoes.getTotalValue()));
		} finally {
			onFx(stage::close);
		}
	}

	private static IBSCargoCfg cargo(long count, double amount) {
		IBSCargoCfg cargo = new IBSCargoCfg();
		cargo.setName("goods");
		cargo.setCount(count);
		cargo.setAmount(amount);
		// The total starts as count × amount (3 × 2.5 = 7.5), so each row is consistent before it
		// is edited.
		cargo.setTotalValue(count * amount);
		return cargo;
	}

	/** Starts editing the cell, empties its editor and presses Enter. */
	private static void clear(TableView<IBSCargoCfg> table, int row, int column) throws Exception {
		onFx(() -> {
			// Lays out the table first, so the row's cells exist when editing starts.
			table.layout();
			table.edit(row, table.getColumns().get(column));
		});
		// A separate FX step, so the editor that edit created is in the scene by now; the filter
		// skips text fields that are not attached to a scene, and orElseThrow fails the test if no
		// editor appeared.
		onFx(() -> {
			TextField editor = (TextField) table.lookupAll(".text-field").stream().filter(n -> n.getScene() != null)
					.findFirst().orElseThrow();
			editor.clear();
			// Enter on the editor commits the emptied value, which is what the checks read back.
			editor.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
		});
	}
}
