/*
 * Parses an MX record as a 16-bit preference followed by the exchange domain name, keeping both as
 * fields and adding both as attributes.
 */
package app.net.dns.records;

import android.util.Log;

import app.net.dns.DnsUtils;
import app.net.dns.RrData;

import java.io.DataInputStream;

/**
 * MX(15)
 */
public class MxData extends RrData {
    public int preference;
    public String exchange;

    @Override
    public void readData(DataInputStream dis, byte[] r) {
        try {
            // readUnsignedShort keeps the preference in 0..65535; a wire value of 65535 is
            // stored as 65535.
            this.preference = dis.readUnsignedShort();
            // The name is read only after the two preference bytes are consumed; swapping these
            // reads would misalign the stream.
            this.exchange = DnsUtils.readName(dis, r);
            // Concatenating with "" turns the int into decimal text, so preference 10 is put as
            // "10".
            this.putAttribute(true, "PREFERENCE", this.preference + "");
            this.putAttribute(true, "EXCHANGE", this.exchange);
            this.setVerbose(true);
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("DNS15MXData", "doInit error: ", e);
        }
    }
}
