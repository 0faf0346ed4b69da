package app.common.network;

/**
 * Whole response body kept as bytes (block downloads).
 */
public class RawBytesHolder {
    public byte[] bytes;
}
