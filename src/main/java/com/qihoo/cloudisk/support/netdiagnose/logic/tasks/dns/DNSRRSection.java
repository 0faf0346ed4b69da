package com.qihoo.cloudisk.support.netdiagnose.logic.tasks.dns;

import android.util.Log;

import app.net.dns.DnsUtils;
import app.net.dns.RrData;
import app.net.diag.TextIndent;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Resource record section: NAME, TYPE, CLASS, TTL, RDLENGTH, RDATA (RFC 1035 4.1.3).
 */
public class DNSRRSection {
    public String name;
    public int type;
    public int rrClass;
    public long ttl;
    public byte[] rawData = new byte[0];
    public RrData data;

    public static DNSRRSection fromStream(DataInputStream dis, byte[] message) throws IOException {
        DNSRRSection s = new DNSRRSection();
        s.name = DnsUtils.readName(dis, message);
        s.type = dis.readUnsignedShort();
        s.rrClass = dis.readUnsignedShort();
        s.ttl = dis.readInt() & 0xffffffffL;
        int length = dis.readUnsignedShort();
        s.rawData = new byte[length];
        dis.readFully(s.rawData);
        DNSDefinitions.QRType qrType = DNSDefinitions.QRType.getQRTypeByValue(s.type);
        if (qrType != null && qrType.getDataClass() != null) {
            try {
                s.data = qrType.getDataClass().newInstance();
                s.data.readData(new DataInputStream(new ByteArrayInputStream(s.rawData)), message);
            } catch (Throwable e) {
                Log.e("DNSRRSection", "rdata error: ", e);
                s.data = null;
            }
        }
        return s;
    }

    public void write(DataOutputStream dos) throws IOException {
        new DNSQuerySection() {{
            name = DNSRRSection.this.name;
            type = DNSRRSection.this.type;
            qrClass = DNSRRSection.this.rrClass;
        }}.write(dos);
        dos.writeInt((int) ttl);
        dos.writeShort(rawData.length);
        dos.write(rawData);
    }

    public String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append("NAME: ").append(name).append("\n")
                .append("TYPE: ").append(DNSDefinitions.QRType.getQRTypeDescription(type)).append("\n")
                .append("CLASS: ").append(DNSDefinitions.QRClass.getQRClassDescription(rrClass)).append("\n")
                .append("TTL: ").append(ttl).append("\n")
                .append("RDLENGTH: ").append(rawData.length).append("\n");
        if (data != null) {
            sb.append("RDATA: \n").append(TextIndent.indent(data.describe(), 1)).append("\n");
        }
        return sb.toString();
    }

    /**
     * Empty when the record type has no data class or its data could not be read.
     */
    public String describeShort() {
        if (data == null) {
            return "";
        }
        return DNSDefinitions.QRType.getQRTypeDescription(type) + " " + name + "\n"
                + data.describeShort();
    }
}
