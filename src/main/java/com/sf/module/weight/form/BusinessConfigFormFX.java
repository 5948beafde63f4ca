/*
 * Shows the logged-in user's business configurations in a table, with add and modify buttons that
 * open an edit window. The table is bound to the shared observable list held by UserContent.
 * Because of this, beforeUIinitData refills that same list from a server call and the rows change
 * without re-binding. initUI builds the toolbar and the table and calls initColumn, which defines
 * one column per BusinesscfgFx property. The edit window's controller receives null for a new
 * entry or the selected row for an edit.
 */
package com.sf.module.weight.form;

import com.sf.common.domain.AddressInfoFx;
import com.sf.common.domain.BusinesscfgFx;
import com.sf.framework.core.content.SystemContent;
import com.sf.framework.core.content.UserContent;
import com.sf.framework.core.model.MenuItemModel;
import com.sf.framework.core.transport.ClientTransport;
import com.sf.framework.uishell.fx.FXClientSubUI;
import com.sf.framework.util.lang.BeanUtil;
import com.sf.framework.util.system.SystemToolkit;
import com.sf.framework.util.ui.FXUtil;
import com.sf.integration.clientrpc.domain.BusinessConfig;
import com.sf.module.weight.form.FXUI.AddOrEditBusinessCfgFXMLController;
import com.sf.module.weight.form.FXUI.ButtonCell;

import java.util.List;
import java.util.logging.Level;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

public class BusinessConfigFormFX extends FXClientSubUI{
	/**
	 * This is the same list instance that beforeUIinitData clears and refills, so the table
	 * binding set in initUI stays valid across reloads.
	 */
	private final ObservableList<BusinesscfgFx> businessConfig = UserContent.getInstance().getBusinessConfig();
	/**
	 * Assigned only in initUI; the modify handler reads the selection from it, which works because
	 * that handler is created in the same method.
	 */
	private TableView<BusinesscfgFx> table;

	public BusinessConfigFormFX(MenuItemModel itemModel){
		super(itemModel);
	}

	/**
	 * Builds the fixed set of columns; each data column reads a named property from the row object
	 * through PropertyValueFactory.
	 */
	private void initColumn(TableView<BusinesscfgFx> table){
		TableColumn customerAcctCode = new TableColumn(SystemToolkit.getPluginJarMessage("framework", "A0051"));
		customerAcctCode.setMinWidth(115);
		// PropertyValueFactory resolves "customerAcctCode" by name on BusinesscfgFx, so renaming
		// that property without changing this string leaves the column empty.
		customerAcctCode.setCellValueFactory(new PropertyValueFactory<BusinesscfgFx,String>("customerAcctCode"));

		TableColumn consignorCompName = new TableColumn(SystemToolkit.getPluginJarMessage("framework", "A0002"));
		consignorCompName.setMinWidth(150);
		consignorCompName.setCellValueFactory(new PropertyValueFactory<BusinesscfgFx,String>("consignorCompName"));

		TableColumn recipientEmploy = new TableColumn(SystemToolkit.getPluginJarMessage("framework", "A0050"));
		recipientEmploy.setMinWidth(75);
		recipientEmploy.setCellValueFactory(new PropertyValueFactory<BusinesscfgFx,String>("recipientEmploy"));

		TableColumn consignorContName = new TableColumn(SystemToolkit.getPluginJarMessage("framework", "A0003"));
		consignorContName.setMinWidth(140);
		consignorContName.setCellValueFactory(new PropertyValueFactory<BusinesscfgFx,String>("consignorContName"));

		TableColumn consignorPhone = new TableColumn(SystemToolkit.getPluginJarMessage("framework", "A0004"));
		consignorPhone.setMinWidth(130);
		consignorPhone.setCellValueFactory(new PropertyValueFactory<BusinesscfgFx,String>("consignorPhone"));

		TableColumn consignorMobile = new TableColumn(SystemToolkit.getPluginJarMessage("framework", "A0081"));
		consignorMobile.setMinWidth(140);
		consignorMobile.setCellValueFactory(new PropertyValueFactory<BusinesscfgFx,String>("consignorMobile"));

		TableColumn consignorAddress = new TableColumn(SystemToolkit.getPluginJarMessage("framework", "A0082"));
		consignorAddress.setMinWidth(180);
		consignorAddress.setCellValueFactory(new PropertyValueFactory<BusinesscfgFx,String>("consignorAddress"));
		
		TableColumn userName = new TableColumn(SystemToolkit.getPluginJarMessage("framework", "A0083"));
		userName.setMinWidth(80);
		userName.setCellValueFactory(new PropertyValueFactory<BusinesscfgFx,String>("userName"));

		TableColumn butColumn = new TableColumn(SystemToolkit.getPluginJarMessage("framework", "A0072"));
		// Every row gets its own ButtonCell; the value handed to that cell is the row's id, set by
		// the value factory below.
		Callback<TableColumn,TableCell> cellFactory = (TableColumn column) -> {
			return new ButtonCell();
		};
		butColumn.setCellFactory(cellFactory);
		butColumn.setCellValueFactory(new PropertyValueFactory<BusinesscfgFx, String>("id"));
		// Setting both the minimum and maximum width to 40 fixes the button column at 40 pixels.
		butColumn.setMinWidth(40);
		butColumn.setMaxWidth(40);

		// The argument order is the on-screen column order, with the button column first.
		table.getColumns().addAll(butColumn,customerAcctCode,consignorCompName,recipientEmploy,consignorContName,consignorPhone,consignorMobile,consignorAddress,userName);
	}

