package com.sf.module.weight.base64;

import java.nio.charset.StandardCharsets;

/**
 * A reversible byte coding: encrypt codes bytes, decrypt undoes it.
 */
public abstract class BaseCodec {

	public abstract byte[] encrypt(byte[] data);

	public abstract byte[] decrypt(byte[] value);

	/**
	 * Codes the UTF-8 bytes of text and returns the coded bytes read as ASCII text.
	 */
	public String encryptToStringFromString(String text) {
		return new String(encrypt(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.US_ASCII);
	}
}
