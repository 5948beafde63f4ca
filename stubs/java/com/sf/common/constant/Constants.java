/*
 * Host stand-in for the client shell's shared constants (com.sf.common.constant.Constants).
 */
package com.sf.common.constant;

/**
 * Shared code lists.
 */
public final class Constants {

	private Constants() {
	}

	/**
	 * Filter on whether a weighing was taken by volume: the code is the value of
	 * WeightNation.isVolumnWeight as text, "" for no filter.
	 */
	public enum IsVolumnWeight {

		ALL("", "All"), IS("1", "Yes"), NOT("0", "No");

		private final String code;

		private final String remark;

		IsVolumnWeight(String code, String remark) {
			this.code = code;
			this.remark = remark;
		}

		public String getCode() {
			return code;
		}

		/** The label shown for it. */
		public String getRemark() {
			return remark;
		}
	}
}
