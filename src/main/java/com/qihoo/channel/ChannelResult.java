/*
 * Mutable holder pairing a result code, -1 until set, with optional payload bytes.
 */
package com.qihoo.channel;

public final class ChannelResult {
    public int code = -1;
    public byte[] data = null;
}
