package app.net.dns;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Wire-format helpers for DNS messages (RFC 1035): domain names with compression pointers,
 * character strings and hex dumps of raw record data.
 */
public class DnsUtils {

    /**
     * Reads a domain name from the stream. A compression pointer (two top bits set) is followed
     * into the whole message held in {@code message}, and ends the name in the stream.
     */
    public static String readName(DataInputStream dis, byte[] message) throws IOException {
        StringBuilder sb = new StringBuilder();
        while (true) {
            int len = dis.readUnsignedByte();
            if (len == 0) {
                break;
            }
            if ((len & 0xC0) == 0xC0) {
                int offset = ((len & 0x3F) << 8) | dis.readUnsignedByte();
                appendLabel(sb, readNameAt(message, offset, 0));
                break;
            }
            byte[] label = new byte[len];
            dis.readFully(label);
            appendLabel(sb, new String(label, "ISO-8859-1"));
        }
        return sb.toString();
    }

    private static String readNameAt(byte[] message, int offset, int depth) throws IOException {
        if (message == null || depth > 16) {
            throw new IOException("bad name pointer");
        }
        StringBuilder sb = new StringBuilder();
        int pos = offset;
        while (true) {
            if (pos >= message.length) {
                throw new IOException("name pointer out of range");
            }
            int len = message[pos] & 0xFF;
            if (len == 0) {
                break;
            }
            if ((len & 0xC0) == 0xC0) {
                if (pos + 1 >= message.length) {
                    throw new IOException("name pointer out of range");
                }
                int next = ((len & 0x3F) << 8) | (message[pos + 1] & 0xFF);
                appendLabel(sb, readNameAt(message, next, depth + 1));
                break;
            }
            if (pos + 1 + len > message.length) {
                throw new IOException("label out of range");
            }
            appendLabel(sb, new String(message, pos + 1, len, "ISO-8859-1"));
            pos += 1 + len;
        }
        return sb.toString();
    }

    private static void appendLabel(StringBuilder sb, String label) {
        if (label.isEmpty()) {
            return;
        }
        if (sb.length() > 0) {
            sb.append('.');
        }
        sb.append(label);
    }

    /**
     * Reads a character string: one length byte, then that many bytes.
     */
    public static String readString(DataInputStream dis, byte[] message) throws IOException {
        int len = dis.readUnsignedByte();
        byte[] data = new byte[len];
        dis.readFully(data);
        return new String(data, "ISO-8859-1");
    }

    public static String toHex(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16));
            sb.append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
