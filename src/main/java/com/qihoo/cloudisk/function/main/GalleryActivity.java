/*
 * Shows a swipeable full-screen pager of cloud-disk images, either from a list handed over through
 * TransientListCache or from timeline date groups in the static groupedData map. Each page loads
 * progressively. A small preview is fetched first and then a larger one, and a locally downloaded
 * original is shown directly, with GIFs decoded by Glide and other images by the subsampling view.
 * Delete, download and share act on the page that is current at the moment of the action. Download
 * progress arrives through two download-service listeners, and each result is matched back to a
 * pager position through downloadingMap. Deletions set a result flag so the launching screen can
 * refresh.
 */
package com.qihoo.cloudisk.function.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.hwangjr.rxbus.RxBus;
import com.qihoo.cloudisk.App;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;
import com.qihoo.cloudisk.sdk.core.net.NetworkMonitor;
import com.qihoo.cloudisk.widget.MultiStatusView;
import com.qihoo.cloudisk.widget.gallery.GalleryTopMenu;
import com.qihoo.cloudisk.widget.gallery.MultiMenu;

import app.sync.cache.TaskCacheFacade;
import app.sync.cache.TaskFileChecker;
import app.download.manager.DownloadCache;
import app.download.manager.DownloadJobInfo;
import app.download.manager.DownloadManager2;
import transport.listener.GlobalListener;
import transport.listener.NoOpListener;
import app.common.dialog.ApiException2;
import app.common.dialog.AppUtils;
import app.common.dialog.DateFormats;
import app.common.dialog.ToastUtils;
import app.manager.GlobalManager;
import app.net.api.ResultCallback;
import app.common.network.NetResponse;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.music.ipc.TransientListCache;
import app.file.ui.DocumentChecker;
import app.file.ui.FileUtils2;
import app.file.list.FileListLoader;
import app.file.list.PlaceholderNode;
import app.file.list.TimelineDateResponse;
import app.britelin.moremenu.MoreMenuDialog;
import app.share.dialog.ShareHelper;
import app.ui.calendar.CalendarDay;
import app.ui.dialog.DialogUtils;
import app.britelin.moremenu.MenuItemData;
import widget.recycle.RecyclePagerAdapter;
import app.ui.viewer.ImageEventListener;
import app.common.util.Analytics;
import app.common.util.FileActionHelper;
import app.common.util.RxUtils;
import app.image.ImageNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Acts as the top-menu listener and as its own page-change listener, so swipes refresh the title
 * and trigger lazy loading of placeholder pages.
 */
public class GalleryActivity extends BaseActivity implements GalleryTopMenu.GalleryTopMenuListener, ViewPager.OnPageChangeListener {

    /**
     * Format for the title shown for timeline pages, filled with the year, month and day of the
     * page's group.
     */
    private static final String NUM = "%d年%d月%d日";

    private List<NodeModel> dataList;// 用于绑定到adapter
    /**
     * 按日期分组的数据，当fromTimeline为true的时候，才会用到这组数据集合，用户对图片进行删除后，会清理改数据
     */
    public static Map<CalendarDay, List<NodeModel>> groupedData;

    /**
     * 当前图片是否来自于时间线中的图片
     */
    private boolean fromTimeline = false;
    /**
     * Assigned in onCreate after parseIntent succeeds; the download callbacks and every
     * current-item lookup read it.
     */
    private ViewPager viewPager;
    /**
     * Created lazily by ensureDeleteOperator from spaceType and reused for every later delete.
     */
    private TaskCacheFacade deleteOperator = null;


    /**
     * Receives title text from updateTitleText, so it must exist before the first refreshTitle
     * call.
     */
    private GalleryTopMenu titleHelper;
    /**
     * Progress dialog used for deletes and for the see-original download; dismissDialog tolerates
     * it still being null.
     */
    private Dialog dialog;
    /**
     * Page to open on, chosen by parseIntent and clamped into the list range for list launches.
     */
    private int currentIndex = 0;

    /**
     * 用于记录正在下载原图的id集合,id对应的值是图片在GalleryActivity中ViewPager中的位置，方便定位后，更新图片
     */
    private ArrayMap<String, Integer> downloadingMap = new ArrayMap<>();
    /**
     * True only while the see-original flow (downloadOrigin) started the download; the global
     * listener's toasts and the progress dialog depend on it.
     */
    private boolean downloading;
    private MultiMenu menu;
    /**
     * Selects the download and delete stores and decides whether sharing is offered; parseIntent
     * defaults it to 1.
     */
    private int spaceType;

    /**
     * 图片删除时，进行标识，关闭Activity用来判断数据是否需要刷新
     */
    private boolean deleted;

