/*
 * Models a whole DNS message as a header plus four record lists, in wire order. parse decodes
 * bytes into it with DnsHeader and the section readers, driven by the header's counts; createQuery
 * builds a one-question query of class IN; toBytes writes the header and every section back out.
 * describe gives a full dump and summarize a short one chosen by the qr flag, while valid tells a
 * caller whether decoding or building finished.
 */
package com.qihoo.cloudisk.support.netdiagnose.logic.tasks.dns;

import app.net.diag.TextIndent;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * message
 * | Header | Question | Answer | Authority | Additional | ...
 */
public class DnsMessage {
    /**
     * Null until load or initQuery sets it; describe and summarize both need it set.
     */
    public DnsHeader header;
    public boolean valid = false; //当前对象是否有效
    /**
     * Filled in wire order; load adds exactly as many entries as the header counts say.
     */
    public ArrayList<DNSQuerySection> questions = new ArrayList<DNSQuerySection>();
    public ArrayList<DNSRRSection> answers = new ArrayList<DNSRRSection>();
    public ArrayList<DNSRRSection> authorities = new ArrayList<DNSRRSection>();
    public ArrayList<DNSRRSection> additionals = new ArrayList<DNSRRSection>();

    public static DnsMessage parse(byte[] data, int offset, int length){
        DnsMessage dnsMessage = new DnsMessage();
        dnsMessage.load(data, offset, length);
        return dnsMessage;
    }

    public static DnsMessage createQuery(int transactionId, String hostName, DNSDefinitions.QRType qrt){
        DnsMessage dnsMessage = new DnsMessage();
        dnsMessage.initQuery(transactionId, hostName, qrt );
        return dnsMessage;
    }

    /**
     *  decode dns packet
     */
    public void load(byte[] data, int offset, int length ){
        DataInputStream inputStream = null;
        try {
            // Reads only data[offset, offset + length), while the whole array is also passed to
            // each section reader.
            inputStream = new DataInputStream(new ByteArrayInputStream(data, offset, length));

            this.header = DnsHeader.read( inputStream, data );
            // A header that failed to read ends parsing here: valid stays false and all lists stay
            // empty.
            if( !this.header.valid )
                return;
            // Order matters: each read continues where the previous one stopped, so sections are
            // read as questions, then answers, authority and additional records.
            for( int i=0; i<this.header.questionCount; ++i ){
                this.questions.add( DNSQuerySection.fromStream(inputStream, data) );
            }

            for( int i=0; i<this.header.answerCount; ++i ){
                this.answers.add( DNSRRSection.fromStream(inputStream, data) );
            }

            for( int i=0; i<this.header.authorityCount; ++i ){
                this.authorities.add(DNSRRSection.fromStream(inputStream, data));
            }

            for( int i=0; i<this.header.additionalCount; ++i ){
                this.additionals.add( DNSRRSection.fromStream(inputStream, data) );
            }
            // Reached only if the header and every section parsed. On an error, valid stays false,
            // and the sections parsed so far remain in the lists.
            this.valid = true;
        } catch ( Throwable error ) {
            error.printStackTrace();
            Log.e( "DNSMessage", "load error: ", error );
        } finally{
            if( inputStream != null )
                try {
                    inputStream.close();
                } catch ( Throwable error ) {

                }
        }
    }

