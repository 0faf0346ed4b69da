/*
 * Specializes the generic uploaded-item store for video rows: convert wraps each UploadedItem as a
 * VideoUploadedItem before the inherited batch insert writes it.
 */
package cloud.galrotro.sync;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.UploadedItem;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.VideoUploadedItem;

public class VideoUploadedDbHandler extends UploadedDbHandlerImpl<VideoUploadedItem> {

    public VideoUploadedDbHandler(RuntimeExceptionDao<VideoUploadedItem, Integer> dao, String syncFinishKey) {
        super(dao, syncFinishKey);
    }

    @Override
    public VideoUploadedItem convert(UploadedItem item) {
        return new VideoUploadedItem(item);
    }
}
