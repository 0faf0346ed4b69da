/*
 * Routes a tapped cloud file to a viewer chosen by its type. openFile runs the preview steps in a
 * fixed order: image, text, audio, video, document, design file, then a generic fallback. Each
 * step returns early once the shared handled flag is set, so the first match wins. Any file that
 * no step claims goes to the generic preview screen. The image and audio steps gather matching
 * siblings from the current list so the viewer can page through them. Video either plays a
 * downloaded local copy or first fetches a play URL.
 */
package com.qihoo.cloudisk.function.file.viewmodel;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.qihoo.browserreader.localreader.LocalBookContentActivity;
import com.qihoo.cloudisk.App;
import com.qihoo.cloudisk.function.account.AccountManager;
import com.qihoo.cloudisk.function.file.FileDownloadChecker;
import com.qihoo.cloudisk.function.file.FileHomeFragment;
import com.qihoo.cloudisk.function.file.FileUtils;
import com.qihoo.cloudisk.function.file.file_category.CategoryActivity;
import com.qihoo.cloudisk.function.file.share.ShareFileListFragment;
import com.qihoo.cloudisk.function.main.GalleryActivity;
import com.qihoo.cloudisk.function.main.MainActivity;
import com.qihoo.cloudisk.function.music.MusicPlayerActivity;
import com.qihoo.cloudisk.function.preview.PreviewFileActivity;
import com.qihoo.cloudisk.function.preview.WpsPreviewActivity;
import com.qihoo.cloudisk.function.recent.api.RecentApi;
import com.qihoo.cloudisk.function.recent.view.RecentFileFragment;
import com.qihoo.cloudisk.function.safebox.filelist.SafeBoxFileActivity;
import com.qihoo.cloudisk.function.search.FileSearchActivity;
import com.qihoo.cloudisk.sdk.core.node.DownloadStatusResolver;
import com.qihoo.cloudisk.sdk.core.safebox.api.SafeBoxClient;
import com.qihoo.cloudisk.sdk.manager.GlobalManager;
import com.qihoo.cloudisk.sdk.net.ResultCallback;
import com.qihoo.cloudisk.sdk.net.api.CloudApi;
import com.qihoo.cloudisk.sdk.net.model.audio.VideoModel;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import com.qihoo.cloudisk.utils.StatHelper;
import com.qihoo.cloudisk.videoplayer.VideoPlayerLauncher;
import com.qihoo.cloudisk.widget.dialog.LoadingDialogManager;
import com.qihoo.videocloud.QHVCPlayerPlugin;

