/*
 * Base64-encodes and decodes byte arrays with Apache Commons Codec to fill the encrypt and decrypt
 * hooks of BaseCodec.
 */
package com.sf.module.weight.base64;

import org.apache.commons.codec.binary.Base64;

public class Base64Codec extends  BaseCodec {

    @Override
    public byte[] encrypt(byte[] data){
        return Base64.encodeBase64(data);
    }

    @Override
    public byte[] decrypt(byte[] value){
        return Base64.decodeBase64(value);
    }

}
