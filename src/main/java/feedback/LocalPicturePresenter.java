package feedback;

import app.mvp.status.RetryCallback;

/**
 * 本地图片列表P
 */
public interface LocalPicturePresenter extends RetryCallback {
}