    /**
     * Pager adapter; every notifyDataSetChanged rebuilds all pages because getItemPosition reports
     * every page as gone.
     */
    private ImagePagerAdapter adapter;

    /**
     * Answers the per-node download status and local path; it is built with the download mode, so
     * it must be created after fromTimeline is known.
     */
    private TaskFileChecker downloadHelper;
    /**
     * A tap on the see-original button downloads the full image; a tap anywhere else on a page
     * toggles the overlay menu.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() != R.id.tv_see_origin_image) {
                toggleMenu();
            } else {
                downloadOrigin();
            }
        }
    };

    /**
     * Registered in onResume and removed in onPause, so its toasts fire only while the gallery is
     * in the foreground, and only when the see-original flow is not running.
     */
    private final GlobalListener downloadListener = new GlobalListener() {

        @Override
        public void onBegin(DownloadCache task) {
            if (!downloading) {
                ToastUtils.showRes(GalleryActivity.this, R.string.file_complete_download, getDownloadMode() == 0 ? 4 : 1);
                downloading = false;
            }
        }

        @Override
        public void onComplete() {
            if (!downloading) {
                ToastUtils.showWarningText(GalleryActivity.this, "开始下载");
            }
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Registered for the whole activity lifetime (added in onCreate, removed in onDestroy). Each
     * callback first drops events that do not belong to a download started here for a page within
     * one of the current page.
     */
    private NoOpListener downloadObserver = new NoOpListener() {


        @Override
        public void onStop(DownloadJobInfo taskItem) {
            // Rebuilds the pages so the finished item can rebind, then updates the title and
            // closes the progress dialog.
            if (!isCurrentDownloadTask(taskItem)) return;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            refreshTitle();
            dismissDialog();
            ToastUtils.showWarningText(getApplicationContext(), "下载成功");
        }

        @Override
        public void onError(DownloadJobInfo taskItem, Throwable error) {
            if (!isCurrentDownloadTask(taskItem)) return;
            // The server's error message is preferred when it is present; an empty message or any
            // other error type falls back to the generic see-original error text.
            if (error instanceof ApiException2) {
                ApiException2 e = (ApiException2) error;
                String errorMessage = e.errorMessage;
                if (TextUtils.isEmpty(errorMessage)) {
                    ToastUtils.showErrorText(GalleryActivity.this, getString(R.string.see_img_origin_wrong));
                } else {
                    ToastUtils.showErrorText(GalleryActivity.this, errorMessage);
                }
            } else {
                ToastUtils.showErrorText(GalleryActivity.this, getString(R.string.see_img_origin_wrong));
            }
            refreshTitle();
            dismissDialog();
        }

        @Override
        public void onFinish(DownloadJobInfo taskItem) {
            if (!isCurrentDownloadTask(taskItem)) return;
            // A recognised pause status shows its own reason; any other status reaches the generic
            // failure toast.
            boolean result = showPauseReason(taskItem);
            if (!result) {
                ToastUtils.showWithType(GalleryActivity.this,
                        getString(R.string.see_img_origin_wrong), 2);
                dismissDialog();
            }
        }

        // Maps item.status to a message resource, and 0 means no recognised pause. The task check
        // is repeated, so a direct call also ignores foreign tasks.
        private boolean showPauseReason(DownloadJobInfo item) {
            if (!isCurrentDownloadTask(item)) return false;
            int message = 0;
            // 1010: 网络不可用, 1020: 移动网络暂停, 1000: 用户暂停
            if (item.status == 1010) {
                message = R.string.network_disabled;
            } else if (item.status == 1020) {
                message = R.string.mobile_network_pause_down;
            } else if (item.status == 1000) {
                message = R.string.pause_download;
            }
            if (message != 0) {
                ToastUtils.showWithType(GalleryActivity.this, getString(message), 3);
                dismissDialog();
                return true;
            }
            return false;
        }
    };

    /**
     * Result code 101 matches the request code used by launchForResult, so a launching fragment
     * can tell that images were removed.
     */
    @Override
    public void onBackClicked() {
        dismissDialog();
        if (deleted) {
            setResult(101);
        }
        finish();
    }

    /**
     * Called by the pager on swipes and once by hand from onCreate. A placeholder page triggers
     * the fetch of that page's day group.
     */
    @Override
    public void onPageSelected(int position) {
        refreshTitle();
        if (dataList.get(position) instanceof PlaceholderNode) {
            loadPreviewGroup(position);
        }
    }

    /**
     * 删除图片操作
     */
    private void deleteItem(final NodeModel item) {
        // The dialog stays up until the delete callback either finishes the activity or dismisses
        // it.
        dialog.show();
        ensureDeleteOperator();
        // The node is passed both on its own and as a single-element list. On success, the other
        // screens are told through the "remove_pic" bus event before the local lists change.
        deleteOperator.deleteFiles(new ResultCallback<NetResponse>() {
            /**
             * 成功时执行删除操作
             */
            @Override
            public void onSuccess(NetResponse response) {
                deleted = true;
                ToastUtils.showRes(GalleryActivity.this, R.string.file_delete_success, 4);
                // 通知主页图片被成功删除
                RxBus.get().post("remove_pic", item);

                // Deleting the last remaining image closes the gallery with the deleted result
                // instead of leaving an empty pager.
                if (dataList.size() <= 1) {
                    dismissDialog();
                    if (deleted) {
                        setResult(101);
                    }
                    finish();
                } else {
                    // The item's position is taken before the removal, while dataList still
                    // matches groupedData; the pager may move to another page on notify.
                    int position = dataList.indexOf(item);
                    dataList.remove(item);
                    adapter.notifyDataSetChanged();
                    // 从groupedData数据集合中删除对应的图片，主要针对fromTimeline类型
                    if (groupedData != null) {
                        CalendarDay calendarDay;
                        // Maps the flat position back into its group. For example, with groups
                        // A:[a0,a1] and B:[b0], deleting b0 at position 2 gives (B,0); B becomes
                        // empty and its key is dropped, so later flat positions stay in step with
                        // getAllItems.
                        Pair<CalendarDay, Integer> iPagePair = getPagePairAt(position);
                        calendarDay = iPagePair.first;
                        int id = iPagePair.second;
                        groupedData.get(calendarDay).remove(id);

                        if (groupedData.get(calendarDay).isEmpty()) {
                            groupedData.remove(calendarDay);
                        }
                    }
                    refreshTitle();
                    dismissDialog();
                }
            }

            @Override
            public boolean onFailure(int code, String msg) {
                dismissDialog();
                return false;
            }
        }, item, Collections.singletonList(item));
    }

    /**
     * 显示删除确认框
     */
    public void showDeleteConfirm() {
        // The node is captured when the dialog opens, so the confirmed delete acts on that image
        // even if the pager has moved.
        final NodeModel item = dataList.get(viewPager.getCurrentItem());
        // Nodes with isSync equal to 1 get the sync-specific delete dialog; all others get the
        // plain OK/Cancel prompt.
        if (item.isSync == 1) {
            DialogUtils.showSyncDeleteDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    deleteItem(item);
                }
            }, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
        } else {
            DialogUtils.showOkCancelDialog(this, getString(R.string.gallery_delete_image_message), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    deleteItem(item);
                }
            }, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * 判断是否存在网络，有网络时下载当前图片
     */
    private void checkNetworkAndSave() {
        // The save path checks connectivity up front and passes false, so no blocking progress
        // dialog is shown for a plain download.
        if (!NetworkMonitor.isNetworkAvailable()) {
            ToastUtils.showErrorRes(this, R.string.network_disabled);
            return;
        }
        downloadImage(false);
    }

    @Override
    public void onMoreClicked() {
        // The downloaded flag is computed once, before the menu opens; a download finishing while
        // the menu is open is not reflected.
        NodeModel item = dataList.get(viewPager.getCurrentItem());
        final boolean downloaded = downloadHelper.getStatus(item) == 10000;
        // This local list shadows the dataList field for the rest of the method. Only the menu
        // entries are built from it.
        ArrayList<MenuItemData> dataList = new ArrayList<>();
        // 菜单id: 4 删除, 2 下载, 15 分享
        dataList.add(new MenuItemData(4, R.drawable.ic_bottom_menu_delete, getString(R.string.delete)));
        dataList.add(new MenuItemData(2, R.drawable.ic_bottom_menu_download, getString(R.string.download)));
        // Sharing is left out for space types 2, 3 and 4; delete and download are always offered.
        if (spaceType != 4 && spaceType != 3 && spaceType != 2)
            dataList.add(new MenuItemData(15, R.drawable.ic_bottom_menu_share_link, getString(R.string.share)));
        MoreMenuDialog moreMenuDialog = new MoreMenuDialog(this, (position, data) -> {
            int action = data.itemId;
            if (action == 4) {
                showDeleteConfirm();
            } else if (action == 2) {
                if (downloaded) {
                    ToastUtils.showWarningText(GalleryActivity.this, "已下载");
                    return;
                }
                checkNetworkAndSave();
            } else if (action == 15) {
                shareImage();
            }
        }, dataList);
        moreMenuDialog.show();
    }

    /**
     * Stores the flag in the field first, because the global listener and the result callback read
     * it to decide on toasts and the progress dialog.
     */
    private void downloadImage(final boolean downloading) {
        this.downloading = downloading;
        final NodeModel item = dataList.get(viewPager.getCurrentItem());
        if (downloadingMap.containsKey(item.nid)) {
            ToastUtils.showInfoText(GalleryActivity.this, getString(R.string.in_download_list));
        }
        // Only a status of -1 starts a new download; for every other status this method does
        // nothing further.
        int state = downloadHelper.getStatus(item);
        if (state == -1) {
            FileActionHelper.downloadFiles(GalleryActivity.this, spaceType, Collections.singletonList(item), null, getDownloadMode(), new FileActionHelper.Callback() {
                @Override
                public void onResult(final boolean result) {
                    // The callback may arrive off the main thread, so the map and dialog updates
                    // are posted to the UI thread.
                    GalleryActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result) {
                                if (downloading && dialog != null) {
                                    if (!dialog.isShowing()) {
                                        dialog.show();
                                    }
                                }
                                // Records the page index for the node id; isCurrentDownloadTask
                                // later uses it to match service events to this gallery. A failed
                                // start removes the entry and clears the flag.
                                downloadingMap.put(item.nid, viewPager.getCurrentItem());
                            } else {
                                dismissDialog();
                                downloadingMap.remove(item.nid);
                                GalleryActivity.this.downloading = false;
                            }
                        }
                    });
                }

            });
        }
    }

    /**
     * Both listeners are added and removed on this store, which is looked up from spaceType on
     * each call.
     */
    private DownloadManager2 getDownloadService() {
        return GlobalManager.getInstance().getSafeStoreByType(spaceType);
    }

    private void shareImage() {
        NodeModel item = dataList.get(viewPager.getCurrentItem());
        ShareHelper.showShareDialog(GalleryActivity.this, null, spaceType, downloadHelper, item);
    }

    /**
     * Resolves the flat position to its day group. A position past every group yields a null day,
     * and nothing is loaded.
     */
    private void loadPreviewGroup(int position) {
        Pair<CalendarDay, Integer> pagePair = getPagePairAt(position);
        final CalendarDay dayNodes = pagePair.first;
        if (dayNodes == null) {
            return;
        }
        FileListLoader generator = new FileListLoader(this);
        Observable<TimelineDateResponse> observable = generator.loadFileListAsync(dayNodes.year, dayNodes.month, dayNodes.day, 0, 200, null);
        // The load runs on the IO scheduler, and its responses are collected into one list before
        // they are delivered on the main thread.
        observable.toList()
                .subscribeOn(RxUtils.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<TimelineDateResponse>>() {
                    @Override
                    public void call(List<TimelineDateResponse> responses) {
                        List<NodeModel> allNodes = new ArrayList<>();
                        for (TimelineDateResponse timelineDateResponse : responses) {
                            if (timelineDateResponse.nodes != null) {
                                allNodes.addAll(timelineDateResponse.nodes);
                            }
                        }
                        // Replaces the day's group with the fetched nodes and rebuilds the flat
                        // list from all groups. A fetch error is only printed, so the placeholder
                        // page keeps showing its loading state.
                        groupedData.put(dayNodes, allNodes);
                        dataList = getAllItems();
                        adapter.notifyDataSetChanged();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Holds the views of one recycled page, whose root is the MultiStatusView that switches
     * between loading, error and content.
     */
    public class ItemViewHolder {
        private SubsamplingScaleImageView bigImageView;
        private ImageView defaultImageView;
        private MultiStatusView statusView;
        private TextView originButton;
        /**
         * Index of the item this holder is currently bound to; image loads capture it when they
         * start.
         */
        private int position;

        ItemViewHolder(View convertView) {
            statusView = (MultiStatusView) convertView;
            bigImageView = findViewGeneric(R.id.gallery_big_image_view);
            defaultImageView = findViewGeneric(R.id.gallery_default_image_view);
            originButton = findViewGeneric(R.id.tv_see_origin_image);
            bigImageView.setOnImageEventListener(new ImageEventListener(bigImageView));
        }

        /**
         * Unchecked cast to the caller's expected type. A missing id yields null, and a wrong type
         * fails later at the assignment.
         */
        protected <T> T findViewGeneric(int id) {
            View v = statusView.findViewById(id);
            if (v == null) {
                return null;
            }
            return (T) v;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        /**
         * Despite its name, it switches the status view to its content state.
         */
        public void showLoadingStatus() {
            this.statusView.showContent();
        }
    }

    public class ImagePagerAdapter extends RecyclePagerAdapter {

        /**
         * The holder most recently created or fetched by createView; bindItem runs right after, so
         * it is the same holder as the one passed in.
         */
        private ItemViewHolder viewHolder;

        public ImagePagerAdapter() {
        }


        @Override
        public int getCount() {
            return dataList.size();
        }


        @Override
        public int getItemPosition(Object object) {
            // always return the POSITION_NONE
            return -2;
        }

        @Override
        public View createView(int position, View convertView, ViewGroup container) {
            // A recycled page view carries its holder in its tag, so only new views are inflated
            // and looked up.
            if (convertView == null) {
                convertView = LayoutInflater.from(GalleryActivity.this).inflate(R.layout.gallery_item_view,
                        container, false);
                viewHolder = new ItemViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder) convertView.getTag();
            }
            final NodeModel item = dataList.get(position);
            viewHolder.setPosition(position);

            // Placeholder nodes only show a spinner; their real data arrives through
            // loadPreviewGroup, which rebuilds the pager.
            if (item instanceof PlaceholderNode) {
                viewHolder.statusView.showLoading();
            } else {
                bindItem(viewHolder, item);
            }
            return convertView;
        }

        /**
         * 绑定图片数据，原图已下载时直接显示本地文件，否则加载预览图
         */
        private void bindItem(final ItemViewHolder holder, final NodeModel item) {
            // 10000 表示原图已下载到本地
            int status = downloadHelper.getStatus(item);
            boolean GIFHighTag = false;
            // The extension is lower-cased with the default locale, so "photo.GIF" yields "gif"
            // and takes the GIF path.
            String name = FileUtils2.getFileExtension(item.filePath).toLowerCase(Locale.getDefault());
            if (name.equals("gif")) {
                GIFHighTag = true;
            }
            if (GIFHighTag) {
                // A downloaded GIF is played by Glide in the plain ImageView, and the see-original
                // button is hidden.
                if (status == 10000) {
                    File file = new File(downloadHelper.getAbsolutePath2(item));
                    RequestBuilder<GifDrawable> request = Glide.with(GalleryActivity.this).asGif().load(file);
                    request = request.diskCacheStrategy(DiskCacheStrategy.DATA);
                    request.into(holder.defaultImageView);
                    this.viewHolder.showLoadingStatus();
                    holder.statusView.showContent();
                    swapVisibility(holder.defaultImageView, holder.bigImageView);
                    holder.originButton.setVisibility(View.GONE);
                } else {
                    holder.statusView.showLoading();
                    holder.statusView.getLoadingView().setBackgroundColor(Color.BLACK);
                    // A GIF that is not downloaded starts with the "160_160" preview, and
                    // loadScaledImage follows it with the larger size.
                    loadScaledImage(holder, item, "160_160");
                }
            } else {
                // The local file is used only when both checks pass. Any exception while opening
                // it falls back to the remote preview chain.
                if (status == 10000 && DocumentChecker.isDocument(item)) {
                    try {
                        this.viewHolder.showLoadingStatus();
                        File file = new File(downloadHelper.getAbsolutePath2(item));
                        loadSubsampleImage(holder.bigImageView, file);
                        holder.statusView.showContent();
                        swapVisibility(holder.bigImageView, holder.defaultImageView);
                        holder.originButton.setVisibility(View.GONE);
                    } catch (Exception e) {
                        holder.statusView.showLoading();
                        holder.statusView.getLoadingView().setBackgroundColor(Color.BLACK);
                        loadOriginImage(holder, item, "160_160");
                    }
                } else {
                    holder.statusView.showLoading();
                    holder.statusView.getLoadingView().setBackgroundColor(Color.BLACK);
                    loadOriginImage(holder, item, "160_160");
                }
            }

            // Listeners and the size label are set on every bind, because recycled views may have
            // been bound to another node.
            holder.statusView.setOnClickListener(clickListener);
            holder.bigImageView.setOnClickListener(clickListener);
            holder.defaultImageView.setOnClickListener(clickListener);
            holder.originButton.setOnClickListener(clickListener);
            // The button text shows the node's countSize, formatted as a file size.
            holder.originButton.setText(getString(R.string.gallery_origin_image_size, AppUtils.formatFileSize(item.countSize)));
        }

        private void loadOriginImage(final ItemViewHolder holder, final NodeModel item, final String size) {
            // The position is captured before the asynchronous load, so the callbacks can tell
            // whether the page is still near the visible one.
            final int position = holder.getPosition();
            Glide.with(GalleryActivity.this).downloadOnly().load(new ImageNode(item.nid, item.filePath, item.ownerQid, item.fileHash, size, item.scid, spaceType)).into(new SimpleTarget<File>() {
                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    if (!isNearCurrent(position)) return;
                    // Only a failed first-stage preview shows the error view with a retry. A
                    // failed "1280_1280" load leaves the smaller preview in place.
                    if ("160_160".equals(size)) {
                        holder.statusView.showErrorWithListener(R.drawable.gallery_photo_falied, getString(com.qihoo.cloudisk.R.string.gallery_preview_error_hit), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                holder.statusView.showLoading();
                                holder.statusView.getLoadingView().setBackgroundColor(Color.BLACK);
                                loadOriginImage(holder, item, size);
                            }
                        });
                        holder.statusView.getErrorView().setBackgroundColor(Color.BLACK);
                    }
                }

                @Override
                public void onResourceReady(File resource, Transition<? super File> glideAnimation) {
                    if (!isNearCurrent(position)) return;
                    // The downloaded file is shown in the subsampling view, which suits large
                    // bitmaps.
                    loadSubsampleImage(holder.bigImageView, resource);
                    holder.statusView.showContent();
                    swapVisibility(holder.bigImageView, holder.defaultImageView);
                    /**
                     * 判断是否显示原图下载按钮
                     */
                    holder.originButton.setVisibility(DocumentChecker.isDocument(item) ? View.VISIBLE : View.GONE);
                    // On success, the "160_160" stage chains to the "1280_1280" load, which ends
                    // the chain because its size does not match.
                    if ("160_160".equals(size)) {
                        loadOriginImage(holder, item, "1280_1280");
                    }
                }
            });
        }

        /**
         * Same two-stage chain as loadOriginImage, but the file is decoded by Glide into the plain
         * ImageView, which is the path that can animate GIFs. The see-original button stays
         * visible.
         */
        private void loadScaledImage(final ItemViewHolder holder, final NodeModel item, final String size) {
            final int position = holder.getPosition();
            ImageNode imageNode = new ImageNode(item.nid, item.filePath, item.ownerQid, item.fileHash, size, item.scid, spaceType);
            Glide.with(GalleryActivity.this).downloadOnly().load(imageNode).into(new SimpleTarget<File>() {
                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    if (!isNearCurrent(position)) return;
                    if ("160_160".equals(size)) {
                        holder.statusView.showErrorWithListener(R.drawable.gallery_photo_falied, getString(com.qihoo.cloudisk.R.string.gallery_preview_error_hit), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                holder.statusView.showLoading();
                                // The retry reloads at the same size. Unlike the other retry, it
                                // does not repaint the loading background.
                                loadScaledImage(holder, item, size);
                            }
                        });
                        holder.statusView.getErrorView().setBackgroundColor(Color.BLACK);
                    }
                }

                @Override
                public void onResourceReady(File resource, Transition<? super File> glideAnimation) {
                    if (!isNearCurrent(position)) return;
                    holder.statusView.showContent();
                    RequestBuilder<Drawable> stringGlideRequest = Glide.with(GalleryActivity.this).load(resource);
                    // 磁盘只缓存原始数据
                    stringGlideRequest = stringGlideRequest.diskCacheStrategy(DiskCacheStrategy.DATA);
                    stringGlideRequest.into(holder.defaultImageView);
                    swapVisibility(holder.defaultImageView, holder.bigImageView);
                    holder.originButton.setVisibility(View.VISIBLE);
                    if ("160_160".equals(size)) {
                        loadScaledImage(holder, item, "1280_1280");
                    }
                }
            });
        }

    }


    /**
     * 根据传入的postion获取当前position对应的数据
     */
    private Pair<CalendarDay, Integer> getPagePairAt(int position) {
        // Walks the groups in map iteration order, counting items up to the flat position, which
        // is the same order getAllItems uses to build the list. For example, with A:[a0,a1] and
        // B:[b0,b1], position 3 returns (B,1). A position past the end returns (null,0).
        int last = 0;
        for (Map.Entry<CalendarDay, List<NodeModel>> entry : groupedData.entrySet()) {
            CalendarDay calendarDay = entry.getKey();
            List<NodeModel> nodeModels = entry.getValue();
            for (int i = 0; i < nodeModels.size(); i++) {
                if (last == position) {
                    return new Pair<>(calendarDay, i);
                }
                last++;
            }
        }
        return new Pair<>(null, 0);
    }

    /**
     * 动态拼接数据，以日期作分段，将每段作为viewPaper中的数据位置
     */
    private List<NodeModel> getAllItems() {
        // Produces a new list on each call, so callers that assign it to dataList must also notify
        // the adapter.
        List<NodeModel> nodes = new ArrayList<>();
        for (List<NodeModel> nodeModels : groupedData.values()) {
            nodes.addAll(nodeModels);
        }
        return nodes;
    }

    private <T extends View> T findViewGeneric(int id) {
        View v = findViewById(id);
        if (v == null) {
            return null;
        }
        return (T) v;
    }


    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees; every other value, and any read
     * failure, gives 0.
     */
    public int getExifRotation(Context context, Uri uri, String path) {
        int rotation = 0;
        try {

            // The content URI is used only for this notify call; the EXIF data is read from the
            // file path.
            context.getContentResolver().notifyChange(uri, null);
            //返回一个ExifInte:rface对象，该对象可以通过ExifTag常量读取EXIF标签
            File imageFile = new File(path);//读取完整路径
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            //获取图片的旋转方向段
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotation;
    }

    /**
     * Timeline launches use mode 2 and list launches mode 0. The value also filters service events
     * by storageType in isCurrentDownloadTask.
     */
    private int getDownloadMode() {
        return fromTimeline ? 2 : 0;
    }

    public void hideMenu() {
        if (menu.isShowing()) {
            menu.hide();
        }
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Posts to the main looper so the menu hides after the delay even if nothing else touches it.
     */
    private void postHideMenu(long l) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(this::hideMenu, l);
    }

    public static Intent createIntent(Context context, int spaceType, List<NodeModel> list, int position) {
        Intent it = new Intent(context, GalleryActivity.class);
        // The list goes through TransientListCache and only its key rides in the intent.
        // parseIntent takes the entries back under the same "key.data.type" extra.
        TransientListCache.CacheKey key = TransientListCache.store(list);
        it.putExtra("key.data.index", position);
        it.putExtra("key.data.type", key);
        it.putExtra("key.space_type", spaceType);
        return it;
    }

    public static void launch(Context context, int spaceType, List<NodeModel> list, int position) {
        Intent intent = createIntent(context, spaceType, list, position);
        context.startActivity(intent);
    }

    /**
     * 用于从Fragment启动GalleryActivity，并接收删除后的返回结果
     */
    public static void launchForResult(Fragment fragment, int spaceType, List<NodeModel> list, int position) {
        // Uses request code 101, the same value the gallery sets as its result after a delete.
        Intent intent = createIntent(fragment.requireActivity(), spaceType, list, position);
        fragment.startActivityForResult(intent, 101);
    }

    /**
     * 从时间线启动，传入单个NodeModel
     */
    public static void launchWithTransition(Activity activity, int spaceType, NodeModel node, View view) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("key.data.type", node);
        intent.putExtra("key.from_timeline", true);
        intent.putExtra("key.space_type", spaceType);
        // The scale-up animation starts from the centre of the tapped view at zero size.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(view, view.getWidth() / 2, view.getHeight() / 2, 0, 0);
        ContextCompat.startActivity(activity, intent, options.toBundle());
    }

    private boolean isCurrentDownloadTask(DownloadJobInfo item) {
        // Three checks must all pass: the event's storageType equals this gallery's download mode,
        // the node id is in downloadingMap, and the recorded page is within one of the current
        // page. For example, with the current page at 5, recorded pages 4 to 6 pass.
        if (getDownloadMode() != item.storageType) return false;
        Integer id = downloadingMap.get(item.nid);
        if (id == null) {
            return false;
        }
        return id >= viewPager.getCurrentItem() - 1 && id <= viewPager.getCurrentItem() + 1;
    }

    private void swapVisibility(View show, View hide) {
        show.setVisibility(View.VISIBLE);
        hide.setVisibility(View.GONE);
    }


    /**
     * 当前条目与viewPaper内展示的条目相差距离超过1，不做任何操作
     */
    private boolean isNearCurrent(int position) {
        // A window of one page either side of the current page. Load results for pages further
        // away are dropped so they do not draw onto a view that may now show another item.
        return position >= viewPager.getCurrentItem() - 1 && position <= viewPager.getCurrentItem() + 1;
    }

    /**
     * 加载big View图片，并按EXIF信息设置旋转方向
     */
    private void loadSubsampleImage(SubsamplingScaleImageView bigImageView, File file) {
        // The file is exposed as a content URI under the app's FileProvider authority. The
        // rotation is set before the image, so the first render is already upright.
        Uri uri = FileProvider.getUriForFile(this, "com.qihoo.cloudisk.provider", file);
        int exifRotation = getExifRotation(bigImageView.getContext(), uri, file.getAbsolutePath());
        bigImageView.setOrientation(exifRotation);
        bigImageView.setImage(ImageSource.uri(uri));
    }

    private boolean parseIntent() {
        try {
            // Any exception while reading the extras, including a cast or a null groupedData, is
            // caught and reported as a failed parse.
            spaceType = getIntent().getIntExtra("key.space_type", 1);
            if (getIntent().getBooleanExtra("key.from_timeline", false)) {
                fromTimeline = true;
                NodeModel selectedNode = (NodeModel) getIntent().getSerializableExtra("key.data.type");
                // The page list is rebuilt from the static groups. The loop keeps the last node
                // equal to the selected one, and 0 if none matches.
                dataList = getAllItems();
                List<NodeModel> allItems = getAllItems();
                int index = 0;
                for (int i = 0; i < allItems.size(); i++) {
                    if (allItems.get(i).equals(selectedNode)) {
                        index = i;
                    }
                }
                currentIndex = index;
            } else {
                TransientListCache.CacheKey keys = (TransientListCache.CacheKey) getIntent().getSerializableExtra("key.data.type");
                dataList = (ArrayList<NodeModel>) TransientListCache.takeEntries(keys);
                // A missing or already-taken cache entry leaves the gallery with nothing to show,
                // so the launch is rejected.
                if (dataList == null || dataList.isEmpty()) {
                    return false;
                }
                currentIndex = getIntent().getExtras().getInt("key.data.index");
                // Clamps the start index. For example, with three items, -4 becomes 0 and 7
                // becomes 2.
                currentIndex = currentIndex > 0 ? currentIndex : 0;
                // 当前索引超过list范围取最后一个
                currentIndex = currentIndex >= dataList.size() ? dataList.size() - 1 : currentIndex;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private void initMenu() {
        menu = findViewGeneric(R.id.gallery_menu);
        titleHelper = new GalleryTopMenu(GalleryActivity.this, GalleryActivity.this);
        menu.setTopBar(titleHelper);
    }

    /**
     * After a delete, back returns result 101 and finishes; otherwise default back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (deleted) {
            setResult(101);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.logEvent(App.getInstance(), "preview.pic");
        // parseIntent must run first because fromTimeline, spaceType and dataList feed the
        // download checker, the adapter and the page lookups.
        boolean success = parseIntent();
        if (!success) {
            ToastUtils.showRes(GalleryActivity.this, R.string.args_error, 2);
            finish();
            return;
        }
        downloadHelper = new TaskFileChecker(GlobalManager.getSession(), spaceType, getDownloadMode());
        setContentView(R.layout.gallery_activity);
        viewPager = findViewGeneric(R.id.gallery_view_pager);
        adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);
        // The page-change listener is added after setCurrentItem, so the initial page gets its
        // title and placeholder load through the explicit onPageSelected call below.
        viewPager.setCurrentItem(currentIndex);
        viewPager.addOnPageChangeListener(GalleryActivity.this);

        // initMenu must run before onPageSelected, because refreshTitle writes through titleHelper.
        initMenu();
        onPageSelected(currentIndex);
        getDownloadService().addListener(downloadObserver);
        // The progress dialog cannot be cancelled; only the code paths that call dismissDialog
        // close it.
        dialog = DialogUtils.createPayProgressDialog(this, true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // The overlay menu is hidden automatically three seconds after opening.
        postHideMenu(3000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDownloadService().removeListener(downloadObserver);
        // Clearing the static groups keeps a later launch from seeing this gallery's timeline
        // data.
        groupedData = null;
    }


    @Override
    protected void onPause() {
        super.onPause();
        getDownloadService().removeStateListener(downloadListener);
    }


    @Override
    protected void onResume() {
        super.onResume();
        getDownloadService().addStateListener(downloadListener);
    }

    /**
     * 刷新标题等信息
     */
    private void refreshTitle() {
        updateTitleText();
    }

    private void updateTitleText() {
        // The index check guards a current item that is past the end of the list after a shrink.
        int i = viewPager.getCurrentItem();
        if (i < dataList.size()) {
            NodeModel node = dataList.get(i);
            // Timeline pages show the date of their group, or an empty title when the group is not
            // found or its year is 0. List pages show the node's modify time.
            if (groupedData != null) {
                Pair<CalendarDay, Integer> iPagePairAt = getPagePairAt(i);
                CalendarDay calendarDay = iPagePairAt.first;
                if (calendarDay != null && calendarDay.year != 0) {
                    titleHelper.setNameText(String.format(NUM, calendarDay.year, calendarDay.month, calendarDay.day));
                } else {
                    titleHelper.setNameText("");
                }
            } else {
                titleHelper.setNameText(AppUtils.formatDate(node.modifyTime, DateFormats.DATE_TIME));
            }
        }
    }

    protected void ensureDeleteOperator() {
        if (deleteOperator == null) {
            deleteOperator = GlobalManager.getInstance().getStoreForType(spaceType);
        }
    }

    /**
     * Unlike the menu download, this flow passes true, which shows the progress dialog and
     * suppresses the global listener's toasts.
     */
    public void downloadOrigin() {
        if (!NetworkMonitor.isNetworkAvailable()) {
            ToastUtils.showRes(GalleryActivity.this, R.string.network_disabled, 3);
            return;
        }
        downloadImage(true);
    }

    public void toggleMenu() {
        if (menu.isShowing()) {
            menu.hide();
        } else {
            menu.show();
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }
}
