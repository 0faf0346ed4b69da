package app.cloud.client.sdk.core.util;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

/**
 * Encodes an upload payload sent with encrypt "1" (zlib deflate; the block host inflates it).
 */
public final class PayloadEncoder {
    private PayloadEncoder() {
    }

    public static byte[] encode(byte[] data) {
        Deflater deflater = new Deflater();
        try {
            deflater.setInput(data);
            deflater.finish();
            ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(64, data.length / 2));
            byte[] buffer = new byte[8192];
            while (!deflater.finished()) {
                int n = deflater.deflate(buffer);
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            deflater.end();
        }
    }
}
