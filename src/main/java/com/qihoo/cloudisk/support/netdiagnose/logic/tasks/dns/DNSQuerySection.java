package com.qihoo.cloudisk.support.netdiagnose.logic.tasks.dns;

import app.net.dns.DnsUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Question section: QNAME, QTYPE, QCLASS (RFC 1035 4.1.2).
 */
public class DNSQuerySection {
    public String name;
    public int type;
    public int qrClass;

    public static DNSQuerySection create(String hostName, DNSDefinitions.QRType type, DNSDefinitions.QRClass qrClass) {
        DNSQuerySection s = new DNSQuerySection();
        s.name = hostName;
        s.type = type.getValue();
        s.qrClass = qrClass.getValue();
        return s;
    }

    public static DNSQuerySection fromStream(DataInputStream dis, byte[] message) throws IOException {
        DNSQuerySection s = new DNSQuerySection();
        s.name = DnsUtils.readName(dis, message);
        s.type = dis.readUnsignedShort();
        s.qrClass = dis.readUnsignedShort();
        return s;
    }

    public void write(DataOutputStream dos) throws IOException {
        if (name != null) {
            for (String label : name.split("\\.")) {
                if (label.isEmpty()) {
                    continue;
                }
                byte[] bytes = label.getBytes("ISO-8859-1");
                dos.writeByte(bytes.length);
                dos.write(bytes);
            }
        }
        dos.writeByte(0);
        dos.writeShort(type);
        dos.writeShort(qrClass);
    }

    public String describe() {
        return "NAME: " + name + "\n"
                + "TYPE: " + DNSDefinitions.QRType.getQRTypeDescription(type) + "\n"
                + "CLASS: " + DNSDefinitions.QRClass.getQRClassDescription(qrClass) + "\n";
    }

    public String summarize() {
        return "QUERY: " + name + " " + DNSDefinitions.QRType.getQRTypeDescription(type)
                + " " + DNSDefinitions.QRClass.getQRClassDescription(qrClass) + "\n";
    }
}
