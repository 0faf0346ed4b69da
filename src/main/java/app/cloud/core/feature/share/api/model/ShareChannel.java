package app.cloud.core.feature.share.api.model;

/**
 * One channel of the share sheet (WeChat, moments, SMS, copy link, more): its type code, icon and
 * title.
 */
public class ShareChannel {
    private final int type;
    private final int iconRes;
    private final String title;

    public ShareChannel(int type, int iconRes, String title) {
        this.type = type;
        this.iconRes = iconRes;
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }
}
