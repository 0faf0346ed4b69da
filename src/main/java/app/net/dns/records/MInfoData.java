/*
 * Parses two consecutive domain names, rMailbox first and then eMailbox, and adds them as the
 * RMAILBX and EMAILBX attributes.
 */
package app.net.dns.records;

import android.util.Log;

import app.net.dns.DnsUtils;
import app.net.dns.RrData;

import java.io.DataInputStream;

/**
 * MINFO(14)
 */
public class MInfoData extends RrData {
    public String rMailbox;
    public String eMailbox;

    @Override
    public void readData(DataInputStream dis, byte[] r) {
        try {
            this.rMailbox = DnsUtils.readName(dis, r);
            this.eMailbox = DnsUtils.readName(dis, r);
            // Both reads happen before any attribute is put, so an exception in either read adds
            // no attribute at all.
            this.putAttribute(true, "RMAILBX", this.rMailbox);
            this.putAttribute(true, "EMAILBX", this.eMailbox);
            this.setVerbose(true);
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("DNS14MInfoData", "doInit error: ", e);
        }
    }
}
