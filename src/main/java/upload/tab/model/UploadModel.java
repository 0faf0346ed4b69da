/*
 * Base model for choosing local files and sending them for upload. It holds the current target
 * node in `sortType` and a `destroyed` flag that `close` sets. Most calls check that flag first
 * and throw once the model is closed. `submitFiles` converts the chosen files to paths, reports
 * counts through `reportCount`, and hands them to the network task picked by `source`.
 */
package upload.tab.model;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;

import app.common.network.NetResponse;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.common.util.Analytics;
import app.manager.GlobalManager;
import app.upload.select.FileSelectModel;
import cloud.cyvizo.api.SafeBoxManager;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 本地文件选择相关功能
 */

public abstract class UploadModel implements FileSelectModel {

    public Context context;
    public int category;
    public final int source;
    /**
     * The current target node, set by `saveCurrentFile`. While it is null, `getRootFile` returns
     * `NodeModel.ROOT_NODE`.
     */
    public NodeModel sortType = null;
    public boolean destroyed = false;

    public UploadModel(Context context, int category, NodeModel sortType, int source) {
        this.context = context;
        this.sortType = sortType;
        this.category = category;
        this.source = source;
    }

    public static void reportUploadCount(UploadModel model, int count) {
        model.reportCount(count);
    }

    /**
     * Because `close` checks the flag before setting it, a second call throws
     * `IllegalStateException`.
     */
    @Override
    public void close() {
        checkNotDestroyed();
        destroyed = true;
    }

    @Override
    public int getMode() {
        return source;
    }

    @Override
    public NodeModel getRootFile() {
        checkNotDestroyed();
        return sortType != null ? sortType : NodeModel.ROOT_NODE;
    }

    /**
     * Runs on the io scheduler. `toList` emits one list even for an empty collection, so
     * `toSingle` still succeeds, and the upload call then receives an empty list.
     */
    @Override
    public void submitFiles(final NodeModel node, Collection<LocalFile> files) {
        checkNotDestroyed();
        Observable.from(files)
                .subscribeOn(Schedulers.io())
                // 转换为File
                .map(new Func1<LocalFile, File>() {
                    @Override
                    public File call(LocalFile localFile) {
                        return new File(localFile.getPath());
                    }
                })
                .toList()
                .toSingle()
                // 上报上传总数
                .doOnSuccess(new Action1<List<File>>() {
                    @Override
                    public void call(List<File> files) {
                        // Analytics failures are swallowed so that reporting never stops the
                        // upload step that follows.
                        try {
                            reportUploadCount(UploadModel.this, files.size());
                        } catch (Exception ignored) {
                        }
                    }
                })
                // 默认已经在完成上面的操作在后台
                .subscribe(new Action1<List<File>>() {
                    @Override
                    public void call(List<File> files) {
                        // Uploads go to the owner and folder path of the given `node`, using the
                        // task registered for `source`.
                        GlobalManager.getInstance().getNetworkTaskByType(source).uploadFiles(node.ownerQid, files, node.filePath);
                    }
                });
    }

    @Override
    public void saveCurrentFile(NodeModel currentFile) {
        checkNotDestroyed();
        sortType = currentFile;
    }

    /**
     * An `errorCode` of 0 maps to true, and any other code maps to false.
     */
    @Override
    public Observable<Boolean> checkPassword() {
        checkNotDestroyed();
        return SafeBoxManager.getInstance().saveSafeKey()
                .map(new Func1<NetResponse, Boolean>() {
                    @Override
                    public Boolean call(NetResponse response) {
                        return response.errorCode == 0;
                    }
                });
    }

    /**
     * Emits no files, so subclasses that track a selection must override this.
     */
    @Override
    public Observable<LocalFile> getSelectedFiles() {
        checkNotDestroyed();
        return Observable.empty();
    }

    public void checkNotDestroyed() {
        if (destroyed) {
            throw new IllegalStateException("model already destroyed");
        }
    }

    /**
     * Up to three events are sent. For example, category 3 with count 5 reports
     * `"positive.upload.all.count"` and `"positive.upload.musics.count"`, each with count `"5"`,
     * plus `"safe_box_upload"` only when `source` is 4.
     */
    public final void reportCount(int count) {
        //上报全部文件数量
        HashMap<String, String> params = new HashMap<>();
        params.put("count", String.valueOf(count));
        Analytics.report(context, "positive.upload.all.count", params);
        String key = getCountKey(this.category);
        //上报每个分类的文件
        if (!TextUtils.isEmpty(key)) {
            Analytics.report(context, key, params);
        }
        if (source == 4) {
            HashMap<String, String> safeBoxMap = new HashMap<>();
            safeBoxMap.put("count", String.valueOf(count));
            Analytics.report(context, "safe_box_upload", safeBoxMap);
        }
    }

    public final String getCountKey(int type) {
        String key;
        switch (type) {
            case 0:
                key = "positive.upload.normal.count";
                break;
            case 1:
                key = "positive.upload.pic";
                break;
            case 2:
                key = "positive.upload.docs.count";
                break;
            case 3:
                key = "positive.upload.musics.count";
                break;
            case 4:
                key = "positive.upload.videos.count";
                break;
            // Unknown categories get an empty key, which makes `reportCount` skip the per-category
            // event.
            default:
                key = "";
                break;
        }
        return key;
    }

}
