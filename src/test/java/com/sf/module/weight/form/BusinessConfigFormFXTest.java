package com.sf.module.weight.form;

import static com.sf.module.weight.FxTestSupport.button;
import static com.sf.module.weight.FxTestSupport.fx;
import static com.sf.module.weight.FxTestSupport.later;
import static com.sf.module.weight.FxTestSupport.pressOk;
import static com.sf.module.weight.FxTestSupport.startSignedIn;
import static com.sf.module.weight.FxTestSupport.waitFor;
import static com.sf.module.weight.FxTestSupport.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sf.common.domain.BusinesscfgFx;
import com.sf.framework.core.content.UserContent;
import com.sf.framework.core.model.MenuItemModel;
import com.sf.framework.core.transport.ClientTransport;
import com.sf.integration.clientrpc.domain.BusinessConfig;

import java.util.List;
import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Add, edit and delete of a business configuration as the user does it on BusinessConfigFormFX: its Add and Edit
 * buttons open AddOrEditBusinessCfgFXMLController's dialog, a row's ButtonCell deletes; the replacement company
 * server keeps the result. The test thread drives; every step runs on the FX thread.
 */
class BusinessConfigFormFXTest {

	private static Stage main;

	@BeforeAll
	static void start() throws Exception {
		startSignedIn("bizcfg");
	}

	@Test
	void addsEditsAndDeletesThroughTheDialogAndTheServer() throws Exception {
		TableView<BusinesscfgFx> table = openForm();
		int before = fx(() -> table.getItems().size());

		// Add: the customer lookup fills the sender, the first shipper address is taken.
		later(() -> button(main, "Add").fire());
		Stage add = window("Add Business Configuration");
		fx(() -> {
			field(add, "custCodeTxt").setText("76912345");
			field(add, "recipientTxt").setText("305678");
			return null;
		});
		assertEquals("Dongguan Riverside Furniture Co.", fx(() -> field(add, "companyTxt").getText()));
		assertEquals("13500135005", fx(() -> field(add, "mobileTxt").getText()));
		later(() -> button(add, "OK").fire());
		assertEquals("Operation succeeded.", pressOk());
		BusinesscfgFx row = fx(() -> table.getItems().get(table.getItems().size() - 1));
		assertEquals(before + 1, fx(() -> table.getItems().size()));
		BusinessConfig stored = onServer(row.getId()).orElseThrow();
		assertEquals("305678", stored.getRecipientEmploy());
		assertEquals("Huang Lei", stored.getConsignorContName());
		assertEquals(1L, stored.getConsignorAddress().getId());

		// Edit the new row's pickup employee.
		Stage edit = edit(table, row);
		fx(() -> {
			field(edit, "recipientTxt").setText("306789");
			return null;
		});
		later(() -> button(edit, "OK").fire());
		assertEquals("Operation succeeded.", pressOk());
		assertEquals("306789", fx(() -> table.getItems().get(table.getItems().size() - 1).getRecipientEmploy()));
		assertEquals("306789", onServer(row.getId()).orElseThrow().getRecipientEmploy());

		// Delete it with its x button.
		Button x = fx(() -> {
			for (Node r : table.lookupAll(".table-row-cell")) {
				if (((TableRow<?>) r).getItem() == row) {
					return (Button) r.lookup(".button");
				}
			}
			return null;
		});
		assertNotNull(x, "the new row shows its x button");
		later(x::fire);
		assertEquals("Delete the selected record(s)?", pressOk());
		assertEquals("Operation succeeded.", pressOk());
		assertEquals(before, fx(() -> table.getItems().size()));
		assertTrue(onServer(row.getId()).isEmpty());
		fx(() -> {
			main.close();
			return null;
		});
	}

	@Test
	void editShowsTheStoredSenderAndAFailedUpdateChangesNothing() throws Exception {
		TableView<BusinesscfgFx> table = openForm();
		// a customer code the server knows no customer of: the sender is typed in
		later(() -> button(main, "Add").fire());
		Stage add = window("Add Business Configuration");
		fx(() -> {
			field(add, "custCodeTxt").setText("12345678");
			field(add, "recipientTxt").setText("301234");
			field(add, "companyTxt").setText("Acme Trading");
			field(add, "consignorTxt").setText("Li Ming");
			field(add, "phoneTxt").setText("0755-1234567");
			field(add, "mobileTxt").setText("13800000000");
			return null;
		});
		later(() -> button(add, "OK").fire());
		assertEquals("Operation succeeded.", pressOk());
		BusinesscfgFx row = fx(() -> table.getItems().get(table.getItems().size() - 1));

		// Edit shows the stored sender, and saving keeps it.
		Stage edit = edit(table, row);
		assertEquals("Acme Trading", fx(() -> field(edit, "companyTxt").getText()));
		fx(() -> {
			field(edit, "recipientTxt").setText("302345");
			return null;
		});
		later(() -> button(edit, "OK").fire());
		assertEquals("Operation succeeded.", pressOk());
		BusinessConfig stored = onServer(row.getId()).orElseThrow();
		assertEquals("Acme Trading", stored.getConsignorCompName());
		assertEquals("13800000000", stored.getConsignorMobile());
		assertEquals("302345", stored.getRecipientEmploy());

		// Removed on the server meanwhile: the update fails, and the row keeps its values.
		ClientTransport.sendData("/weightandorder/delBusinessConfig", stored);
		Stage again = edit(table, row);
		fx(() -> {
			field(again, "recipientTxt").setText("303456");
			return null;
		});
		later(() -> button(again, "OK").fire());
		assertEquals("Operation failed.", pressOk());
		later(() -> button(again, "Cancel").fire());
		waitFor(() -> again.isShowing() ? null : again);
		assertEquals("302345", fx(row::getRecipientEmploy));
		fx(() -> {
			main.close();
			return null;
		});
	}

	/** Opens the form as the host does, in a window of its own; its table. */
	@SuppressWarnings("unchecked")
	private static TableView<BusinesscfgFx> openForm() throws Exception {
		BusinessConfigFormFX form = new BusinessConfigFormFX(new MenuItemModel(BusinessConfigFormFX.class.getName(), "cfg"));
		fx(() -> {
			form.beforeUIinitData();
			main = new Stage();
			main.setScene(new Scene(new StackPane(form.initUI()), 1000, 400));
			main.show();
			return null;
		});
		return (TableView<BusinesscfgFx>) fx(() -> main.getScene().getRoot().lookup(".table-view"));
	}

	/** Selects row and opens the Edit dialog on it; the dialog. */
	private static Stage edit(TableView<BusinesscfgFx> table, BusinesscfgFx row) throws Exception {
		fx(() -> {
			table.getSelectionModel().select(row);
			return null;
		});
		later(() -> button(main, "Edit").fire());
		return window("Edit");
	}

	private static Optional<BusinessConfig> onServer(Long id) throws Exception {
		Long user = UserContent.getInstance().getUser().getId();
		@SuppressWarnings("unchecked")
		List<BusinessConfig> all = (List<BusinessConfig>) ClientTransport.sendData("/weightandorder/getBusinessConfig", user);
		return all.stream().filter(c -> id.equals(c.getId())).findFirst();
	}

	private static TextField field(Stage stage, String id) {
		return (TextField) stage.getScene().getRoot().lookup("#" + id);
	}
}
