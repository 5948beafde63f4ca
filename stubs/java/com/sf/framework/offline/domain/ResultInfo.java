/*
 * Host stand-in for the result of a host service call (com.sf.framework.offline.domain.ResultInfo).
 */
package com.sf.framework.offline.domain;

import java.io.Serializable;

/**
 * Whether a call succeeded, with what it gives back (e.g. the validation failures, which the
 * module does not read).
 */
public class ResultInfo<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final boolean isSucc;

	private final T data;

	public ResultInfo(boolean isSucc, T data) {
		this.isSucc = isSucc;
		this.data = data;
	}

	public boolean getIsSucc() {
		return isSucc;
	}
}
