/*
 * Holds the 12-byte DNS header: the transaction id, the flags word and four section counts. load
 * fills it from the stream of a received packet and marks it valid only if all six shorts were
 * read. init fills it for an outgoing recursive query. write emits the fields in the same order
 * that load reads them.
 */
package com.qihoo.cloudisk.support.netdiagnose.logic.tasks.dns;

import app.net.diag.TextIndent;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 0      1       2       3
 * 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
 * +-----------------------------------------------------------------+
 * |                       ID(tag->ID)                               |
 * +-------------------------------------------------------+---------+
 * |QR |  opcode   |AA|TC|RD|RA|  Z    |   RCODE(global flag)  |
 * +---+--------------------------------+---------------------------+
 * |            QDCOUNT                 |              ANCOUNT      |
 * +-----------------------------------------------------------------+
 * |            NSCOUNT                 |              ARCOUNT      |
 * +-----------------------------------------------------------------+
 *
 */
public class DnsHeader {
   /**
    * Unsigned, 0 to 65535, after load.
    */
   public int transactionId;    //ID，标志事务id
   public DnsFlags flags;
   public int questionCount;      //question entry count，表示question个数
   public int answerCount;     //answer count，表示answer个数
   public int authorityCount;  //authority count，表示authority个数
   public int additionalCount; //additional count，表示additional个数
   /**
    * Set true by init, or by load only after all six fields were read.
    */
   public boolean valid = false;      //当前对象是否有效

   public static DnsHeader read(DataInputStream inputStream, byte[] packet){
       DnsHeader h = new DnsHeader();
       h.load(inputStream, packet);
       return h;
   }

   public static DnsHeader create(int transactionId, int count){
       DnsHeader h = new DnsHeader();
       h.init( transactionId, count );
       return h;
   }


    /**
     * 将字节流解析对象
     */
    public void load(DataInputStream inputStream, byte[] packet ) {
        try {
            // readShort returns a signed value; the 0xffff mask makes it unsigned, so 0xABCD reads
            // as 43981 instead of -21555.
            this.transactionId = 0xffff & inputStream.readShort();
            this.flags = DnsFlags.ofShort(inputStream.readShort());
            this.questionCount = 0xffff & inputStream.readShort();
            this.answerCount = 0xffff & inputStream.readShort();
            this.authorityCount = 0xffff & inputStream.readShort();
            this.additionalCount = 0xffff & inputStream.readShort();
            this.valid = true;
        } catch ( Throwable e ) {
            e.printStackTrace();
            Log.e("DNSHeaderSection", "load error: ", e );
        }
    }

    /**
     * 填充基本信息
     * @param transactionId   标识id
     * @param count                 查询问题个数
     */
    public void init(int transactionId, int count) {
        // Builds a standard query that asks for recursion: rd is the only flag set, so toShort
        // gives 0x0100.
        this.valid = true;
        this.transactionId = transactionId;
        this.flags = DnsFlags.create();
        this.flags.truncated = 0;//未截断
        this.flags.authoritative = 0; //是否为权威应答
        this.flags.opcode = 0;    //设置模式0代表正向 1代表反向查询
        this.flags.qr = 0;
        this.flags.recursionDesired = 1;
        this.flags.rcode = 0;
        this.flags.reserved = 0;
        this.flags.recursionAvailable = 0;

        // count becomes QDCOUNT; the other counts are 0 because a query carries no records.
        this.questionCount = count;
        this.answerCount = 0;
        this.authorityCount = 0;
        this.additionalCount = 0;
    }

    /**
     * 将对象信息写入字节流
     */
    public void write(DataOutputStream dos ) throws IOException {
        // writeShort writes the low 16 bits big-endian, so an id or count above 65535 wraps; write
        // also needs flags to be non-null.
        dos.writeShort( this.transactionId );
        dos.writeShort( this.flags.toShort() );
        dos.writeShort( this.questionCount );
        dos.writeShort( this.answerCount );
        dos.writeShort( this.authorityCount );
        dos.writeShort( this.additionalCount );
    }


    /**
     * flags must already be set, either by init or by a load that got past the flags word.
     */
    public String describe() {
        StringBuilder builder = new StringBuilder();
        builder.append( "HEADER" )
                .append( " VALID: " ).append( this.valid ).append( "\n" )
                .append( "ID: " ).append( this.transactionId ).append( "\n" )
                .append( "FLAGS: " ).append("\n" )
                .append( TextIndent.indent( this.flags.describe(), 1))
                .append( "QDCOUNT: " ).append( this.questionCount )
                .append( " ANCOUNT: " ).append( this.answerCount )
                .append( " NSCOUNT: " ).append( this.authorityCount )
                .append( " ARCOUNT: " ).append( this.additionalCount ).append( "\n" );
        return builder.toString();
    }

    public String describeFlags() {
        // Uses DnsFlags.summarize, so the text depends on whether qr marks a query or a response.
        return "FLAG:" + this.flags.summarize();
    }
}
