/*
 * Maps DNS record type and class codes, as written on the wire, to enum constants with printable
 * names, and maps each record type to the RrData subclass that holds its data. Lookups scan
 * values() linearly and return null, or an "Unknown (n)" string, for codes that are not listed.
 */
package com.qihoo.cloudisk.support.netdiagnose.logic.tasks.dns;

import app.net.dns.RrData;
import app.net.dns.records.AData;
import app.net.dns.records.CNameData;
import app.net.dns.records.HInfoData;
import app.net.dns.records.MInfoData;
import app.net.dns.records.MbData;
import app.net.dns.records.MdData;
import app.net.dns.records.MfData;
import app.net.dns.records.MgData;
import app.net.dns.records.MrData;
import app.net.dns.records.MxData;
import app.net.dns.records.NsData;
import app.net.dns.records.NullData;
import app.net.dns.records.PtrData;
import app.net.dns.records.SoaData;
import app.net.dns.records.TxtData;
import app.net.dns.records.WksData;

public class DNSDefinitions {
    /**
     * 定义域名查询记录的Type
     */
    public enum QRType {
        /**
         * value is the code written to and read from the wire. dataClass selects the RrData class
         * that holds the record data. For codes 1 to 16, the description is the mnemonic.
         */
        em1Address(1, AData.class, "A"),            //IPV4地址记录
        em2NS(2, NsData.class, "NS"),           //名字服务器记录
        em3MD(3, MdData.class, "MD"),           //邮件处理器-Obsolete
        em4MF(4, MfData.class, "MF"),           //邮件中转代理-Obsolete
        em5CName(5, CNameData.class, "CNAME"),       //规范名字的记录
        em6SOA(6, SoaData.class, "SOA"),           //开始进入授权记录
        em7MB(7, MbData.class, "MB"),           //邮箱域名记录 ， 实验性的
        em8MG(8, MgData.class, "MG"),           //邮箱成员记录
        em9MR(9, MrData.class, "MR"),           //邮箱重命名记录
        em10Null(10, NullData.class, "NULL"),       //空的资源记录
        em11WKS(11, WksData.class, "WKS"),          //熟知服务定义
        em12PTR(12, PtrData.class, "PTR"),                  //IPV4反向记录
        em13HInfo(13, HInfoData.class, "HINFO"),          //HINFO记录
        em14MInfo(14, MInfoData.class, "MINFO"),          //邮件箱或邮件列表信息
        em15MX(15, MxData.class, "MX"),               //邮件交换记录
        em16Txt(16, TxtData.class, "TXT"),
        /**
         * Codes 252 to 255 are query-only types with no record data, so their data class is null
         * and their description is a sentence rather than a mnemonic.
         */
        em252(252, null, "request for a transfer of an entire zone"),
        em253(253, null, "request for mailbox-related records (MB, MG or MR)"),
        em254(254, null, "request for mail agent RRs (Obsolete - see MX)"),
        em255(255, null, "request for all records");

        /**
         * value is the wire code; all three fields are set only in the constructor.
         */
        private int value;
        private String description;
        private Class<? extends RrData> dataClass;

        /**
         * Returns the first constant whose code matches; for example, 5 gives em5CName and 28
         * gives null.
         */
        public static QRType getQRTypeByValue(int value ){
            for( QRType qrt : QRType.values() ){
                if( qrt.getValue() == value )
                    return qrt;
            }
            return null;
        }

        /**
         * For example, 15 gives "MX" and 28 gives "Unknown (28)".
         */
        public static String getQRTypeDescription(int value ){
            QRType r = getQRTypeByValue( value );
            if( r != null )
                return r.getDescription();
            else
                return "Unknown (" + value + ")";
        }

        private QRType(int value, Class<? extends RrData> dataClass, String description){
            this.value = value;
            this.description = description;
            this.dataClass = dataClass;
        }

        public String getDescription(){
            return this.description;
        }

        public int getValue(){
            return this.value;
        }

        /**
         * Null for em252 to em255, so callers must check it before use.
         */
        public Class<? extends RrData> getDataClass() {
            return this.dataClass;
        }
    }

    /**
     * 定义域名查询记录的Class
     *
     */
    public enum QRClass {
        /**
         * Wire codes are 1 to 4 plus 255; DnsMessage.initQuery always uses emIn.
         */
        emIn(1,  "IN"),
        emCS(2, "CS"),
        emCH(3, "CH"),
        emHS(4, "HS"),
        emAny(255, "any class (*)");

        private int value;
        private String description;

        /**
         * Same linear scan as for types: 3 gives emCH, and 5 gives null.
         */
        public static QRClass getQRClassByValue( int value ){
            for( QRClass qrc : QRClass.values() ){
                if( qrc.getValue() == value )
                    return qrc;
            }
            return null;
        }

        /**
         * For example, 255 gives "any class (*)" and 6 gives "Unknown (6)".
         */
        public static String getQRClassDescription(int value ){
            QRClass qrc = getQRClassByValue(value);
            if( qrc != null )
                return qrc.getDescription();
            else
                return "Unknown (" + value + ")";
        }

        private QRClass(int value, String description){
            this.value = value;
            this.description = description;
        }

        public String getDescription(){
            return this.description;
        }

        public int getValue(){
            return this.value;
        }
    }

}
