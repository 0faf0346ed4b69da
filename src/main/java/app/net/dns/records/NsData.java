/*
 * Reads the name server's domain name from the record data into nsName and adds it as the NSDNAME
 * attribute.
 */
package app.net.dns.records;

import app.net.dns.DnsUtils;
import app.net.dns.RrData;

import java.io.DataInputStream;

/**
 * NS(2)
 */
public class NsData extends RrData {
    public String nsName;

    @Override
    public void readData(DataInputStream dis, byte[] r) {
        try {
            this.nsName = DnsUtils.readName(dis, r);
            this.putAttribute(true, "NSDNAME", this.nsName);
            this.setVerbose(true);
        } catch (Throwable e) {
            // Failures here are only printed, with no log call.
            e.printStackTrace();
        }
    }
}
