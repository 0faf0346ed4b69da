/*
 * Day header row in the recent list, holding the local-midnight time that addTimeHeaders sets.
 */
package com.qihoo.cloudisk.function.recent.model;

public class TimeHeaderRecentItem extends RecentItem {

    private long time;

    public TimeHeaderRecentItem(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * A header carries no item data: its setters ignore their input, and its getters return 0 or
     * empty strings.
     */
    @Override
    public void setUpdateTime(long updateTime) {

    }

    @Override
    public long getUpdateTime() {
        return 0;
    }

    @Override
    public void setOperation(String operation) {

    }

    @Override
    public String getOperation() {
        return "";
    }

    @Override
    public void setPlatform(String platform) {

    }

    @Override
    public String getPlatform() {
        return "";
    }

    @Override
    public String getId() {
        // Putting the time into the id gives headers for different days distinct ids.
        return "TIMEHEADER" + String.valueOf(time);
    }

    @Override
    public int getType() {
        return 3;
    }


}
