/*
 * Parses a WKS record as a four-byte IPv4 address, a one-byte protocol number and a bitmap of all
 * remaining available bytes, then adds all three as attributes.
 */
package app.net.dns.records;

import android.util.Log;

import app.net.dns.DnsUtils;
import app.net.dns.RrData;

import java.io.DataInputStream;

/**
 * WKS(11)
 */
public class WksData extends RrData {
    public String address;
    public int protocol;
    public byte[] bitmap;

    @Override
    public void readData(DataInputStream dis, byte[] r) {
        try {
            final int[] ips = new int[4];
            for (int i = 0; i < 4; i++) {
                ips[i] = 0xff & dis.readByte();
            }
            this.address = ips[0] + "." + ips[1] + "." + ips[2] + "." + ips[3];
            // Masking keeps the protocol in 0..255, so a byte read as -1 becomes 255.
            this.protocol = 0xff & dis.readByte();
            // The bitmap takes whatever the stream still reports after the first five bytes; if
            // nothing is left, it is a zero-length array.
            this.bitmap = new byte[dis.available()];
            dis.read(this.bitmap);

            this.putAttribute(true, "ADDRESS", this.address);
            this.putAttribute(true, "PROTOCOL", this.protocol + "");
            this.putAttribute(false, "BITMAP", DnsUtils.toHex(this.bitmap));
            this.setVerbose(true);
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("DNS11WKSData", "doInit error: ", e);
        }
    }
}
