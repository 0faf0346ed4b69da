/*
 * A named upload task whose manager type is bound to UploadCallback, which it reports through
 * getInterfaceClass.
 */
package app.cloud.upload;

import app.backup.UserSession;

public class UploadTask extends AbstractUploadManager<UploadCallback> {

    public UploadTask(UserSession user, String displayName) {
        super(user, displayName);
    }

    @Override
    public Class<UploadCallback> getInterfaceClass() {
        return UploadCallback.class;
    }

}
