/*
 * Base upload model shared by the concrete upload sources, holding the target folder node, the
 * space type and a file category. loadFiles turns the given local files into File objects on the
 * IO scheduler, records statistics events, and then hands the whole list to the uploader for the
 * space type in one call. A destroyed flag set by clear makes every checked method throw
 * afterwards, so clear has to be the last call made on the model.
 */
package com.qihoo.cloudisk.upload.local.state.view.model;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.cloudisk.sdk.core.safebox.api.SafeBoxClient;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;
import com.qihoo.cloudisk.sdk.manager.GlobalManager;
import com.qihoo.cloudisk.sdk.net.model.NetModel;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import com.qihoo.cloudisk.upload.local.state.view.UploadContract.UploadModel;
import com.qihoo.cloudisk.utils.StatHelper;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public abstract class LocalUploadModel implements UploadModel {
    protected final int type;
    protected Context context;
    protected int category;

    public LocalUploadModel(Context context, int category, NodeModel model, int spaceType) {
        this.context = context;
        nodeModel = model;
        this.category = category;
        this.type = spaceType;
    }

    @Override
    public int getSpaceType() {
        return type;
    }

    @Override
    public Observable<Boolean> checkSafeBoxToken() {
        // Success means errno 0 in the returned NetModel; any other errno emits false instead of
        // an error.
        checkNotDestroyed();
        return SafeBoxClient.getInstance().saveSafeKey()
                .map(new Func1<NetModel, Boolean>() {
                    @Override
                    public Boolean call(NetModel netModel) {
                        return netModel.errno == 0;
                    }
                });
    }

    @Override
    public Observable<LocalFile> getSelectedFiles() {
        checkNotDestroyed();

        // Emits nothing and completes at once.
        return Observable.empty();
    }

    @Override
    public void loadFiles(final NodeModel node, Collection<LocalFile> source) {
        // node must be non-null, because its owner and path are read when the upload runs. An
        // empty source still yields one empty list, so the uploader is called with no files.
        checkNotDestroyed();

        // 加载完文件,上传之后的事
        Observable.from(source)
                .subscribeOn(Schedulers.io())
                .map(new Func1<LocalFile, File>() {
                    @Override
                    public File call(LocalFile localFile) {
                        return toFile(localFile);
                    }

                    public File toFile(LocalFile localFile) {
                        return new File(localFile.getPath());
                    }
                })
                .toList()
                .toSingle()
                .doOnSuccess(new Action1<List<File>>() {
                    @Override
                    public void call(List<File> files) {
                        reportCount(files);
                    }

                    public void reportCount(List<File> files) {
                        // 统计上传文件用
                        try {
                            reportUploadCount(files.size());
                        } catch (Exception e1) {
                            // no op.
                        }
                    }
                })
                .subscribe(new Action1<List<File>>() {
                    @Override
                    public void call(List<File> files) {
                        uploadFiles(files);
                    }

                    public void uploadFiles(List<File> files) {
                        // The uploader is chosen by space type, and the files go to the node's
                        // owner and folder path.
                        GlobalManager.getInstance().getUploader(type).upload(node.ownerQid, files, node.filePath);
                    }
                });
    }

    @Override
    public void setNode(NodeModel model) {
        checkNotDestroyed();

        // A null node is accepted; getNode then falls back to ROOT_NODE.
        this.nodeModel = model;
    }

    @Override
    public NodeModel getNode() {
        checkNotDestroyed();

        return nodeModel == null ? NodeModel.ROOT_NODE : nodeModel;
    }

    @Override
    public void clear() {
        checkNotDestroyed();

        // Once this is set, every checked method throws IllegalStateException, including a second
        // clear.
        destroyed = true;
    }

    protected void checkNotDestroyed() {
        if (destroyed) {
            throw new IllegalStateException("model already destroyed");
        }
    }

    private void reportUploadCount(int count) {
        HashMap<String,String> params = new HashMap<>();
        // For example, category 2 with three files records positive.upload.all.count and
        // positive.upload.docs.count, each with count "3", plus safe_box_upload when the space
        // type is 4.
        params.put("count", String.valueOf(count));

        // 统计点：所有类型
        StatHelper.recordEventWithParams(context, "positive.upload.all.count", params);

        // 统计点：指定类型
        String eventKey = getUploadEventKey(category);
        // Unknown categories map to the empty string and are skipped here.
        if (!TextUtils.isEmpty(eventKey)) {
            StatHelper.recordEventWithParams(context, eventKey, params);
        }
        // 统计点：保险柜
        if (this.type == 4) {
            HashMap<String,String> boxParams = new HashMap<>();
            boxParams.put("count", String.valueOf(count));
            StatHelper.recordEventWithParams(context, "safe_box_upload", boxParams);
        }
    }

    private String getUploadEventKey(int category) {
        switch (category) {
            case 0:
                return "positive.upload.normal.count";
            case 1:
                return "positive.upload.pic";
            case 2:
                return "positive.upload.docs.count";
            case 3:
                return "positive.upload.musics.count";
            case 4:
                return "positive.upload.videos.count";
        }
        return "";
    }

    protected NodeModel nodeModel = null;
    protected boolean destroyed = false;
}
