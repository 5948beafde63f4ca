/*
 * Stand-in for the host's domain bean com.sf.common.domain.ClientWeightCustomsBaths: a named
 * customs batch, kept in the local user cache.
 */
package com.sf.common.domain;

import java.io.Serializable;

/**
 * A customs batch: a name and the batch number. A null or -1 id marks one not stored yet. The
 * batch combo boxes show the name.
 */
public class ClientWeightCustomsBaths implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String itemName;
	private String customsBaths;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getCustomsBaths() {
		return customsBaths;
	}

	public void setCustomsBaths(String customsBaths) {
		this.customsBaths = customsBaths;
	}

	@Override
	public String toString() {
		return itemName == null ? "" : itemName;
	}
}
