/*
 * View side of the preview: receives the files and the page to open at.
 */
package app.upload.timeline.preview;

import app.mvp.status.PresenterContract;

import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;

import java.util.List;

public interface PreviewView extends PresenterContract<PreviewPresenter>{

    void showPreview(List<LocalFile> files, int initialPosition);

}
