/*
 * Turns one ServerHost into an ordered list of endpoints, each holding a value string and a
 * HostType, built once in the constructor. The host field always comes first, followed by the
 * accepted items of the pipe-separated ipList in their original order. size and getEntry give
 * indexed access, where an out-of-range index falls back to the first entry.
 */
package app.task.net;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装所有可用的服务器信息，每一项包括host/ip/实际类型
 */
public class HostRouteList {
    public final List<HostEntry> entries;
    public HostRouteList(ServerHost serverHost){
        entries = buildEntries(serverHost);
    }

    /**
     * Index 0 always exists because buildEntries adds the host entry before anything else, so an
     * index of -1 or size() returns the host entry instead of throwing.
     */
    public HostEntry getEntry (int index){
        if(index <0 || index >= entries.size()){
            index = 0 ;
        }
        return entries.get(index);
    }
    
    public int size(){
        return entries.size();
    }
    
    /**
     * An item with three or more comma fields keeps its first field and gets DIRECT for "d" or
     * PROXY for "p" in the third field, and is dropped for any other value; shorter items keep
     * their whole text, typed HOST if it contains "cn" or "com", else BACKUP. For "a,b,d|c|e,f,x"
     * this gives the host entry, then a as DIRECT and c as BACKUP, with e skipped.
     */
    public final List<HostEntry>buildEntries(ServerHost serverHost){
        List<HostEntry> list = new ArrayList<HostEntry>();
        HostEntry hostEntry = new HostEntry();
        hostEntry.value = serverHost.host;
        hostEntry.type = HostType.TYPE_HOST;
        list.add(hostEntry);
        if(TextUtils.isEmpty(serverHost.ipList)){
            return list;
        }
        // String.split drops trailing empty strings, so the trailing pipe left by parseServerHost
        // adds no entry.
        String[] ipList = serverHost.ipList.split("\\|");
        for(int i = 0; i < ipList.length;i++){
            hostEntry = new HostEntry();
            String value = ipList[i];
            String[] items = value.split(",");
            if(items.length>=3){
                hostEntry.value = items[0];
                if(items[2].equals("d")){
                    hostEntry.type = HostType.TYPE_DIRECT;
                }else if(items[2].equals("p")){
                    hostEntry.type = HostType.TYPE_PROXY;
                }else {
                    continue;
                }
            }else {
                hostEntry.value = value;
                if (hostEntry.value.contains("cn")|| hostEntry.value.contains("com")) {
                    hostEntry.type = HostType.TYPE_HOST;
                } else {
                    hostEntry.type = HostType.TYPE_BACKUP;
                }
            }
            list.add(hostEntry);
        }
        return list;
    }

    public static class HostEntry{
        public  String value;
        public HostType type;

        @Override
        public String toString() {
            StringBuilder buffer = new StringBuilder();
            buffer.append("[");
            buffer.append("value="+value);
            buffer.append(", ");
            buffer.append("type="+type.toString());
            buffer.append("]");
            return buffer.toString();
        }
    }
    
    public static enum HostType {
        TYPE_HOST,          // 可用的域名
        TYPE_DIRECT,        // 直联地址
        TYPE_PROXY,         // 转地址
        TYPE_BACKUP         // 备用域名
    }    
}
