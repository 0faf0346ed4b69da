package com.qihoo.cloudisk.sdk.net.model;

/**
 * Whole response body kept as bytes (block downloads).
 */
public class BinaryData {
    public byte[] bytes;
}
