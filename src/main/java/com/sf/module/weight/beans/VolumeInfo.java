package com.sf.module.weight.beans;

/**
 * One reading of the volume device: the measured length, width and height in centimetres, or,
 * when the reading failed, the message that says why.
 */
public class VolumeInfo {

	private final boolean success;
	private final Double length;
	private final Double width;
	private final Double height;
	private final String message;

	/** A successful reading. */
	public VolumeInfo(Double length, Double width, Double height) {
		this(true, length, width, height, null);
	}

	/** A failed reading with its reason. */
	public VolumeInfo(String message) {
		this(false, null, null, null, message);
	}

	private VolumeInfo(boolean success, Double length, Double width, Double height, String message) {
		this.success = success;
		this.length = length;
		this.width = width;
		this.height = height;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public Double getLength() {
		return length;
	}

	public Double getWidth() {
		return width;
	}

	public Double getHeight() {
		return height;
	}

	public String getMessage() {
		return message;
	}
}
