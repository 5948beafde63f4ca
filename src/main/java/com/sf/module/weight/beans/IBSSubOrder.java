package com.sf.module.weight.beans;

import java.io.Serializable;

/**
 * One parcel of a multi-parcel IBS order: its number and what the scale and the volume measure
 * gave for it. Kept inside {@link IBSOrderConfirmed}, so it is serializable.
 */
public class IBSSubOrder implements Serializable {

	private static final long serialVersionUID = 1L;

	private String subMailNo;// parcel number
	private Double realWeightQty;// weighed weight, null until weighed
	private Double volumeWeightQty;// volume weight, null unless measured
	private Double cargoLength;
	private Double cargoWidth;
	private Double cargoHeight;

	public IBSSubOrder(String subMailNo) {
		this.subMailNo = subMailNo;
	}

	public String getSubMailNo() {
		return subMailNo;
	}

	public Double getRealWeightQty() {
		return realWeightQty;
	}

	public void setRealWeightQty(Double realWeightQty) {
		this.realWeightQty = realWeightQty;
	}

	public Double getVolumeWeightQty() {
		return volumeWeightQty;
	}

	public void setVolumeWeightQty(Double volumeWeightQty) {
		this.volumeWeightQty = volumeWeightQty;
	}

	public void setCargoLength(Double cargoLength) {
		this.cargoLength = cargoLength;
	}

	public void setCargoWidth(Double cargoWidth) {
		this.cargoWidth = cargoWidth;
	}

	public void setCargoHeight(Double cargoHeight) {
		this.cargoHeight = cargoHeight;
	}
}
