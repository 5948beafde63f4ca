/*
 * Stand-in for the company server's client-RPC bean com.sf.integration.clientrpc.domain.ClientUser:
 * the signed-in user as the server describes it.
 */
package com.sf.integration.clientrpc.domain;

import java.io.Serializable;

/**
 * A client user: id, name, user type and role, own customer code, whether the weighing screens may
 * download order information (1 = yes) and the default weight unit ("KG" or "LBS").
 */
public class ClientUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String username;
	private int userType;
	private Long roleId;
	private String custCode;
	private Long isDownloadOrderInfo;
	private String defaultUnit;

	public Long getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public int getUserType() {
		return userType;
	}

	public Long getRoleId() {
		return roleId;
	}

	public String getCustCode() {
		return custCode;
	}

	public Long getIsDownloadOrderInfo() {
		return isDownloadOrderInfo;
	}

	public String getDefaultUnit() {
		return defaultUnit;
	}
}
