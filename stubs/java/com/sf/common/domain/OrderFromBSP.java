/*
 * Stand-in for the host's domain bean com.sf.common.domain.OrderFromBSP: an order downloaded into
 * the local order-download cache.
 */
package com.sf.common.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * A downloaded order; the module reads only when it was stored, to prune old ones.
 */
public class OrderFromBSP implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date createTm;

	public Date getCreateTm() {
		return createTm;
	}
}
