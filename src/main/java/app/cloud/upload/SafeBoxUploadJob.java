/*
 * An upload task registered under the name safe_box_upload that takes its API from
 * CloudApiHolder.getInstance(4) and reports priority 2.
 */
package app.cloud.upload;

import app.backup.UserSession;
import app.cloud.transfer.CloudApi;
import app.cloud.transfer.CloudApiHolder;

public class SafeBoxUploadJob extends UploadTask {
    public SafeBoxUploadJob(UserSession user) {
        super(user, "safe_box_upload");
    }

    @Override
    public CloudApi getCloudApi() {
        return CloudApiHolder.getInstance(4);
    }

    @Override
    public int getPriority() {
        return 2;
    }
}