    /**
     * Sections are numbered from 1 within each group, with a blank line between groups.
     */
    public String describe() {
        StringBuilder builder = new StringBuilder();

        builder.append("VALID: ").append( this.valid ).append("\n");

        builder.append("header: \n")
                .append( TextIndent.indent(this.header.describe(), 1) )
                .append( "\n");

        int i = 1;
        for( DNSQuerySection qs : this.questions ){
            builder.append("Question Section ").append( i ).append( " :\n" )
                    .append( TextIndent.indent(qs.describe(), 1) );
            ++i;
        }

        builder.append("\n");
        i = 1;
        for( DNSRRSection as : this.answers ){
            builder.append("Answer Section ").append( i ).append( " :\n" )
                    .append( TextIndent.indent(as.describe(), 1) );
            ++i;
        }

        builder.append("\n");
        i = 1;
        for( DNSRRSection au : this.authorities ){
            builder.append("Authority Record ").append(i).append(" :\n")
                    .append(TextIndent.indent(au.describe(), 1));
            ++i;
        }

        builder.append("\n");
        i = 1;
        for( DNSRRSection ad : this.additionals ){
            builder.append( "Additional Record: " ).append( i ).append( " :\n" )
                    .append( TextIndent.indent(ad.describe(), 1) );
            ++i;
        }

        builder.append("\n");

        return builder.toString();
    }

    //给定ID、域名、域名类型，填写查询报文
    public void initQuery( int id, String hostName, DNSDefinitions.QRType qrt ) {
        // The message is marked valid at once, and the header gets QDCOUNT 1 and no records.
        // Example: id 0x1234 gives header bytes 12 34 01 00 00 01 00 00 00 00 00 00.
        this.valid = true;
        this.header = DnsHeader.create(id, 1 );

        DNSQuerySection qs = DNSQuerySection.create(hostName, qrt, DNSDefinitions.QRClass.emIn );
        this.questions.add( qs );
    }

    /**
     * Returns null when writing fails, so callers must check the result.
     */
    public byte[] toBytes() {
        //将整个报文转换为字节流
        byte[] result = null;
        DataOutputStream os = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            os = new DataOutputStream( baos );
            write( os );

            // DataOutputStream adds no buffer, so every byte is already in baos before close.
            result = baos.toByteArray();
        } catch ( Throwable error ){
            error.printStackTrace();
            Log.e( "DNSMessage", "toBytes error: ", error );
        } finally {
            if( os != null )
                try {
                    os.close();
                } catch ( Throwable error ){
                }
        }

        return result;
    }

    /**
     * 请求时输出标志及各查询问题的简要信息，
     * 响应时输出标志及各应答、授权、附加记录的简要信息
     */
    public String summarize() {
        StringBuilder builder = new StringBuilder();
        builder.append( this.header.describeFlags() );
        // qr 0 means a query, so only questions are listed; otherwise answer, authority and
        // additional records are listed under their headings.
        if( this.header.flags.qr == 0 ){
            for( DNSQuerySection s : this.questions ){
                builder.append( s.summarize() );
            }
        }
        else{
            for( DNSRRSection s : this.answers ){
                String r = s.describeShort();
                // A record with an empty short description adds nothing, not even a heading.
                if( !TextUtils.isEmpty( r ) ) {
                    builder.append( "ANSWER: \n" );
                    builder.append( TextIndent.indent(r, 1) );
                }
            }

            for( DNSRRSection s : this.authorities ){
                String r = s.describeShort();
                if( !TextUtils.isEmpty( r ) ) {
                    builder.append("AUTH: \n");
                    builder.append(TextIndent.indent(r, 1));
                }
            }

            for( DNSRRSection s : this.additionals ){
                String r = s.describeShort();
                if( !TextUtils.isEmpty( r ) ) {
                    builder.append("ADD: \n");
                    builder.append(TextIndent.indent(r, 1));
                }
            }
        }
        return builder.toString();
    }

    /**
     * The header's counts are written as stored, not recomputed from the list sizes, so anyone who
     * adds records must update the counts too; the write order matches the order load reads.
     */
    private void write(DataOutputStream dos) throws IOException {
        this.header.write( dos );
        for( DNSQuerySection q : this.questions  )
            q.write( dos );

        for( DNSRRSection q : this.answers )
            q.write( dos );

        for( DNSRRSection q : this.authorities )
            q.write( dos );

        for( DNSRRSection q : this.additionals )
            q.write( dos );

    }
}
