/*
 * Status-aware view contract that also receives loaded files, with a flag saying whether to append
 * them.
 */
package feedback;

import app.mvp.status.StatusContract;

import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;

import java.util.List;

/**
 * 本地图片列表V
 */

public interface LocalPictureView extends StatusContract<LocalPicturePresenter> {

    void showFiles(List<LocalFile> files, boolean append);

}
