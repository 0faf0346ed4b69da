/*
 * Shared string constants, the UTF-8 charset name used for text encoding, and three zero-length
 * byte arrays with their lengths held as compile-time constants.
 */
package com.qihoo.channel;

public interface Const {
    String ERROR = "err";
    String DEFAULT = "default";
    String PREFIX = "";

    /**
     * Charset name DesUtil uses both to encode the password and to decode the plaintext.
     */
    String DEFAULT_CHARSET = "UTF-8";

    byte[] EMPTY_BYTES_A = new byte[0];
    byte[] EMPTY_BYTES_B = new byte[0];
    byte[] EMPTY_BYTES_C = new byte[0];

    int EMPTY_BYTES_A_LENGTH = EMPTY_BYTES_A.length;
    int EMPTY_BYTES_B_LENGTH = EMPTY_BYTES_B.length;
    int EMPTY_BYTES_C_LENGTH = EMPTY_BYTES_C.length;
}
