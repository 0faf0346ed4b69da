/*
 * An album picker. onCreate reads the optional action, builds the loader and views, then calls
 * loadAlbums, which subscribes an AlbumSubscriber on the main thread to switch the status view
 * between loading, empty, content and a retryable error. The subscriber field holds the live
 * subscription, shared by loadAlbums and onDestroy so at most one load reports back. A click on an
 * album either returns it with result code 69, or, when the action is "action_pick_pic", opens the
 * picture grid with request 91 and passes the picked picture back with result code 70.
 */
package com.qihoo.cloudisk.upload.local.state.view.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;
import com.qihoo.cloudisk.feedback.LocalPictureGridActivity;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;
import com.qihoo.cloudisk.widget.MultiStatusView;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import app.backup.media.MediaItemInfo;
import app.common.recycler.PagedRecyclerHelper;
import app.upload.select.album.AlbumDirectoryFinder;
import app.upload.select.album.AlbumListAdapter;
import app.upload.select.album.AlbumListLoader;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class UploadAlbumActivity extends BaseActivity {
    public AlbumListAdapter adapter;
    public AlbumListLoader albumLoader;
    public String action;
    public MultiStatusView statusView;
    /**
     * Kept so that a reload or onDestroy can cancel the load still running.
     */
    public Subscriber<List<MediaItemInfo>> subscriber;

    /**
     * An inner class, so it can reach the status view, the adapter and loadAlbums of the enclosing
     * activity.
     */
    public class AlbumSubscriber extends Subscriber<List<MediaItemInfo>> {
        public AlbumSubscriber() {
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onNext(List<MediaItemInfo> albumList) {
            if (albumList.isEmpty()) {
                UploadAlbumActivity.this.statusView.showEmptyMessage("没有找到相册");
            } else {
                UploadAlbumActivity.this.statusView.showContent();
            }
            // The adapter is updated even for an empty list, so albums from an earlier load are
            // replaced.
            UploadAlbumActivity.this.adapter.setAlbums(albumList);
        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
            // A click on the error view reruns loadAlbums, which shows loading again and starts a
            // fresh subscriber.
            UploadAlbumActivity.this.statusView.showErrorWithClick("相册信息读取失败", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UploadAlbumActivity.this.loadAlbums();
                }
            });
        }
    }

    /**
     * No action extra is set, so action is null and an album click always returns the album with
     * code 69.
     */
    public static void startForResultFromFragment(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), UploadAlbumActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startForResult(Activity activity, String action, int requestCode) {
        Intent intent = new Intent(activity, UploadAlbumActivity.class);
        intent.putExtra("extra.action", action);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Loading is shown first, then any earlier subscription is cancelled so its callbacks cannot
     * overwrite this load's result. A new subscriber is needed because an RxJava Subscriber stays
     * unsubscribed once cancelled.
     */
    public final void loadAlbums() {
        this.statusView.showLoading();
        Subscriber<List<MediaItemInfo>> subscriber = this.subscriber;
        if (subscriber != null && !subscriber.isUnsubscribed()) {
            this.subscriber.unsubscribe();
        }
        this.subscriber = new AlbumSubscriber();
        // observeOn moves onNext and onError to the main thread, where the views they change must
        // be touched.
        this.albumLoader.loadAlbums(false).observeOn(AndroidSchedulers.mainThread()).subscribe(this.subscriber);
    }

    public final void finishWithPicture(LocalFile file) {
        Intent data = new Intent();
        data.putExtra("extra.pic", file);
        setResult(70, data);
        finish();
    }

    // 91 is the request code used when opening the picture grid.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and a cancelled grid are ignored, and this activity stays open.
        if (requestCode == 91 && resultCode == Activity.RESULT_OK) {
            finishWithPicture((LocalFile) data.getParcelableExtra("extra.pic"));
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.upload_image_activity);
        this.action = getIntent().getStringExtra("extra.action");
        // The loader must exist before loadAlbums, and initViews must run first because loadAlbums
        // uses statusView.
        this.albumLoader = new AlbumListLoader(getApplicationContext(), AlbumDirectoryFinder.getInstance());
        initViews();
        loadAlbums();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a late result from updating views of a destroyed activity.
        Subscriber<List<MediaItemInfo>> subscriber = this.subscriber;
        if (subscriber != null && !subscriber.isUnsubscribed()) {
            this.subscriber.unsubscribe();
        }
    }

    public final void initViews() {
        this.statusView = (MultiStatusView) findView(R.id.status_view);
        TitleBarLayout mTitleBarLayout = (TitleBarLayout) findViewById(R.id.title_bar);
        mTitleBarLayout.setTitle("选择要上传的相册");
        this.adapter = new AlbumListAdapter(this);
        this.adapter.setItemClickListener(new AlbumListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(MediaItemInfo albumInfo) {
                // The literal goes first so a null action, as set by startForResultFromFragment,
                // simply fails the match.
                if ("action_pick_pic".equals(UploadAlbumActivity.this.action)) {
                    // The request code 91 must match the one checked in onActivityResult.
                    LocalPictureGridActivity.startForResult(UploadAlbumActivity.this, albumInfo.mediaId, 91);
                    return;
                }
                Intent data = new Intent();
                data.putExtra("extra.album", albumInfo);
                UploadAlbumActivity.this.setResult(69, data);
                UploadAlbumActivity.this.finish();
            }
        });
        // The builder ties the recycler view in this layout to the album adapter.
        PagedRecyclerHelper.Builder builder = new PagedRecyclerHelper.Builder();
        builder.bindRecyclerView(this, R.id.recycler_view);
        builder.setDataAdapter(this.adapter);
        builder.build(this);
    }
}
