/*
 * Reads one domain name from the record data into mailDomain and adds it under the MADNAME
 * attribute key.
 */
package app.net.dns.records;

import android.util.Log;

import app.net.dns.DnsUtils;
import app.net.dns.RrData;

import java.io.DataInputStream;

/**
 * MD(3)
 */
public class MdData extends RrData {
    public String mailDomain;

    @Override
    public void readData(DataInputStream dis, byte[] r) {
        try {
            this.mailDomain = DnsUtils.readName(dis, r);
            this.putAttribute(true, "MADNAME", this.mailDomain);
            this.setVerbose(true);
        } catch (Throwable e) {
            // A failed read leaves mailDomain at its prior value and adds no attribute; the error
            // is printed and logged.
            e.printStackTrace();
            Log.e("DNS3MDData", "doInit error: ", e);
        }
    }
}
