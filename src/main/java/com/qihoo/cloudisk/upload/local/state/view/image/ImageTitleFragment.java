/*
 * Adds the title bar to the image upload tab container. Back finishes the activity, and the
 * right-hand text opens UploadAlbumActivity; the chosen album's bucket_id is then passed to
 * presenter.showToast.
 */
package com.qihoo.cloudisk.upload.local.state.view.image;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.core.backup.AlbumModel;
import com.qihoo.cloudisk.upload.local.state.view.album.UploadAlbumActivity;
import com.qihoo.cloudisk.upload.local.state.view.container.UploadTabFragment;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

public class ImageTitleFragment extends UploadTabFragment<ImageContract.ImageView2> implements ImageContract.ImageListView {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        TitleBarLayout titleBarLayout = (TitleBarLayout) view.findViewById(R.id.file_title_bar);
        titleBarLayout.setTitle(R.string.upload_title_pic);
        titleBarLayout.setRightTextRes(R.string.cloud_album, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from this fragment with request code 96, so the result returns to this
                // fragment's onActivityResult.
                UploadAlbumActivity.start60(ImageTitleFragment.this, 96);
            }
        });
        titleBarLayout.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is compared: any result with code 69 is handled, and its AlbumModel
        // is read from "extra.album". With ImageListPresenter as presenter, showToast stores that
        // bucket and reloads both tabs.
        if (resultCode == 69) {
            final AlbumModel model = (AlbumModel) data.getSerializableExtra("extra.album");
            presenter.showToast(model.bucket_id);
        }
    }
}
