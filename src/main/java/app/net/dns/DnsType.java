/*
 * Lists the DNS record type codes, each tied to the RrData subclass for its data and to a
 * description. It also lists the query-only codes 252 to 255, which carry no record class.
 * fromCode finds a constant by scanning all of them, and describeCode turns a code into text with
 * a fallback for unlisted codes.
 */
package app.net.dns;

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

//DNS TYPE
public enum DnsType {
    em1Address(1, AData.class, ""),//A 主机地址
    em2NS(2, NsData.class, ""),//NS 名字服务器
    em3MD(3, MdData.class, ""),
    em4MF(4, MfData.class, ""),
    em5CName(5, CNameData.class, "CNAME"),//CNAME 规范名称
    em6SOA(6, SoaData.class, ""),
    em7MB(7, MbData.class, ""),
    em8MG(8, MgData.class, ""),
    em9MR(9, MrData.class, ""),
    em10Null(10, NullData.class, "NULL"),//空的RR
    em11WKS(11, WksData.class, ""),
    em12PTR(12, PtrData.class, "PTR"),//PTR 指针
    em13HInfo(13, HInfoData.class, "HINFO"),
    em14MInfo(14, MInfoData.class, "MINFO"),
    em15MX(15, MxData.class, ""),//MX 邮件交换
    em16Txt(16, TxtData.class, "TXT"),//文本字符串

    /**
     * Query-only types have a null recordClass, so code using getRecordClass must handle null.
     */
    em252(252, null, "request for a transfer of an entire zone"),
    em253(253, null, "request for mailbox-related records (MB, MG or MR)"),
    em254(254, null, "request for mail agent RRs (Obsolete - see MX)"),
    em255(255, null, "request for all records")
    ;

    public Class<? extends RrData> recordClass;
    public int code;
    public String description;

    DnsType(int code, Class<? extends RrData> cls, String desc) {
        this.code = code;
        this.description = desc;
        this.recordClass = cls;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public Class<? extends RrData> getRecordClass() {
        return recordClass;
    }

    /**
     * Linear search over all constants; returns null for any unlisted code, such as 28.
     */
    public static DnsType fromCode(int code) {
        for (DnsType e : values()) {
            if (e.getCode() == code) {
                return e;
            }
        }
        return null;
    }

    public static String describeCode(int code) {
        DnsType e = fromCode(code);
        // An unlisted code gives text like "Unknown (28)".
        return e != null ? e.getDescription() : "Unknown (" + code + ")";
    }

}
