package com.qihoo.cloudisk.support.netdiagnose;

public class HostConfig {
    public static final HostList hostList;
    static {
        hostList = new HostList();
        hostList.hosts = new String[]{
                "passport.service.example",
                "api.service.example",
                "api-t.storage.example",
                "doc.storage.example"};
    }

    public static class HostList {
        private String[] hosts;
        public String[] getHosts(){
            return hosts;
        }
    }
}
