/*
 * Maps each file to the key from LocalFileUtils.getYearMonthDay; ImageListPresenter uses it as the
 * selection group, so files with equal keys are counted together.
 */
package com.qihoo.cloudisk.upload.local.state.view.image;

import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;
import com.qihoo.cloudisk.upload.local.state.view.UploadContract;
import com.qihoo.cloudisk.upload.local.state.view.util.LocalFileUtils;

public class ImageTagProvider implements UploadContract.Presenter.FileMapper {
    @Override
    public Object map(LocalFile file) {
        return LocalFileUtils.getYearMonthDay(file);
    }
}
