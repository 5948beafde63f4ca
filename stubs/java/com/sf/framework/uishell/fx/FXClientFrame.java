/*
 * Stand-in for the host's main window (com.sf.framework.uishell.fx.FXClientFrame): a menu of the
 * module's screens (read from its META-INF/screens.txt) and one tab per open screen.
 */
package com.sf.framework.uishell.fx;

import com.sf.framework.core.content.SystemContent;
import com.sf.framework.core.model.MenuItemModel;
import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;
import com.sf.framework.uishell.fx.controller.FXClientFrameCloseType;
import com.sf.framework.util.system.SystemToolkit;
import com.sf.framework.util.ui.FXUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

/**
 * The main window. A chosen screen opens in a tab (an open screen's tab is selected again instead):
 * {@code new X(MenuItemModel)}, then beforeUIinitData, initUI, afterInitUI; the node goes into the tab.
 */
public final class FXClientFrame {

	private static final Logger logger = LoggerFactory.getLogger(FXClientFrame.class);

	/** The module's screen list: one "class titleKey" per line, # starts a comment. */
	private static final String SCREENS = "/com/sf/module/weight/META-INF/screens.txt";

	private static Stage stage;

	private static TabPane tabs;

	/** Open screens by class name, with their tabs. */
	private static final Map<String, Tab> openTabs = new LinkedHashMap<>();

	private FXClientFrame() {
	}

	/** The main window, or null before it is shown. */
	public static Stage getInstance() {
		return stage;
	}

	/** Builds and shows the main window; FX thread. */
	public static void show() {
		Menu screens = new Menu("Weight");
		for (MenuItemModel model : readScreens()) {
			MenuItem item = new MenuItem(model.getTitle());
			item.setOnAction(e -> open(model));
			screens.getItems().add(item);
		}
		MenuItem exit = new MenuItem("Exit");
		exit.setOnAction(e -> exit());
		screens.getItems().addAll(new SeparatorMenuItem(), exit);

		tabs = new TabPane();
		BorderPane root = new BorderPane(tabs);
		root.setTop(new MenuBar(screens));
		Scene scene = new Scene(root, 1280, 800);
		scene.getStylesheets().add(SystemContent.getFXCSS());
		stage = new Stage();
		stage.setTitle("SF client - weight");
		stage.setScene(scene);
		stage.setOnCloseRequest(e -> {
			e.consume();
			exit();
		});
		stage.show();
	}

	/** The module's screens with their titles, in file order. */
	private static List<MenuItemModel> readScreens() {
		List<MenuItemModel> list = new ArrayList<>();
		try (InputStream in = FXClientFrame.class.getResourceAsStream(SCREENS)) {
			if (in == null) {
				logger.error("screen list not found: " + SCREENS);
				return list;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] parts = line.split("\\s+", 2);
				String title = parts.length > 1 ? SystemToolkit.getPluginJarMessage("weight", parts[1].trim()) : parts[0];
				list.add(new MenuItemModel(parts[0], title));
			}
		} catch (Exception e) {
			logger.error(e, "cannot read " + SCREENS);
		}
		return list;
	}

	/** Opens the screen of that menu entry in a new tab, or selects its open tab. */
	private static void open(MenuItemModel model) {
		Tab open = openTabs.get(model.getClassName());
		if (open != null) {
			tabs.getSelectionModel().select(open);
			return;
		}
		FXClientSubUI ui;
		Node host;
		try {
			ui = (FXClientSubUI) Class.forName(model.getClassName()).getConstructor(MenuItemModel.class)
					.newInstance(model);
			ui.beforeUIinitData();
			ui.content = ui.initUI();
			host = FXUtil.progressHost(ui.content);
			ui.afterInitUI();
		} catch (Throwable e) {
			logger.error(e, "cannot open screen " + model.getClassName());
			FXUtil.showError("Cannot open " + model.getTitle() + ": " + e);
			return;
		}
		Tab tab = new Tab(model.getTitle(), host);
		tab.setUserData(ui);
		tab.setOnSelectionChanged(e -> {
			if (tab.isSelected()) {
				// after what the screen's initUI left queued (e.g. WeightFrameFX's initState)
				Platform.runLater(ui::whenShow);
			}
		});
		tab.setOnCloseRequest(e -> {
			if (!ui.formClosing()) {
				e.consume();
			}
		});
		tab.setOnClosed(e -> {
			openTabs.remove(model.getClassName());
			ui.whenSystemClose(FXClientFrameCloseType.CLOSE_TAB);
		});
		openTabs.put(model.getClassName(), tab);
		tabs.getTabs().add(tab);
		tabs.getSelectionModel().select(tab);
	}

	/** Tells every open screen that the program ends, then ends it. */
	private static void exit() {
		for (Tab tab : new ArrayList<>(openTabs.values())) {
			FXClientSubUI ui = (FXClientSubUI) tab.getUserData();
			try {
				ui.whenSystemClose(FXClientFrameCloseType.EXIT);
			} catch (Exception e) {
				logger.error(e, "whenSystemClose failed: " + ui.getClass().getName());
			}
		}
		logger.info("main window closed, exiting");
		System.exit(0);
	}
}
