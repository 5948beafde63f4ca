/*
 * Stand-in for the host's paging bar (com.sf.framework.util.ui.pagination.query.QueryPagination),
 * used in the module's query views.
 */
package com.sf.framework.util.ui.pagination.query;

import java.util.function.Consumer;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

/**
 * Page buttons (first, previous, up to five page numbers, next, last) and a line saying which rows
 * are shown. A button asks for its page through the {@link #setOnRefresh} handler; the query then
 * shows the page it loaded with FXUtil.updatePageInfo.
 */
public class QueryPagination extends HBox {

	/** The request for a page, handed to the refresh handler. */
	public static class RefreshEvent {

		private final int queryPage;

		public RefreshEvent(int queryPage) {
			this.queryPage = queryPage;
		}

		/** The page asked for (1-based). */
		public int getQueryPage() {
			return queryPage;
		}
	}

	private final HBox buttons = new HBox(4);

	private final Label info = new Label();

	private Consumer<RefreshEvent> onRefresh;

	private int pageIndex;

	private int totalPage;

	private int pageBegin;

	public QueryPagination() {
		super(12);
		setAlignment(Pos.CENTER_RIGHT);
		getChildren().addAll(info, buttons);
		update(0, 0, 0, 0, 0);
	}

	/** Called with the page a button asks for. */
	public void setOnRefresh(Consumer<RefreshEvent> onRefresh) {
		this.onRefresh = onRefresh;
	}

	/** The page shown (1-based), or null when no page is shown. */
	public Integer getNumber() {
		return pageIndex > 0 ? pageIndex : null;
	}

	/** The index (0-based, over all pages) of the first row shown. */
	public int getPageBegin() {
		return pageBegin;
	}

	/** Shows page pageIndex of totalPage, holding rows pageBegin + 1 to pageEnd of totalSize. */
	public void update(int pageIndex, int totalPage, int totalSize, int pageBegin, int pageEnd) {
		this.pageIndex = pageIndex;
		this.totalPage = totalPage;
		this.pageBegin = pageBegin;
		info.setText(totalSize > 0 ? "Rows " + (pageBegin + 1) + "-" + pageEnd + " of " + totalSize
				+ ", page " + pageIndex + " of " + totalPage : "No records");
		buttons.getChildren().clear();
		if (totalPage < 1) {
			return;
		}
		buttons.getChildren().addAll(button("<<", 1), button("<", pageIndex - 1));
		int first = Math.max(1, Math.min(pageIndex - 2, totalPage - 4));
		for (int p = first; p <= Math.min(totalPage, first + 4); p++) {
			buttons.getChildren().add(button(String.valueOf(p), p));
		}
		buttons.getChildren().addAll(button(">", pageIndex + 1), button(">>", totalPage));
	}

	private Button button(String text, int page) {
		Button b = new Button(text);
		b.setDisable(page < 1 || page > totalPage || page == pageIndex);
		b.setOnAction(e -> {
			if (onRefresh != null) {
				onRefresh.accept(new RefreshEvent(page));
			}
		});
		return b;
	}
}
