/*
 * Host stand-in for one validation failure (com.sf.framework.validattion.domain.ValidateResult).
 */
package com.sf.framework.validattion.domain;

import java.io.Serializable;

/**
 * A field that failed validation and why.
 */
public class ValidateResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String field;

	private final String message;

	public ValidateResult(String field, String message) {
		this.field = field;
		this.message = message;
	}

	@Override
	public String toString() {
		return field + ": " + message;
	}
}
