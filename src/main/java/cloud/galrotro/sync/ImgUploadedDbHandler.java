/*
 * Specializes the generic uploaded-item store for image rows: convert wraps each UploadedItem as
 * an ImgUploadedItem before the inherited batch insert writes it.
 */
package cloud.galrotro.sync;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.ImgUploadedItem;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.UploadedItem;

public class ImgUploadedDbHandler extends UploadedDbHandlerImpl<ImgUploadedItem> {

    public ImgUploadedDbHandler(RuntimeExceptionDao<ImgUploadedItem, Integer> dao, String syncFinishKey) {
        super(dao, syncFinishKey);
    }

    @Override
    public ImgUploadedItem convert(UploadedItem item) {
        return new ImgUploadedItem(item);
    }
}
