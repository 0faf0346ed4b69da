/*
 * Reads strings one after another until the stream reports no bytes available, collects them in
 * texts and adds them joined as the TXT-DATA attribute.
 */
package app.net.dns.records;

import android.util.Log;

import app.net.dns.DnsUtils;
import app.net.dns.RrData;

import java.io.DataInputStream;
import java.util.ArrayList;

/**
 * TXT(16)
 */
public class TxtData extends RrData {
    public ArrayList<String> texts;

    @Override
    public void readData(DataInputStream dis, byte[] r) {
        try {
            // The list is created only once and never cleared, so a second readData call on the
            // same object appends to the earlier strings.
            if (this.texts == null) {
                this.texts = new ArrayList<>();
            }
            while (dis.available() > 0) {
                this.texts.add(DnsUtils.readString(dis, r));
            }
            StringBuilder sb = new StringBuilder();
            for (String text : this.texts) {
                // Each string is quoted and followed by a space, so a and b give "a" "b" with a
                // trailing space.
                sb.append("\"");
                sb.append(text);
                sb.append("\" ");
            }
            this.putAttribute(true, "TXT-DATA", sb.toString());
            this.setVerbose(true);
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("DNS16TxtData", "doInit error: ", e);
        }
    }
}
