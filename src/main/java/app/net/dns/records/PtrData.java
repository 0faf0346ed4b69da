/*
 * Reads the pointer's target domain name into ptrName and adds it as the PTRDNAME attribute.
 */
package app.net.dns.records;

import android.util.Log;

import app.net.dns.DnsUtils;
import app.net.dns.RrData;

import java.io.DataInputStream;

/**
 * PTR(12)
 */
public class PtrData extends RrData {
    public String ptrName;

    @Override
    public void readData(DataInputStream dis, byte[] r) {
        try {
            this.ptrName = DnsUtils.readName(dis, r);
            this.putAttribute(true, "PTRDNAME", this.ptrName);
            this.setVerbose(true);
        } catch (Throwable e) {
            // A read that throws leaves ptrName at its prior value and adds no attribute; the
            // error is printed and logged.
            e.printStackTrace();
            Log.e("DNS12PTRData", "doInit error: ", e);
        }
    }
}
