package com.qihoo.cloudisk.support.netdiagnose;

import com.qihoo.cloudisk.sdk.net.ApiHostOverride;

import okhttp3.HttpUrl;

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
        /**
         * With the server setting (ApiHostOverride) in force, the diagnosis targets that server's
         * host instead of the named ones.
         */
        public String[] getHosts(){
            HttpUrl target = ApiHostOverride.target();
            if (target != null) {
                return new String[]{target.host()};
            }
            return hosts;
        }
    }
}
