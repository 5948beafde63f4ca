package com.sf.module.weight.beans;

import java.io.Serializable;

/**
 * Where the volume device is: its IP address. One is kept in the user cache.
 */
public class VolumeDeviceConfigure implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ip;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
}
