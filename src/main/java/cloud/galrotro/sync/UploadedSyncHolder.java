/*
 * Pairs an image sync and a video sync for one account, each with its own handler type, table and
 * finished-flag key, and both using the shared node source. registerListeners starts both syncs
 * and hooks them into transfer and state notifications, so new uploads are recorded.
 */
package cloud.galrotro.sync;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.ImgUploadedItem;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.VideoUploadedItem;

import app.manager.GlobalManager;
import cloud.galrotro.sync.model.CloudAccount;

public class UploadedSyncHolder {

    public UploadedSync imgSync;

    public UploadedSync videoSync;

    public UploadedSyncHolder(CloudAccount account, OrmLiteSqliteOpenHelper dbHelper) {
        imgSync = new UploadedSync(account, 1,
                new ImgUploadedDbHandler(dbHelper.getRuntimeExceptionDao(ImgUploadedItem.class), "IMG_UPLOADED_LIST_SYNC_FINISHED_V2"),
                NodeSourceImpl.getInstance());
        videoSync = new UploadedSync(account, 4,
                new VideoUploadedDbHandler(dbHelper.getRuntimeExceptionDao(VideoUploadedItem.class), "VIDEO_UPLOADED_LIST_SYNC_FINISHED"),
                NodeSourceImpl.getInstance());
    }

    public UploadedSyncStatus getImgSync() {
        return imgSync;
    }

    /**
     * Category 1 maps to the image sync and 4 to the video sync, matching the categories they were
     * built with; any other value throws.
     */
    public UploadedSyncStatus getSync(int fileCategory) {
        switch (fileCategory) {
            case 1:
                return imgSync;
            case 4:
                return videoSync;
        }
        throw new IllegalArgumentException("unsupported category");
    }

    public void registerListeners() {
        // sync is asynchronous and returns at once if it is already finished or running, so
        // registration is not delayed.
        imgSync.sync();
        GlobalManager.getInstance().getTransferManager().addListener(imgSync);
        GlobalManager.getInstance().getTransferManager().addListener(imgSync);
        GlobalManager.getInstance().getLegacyTaskA().addStateListener(imgSync);

        videoSync.sync();
        GlobalManager.getInstance().getTransferManager().addListener(videoSync);
        GlobalManager.getInstance().getTransferManager().addListener(videoSync);
        GlobalManager.getInstance().getLegacyTaskA().addStateListener(videoSync);
    }
}
