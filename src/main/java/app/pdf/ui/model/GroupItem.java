/*
 * Group entry in the item list, deserialized from gid and count. It reports type 2 and uses its
 * gid as key, so two groups are equal exactly when their gids match.
 */
package app.pdf.ui.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GroupItem extends BaseItem implements Serializable {
    @Expose
    @SerializedName("gid")
    private String gid;

    @Expose
    @SerializedName("count")
    private int count;

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public String getKey() {
        return gid;
    }

    public String getGid() {
        return gid;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
