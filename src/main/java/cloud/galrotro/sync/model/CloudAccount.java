package cloud.galrotro.sync.model;

import android.text.TextUtils;

/**
 * The account (qid + enterprise eid) whose uploaded files are synced; used as a map key, so two
 * accounts with the same qid and eid are equal. Same role as
 * com.qihoo.cloudisk.sdk.core.transport.uploaded.model.UploadScope.
 */
public class CloudAccount {
    private final String qid;
    private final String eid;

    public CloudAccount(String qid, String eid) {
        this.qid = qid;
        this.eid = eid;
    }

    public String getQid() {
        return qid;
    }

    public String getEid() {
        return eid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CloudAccount)) {
            return false;
        }
        CloudAccount other = (CloudAccount) o;
        return TextUtils.equals(qid, other.qid) && TextUtils.equals(eid, other.eid);
    }

    @Override
    public int hashCode() {
        return 31 * (qid != null ? qid.hashCode() : 0) + (eid != null ? eid.hashCode() : 0);
    }
}
