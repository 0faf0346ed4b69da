/*
 * Reads a single domain name into mailbox and adds it under the MADNAME attribute key.
 */
package app.net.dns.records;

import android.util.Log;

import app.net.dns.DnsUtils;
import app.net.dns.RrData;

import java.io.DataInputStream;

/**
 * MB(7)
 */
public class MbData extends RrData {
    public String mailbox;

    @Override
    public void readData(DataInputStream dis, byte[] r) {
        try {
            this.mailbox = DnsUtils.readName(dis, r);
            this.putAttribute(true, "MADNAME", this.mailbox);
            this.setVerbose(true);
        } catch (Throwable e) {
            // On any throwable the error is printed and logged under this class's own tag, and no
            // attribute is added.
            e.printStackTrace();
            Log.e("DNS7MBData", "doInit error: ", e);
        }
    }
}
