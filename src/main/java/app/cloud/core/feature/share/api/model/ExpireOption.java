package app.cloud.core.feature.share.api.model;

import java.io.Serializable;

/**
 * One expiry choice of a share link (an element of expire_day_count_arr): the day count sent back
 * as expire_day_count, its label, and flag "1" on the choice currently in force.
 */
public class ExpireOption implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String label;
    public String flag;

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