import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class FilePreviewer {

    /**
     * Each openFile call overwrites context and nodes, and the step callbacks read them, so one
     * instance serves one open at a time.
     */
    private Context context;
    private int sourceType;
    private List<NodeModel> nodes;
    /**
     * Only openFromFragment sets this, and previewImage reads it only when fromFragment is true,
     * so the gallery result is delivered to that fragment.
     */
    private Fragment fragment;
    /**
     * A step sets this when it claims the file. previewOther leaves it false, so a file sent to
     * the generic preview counts as unhandled.
     */
    private boolean handled = false;

    /**
     * sourceType goes to every viewer and to RecentApi.addPreview. In playVideo the value 4 also
     * selects the safe-box URL request.
     */
    public FilePreviewer(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Opens the clicked file with the matching previewer.
     *
     * @param context  activity
     * @param clicked  file clicked
     * @param allItems files of the current list
     */
    public void open(Context context, NodeModel clicked, List<NodeModel> allItems) {
        openFile(context, clicked, allItems, false);
    }

    /**
     * Returns true only if a typed viewer took the file. False means the file fell through to the
     * generic preview screen.
     */
    public boolean openFromFragment(Fragment fragment, NodeModel node, List<NodeModel> allItems) {
        this.fragment = fragment;
        openFile(fragment.getActivity(), node, allItems, true);
        return handled;
    }

    private void openFile(Context context, NodeModel node, List<NodeModel> allItems, boolean fromFragment) {
        // Reset before the chain runs, so a result left over from an earlier open cannot
        // short-circuit this one.
        handled = false;
        this.context = context;
        this.nodes = allItems;
        // chain of responsibility mode
        previewImage(node, fromFragment);
        previewDoc(node);
        previewMusic(node);
        previewVideo(node);
        previewWps(context, node);
        previewWpsOnly(context, node);
        previewOther(node);
    }

    private void previewDoc(NodeModel nodeModel) {
        if (handled) {
            return;
        }
        // The Observable has no scheduler, so it runs synchronously on the calling thread and
        // handled is already set when the next step checks it.
        Observable.just(nodeModel).filter(new Func1<NodeModel, Boolean>() {
            @Override
            public Boolean call(NodeModel clicked) {
                return FileUtils.containsExtension(FileUtils.TEXT_EDITABLE_EXTENSIONS,
                        FileUtils.getFileExtension(clicked.filePath));
            }
        }).subscribe(new Action1<NodeModel>() {
            @Override
            public void call(final NodeModel nodeModel) {
                handled = true;
                RecentApi.addPreview(nodeModel, sourceType);
                StatHelper.recordEvent(context, "preview.doc");
                LocalBookContentActivity.start(context, nodeModel, sourceType);
            }
        });
    }

    private void previewWps(Context context, NodeModel nodeModel) {
        if (handled) {
            return;
        }
        Observable.just(nodeModel).filter(new Func1<NodeModel, Boolean>() {
            @Override
            public Boolean call(NodeModel clicked) {
                return FileUtils.isDocumentExtension(clicked.filePath);
            }
        }).subscribe(new Action1<NodeModel>() {
            @Override
            public void call(final NodeModel nodeModel) {
                handled = true;
                RecentApi.addPreview(nodeModel, sourceType);
                WpsPreviewActivity.Companion.start(context, nodeModel, sourceType);
                StatHelper.recordEvent(context, "show_wps_preview");
                // The per-screen event depends on where the tap came from. Inside MainActivity it
                // is the current tab's fragment; any other context records only the generic event
                // above.
                if (context instanceof MainActivity) {
                    Fragment from = ((MainActivity) context).getTabController().getCurrentFragment();
                    if (from instanceof FileHomeFragment) {
                        StatHelper.recordEvent(App.getInstance(), "show_wps_preview_my_file");
                    } else if (from instanceof ShareFileListFragment) {
                        StatHelper.recordEvent(App.getInstance(), "show_wps_preview_share");
                    } else if (from instanceof RecentFileFragment) {
                        StatHelper.recordEvent(App.getInstance(), "show_wps_preview_recent");
                    }
                } else if (context instanceof CategoryActivity) {
                    StatHelper.recordEvent(App.getInstance(), "show_wps_preview_doc_category");
                } else if (context instanceof SafeBoxFileActivity) {
                    StatHelper.recordEvent(App.getInstance(), "show_wps_preview_safe_box");
                } else if (context instanceof FileSearchActivity) {
                    StatHelper.recordEvent(App.getInstance(), "show_wps_preview_search");
                }
            }
        });
    }

    private void previewWpsOnly(Context context, NodeModel nodeModel) {
        if (handled) {
            return;
        }
        Observable.just(nodeModel).filter(new Func1<NodeModel, Boolean>() {
            @Override
            public Boolean call(NodeModel clicked) {
                return FileUtils.isDesignFileExtension(clicked.filePath);
            }
        }).subscribe(new Action1<NodeModel>() {
            @Override
            public void call(final NodeModel nodeModel) {
                handled = true;
                RecentApi.addPreview(nodeModel, sourceType);
                WpsPreviewActivity.Companion.start(context, nodeModel, sourceType);
                StatHelper.recordEvent(context, "show_wps_preview");
            }
        });
    }

    /**
     * This is the fallback for anything no earlier step claimed, and it does not set handled.
     */
    private void previewOther(NodeModel nodeModel) {
        if (handled) {
            return;
        }
        PreviewFileActivity.start(context, nodeModel, sourceType);
    }

    private void previewVideo(NodeModel nodeModel) {
        if (handled) {
            return;
        }
        Observable.just(nodeModel).filter(new Func1<NodeModel, Boolean>() {
            @Override
            public Boolean call(NodeModel clicked) {
                return FileUtils.containsExtension(FileUtils.VIDEO_EXTENSIONS,
                        FileUtils.getFileExtension(clicked.filePath));
            }
        }).subscribe(new Action1<NodeModel>() {
            @Override
            public void call(final NodeModel nodeModel) {
                handled = true;
                // Unlike the other steps, addPreview and the event are recorded before playback.
                // Playback may wait on a network request, and it does not change whether the file
                // counts as handled.
                StatHelper.recordEvent(App.getInstance(), "preview.video");
                RecentApi.addPreview(nodeModel, sourceType);
                playVideo(context, nodeModel);
            }
        });
    }

    private void previewMusic(final NodeModel clicked) {
        if (handled) {
            return;
        }
        // Audio plays as a playlist: if the clicked file is audio, every audio item in the current
        // list is gathered in list order and the player starts at the clicked file.
        Observable.just(clicked).filter(new Func1<NodeModel, Boolean>() {
            @Override
            public Boolean call(NodeModel clicked) {
                return FileUtils.containsExtension(FileUtils.AUDIO_EXTENSIONS,
                        FileUtils.getFileExtension(clicked.filePath));
            }
        }).flatMap(new Func1<NodeModel, Observable<Integer>>() {
            @Override
            public Observable<Integer> call(NodeModel clicked) {
                // Indices 0 to nodes.size()-1 walk the whole current list, so openFile must set
                // nodes before this step runs.
                return Observable.range(0, nodes.size());
            }
        }).map(new Func1<Integer, NodeModel>() {
            @Override
            public NodeModel call(Integer index) {
                return nodes.get(index);
            }
        }).filter(new Func1<NodeModel, Boolean>() {
            @Override
            public Boolean call(NodeModel nodeModel) {
                return FileUtils.containsExtension(FileUtils.AUDIO_EXTENSIONS,
                        FileUtils.getFileExtension(nodeModel.filePath));
            }
        }).toList().filter(new Func1<List<NodeModel>, Boolean>() {
            @Override
            public Boolean call(List<NodeModel> nodeModels) {
                // An empty list means no item in allItems is audio. The step then leaves handled
                // false, and the later steps still get the file.
                return (nodeModels != null && nodeModels.size() > 0);
            }
        }).subscribe(new Action1<List<NodeModel>>() {
            @Override
            public void call(final List<NodeModel> audios) {
                handled = true;
                RecentApi.addPreview(clicked, sourceType);
                StatHelper.recordEvent(App.getInstance(), "preview.music");
                // The start index is the clicked file's position in the filtered audio list, not
                // in allItems.
                MusicPlayerActivity.launchPlayer(context, sourceType, null, audios,
                        audios.indexOf(clicked));
            }
        });
    }

    private void previewImage(final NodeModel clicked, final boolean fromFragment) {
        if (handled) {
            return;
        }
        // Example: with allItems [a.jpg, b.txt, c.png], if isImage accepts both image files and
        // c.png is clicked, images becomes [a.jpg, c.png] and the gallery opens at index 1.
        Observable.just(clicked).filter(new Func1<NodeModel, Boolean>() {
            @Override
            public Boolean call(NodeModel clicked) {
                return FileDownloadChecker.isImage(clicked);
            }
        }).flatMap(new Func1<NodeModel, Observable<Integer>>() {
            @Override
            public Observable<Integer> call(NodeModel node) {
                return Observable.range(0, nodes.size());
            }
        }).map(new Func1<Integer, NodeModel>() {
            @Override
            public NodeModel call(Integer index) {
                return nodes.get(index);
            }
        }).filter(new Func1<NodeModel, Boolean>() {
            @Override
            public Boolean call(NodeModel nodeModel) {
                return FileDownloadChecker.isImage(nodeModel);
            }
        }).toList().filter(new Func1<List<NodeModel>, Boolean>() {
            @Override
            public Boolean call(List<NodeModel> nodeModels) {
                return (nodeModels != null && nodeModels.size() > 0);
            }
        }).subscribe(new Action1<List<NodeModel>>() {
            @Override
            public void call(final List<NodeModel> images) {
                handled = true;
                RecentApi.addPreview(clicked, sourceType);
                // From a fragment, the gallery is started for a result that returns to that
                // fragment. Otherwise it is a plain start on the context.
                if (fromFragment) {
                    GalleryActivity.startForResult(fragment, sourceType, images, images.indexOf(clicked));
                } else {
                    GalleryActivity.start(context, sourceType, images, images.indexOf(clicked));
                }
            }
        });
    }

    public static boolean isLargeFile(NodeModel node) {
        // The check is strictly greater than 10 * 1024 * 1024 = 10,485,760 in countSize's units,
        // so a file of exactly that size is not large.
        return node.countSize > 10 * 1024 * 1024;
    }

    private void playVideo(final Context context, final NodeModel nodeModel) {
        // The resolver decides between playing a local copy straight away and fetching a play URL
        // first.
        DownloadStatusResolver resolver = new DownloadStatusResolver(GlobalManager.getSdkContext());
        // 10000: the file is already downloaded, play the local copy
        if (resolver.getDownloadStatus(nodeModel) == 10000) {
            String videoPath = resolver.getLocalPath(nodeModel);
            startVideoPlayerAlt(context, videoPath, FileUtils.getFileName(nodeModel.filePath), nodeModel);
        } else {
            // The loading dialog stays up while the URL is requested, and both callbacks dismiss
            // it.
            LoadingDialogManager.showLoading(context);
            ResultCallback<VideoModel> videoUrlCallback = new ResultCallback<VideoModel>() {
                @Override
                public void onSuccess(VideoModel videoModel) {
                    LoadingDialogManager.dismissLoading();
                    String name = FileUtils.getFileName(nodeModel.filePath);
                    // getOrigin() supplies the URL handed to the player, and the title is the file
                    // name taken from the path.
                    startVideoPlayer(context, videoModel.getOrigin(), name, nodeModel);
                }

                @Override
                public boolean onFailure(int errorCode, String errorMessage) {
                    // On failure only the dialog is dismissed; no player or fallback screen opens.
                    LoadingDialogManager.dismissLoading();
                    return false;
                }
            };

            // Source type 4 asks SafeBoxClient for the play URL; every other type asks CloudApi.
            // Both requests are keyed by file path and owner qid.
            if (sourceType == 4) {
                SafeBoxClient.getInstance().getPlayUrl(videoUrlCallback, nodeModel.filePath, nodeModel.ownerQid);
            } else {
                CloudApi.getInstance().getVideoUrl(videoUrlCallback, nodeModel.filePath, nodeModel.ownerQid);
            }
        }
    }

    private void startVideoPlayer(Context context, String videoUrl, String videoTitle, NodeModel node) {
        StatHelper.recordEvent(context, "VideoPlayer.clickStartPlay");

        // An empty URL still records the click event but opens nothing.
        if(!TextUtils.isEmpty(videoUrl)) {
            // If the plugin setup throws, the file falls back to the generic preview screen and
            // the player is not started.
            try{
                initVideoSdk(context);
                QHVCPlayerPlugin.getInstance().setDefaultPluginInstalled(false);
                QHVCPlayerPlugin.getInstance().setPlayerPluginType("player_decoder");
            } catch (Exception e) {
                e.printStackTrace();
                PreviewFileActivity.start(this.context, node, this.sourceType);
                return;
            }
            VideoPlayerLauncher.play(
                    context,
                    videoUrl,
                    videoTitle,
                    node.filePath,
                    node.ownerQid
            );
        }
    }

    /**
     * Same flow as startVideoPlayer, except it takes the local path of a downloaded copy instead
     * of a remote URL.
     */
    private void startVideoPlayerAlt(Context context, String videoPath, String videoTitle, NodeModel node) {
        StatHelper.recordEvent(context, "VideoPlayer.clickStartPlay");

        if(!TextUtils.isEmpty(videoPath)) {
            try{
                initVideoSdk(context);
                QHVCPlayerPlugin.getInstance().setDefaultPluginInstalled(false);
                QHVCPlayerPlugin.getInstance().setPlayerPluginType("player_decoder");
            } catch (Exception e) {
                e.printStackTrace();
                PreviewFileActivity.start(this.context, node, this.sourceType);
                return;
            }
            VideoPlayerLauncher.play(
                    context,
                    videoPath,
                    videoTitle,
                    node.filePath,
                    node.ownerQid
            );
        }
    }

    private void initVideoSdk(Context context) {
        // An empty or null qid is replaced by a fixed placeholder, so init always receives a
        // non-empty id.
        String qid = AccountManager.getInstance().getQid();
        try {
            VideoPlayerLauncher.init(
                    context,
                    TextUtils.isEmpty(qid) ? "tempqid" : qid,
                    "3.1.3"
            );
        } catch (Exception e) {
            // Init failures are logged and counted but swallowed, so the callers go on to plugin
            // setup and playback.
            e.printStackTrace();
            StatHelper.recordEvent(context, "VideoPlayer.sdkInitError");
        }
    }
}
