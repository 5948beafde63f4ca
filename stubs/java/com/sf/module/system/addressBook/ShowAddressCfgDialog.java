/*
 * Stand-in for the host's address book dialog (com.sf.module.system.addressBook.ShowAddressCfgDialog):
 * lists the signed-in user's shipper addresses and puts the picked one into an address combo box.
 */
package com.sf.module.system.addressBook;

import com.sf.common.domain.AddressInfoFx;
import com.sf.framework.core.content.SystemContent;
import com.sf.framework.core.content.UserContent;
import com.sf.framework.util.ui.FXUtil;
import com.sf.framework.util.ui.combobox.ClientComboBox;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * The shipper address book. {@link #showShipperAddress()} opens it without waiting; the address
 * picked (OK or double click) is selected in the combo box of {@link #setjAddressTxt} (and added
 * to its items if missing).
 */
public class ShowAddressCfgDialog {

	private final Node owner;

	private final String title;

	private final ListView<AddressInfoFx> list = new ListView<>();

	private ClientComboBox<AddressInfoFx> jAddressTxt;

	private Stage stage;

	/** A dialog over owner's window titled title (null: "Shipper addresses"). */
	public ShowAddressCfgDialog(Node owner, String title) {
		this.owner = owner;
		this.title = title == null ? "Shipper addresses" : title;
	}

	/** Opens the dialog with the user's shipper addresses; returns at once. */
	public void showShipperAddress() {
		list.setItems(UserContent.getInstance().getShipperAddress());
		list.setOnMouseClicked(e -> {
			if (e.getClickCount() == 2) {
				pick();
			}
		});
		Button ok = new Button("OK");
		ok.setDefaultButton(true);
		ok.setOnAction(e -> pick());
		Button cancel = new Button("Cancel");
		cancel.setCancelButton(true);
		cancel.setOnAction(e -> stage.close());
		HBox buttons = new HBox(10, ok, cancel);
		buttons.setAlignment(Pos.CENTER_RIGHT);
		VBox root = new VBox(10, list, buttons);
		root.setPadding(new Insets(10));
		stage = new Stage();
		stage.setTitle(title);
		Window window = FXUtil.getWindow(owner);
		if (window != null) {
			stage.initOwner(window);
			stage.initModality(Modality.WINDOW_MODAL);
		}
		Scene scene = new Scene(root, 480, 320);
		scene.getStylesheets().add(SystemContent.getFXCSS());
		stage.setScene(scene);
		stage.show();
	}

	/** The combo box that receives the picked address. */
	public void setjAddressTxt(ClientComboBox<AddressInfoFx> jAddressTxt) {
		this.jAddressTxt = jAddressTxt;
	}

	/** The address chosen so far: selected in the list. */
	public void setOldjAddressInfo(AddressInfoFx oldjAddressInfo) {
		if (oldjAddressInfo != null) {
			list.getSelectionModel().select(oldjAddressInfo);
			list.scrollTo(oldjAddressInfo);
		}
	}

	private void pick() {
		AddressInfoFx address = list.getSelectionModel().getSelectedItem();
		if (address == null) {
			return;
		}
		if (jAddressTxt != null) {
			if (!jAddressTxt.getItems().contains(address)) {
				jAddressTxt.getItems().add(address);
			}
			jAddressTxt.getSelectionModel().select(address);
		}
		stage.close();
	}
}
