/*
 * Reads one domain name from the record data with DnsUtils.readName, keeps it in cname and adds it
 * as the CNAME attribute.
 */
package app.net.dns.records;

import android.util.Log;

import app.net.dns.DnsUtils;
import app.net.dns.RrData;

import java.io.DataInputStream;

/**
 * CNAME(5)
 */
public class CNameData extends RrData {
    public String cname;

    @Override
    public void readData(DataInputStream dis, byte[] r) {
        try {
            this.cname = DnsUtils.readName(dis, r);
            this.putAttribute(true, "CNAME", this.cname);
            this.setVerbose(true);
        } catch (Throwable e) {
            // If the read throws, cname keeps its previous value and no CNAME attribute is added;
            // the error is only printed and logged.
            e.printStackTrace();
            Log.e("DNS5CNameData", "doInit error: ", e);
        }
    }
}
