/*
 * Reads one domain name into mailGroup and adds it under the MGMNAME attribute key.
 */
package app.net.dns.records;

import android.util.Log;

import app.net.dns.DnsUtils;
import app.net.dns.RrData;

import java.io.DataInputStream;

/**
 * MG(8)
 */
public class MgData extends RrData {
    public String mailGroup;

    @Override
    public void readData(DataInputStream dis, byte[] r) {
        try {
            this.mailGroup = DnsUtils.readName(dis, r);
            this.putAttribute(true, "MGMNAME", this.mailGroup);
            this.setVerbose(true);
        } catch (Throwable e) {
            // Any throwable stops the method before the attribute is put; the error is printed and
            // logged under its own tag.
            e.printStackTrace();
            Log.e("DNS8MGData", "doInit error: ", e);
        }
    }
}
