// Stand-in for the cloud-disk API server: the upload rules (the space check before an upload).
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
        long total = MeMethods.totalSize(user); // the package's space, as the user info answers it
        if (store.usedSize(user) + fsize > total) {
            throw new ApiError(42011, "space exceeded: " + store.usedSize(user) + " of " + total + " bytes used");
        }
    }

    /** For tests: the account's space holds totalSize bytes (a company that bought less, or filled it), its package's too. */
    public static void setTotalSize(CloudServer server, CloudServer.Account account, long totalSize) {
        synchronized (server.store) {
            server.store.usersByQid.get(account.qid).totalSize = totalSize;
            MeMethods.boughtSizeForTest(account.qid, totalSize);
        }
    }

    /** For tests: copies of one file (its content stored once) take the account's space until used bytes are taken. */
    public static void fillForTest(CloudServer server, CloudServer.Account account, long used) {
        synchronized (server.store) {
            User user = server.store.usersByQid.get(account.qid);
            Store.Blob blob = server.store.blobOf(new byte[32 * Store.BLOCK_SIZE]);
            for (int i = 0; server.store.usedSize(user) < used; i++) {
                server.store.putFile(user, "/filled/" + i + ".bin", blob, 0, 0, true);
            }
        }
    }
}
