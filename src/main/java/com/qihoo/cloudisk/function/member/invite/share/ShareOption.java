/*
 * An immutable share target made of a type code, an icon resource id and a display name, all fixed
 * at construction because only getters are exposed.
 */
package com.qihoo.cloudisk.function.member.invite.share;

public class ShareOption {
    private int shareType;
    private int iconResId;
    private String name;

    public int getShareType() {
        return shareType;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getName() {
        return name;
    }

    public ShareOption(int shareType, int iconResId, String name) {
        this.shareType = shareType;
        this.iconResId = iconResId;
        this.name = name;
    }
}
