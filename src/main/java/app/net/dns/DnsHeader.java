/*
 * Models the twelve-byte DNS message header as six 16-bit values, the second being the flags word
 * decoded by DnsFlags. A header is built for an outgoing query with create or read from a response
 * stream with read. writeTo emits the fields in the same order readFrom reads them.
 */
package app.net.dns;

import android.util.Log;

import app.net.diag.TextIndent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * DNS头部说明与读取
 */
public class DnsHeader {
    /**
     * Becomes true only when initialize runs or readFrom reads all six values.
     */
    public boolean valid = false;

    public int id; //2byte
    public DnsFlags flags;//2byte
    public int questionCount; //2byte
    public int answerCount; //2byte
    public int authorityCount; //2byte
    public int additionalCount; //2byte

    public static DnsHeader read(DataInputStream stream, byte[] buffer) {
        DnsHeader ret = new DnsHeader();
        ret.readFrom(stream, buffer);
        return ret;
    }

    public static DnsHeader create(int id, int questionCount) {
        DnsHeader ret = new DnsHeader();
        ret.initialize(id, questionCount);
        return ret;
    }

    /**
     * flags stays null until initialize runs or readFrom gets past the id, so both describe
     * methods need one of those first.
     */
    public String describeFlags() {
        return "FLAG:" + flags.describeSummary();
    }

    public String describe() {
        return "HEADER" + " VALID: " + valid
                + "" + id
                + "\n"
                + "FLAGS: \n"
                + TextIndent.indent(flags.describe(), 1)
                + "QDCOUNT: " + questionCount
                + " ANCOUNT: " + answerCount
                + " NSCOUNT: " + authorityCount
                + " ARCOUNT: " + additionalCount
                + "\n";
    }

    public void initialize(int id, int qCount) {
        // Sets up a standard query: every flag bit is zero except recursion desired, and the
        // answer, authority and additional counts are zero.
        valid = true;
        this.id = id;

        this.flags = DnsFlags.create();
        this.flags.truncated = 0;
        this.flags.authoritative = 0;
        this.flags.opcode = 0;
        this.flags.qr = 0;
        this.flags.recursionDesired = 1;
        this.flags.rcode = 0;
        this.flags.reserved = 0;
        this.flags.recursionAvailable = 0;

        this.questionCount = qCount;
        this.answerCount = 0;
        this.authorityCount = 0;
        this.additionalCount = 0;
    }

    public void readFrom(DataInputStream stream, byte[] buffer) {
        try {
            // Masking with 0xffff turns each signed short into its unsigned value, 0 to 65535.
            id = (stream.readShort() & 0xffff);
            flags = DnsFlags.parse(stream.readShort());
            questionCount = (stream.readShort() & 0xffff);
            answerCount = (stream.readShort() & 0xffff);
            authorityCount = (stream.readShort() & 0xffff);
            additionalCount = (stream.readShort() & 0xffff);

            valid = true;
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("DNSHeaderSection", "load error: ", e);
        }
    }

    public void writeTo(DataOutputStream stream) throws IOException {
        // writeShort keeps only the low sixteen bits of each value and writes the high byte first.
        stream.writeShort(id);
        stream.writeShort(flags.encode());
        stream.writeShort(questionCount);
        stream.writeShort(answerCount);
        stream.writeShort(authorityCount);
        stream.writeShort(additionalCount);
    }
}
