/*
 * Stand-in for the host's query-screen controller base (com.sf.framework.uishell.fx.controller.FXBaseQueryController):
 * a view with filters, a paged table and a QueryPagination bar (fx:id "queryPagination").
 */
package com.sf.framework.uishell.fx.controller;

import com.sf.framework.uishell.fx.domain.BaseQueryCfg;
import com.sf.framework.util.lang.CommonUtil;
import com.sf.framework.util.ui.FXUtil;
import com.sf.framework.util.ui.pagination.query.QueryPagination;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextArea;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;

/**
 * A paged query view: the pagination bar asks for a page, {@link #query(int)} loads it.
 */
public abstract class FXBaseQueryController extends FXClientSubUIController {

	@FXML
	protected QueryPagination queryPagination;

	/** Wires the pagination bar to {@link #query(int)}. */
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		if (queryPagination != null) {
			queryPagination.setOnRefresh(e -> query(e.getQueryPage()));
		}
	}

	/** Loads page currentPage (1-based). */
	protected abstract void query(int currentPage);

	/** Loads the page the pagination bar shows again (page 1 if none). */
	protected void queryCurrentPage() {
		query(CommonUtil.toInt(queryPagination.getNumber(), 1));
	}

	@Override
	public void initState() {
	}

	@Override
	public void closing() {
	}

	/** A column showing property of the row bean (PropertyValueFactory). */
	protected <S, T> TableColumn<S, T> initTableColumn(String title, String property) {
		TableColumn<S, T> column = new TableColumn<>(title);
		column.setCellValueFactory(new PropertyValueFactory<>(property));
		return column;
	}

	/** A column showing property of the row bean, drawn by cells of cellFactory. */
	protected <S, T> TableColumn<S, T> initTableColumn(String title, String property,
			Callback<TableColumn<S, T>, TableCell<S, T>> cellFactory) {
		TableColumn<S, T> column = initTableColumn(title, property);
		column.setCellFactory(cellFactory);
		return column;
	}

	/**
	 * A check-box column bound to each row's isSelect; its header box ticks or clears every row of
	 * list.
	 */
	protected <S extends BaseQueryCfg> TableColumn<S, S> getCheckAllColumn(ObservableList<S> list) {
		TableColumn<S, S> column = FXUtil.tableColCheckBox();
		CheckBox all = (CheckBox) column.getGraphic();
		all.setOnAction(e -> list.forEach(row -> row.setIsSelect(all.isSelected())));
		return column;
	}

	/** Row numbers counted over all pages (the page's first row is pageBegin + 1). */
	protected <S> TableColumn<S, S> getSortNoColumn() {
		return FXUtil.tableColRownum(
				(index, size) -> (queryPagination == null ? 0 : queryPagination.getPageBegin()) + index + 1);
	}

	/**
	 * Limits area to maxLines lines (extra lines are dropped) and shows prompt with the limit as its
	 * prompt text.
	 */
	protected void addAreaSearchListener(TextArea area, int maxLines, String prompt) {
		area.setPromptText(prompt + " (max " + maxLines + ")");
		area.textProperty().addListener((o, old, text) -> {
			String[] lines = text.split("\n", -1);
			if (lines.length > maxLines) {
				area.setText(String.join("\n", Arrays.copyOf(lines, maxLines)));
			}
		});
	}

	/** The non-empty entries of text split at line breaks, commas, semicolons and blanks, trimmed. */
	public List<String> splitText(String text) {
		List<String> list = new ArrayList<>();
		if (text == null) {
			return list;
		}
		for (String s : text.split("[\\s,;]+")) {
			if (!s.isEmpty()) {
				list.add(s);
			}
		}
		return list;
	}
}
