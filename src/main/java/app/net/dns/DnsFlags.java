/*
 * Holds the sixteen-bit DNS header flags word as separate int fields and converts between the two
 * forms. parse and decode split a short into fields, encode packs them back, and the describe
 * methods render the fields as text using the fixed opcode and rcode name tables.
 */
package app.net.dns;

public class DnsFlags {
    public int qr; //1bit
    public int opcode; //4bit
    public int authoritative; //1bit
    public int truncated; //1bit
    public int recursionDesired; //1bit
    public int recursionAvailable; //1bit
    public int reserved; //3bit
    public int rcode; //4bit

    //操作码
    public final static String[] opcodeNames = {"QUERY", "IQUERY", "STATUS"};
    //错误码
    public final static String[] rcodeNames = {"No error", "Format error", "Server failure", "Name Error", "Not Implemented"};


    ///////////////////////////////////////////////////////
    //创建或从字节中读取
    public static DnsFlags create() {
        return new DnsFlags();
    }

    public static DnsFlags parse(short flag) {
        DnsFlags ret = create();
        ret.decode(flag);
        return ret;
    }

    public void decode(short flag) {
        // The short is sign-extended to int, but each mask keeps only bits inside the sixteen-bit
        // word, so every field comes out non-negative. For example, 0x8180 gives qr 1, opcode 0,
        // recursionDesired 1, recursionAvailable 1 and rcode 0.
        qr = (flag & 0xf000) >> 15; //(1bit)
        opcode = (flag & 0x7800) >> 11; //(4bit)
        authoritative = (flag & 0x400) >> 10; //(1bit)
        truncated = (flag & 0x200) >> 9; //(1bit)
        recursionDesired = (flag & 0x100) >> 8; //(1bit)
        recursionAvailable = (flag & 0x80) >> 7; //(1bit)
        reserved = (flag & 0x70) >> 4; //(3bit)
        rcode = (flag & 0xf); //(4bit)
    }

    /**
     * Packs the fields into the same bit positions decode reads them from. Fields are not masked
     * here, so each must already fit its bit width or it overlaps its neighbours. qr 0 with
     * recursionDesired 1 and every other field 0 gives 0x0100.
     */
    public short encode() {
        return (short) ((qr << 15) | (opcode << 11)
                | (authoritative << 10) | (truncated << 9)
                | (recursionDesired << 8) | (recursionAvailable << 7)
                | (reserved << 4) | rcode);
    }

    public String describe() {
        return "" + qr + " opcode=" + opcode
                + " " + opcodeName(opcode)
                + "" + authoritative + " " + authoritativeName(authoritative)
                + "" + truncated + " " + truncatedName(truncated)
                + "" + recursionDesired + " " + recursionDesiredName(recursionDesired)
                + "" + recursionAvailable + " " + recursionAvailableName(recursionAvailable)
                + "" + reserved
                + "\n"
                + "rcode=" + rcode
                + " " + rcodeName(rcode)
                + "\n";
    }

    public String describeSummary() {
        StringBuilder sb = new StringBuilder();

        // A response (qr 1) shows the authority and recursion-available bits and the rcode name. A
        // query shows only whether recursion is desired.
        if (qr == 1) {
            //普通查询响应
            sb.append(authoritativeName(authoritative)).append("|").append(recursionAvailableName(recursionAvailable)).append("\n");
            sb.append(rcodeName(rcode)).append("\n");
        } else {
            sb.append(recursionDesiredName(recursionDesired)).append("\n");
        }

        return sb.toString();
    }

    public final String authoritativeName(int i) {
        return (1 == i) ? "Authoritative" : "Inauthoritative";
    }

    public final String truncatedName(int i) {
        return (1 == i) ? "Truncated" : "NotTruncated";
    }

    public final String recursionDesiredName(int i) {
        return (1 == i) ? "RecursionDesired" : "RecursionNotDesired";
    }

    public final String recursionAvailableName(int i) {
        return (1 == i) ? "RecursionAvailable" : "RecursionNotAvailable";
    }

    public final String opcodeName(int i) {
        // Opcodes 0 to 2 have names; any other value is shown with its number.
        return (i >= 0 && i < opcodeNames.length) ? opcodeNames[i] : "Unknow op (" + i + ")";
    }

    public final String rcodeName(int i) {
        // rcode values 0 to 4 map to the name table, and anything else gives "UNKnown".
        return (i >= 0 && i < rcodeNames.length) ? rcodeNames[i] : "UNKnown";
    }
}
