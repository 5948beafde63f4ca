/*
 * Stand-in for the host's paging bean com.sf.common.domain.page.PageResponse: one page of a query's
 * result.
 */
package com.sf.common.domain.page;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows of one page, the page's place ([pageBegin, pageEnd) in the whole result, its index and
 * size) and the totals.
 */
public class PageResponse<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<T> data = new ArrayList<>();
	private int pageBegin;
	private int pageEnd;
	private int pageIndex;
	private int pageSize;
	private int totalPage;
	private int totalSize;

	public List<T> getData() {
		return data;
	}

	public void setData(List<T> data) {
		this.data = data;
	}

	public int getPageBegin() {
		return pageBegin;
	}

	public void setPageBegin(int pageBegin) {
		this.pageBegin = pageBegin;
	}

	public int getPageEnd() {
		return pageEnd;
	}

	public void setPageEnd(int pageEnd) {
		this.pageEnd = pageEnd;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}
}
