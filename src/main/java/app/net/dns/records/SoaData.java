/*
 * Parses an SOA record as two domain names, mname and rname, followed by five 32-bit values read
 * in wire order as serial, refresh, retry, expire and minimum. Every field is read before any
 * attribute is put, so a failure part-way leaves earlier fields set but adds no attribute. Only
 * MNAME is put with true; the rest use false.
 */
package app.net.dns.records;

import android.util.Log;

import app.net.dns.DnsUtils;
import app.net.dns.RrData;

import java.io.DataInputStream;

/**
 * SOA(6)
 */
public class SoaData extends RrData {

    public String mname;
    public String rname;
    public int serial;
    public int refresh;
    public int retry;
    public int expire;
    public int minimum;


    @Override
    public void readData(DataInputStream dis, byte[] r) {
        try {
            this.mname = DnsUtils.readName(dis, r);
            this.rname = DnsUtils.readName(dis, r);
            // readInt is signed, so a serial or timer above 2147483647 is held as a negative int;
            // the attributes below show it as the unsigned value.
            this.serial = dis.readInt();
            this.refresh = dis.readInt();
            this.retry = dis.readInt();
            this.expire = dis.readInt();
            this.minimum = dis.readInt();
            this.putAttribute(true, "MNAME", this.mname);
            this.putAttribute(false, "RNAME", this.rname);
            // Masking with 0xFFFFFFFFL widens to long without sign extension, so a serial held as
            // -1 is shown as 4294967295.
            this.putAttribute(false, "SERIAL", (this.serial & 0xFFFFFFFFL) + "");
            this.putAttribute(false, "REFRESH", (this.refresh & 0xFFFFFFFFL) + "");
            this.putAttribute(false, "RETRY", (this.retry & 0xFFFFFFFFL) + "");
            this.putAttribute(false, "EXPIRE", (this.expire & 0xFFFFFFFFL) + "");
            this.putAttribute(false, "MINIMUM", (this.minimum & 0xFFFFFFFFL) + "");
            this.setVerbose(true);
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("DNS6SOAData", "doInit error: ", e);
        }
    }
}
