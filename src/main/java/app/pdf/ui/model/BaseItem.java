/*
 * Abstract list item holding the Gson-mapped action, terminal and ctime fields shared by every
 * item kind. Subclasses supply a type number and a key, and equals and hashCode combine both.
 */
package app.pdf.ui.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public abstract class BaseItem implements Serializable, Cloneable {
    @Expose
    @SerializedName("action")
    private String action;

    @Expose
    @SerializedName("terminal")
    private String terminal;

    @Expose
    @SerializedName("ctime")
    private long time;

    public abstract int getType();

    public abstract String getKey();

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing classes keeps items of different subclasses unequal even when their type and
        // key match.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        BaseItem baseItem = (BaseItem) o;
        if (getType() != baseItem.getType()) {
            return false;
        }
        // Keys match when they are equal or both null.
        return getKey() != null
                ? getKey().equals(baseItem.getKey())
                : baseItem.getKey() == null;
    }

    @Override
    public int hashCode() {
        String key = getKey();
        // Example: type 1 with key "a" gives 31 * 1 + 97 = 128, and a null key contributes 0, so
        // equal items always hash alike.
        return 31 * getType() + (key != null ? key.hashCode() : 0);
    }
}
