// Stand-in for the cloud-disk API server: the upload rules of part C (the space check before an upload).
package cloudserver;

import cloudserver.Store.ApiError;
import cloudserver.Store.User;

/**
 * The space limit of an upload: MSync/SSync.getAddr refuse a file that would take the space past its
 * total size with error 42011 (the code the app counts as "failed for space"). The upload calls
 * themselves (getAddr, Upload.request/block/commit/uploadFile, addFile) are in Methods.
 */
public final class UploadMethods {

    private UploadMethods() {
    }

    /** Called by getAddr before an upload (also an instant one) is granted. */
    static void checkSpace(Store store, User user, long fsize) {
        if (store.usedSize(user) + fsize > user.totalSize) {
            throw new ApiError(42011, "space exceeded: " + store.usedSize(user) + " of " + user.totalSize + " bytes used");
        }
    }

    /** For tests: the account's space holds totalSize bytes (a company that bought less, or filled it). */
    public static void setTotalSize(CloudServer server, CloudServer.Account account, long totalSize) {
        synchronized (server.store) {
            server.store.usersByQid.get(account.qid).totalSize = totalSize;
        }
    }
}
