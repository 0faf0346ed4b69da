/*
 * Opens a viewer for a selected file. dispatch resets a shared handled flag, stores the context
 * and sibling list, then offers the node to a fixed sequence of handlers: gallery, reader, music
 * player, video, two document previews, and finally the generic preview screen. Each handler
 * returns at once if handled is set and sets it only when its check matches, so the first match
 * wins. The RxJava chains have no schedulers, so they run synchronously inside dispatch and the
 * flag is updated before the next handler reads it. Videos use a finished local download if there
 * is one and otherwise request a play URL; if player setup throws, the generic preview opens
 * instead.
 */
package d.j.c.n.l.preview;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.qihoo.browserreader.localreader.LocalBookContentActivity;
import com.qihoo.cloudisk.App;
import com.qihoo.cloudisk.function.file.file_category.CategoryActivity;
import com.qihoo.cloudisk.function.main.GalleryActivity;
import com.qihoo.cloudisk.function.main.MainActivity;
import com.qihoo.cloudisk.function.music.MusicPlayerActivity;
import com.qihoo.cloudisk.function.preview.PreviewFileActivity;
import com.qihoo.cloudisk.function.preview.WpsPreviewActivity;
import com.qihoo.cloudisk.function.safebox.filelist.SafeBoxFileActivity;
import com.qihoo.cloudisk.function.search.FileSearchActivity;
import com.qihoo.videocloud.QHVCPlayerPlugin;

import app.cloud.client.feature.account.AccountManager;
import app.common.util.Analytics;
import app.file.ui.DocumentChecker;
import app.file.ui.FileListFragment2;
import app.file.ui.FileUtils2;
import app.file.ui.share.SharedFolderFragment;
import app.manager.GlobalManager;
import app.net.api.ResultCallback;
import app.recent.ui.RecentFragment;
import app.sync.cache.TaskFileChecker;
import app.ui.dialog.CurrentDialog;
import cloud.valvovik.api.FileApiClient;
import cloud.cyvizo.api.SafeBoxManager;
import cloud.telterix.net.TrendsApiClient;
import app.cloud.disk.sdk.net.bean.media.VideoUrlsResponse;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.shared.common.player.VideoSdkHelper;

