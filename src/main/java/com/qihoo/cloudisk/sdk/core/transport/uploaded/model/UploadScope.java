/*
 * Value object pairing the eid and qid strings, with equality and hashing based on both fields so
 * it can serve as a hash-map key. Either field may be null, and two null fields compare equal.
 */
package com.qihoo.cloudisk.sdk.core.transport.uploaded.model;

public class UploadScope {
    private String eid;
    private String qid;
    
    public UploadScope(String eid, String qid) {
        this.eid = eid;
        this.qid = qid;
    }
    
    public String getEid() {
		return eid;
	}

	public String getQid() {
		return qid;
	}
	
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Because classes are compared with getClass, a subclass instance never equals an
        // UploadScope.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        UploadScope scope = (UploadScope) o;

        if (eid != null ? !eid.equals(scope.eid) : scope.eid != null) {
            return false;
        }
        return qid != null ? qid.equals(scope.qid) : scope.qid == null;
    }

    @Override
    public int hashCode() {
        int result = eid != null ? eid.hashCode() : 0;
        result = 31 * result + (qid != null ? qid.hashCode() : 0);
        return result;
    }
}
