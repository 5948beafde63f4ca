/*
 * Stand-in for the host's domain bean com.sf.common.domain.ClientWeightVolume: a named cargo size
 * (volume item) kept by the company server and sent as JSON.
 */
package com.sf.common.domain;

import java.io.Serializable;

/**
 * A volume item: a name and a length, width and height. The same property names as
 * {@link ClientWeightVolumeFX}, so BeanUtil copies both ways.
 */
public class ClientWeightVolume implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String itemName;
	private Double itemLength;
	private Double itemWidth;
	private Double itemHeight;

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

	public Double getItemLength() {
		return itemLength;
	}

	public void setItemLength(Double itemLength) {
		this.itemLength = itemLength;
	}

	public Double getItemWidth() {
		return itemWidth;
	}

	public void setItemWidth(Double itemWidth) {
		this.itemWidth = itemWidth;
	}

	public Double getItemHeight() {
		return itemHeight;
	}

	public void setItemHeight(Double itemHeight) {
		this.itemHeight = itemHeight;
	}
}
