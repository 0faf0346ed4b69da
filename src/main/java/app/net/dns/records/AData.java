/*
 * Decodes an A record's four data bytes into a dotted-quad IPv4 string, keeps it in address and
 * adds it as the ADDRESS attribute.
 */
package app.net.dns.records;

import app.net.dns.RrData;

import java.io.DataInputStream;

/**
 * A(1)
 */
public class AData extends RrData {
    public String address;

    @Override
    public void readData(DataInputStream dis, byte[] r) {
        try {
            final int[] ips = new int[4];
            for (int i = 0; i < 4; i++) {
                // Masking turns the signed byte into 0..255, so byte 0xC0, read as -64, becomes
                // 192.
                ips[i] = 0xff & dis.readByte();
            }
            this.address = ips[0] + "." + ips[1] + "." + ips[2] + "." + ips[3];
            this.putAttribute(true, "ADDRESS", this.address);
            this.setVerbose(true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
