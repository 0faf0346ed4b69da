/*
 * Publishes a network status report in a fixed order: each interface address, the active
 * connection type, the Wi-Fi hardware address, type-specific gateway and DNS details, the external
 * address and traffic counters. It stops after the interface list when there is no active
 * connection. Any thrown error ends the report with a published error line. Cellular details come
 * from system properties, Wi-Fi details from the DHCP info, and the external address is read
 * through IpAddressTask.
 */
package app.net.diag;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.cloudisk.support.netdiagnose.SystemPropertyReader;
import app.net.task.base.NetDiagnosisTask;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.NumberFormat;
import java.util.Enumeration;

/**
 * 获取网络状态信息
 */
public class NetInfoTask extends NetDiagnosisTask {

    @Override
    public TaskResult execute() {
        Log.d("GetNetInfoTask", "doExec entry!");
        TaskResult result = new TaskResult();
        try {
            publish(NetDiagnosisTask.flagAll, "", "网络接口列表:\n");
            Enumeration<NetworkInterface> is = NetworkInterface.getNetworkInterfaces();
            // listed records whether any address was printed, so a device with no interfaces or no
            // addresses still gets a placeholder line.
            boolean listed = false;
            // Both enumerations are null-checked because getNetworkInterfaces may return null when
            // no interface is found.
            while (is != null && is.hasMoreElements()) {
                NetworkInterface e = is.nextElement();
                for (Enumeration<InetAddress> addrs = e.getInetAddresses(); addrs != null && addrs.hasMoreElements(); ) {
                    InetAddress address = addrs.nextElement();
                    // Each line pairs the interface's display name with one address, so an
                    // interface with both IPv4 and IPv6 addresses appears once per address.
                    String addr = e.getDisplayName() + " : " + address.getHostAddress();
                    publish(NetDiagnosisTask.flagAll, "", TextIndent.indent(addr, 1), "\n");
                    listed = true;
                }
            }
            if (!listed) {
                publish(NetDiagnosisTask.flagAll, "", TextIndent.indent("无\n", 1));
            }

            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // With no active network, the interface list is all that is reported and success stays
            // unset.
            if (null == ni) {
                publish(NetDiagnosisTask.flagAll, "", "没有可用的网络连接！\n");
                return result;
            }

            int type = ni.getType();
            publish(NetDiagnosisTask.flagAll, "", "网络连接类型: ", ni.getTypeName(), " (", type, ")\n");
            WifiManager wm = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
            if (null != wm) {
                WifiInfo wifiInfo = wm.getConnectionInfo();
                if (null != wifiInfo) {
                    publish(NetDiagnosisTask.flagAll, "", "物理地址: ", wifiInfo.getMacAddress(), "\n");
                }
            }
            // Cellular details are read from system properties by fixed key rather than from
            // platform APIs.
            if (type == ConnectivityManager.TYPE_MOBILE) {
                publish(NetDiagnosisTask.flagAll, "", "Mobile type: ", ni.getSubtypeName(),"\n");
                publish(NetDiagnosisTask.flagAll, "", "Gateway: ", SystemPropertyReader.getProperty("net.rmnet0.gw"),"\n");
                publish(NetDiagnosisTask.flagAll, "", "DNS1: ", SystemPropertyReader.getProperty("net.dns1"),"\n");
                publish(NetDiagnosisTask.flagAll, "", "DNS2: ", SystemPropertyReader.getProperty("net.dns2"),"\n");
            } else if (ConnectivityManager.TYPE_WIFI == type) {
                // DhcpInfo fields are ints holding IPv4 addresses, converted by ipToString; the
                // lease is a duration in seconds.
                DhcpInfo dhcp = wm.getDhcpInfo();
                publish(NetDiagnosisTask.flagAll, "", "IP: ", ipToString(dhcp.ipAddress),"\n");
                publish(NetDiagnosisTask.flagAll, "", "Mask: ", ipToString(dhcp.netmask),"\n");
                publish(NetDiagnosisTask.flagAll, "", "Gateway: ", ipToString(dhcp.gateway),"\n");
                publish(NetDiagnosisTask.flagAll, "", "DHCP: ", ipToString(dhcp.serverAddress),"\n");
                publish(NetDiagnosisTask.flagAll, "", "DNS1: ", ipToString(dhcp.dns1),"\n");
                publish(NetDiagnosisTask.flagAll, "", "DNS2: ", ipToString(dhcp.dns2),"\n");
                publish(NetDiagnosisTask.flagAll, "", "Lease: ", dhcp.leaseDuration, "s\n");
            } else {
                publish(NetDiagnosisTask.flagAll, "", "未知的网络类型: ", type, "\n");
            }
            // getExternalIp returns an empty string on failure, which is replaced by failure text
            // so this line is never blank.
            String extIP = getExternalIp();
            if (TextUtils.isEmpty(extIP)) {
                extIP = "获取失败";
            }
            publish(NetDiagnosisTask.flagAll, "", "外网IP: ", extIP, "\n");
            publish(NetDiagnosisTask.flagAll, "", "流量统计信息：\n");
            StringBuilder sb = new StringBuilder();
            NumberFormat nf = NumberFormat.getIntegerInstance();
            // Each counter is added only when the platform does not return its unsupported marker,
            // so a device lacking a counter omits that line; numbers use locale grouping, e.g.
            // 1234567 may print as 1,234,567.
            long count = TrafficStats.getMobileTxBytes();
            if(count != TrafficStats.UNSUPPORTED) {
                String tip2 = "MobileTxBytes: ";
                sb.append(tip2).append(nf.format(count)).append("\n");
            }
            count = TrafficStats.getMobileTxPackets();
            if(count != TrafficStats.UNSUPPORTED) {
                String tip2 = "MobileTxPackets: ";
                sb.append(tip2).append(nf.format(count)).append("\n");
            }
            count = TrafficStats.getMobileRxBytes();
            if(count != TrafficStats.UNSUPPORTED) {
                String tip2 = "MobileRxBytes: ";
                sb.append(tip2).append(nf.format(count)).append("\n");
            }
            count = TrafficStats.getMobileRxPackets();
            if(count != TrafficStats.UNSUPPORTED) {
                String tip2 = "MobileRxPackets: ";
                sb.append(tip2).append(nf.format(count)).append("\n");
            }
            count = TrafficStats.getTotalTxBytes();
            if(count != TrafficStats.UNSUPPORTED) {
                String tip2 = "TotalTxBytes: ";
                sb.append(tip2).append(nf.format(count)).append("\n");
            }
            count = TrafficStats.getTotalTxPackets();
            if(count != TrafficStats.UNSUPPORTED) {
                String tip2 = "TotalTxPackets: ";
                sb.append(tip2).append(nf.format(count)).append("\n");
            }
            count = TrafficStats.getTotalRxBytes();
            if(count != TrafficStats.UNSUPPORTED) {
                String tip2 = "TotalRxBytes: ";
                sb.append(tip2).append(nf.format(count)).append("\n");
            }
            count = TrafficStats.getTotalRxPackets();
            if(count != TrafficStats.UNSUPPORTED) {
                String tip2 = "TotalRxPackets: ";
                sb.append(tip2).append(nf.format(count)).append("\n");
            }
            // The collected lines are indented as one block; if every counter was unsupported,
            // indent gets an empty string and only the blank line below is printed.
            publish(NetDiagnosisTask.flagAll, "", TextIndent.indent(sb.toString(), 1));
            publish(NetDiagnosisTask.flagAll, "", "\n");
            result.success = true;
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("GetNetInfoTask", "exec error: " + e);
            publish(NetDiagnosisTask.flagAll, "ERROR_GetNetInfoTask", "exec error: ", e, "\n");
        }
        return result;
    }

    /**
     * Reads the lowest byte as the first octet, the order used for the DhcpInfo fields above:
     * 0x0101A8C0 gives 192.168.1.1. Masking each shifted value with 0xFF keeps every octet in
     * 0-255 even when the int is negative.
     */
    public final String ipToString(int ip) {
        StringBuilder sb = new StringBuilder();
        sb.append(0x000000FF & ip).append(".");
        sb.append(0x000000FF & (ip >> 8)).append(".");
        sb.append(0x000000FF & (ip >> 16)).append(".");
        sb.append(0x000000FF & (ip >> 24));
        return sb.toString();
    }

    /**
     * Never throws: any failure from IpAddressTask.readAddress yields an empty string, which
     * execute turns into failure text.
     */
    public final String getExternalIp() {
        try {
            return IpAddressTask.readAddress();
        } catch (Exception e) {
            return "";
        }
    }
}