import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class PreviewLauncher {
    /**
     * Passed to every launched screen and to preview logging; a value of 4 also routes video URL
     * requests to SafeBoxManager.
     */
    public int sourceType;
    /**
     * Reset at the start of each dispatch, set by whichever specialised handler claims the node
     * and read by all later ones; previewOther never sets it.
     */
    public boolean handled = false;
    /**
     * Every handler launches its screen with this field; dispatch sets it from its parameter, so
     * the two match within one dispatch.
     */
    public Context context;
    /**
     * Sibling list that the gallery and music handlers scan to build their lists; it must be
     * non-null whenever the node passes either of those checks.
     */
    public List<NodeModel> items;
    /**
     * Set only by startFromFragment and read only when openGallery launches for a result.
     */
    public Fragment fragment;

    public PreviewLauncher(int sourceType) {
        this.sourceType = sourceType;
    }

    // 文件大于10MB
    public static boolean isLargeFile(NodeModel node) {
        // 10485760 is 10 × 1024 × 1024 bytes; a file of exactly that size is not large because the
        // test is strict.
        return node.countSize > 10485760L;
    }

    /**
     * 开始预览选中的文件
     *
     * @param context
     * @param node
     * @param items   文件列表
     */
    public void start(Context context, NodeModel node, List<NodeModel> items) {
        // Launches everything from the context, so the gallery opens without a result callback.
        dispatch(context, node, items, false);
    }

    public final void dispatch(Context context, NodeModel node, List<NodeModel> items, boolean useFragment) {
        // Without this reset, a node claimed in an earlier dispatch would block every handler in
        // this one.
        handled = false;
        this.context = context;
        this.items = items;
        // The order settles overlaps: a node matching several checks goes to the earliest handler,
        // and previewOther acts only when none matched.
        openGallery(node, useFragment);
        previewDocument(node);
        openMusic(node);
        previewVideo(node);
        previewWpsFromSource(context, node);
        previewWps(context, node);
        previewOther(node);
    }

    public boolean startFromFragment(Fragment fragment, NodeModel node, List<NodeModel> items) {
        this.fragment = fragment;
        // Passing true makes the gallery launch for a result through the stored fragment.
        dispatch(fragment.getActivity(), node, items, true);
        // Only specialised handlers set handled, so this is false when the node fell through to
        // the generic preview screen.
        return handled;
    }

    public final void openFile(Context context, NodeModel node) {
        //本地有已经下载好的文件，直接播放，不再走网盘的返回流程
        TaskFileChecker fileChecker = new TaskFileChecker(GlobalManager.getSession());
        // The local path comes from the same checker, and the display name from the node's remote
        // path.
        if (fileChecker.getStatus(node) == 10000) {
            playLocalVideo(context, fileChecker.getAbsolutePath2(node), FileUtils2.getFileName(node.filePath), node);
            return;
        }
        // Both callback branches dismiss this dialog, so every request outcome closes it.
        CurrentDialog.showLoading(context);
        ResultCallback<VideoUrlsResponse> callback = new ResultCallback<VideoUrlsResponse>() {

            @Override
            public void onSuccess(VideoUrlsResponse response) {
                CurrentDialog.dismissCurrent();
                String name = FileUtils2.getFileName(node.filePath);
                // The player gets the response's origin URL; if that is empty, nothing plays and
                // no fallback opens.
                startVideoPlayer(context, response.getOriginUrl(), name, node);
            }

            @Override
            public boolean onFailure(int code, String error) {
                CurrentDialog.dismissCurrent();
                // Failure only closes the dialog; nothing else is shown from here.
                return false;
            }
        };
        // sourceType 4 asks SafeBoxManager for the URL, and every other source uses FileApiClient,
        // both with the node's path and owner qid.
        if (sourceType == 4) {
            SafeBoxManager.getInstance().getPlayUrl(callback, node.filePath, node.ownerQid);
        } else {
            FileApiClient.getInstance().fetchVideoPlayUrl(callback, node.filePath, node.ownerQid);
        }
    }

    /**
     * 播放本地视频
     *
     * @param context
     * @param url
     * @param name
     * @param node
     */
    public final void playLocalVideo(Context context, String url, String name, NodeModel node) {
        Analytics.logEvent(context, "VideoPlayer.clickStartPlay");
        // An empty path does nothing after logging the click: no SDK setup and no fallback screen.
        if (!TextUtils.isEmpty(url)) {
            try {
                // initVideoSdk catches its own failures, so the catch below handles exceptions
                // from the plugin calls.
                initVideoSdk(context);
                QHVCPlayerPlugin.getInstance().setDefaultPluginInstalled(false);
                QHVCPlayerPlugin.getInstance().setPlayerPluginType("player_decoder");
            } catch (Exception e) {
                e.printStackTrace();
                // The fallback uses the launcher's stored context rather than the parameter.
                PreviewFileActivity.start(this.context, node, sourceType);
                return;
            }
            // The node's path and owner qid go along with the file location and display name.
            VideoSdkHelper.play(context, url, name, node.filePath, node.ownerQid);
        }
    }
    /**
     * 开始播放
     * @param context
     * @param url
     * @param name 文件名称
     */
    public final void startVideoPlayer(Context context, String url, String name, NodeModel node) {
        // Same steps as playLocalVideo, but fed by a network play URL instead of a local path.
        Analytics.logEvent(context, "VideoPlayer.clickStartPlay");
        if (!TextUtils.isEmpty(url)) {
            try {
                initVideoSdk(context);
                // 关闭播放器插件功能
                QHVCPlayerPlugin.getInstance().setDefaultPluginInstalled(false);
                QHVCPlayerPlugin.getInstance().setPlayerPluginType("player_decoder");
            } catch (Exception e) {
                e.printStackTrace();
                PreviewFileActivity.start(this.context, node, sourceType);
                return;
            }
            VideoSdkHelper.play(context, url, name, node.filePath, node.ownerQid);
        }
    }

    /**
     * 预览.doc等
     *
     * @param node
     */
    public final void previewDocument(final NodeModel node) {
        if (handled) {
            return;
        }
        // Only the selected node is tested against the code/text extension list; unlike gallery
        // and music, no sibling list is built.
        Observable.just(node)
                .filter(new Func1<NodeModel, Boolean>() {
                    @Override
                    public Boolean call(NodeModel node) {
                        String ext = FileUtils2.getFileExtension(node.filePath);
                        return FileUtils2.isExtensionInList(FileUtils2.codeTextExtensions, ext);
                    }
                })
                .subscribe(new Action1<NodeModel>() {
                    @Override
                    public void call(NodeModel node) {
                        //记录文件查看行为
                        handled = true;
                        TrendsApiClient.addPreviewIfValid(node, sourceType);
                        Analytics.logEvent(context, "preview.doc");
                        LocalBookContentActivity.launch(context, node, sourceType);
                    }
                });
    }

    /**
     * 开始预览(图片文件)
     *
     * @param node
     * @param fromFragment 从fragment启动
     */
    public final void openGallery(NodeModel node, boolean fromFragment) {
        if (handled) {
            return;
        }
        // The first filter decides whether to claim the node at all; the flatMap then ignores the
        // node and re-scans the whole items list, keeping every sibling that passes the same
        // check.
        Observable.just(node)
                .filter(new Func1<NodeModel, Boolean>() {
                    @Override
                    public Boolean call(NodeModel node) {
                        return DocumentChecker.isDocument(node);
                    }
                })
                .flatMap(new Func1<NodeModel, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> call(NodeModel node) {
                        return Observable.range(0, items.size());
                    }
                })
                .map(new Func1<Integer, NodeModel>() {
                    @Override
                    public NodeModel call(Integer integer) {
                        return items.get(integer);
                    }
                })
                .filter(new Func1<NodeModel, Boolean>() {
                    @Override
                    public Boolean call(NodeModel node) {
                        return DocumentChecker.isDocument(node);
                    }
                })
                .toList()
                .filter(new Func1<List<NodeModel>, Boolean>() {
                    @Override
                    public Boolean call(List<NodeModel> nodeModels) {
                        return nodeModels != null && nodeModels.size() > 0;
                    }
                })
                .subscribe(new Action1<List<NodeModel>>() {
                    @Override
                    public void call(List<NodeModel> list) {
                        handled = true;
                        TrendsApiClient.addPreviewIfValid(node, sourceType);
                        if (fromFragment) {
                            // The start index is the node's position in the filtered list, found
                            // by indexOf and so by NodeModel equality; for example, if items are
                            // {x, y, z} and only x and z pass, choosing z opens at index 1.
                            GalleryActivity.launchForResult(fragment, sourceType, list, list.indexOf(node));
                        } else {
                            GalleryActivity.launch(context, sourceType, list, list.indexOf(node));
                        }
                    }
                });
    }

    /**
     * 预览音乐
     *
     * @param node
     */
    public final void openMusic(final NodeModel node) {
        if (handled) {
            return;
        }
        // Same shape as openGallery, with the audio extension list as the check; the list passed
        // on holds every audio sibling in items order.
        Observable.just(node)
                .filter(new Func1<NodeModel, Boolean>() {
                    @Override
                    public Boolean call(NodeModel node) {
                        String ext = FileUtils2.getFileExtension(node.filePath);
                        return FileUtils2.isExtensionInList(FileUtils2.audioExtensions, ext);
                    }
                })
                .flatMap(new Func1<NodeModel, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> call(NodeModel node) {
                        return Observable.range(0, items.size());
                    }
                })
                .map(new Func1<Integer, NodeModel>() {
                    @Override
                    public NodeModel call(Integer integer) {
                        return items.get(integer);
                    }
                })
                .filter(new Func1<NodeModel, Boolean>() {
                    @Override
                    public Boolean call(NodeModel node) {
                        String ext = FileUtils2.getFileExtension(node.filePath);
                        return FileUtils2.isExtensionInList(FileUtils2.audioExtensions, ext);
                    }
                })
                .toList()
                .filter(new Func1<List<NodeModel>, Boolean>() {
                    @Override
                    public Boolean call(List<NodeModel> nodeModels) {
                        return nodeModels != null && nodeModels.size() > 0;
                    }
                })
                .subscribe(new Action1<List<NodeModel>>() {
                    @Override
                    public void call(List<NodeModel> list) {
                        handled = true;
                        TrendsApiClient.addPreviewIfValid(node, sourceType);
                        Analytics.logEvent(App.getInstance(), "preview.music");
                        // The third argument is null; the filtered list and the node's index in it
                        // decide what is opened and where it starts.
                        MusicPlayerActivity.launchPlayer(context, sourceType, null, list, list.indexOf(node));
                    }
                });
    }

    public final void previewOther(NodeModel node) {
        if (handled) {
            return;
        }
        // Catches anything unclaimed and leaves handled false, which startFromFragment reports.
        PreviewFileActivity.start(context, node, sourceType);
    }

    /**
     * 预览视频
     *
     * @param node 当前节点
     */
    public final void previewVideo(final NodeModel node) {
        if (handled) {
            return;
        }
        // Only the node's own extension is checked against the video list.
        Observable.just(node)
                .filter(new Func1<NodeModel, Boolean>() {
                    @Override
                    public Boolean call(NodeModel node) {
                        String ext = FileUtils2.getFileExtension(node.filePath);
                        return FileUtils2.isExtensionInList(FileUtils2.videoExtensions, ext);
                    }
                })
                .subscribe(new Action1<NodeModel>() {
                    @Override
                    public void call(NodeModel node) {
                        // handled is set before openFile, whose URL request may complete later, so
                        // the flag marks the claim, not playback success.
                        handled = true;
                        Analytics.logEvent(App.getInstance(), "preview.video");
                        TrendsApiClient.addPreviewIfValid(node, sourceType);
                        openFile(context, node);
                    }
                });
    }

    /**
     * WPS预览
     *
     * @param context  来源窗口
     * @param node
     */
    public final void previewWpsFromSource(final Context context, NodeModel node) {
        if (handled) {
            return;
        }
        // Claims any node whose path passes isSupportedDocument; it runs before previewWps, so
        // such a node never reaches the drawing-file check.
        Observable.just(node)
                .filter(new Func1<NodeModel, Boolean>() {
                    @Override
                    public Boolean call(NodeModel node) {
                        return FileUtils2.isSupportedDocument(node.filePath);
                    }
                })
                .subscribe(new Action1<NodeModel>() {
                    @Override
                    public void call(final NodeModel node) {
                        handled = true;
                        TrendsApiClient.addPreviewIfValid(node, sourceType);
                        // The screen opens with the stored context, while the instanceof checks
                        // below read the parameter to tag the event by source screen; for a
                        // MainActivity the current tab's fragment type picks the tag, and an
                        // unmatched source logs only the generic event.
                        WpsPreviewActivity.Companion.launch(PreviewLauncher.this.context, node, PreviewLauncher.this.sourceType);
                        // wps查看埋点
                        Analytics.logEvent(PreviewLauncher.this.context, "show_wps_preview");
                        // 根据不同来源进行埋点
                        if (context instanceof MainActivity) {
                            // 主文件列表
                            Fragment fragment = ((MainActivity) context).getTabHelper().getCurrentFragment();
                            if (fragment instanceof FileListFragment2) {
                                Analytics.logEvent(App.getInstance(), "show_wps_preview_my_file");
                            } else if (fragment instanceof SharedFolderFragment) {
                                // 共享文件
                                Analytics.logEvent(App.getInstance(), "show_wps_preview_share");
                            } else if (fragment instanceof RecentFragment) {
                                // 我使用过的页面
                                Analytics.logEvent(App.getInstance(), "show_wps_preview_recent");
                            }
                        } else if (context instanceof CategoryActivity) {
                            // 文档板块
                            Analytics.logEvent(App.getInstance(), "show_wps_preview_doc_category");
                        } else if (context instanceof SafeBoxFileActivity) {
                            // 保险箱
                            Analytics.logEvent(App.getInstance(), "show_wps_preview_safe_box");
                        } else if (context instanceof FileSearchActivity) {
                            // 搜索
                            Analytics.logEvent(App.getInstance(), "show_wps_preview_search");
                        }
                    }
                });
    }

    public final void previewWps(Context context, NodeModel node) {
        if (handled) {
            return;
        }
        // Same as previewWpsFromSource but for drawing files, and it logs only the generic event
        // without a source tag.
        Observable.just(node).filter(new Func1<NodeModel, Boolean>() {
            @Override
            public Boolean call(NodeModel node) {
                boolean menuSupported = FileUtils2.isDrawingFile(node.filePath);
                return menuSupported;
            }
        }).subscribe(new Action1<NodeModel>() {
            @Override
            public void call(NodeModel node) {
                handled = true;
                TrendsApiClient.addPreviewIfValid(node, sourceType);
                WpsPreviewActivity.Companion.launch(PreviewLauncher.this.context, node, PreviewLauncher.this.sourceType);
                // wps查看埋点
                Analytics.logEvent(PreviewLauncher.this.context, "show_wps_preview");

            }
        });
    }

    public final void initVideoSdk(Context context) {
        // An empty email falls back to a fixed placeholder user name.
        final String userName = AccountManager.getInstance().getEmail();
        try {
            VideoSdkHelper.init(context, TextUtils.isEmpty(userName) ? "tempqid" : userName, "3.1.4");
        } catch (Exception e) {
            // Failures are logged and swallowed, so callers go on to the plugin setup regardless.
            e.printStackTrace();
            Analytics.logEvent(context, "VideoPlayer.sdkInitError");
        }
    }
}
