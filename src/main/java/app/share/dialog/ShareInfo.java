/*
 * A Serializable holder for the share details shown by ShareFileDialog: several strings and a list
 * of expire options, read through getters and public fields.
 */
package app.share.dialog;

import app.cloud.core.feature.share.api.model.ExpireOption;

import java.io.Serializable;
import java.util.List;

public class ShareInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 3648023616858638234L;

    /**
     * Each argument is stored in the field of the same name, so the calls in ShareHelper map by
     * position, e.g. their second argument becomes url.
     */
    public ShareInfo(String name, String url, List<ExpireOption> itemList, String extra, String desc, String author, String summary, String cover, String thumbnail, boolean shortUrl) {
        this.url = url;
        this.name = name;
        this.itemList = itemList;
        this.desc = desc;
        this.cover = cover;
        this.extra = extra;
        this.thumbnail = thumbnail;
        this.author = author;
        this.summary = summary;
    }

    public String getUrl() {
        return url;
    }

    public List<ExpireOption> getItemList() {
        return itemList;
    }

    public String getDesc() {
        return desc;
    }

    public String getCover() {
        return cover;
    }

    public String getExtra() {
        return extra;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String name;
    public String url;
    public String cover;
    public String extra;
    public String desc;
    public String thumbnail;
    public List<ExpireOption> itemList;

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getSummary() {
        return summary;
    }

    public String author;
    public String summary;


    /**
     * cover is the only field with a setter; the others are set in the constructor or assigned
     * directly.
     */
    public void setCover(String cover) {
        this.cover = cover;
    }

}
