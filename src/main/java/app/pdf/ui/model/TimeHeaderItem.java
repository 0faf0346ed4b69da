/*
 * List item used as a time header: it carries only a timestamp and reports type 3. It returns
 * empty action and terminal, time 0, and setTime ignores its argument.
 */
package app.pdf.ui.model;

public class TimeHeaderItem extends BaseItem {

    public long timestamp;

    public TimeHeaderItem(long currentTime) {
        super();
        this.timestamp = currentTime;
    }

    @Override
    public String getKey() {
        // The key embeds the timestamp, so two headers with the same timestamp share a key.
        return "TIMEHEADER" + String.valueOf(this.timestamp);
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public String getAction() {
        return "";
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String getTerminal() {
        return "";
    }

    @Override
    public long getTime() {
        return 0;
    }

    @Override
    public void setTime(long time) {

    }

}
