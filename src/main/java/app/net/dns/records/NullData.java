/*
 * Copies every byte the stream still reports as available into content and adds their hex form as
 * the content attribute.
 */
package app.net.dns.records;

import android.util.Log;

import app.net.dns.DnsUtils;
import app.net.dns.RrData;

import java.io.DataInputStream;

/**
 * NULL(10)
 */
public class NullData extends RrData {
    public byte[] content;

    @Override
    public void readData(DataInputStream dis, byte[] r) {
        try {
            // The array length comes from available(), so when nothing is left the array has zero
            // length.
            this.content = new byte[dis.available()];
            dis.read(this.content);
            this.putAttribute(true, "content", DnsUtils.toHex(this.content));
            this.setVerbose(true);
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("DNS10NullData", "doInit error: ", e);
        }
    }
}