	@Override
	public boolean formClosing(){
		// Nothing is held open here, so closing is always allowed.
		return true;
	}

	@Override
	protected void beforeUIinitData(){
		// The whole block, including the server request, runs on the FX thread, so the list bound
		// to the table is only changed on that thread.
		Platform.runLater(() -> {
			try {
				// When no user is logged in, the list keeps whatever it held before.
				if(UserContent.getInstance().getUser() == null){
					return;
				}
				// The request is keyed by the user's id; only a List reply is processed, and any
				// other reply leaves the list unchanged.
				Object sendData = ClientTransport.sendData("/weightandorder/getBusinessConfig", UserContent.getInstance().getUser().getId());
				if(sendData instanceof List){
					List bcs = (List)sendData;
					ObservableList obcs = UserContent.getInstance().getBusinessConfig();
					// Clearing first makes a reload replace the rows instead of appending
					// duplicates; obcs is the list the table shows.
					obcs.clear();
					for(int i=0;i<bcs.size();i++){
						// An element that is not a BusinessConfig throws here, and the catch below
						// leaves the list holding only the rows added so far.
						BusinessConfig bc = (BusinessConfig)bcs.get(i);
						BusinesscfgFx bcfx = new BusinesscfgFx();
						// A null element still produces a row, as an empty BusinesscfgFx.
						if(bc != null){
							BeanUtil.copyProperties(bc,bcfx);
						}
						// The nested address is converted into an AddressInfoFx and set
						// afterwards, so the row holds the FX address type.
						if(bc != null && bc.getConsignorAddress() != null) {
							AddressInfoFx addFx = new AddressInfoFx();
							BeanUtil.copyProperties(bc.getConsignorAddress(),addFx);
							bcfx.setConsignorAddress(addFx);
						}
						obcs.add(bcfx);
					}
				}
			} catch (Exception ex) {
				// Failures are only logged; the table keeps the rows present at that point.
				java.util.logging.Logger.getLogger(BusinessConfigFormFX.class.getName()).log(Level.SEVERE, null, ex);
			}
		});
	}

	@Override
	protected Node initUI() throws Exception{
		VBox vBox = new VBox();
		vBox.setPadding(new Insets(10));
		vBox.setSpacing(10);

		HBox toolBar = new HBox();
		Button add = new Button(SystemToolkit.getPluginJarMessage("framework", "A0121"));
		add.getStyleClass().add("query-component");
		add.setOnAction(event -> {
			AddOrEditBusinessCfgFXMLController controller = new AddOrEditBusinessCfgFXMLController();
			// A null configuration tells the controller to create a new entry.
			controller.setBcfg(null);
			FXUtil.showWindow(SystemToolkit.getPluginMessage("B0001"),
					"AddOrEditBusinessCfgFXML.fxml",
					controller);
		});

		Button modify = new Button(SystemToolkit.getPluginJarMessage("framework", "A0122"));
		modify.getStyleClass().add("query-component");
		modify.setOnAction(event -> {
			BusinesscfgFx selectedItem = table.getSelectionModel().getSelectedItem();
			// With no row selected, only an alert is shown and no window opens.
			if(selectedItem==null){
				FXUtil.showAlert(SystemToolkit.getPluginMessage("B0002"));
				return;
			}
			AddOrEditBusinessCfgFXMLController controller = new AddOrEditBusinessCfgFXMLController();
			// The selected row object itself is handed to the controller for editing.
			controller.setBcfg(selectedItem);
			FXUtil.showWindow(SystemToolkit.getPluginMessage("edit"),
					"AddOrEditBusinessCfgFXML.fxml",
					controller);
		});

		toolBar.setSpacing(10);
		toolBar.getChildren().addAll(add,modify);

		table = new TableView();
		initColumn(table);
		table.setItems(businessConfig);
		vBox.getChildren().addAll(toolBar,table);
		// Lets the table take all vertical space left below the toolbar.
		VBox.setVgrow(table, Priority.ALWAYS);
		vBox.getStylesheets().add(SystemContent.getFXCSS());
		return vBox;
	}

	@Override
	protected void afterInitUI(){
	}
}
