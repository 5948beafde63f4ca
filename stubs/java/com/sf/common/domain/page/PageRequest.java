/*
 * Stand-in for the host's paging bean com.sf.common.domain.page.PageRequest: a paged query sent to
 * the company server.
 */
package com.sf.common.domain.page;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The page asked for (1-based) and the query's parameters by name.
 */
public class PageRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private int pageIndex = 1;
	private HashMap<String, Object> params = new HashMap<>();

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public Map<String, Object> getParams() {
		return params;
	}
}
