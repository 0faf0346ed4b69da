/*
 * Holds two string constants, each computed once at class load by passing a fixed input to
 * CryptoUtils.decrypt.
 */
package com.qihoo.cloudisk.function.account;

import com.qihoo.cloudisk.sdk.core.util.CryptoUtils;

public class EncryptedConstants {

    public static final String cipherTextA = CryptoUtils.decrypt("NaTLQIlCduSkvvW4(sGv>t::");

    public static final String cipherTextB = CryptoUtils.decrypt("5c11JKPEMv5naafp6puBON::");

}
