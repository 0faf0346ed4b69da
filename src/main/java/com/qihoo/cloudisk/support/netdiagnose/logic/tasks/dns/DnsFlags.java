/*
 * Holds the 16-bit DNS header flags word as one int per field. toShort packs the fields into a
 * short and fromShort unpacks them. describe renders every field as text, while summarize renders
 * only the fields that matter for a query or for a response.
 */
package com.qihoo.cloudisk.support.netdiagnose.logic.tasks.dns;

/**
 * DNS报文头中的16位标志字段
 * QR(1) | Opcode(4) | AA(1) | TC(1) | RD(1) | RA(1) | Z(3) | RCODE(4)
 */
public class DnsFlags {
    /**
     * 0 marks a query and 1 a response; summarize picks its output by this bit.
     */
    public int qr;                  //1 bit Query/Response
    /**
     * Indexed by opcode; codes 3 to 15 fall outside the table and print as "Unknow op (n)".
     */
    private static final String[] OPCODE_NAMES = {
            "QUERY",            //a standard query
            "IQUERY",           //an inverse query
            "STATUS"           //server status request
    };

    public int opcode;      //4 bit
    public int authoritative;       //1 bit Authoritative Answer
    public int truncated;           //1 bit
    public int recursionDesired;    //1 bit Recursion Desired
    public int recursionAvailable;  //1 bit
    public int reserved;            //3 bit
    /**
     * Indexed by rcode; codes 5 to 15 fall outside the table and print as "UNKnown".
     */
    private static final String[] RCODE_NAMES = {
            "No error",         //indicate successful completion
            "Format error",     //format error in name
            "Server failure",   //The name server was unable to process this query due to a problem win the server
            "Name Error",       //indicates that the domain name referenced in the query does not exist
            "Not Implemented",  //not support the kind of query
    };
    public int rcode;               //4 bit response code


    public static DnsFlags ofShort(short flags) {
        DnsFlags f = new DnsFlags();
        f.fromShort(flags);
        return f;
    }

    public static DnsFlags create() {
        return new DnsFlags();
    }

    /**
     * Fields are shifted but not masked, so each must fit its width (qr 0 to 1, opcode 0 to 15,
     * reserved 0 to 7, rcode 0 to 15) or it spills into the next field. Example: a query from
     * DnsHeader.init has only rd set, giving 0x0100.
     */
    public short toShort(){
        return (short)((this.qr << 15) |
                (this.opcode << 11) |
                (this.authoritative << 10) |
                (this.truncated << 9) |
                (this.recursionDesired << 8) |
                (this.recursionAvailable << 7) |
                (this.reserved << 4) |
                (this.rcode) );
    }

    public void fromShort(short val) {
        // val is sign-extended to int, but each mask is a positive int, so the extracted fields
        // are never negative. Example: 0x8180 gives qr 1, rd 1, ra 1 and 0 for all the others.
        this.qr = (0xf000 & val) >> 15;
        this.opcode = (0x7800 & val) >> 11;
        this.authoritative = (0x0400 & val) >> 10;
        this.truncated = (0x0200 & val) >> 9;
        this.recursionDesired = (0x0100 & val) >> 8;
        this.recursionAvailable = (0x0080 & val) >> 7;
        this.reserved = (0x0070 & val) >> 4;
        this.rcode = 0x000f & val;
    }

    public String describe() {
        return "qr=" + this.qr + " opcode=" + this.opcode + " " + opcodeName(this.opcode) + "\n" +
                "aa=" + this.authoritative + " " + authoritativeName(this.authoritative) + "\n" +
                "tc=" + this.truncated + " " + truncatedName(this.truncated) + "\n" +
                "rd=" + this.recursionDesired + " " + recursionDesiredName(this.recursionDesired) + "\n" +
                "ra=" + this.recursionAvailable + " " + recursionAvailableName(this.recursionAvailable) + "\n" +
                "z=" + this.reserved + "\n" +
                "rcode=" + this.rcode + " " + rcodeName( this.rcode ) + "\n";
    }

    /**
     * 简要描述：响应时输出AA、RA及RCODE，请求时输出RD
     */
    public String summarize() {
        StringBuilder builder = new StringBuilder();
        // Example: flags 0x8180 summarize to "Inauthoritative|RecursionAvailable" and then "No
        // error", each on its own line.
        if( this.qr == 1 ){
            builder.append( authoritativeName(this.authoritative) );
            builder.append( "|" );
            builder.append( recursionAvailableName(this.recursionAvailable) );
            builder.append( "\n" );
            builder.append( rcodeName( this.rcode ) );
            builder.append( "\n" );
        }
        else{
            builder.append( recursionDesiredName(this.recursionDesired) );
            builder.append( "\n" );
        }
        return builder.toString();
    }

    /**
     * The bounds check keeps codes outside the table from indexing past the array.
     */
    private String opcodeName( int opcode ) {
        if( opcode >= 0 && opcode < OPCODE_NAMES.length )
            return OPCODE_NAMES[opcode];
        else
            return "Unknow op (" + opcode + ")";
    }

    private String rcodeName(int rcode) {
        if( rcode >= 0 && rcode < RCODE_NAMES.length )
            return RCODE_NAMES[rcode];
        else
            return "UNKnown";
    }

    /**
     * Any value other than 1 gives the negative label, and the other flag-name helpers below
     * follow the same rule.
     */
    private String authoritativeName( int authoritative ) {
        return 1 == authoritative ? "Authoritative" : "Inauthoritative";
    }

    private String truncatedName( int truncated ) {
        return 1 == truncated ? "Truncated" : "NotTruncated";
    }

    private String recursionDesiredName( int recursionDesired ){
        return 1 == recursionDesired? "RecursionDesired" : "RecursionNotDesired";
    }

    private String recursionAvailableName( int recursionAvailable ){
        return 1 == recursionAvailable? "RecursionAvailable" : "RecursionNotAvailable";
    }
}
