/*
 * Reads two strings with DnsUtils.readString in wire order, CPU first and then OS, and exposes
 * both as fields and as the CPU and OS attributes.
 */
package app.net.dns.records;

import android.util.Log;

import app.net.dns.DnsUtils;
import app.net.dns.RrData;

import java.io.DataInputStream;

/**
 * HINFO(13)
 */
public class HInfoData extends RrData {
    public String cpu;
    public String os;

    @Override
    public void readData(DataInputStream dis, byte[] r) {
        try {
            this.cpu = DnsUtils.readString(dis, r);
            this.os = DnsUtils.readString(dis, r);
            // Attributes are added only after both reads succeed, so a failure on the second
            // string leaves cpu set but adds neither attribute.
            this.putAttribute(true, "CPU", this.cpu);
            this.putAttribute(true, "OS", this.os);
            this.setVerbose(true);
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("DNS13HInfoData", "doInit error: ", e);
        }
    }
}
