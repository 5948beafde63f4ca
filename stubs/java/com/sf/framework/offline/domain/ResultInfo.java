/*
 * Host stand-in for the result of a host service call (com.sf.framework.offline.domain.ResultInfo).
 */
package com.sf.framework.offline.domain;

import java.io.Serializable;

/**
 * Whether a call succeeded. The host's also carries what it gives back (T, e.g. the validation
 * failures); the module does not read it.
 */
public class ResultInfo<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final boolean isSucc;

	public ResultInfo(boolean isSucc) {
		this.isSucc = isSucc;
	}

	public boolean getIsSucc() {
		return isSucc;
	}
}
