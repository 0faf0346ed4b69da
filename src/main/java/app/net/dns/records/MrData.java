/*
 * Reads one domain name into newName and adds it under the NEWNAME attribute key.
 */
package app.net.dns.records;

import android.util.Log;

import app.net.dns.DnsUtils;
import app.net.dns.RrData;

import java.io.DataInputStream;

/**
 * MR(9)
 */
public class MrData extends RrData {
    public String newName;

    @Override
    public void readData(DataInputStream dis, byte[] r) {
        try {
            this.newName = DnsUtils.readName(dis, r);
            this.putAttribute(true, "NEWNAME", this.newName);
            this.setVerbose(true);
        } catch (Throwable e) {
            // A failed read adds no attribute and leaves newName at its earlier value; the error
            // is printed and logged.
            e.printStackTrace();
            Log.e("DNS9MRData", "doInit error: ", e);
        }
    }
}
