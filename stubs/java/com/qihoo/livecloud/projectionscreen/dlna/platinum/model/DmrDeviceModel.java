// Stand-in for the DLNA (Platinum UPnP) library's renderer entry: one media renderer of the device table.
package com.qihoo.livecloud.projectionscreen.dlna.platinum.model;

public class DmrDeviceModel {
    private final String uuid;
    private final String name;

    public DmrDeviceModel(String uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }
}
