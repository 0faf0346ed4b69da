/*
 * Binds one share-link row in a list: it shows the link's description as the title, picks an icon
 * for the link type and loads a thumbnail over it when there is one, and shows either the expiry
 * time or a red status message. A non-empty status message also disables the send button. Tapping
 * send opens a ShareFileDialog built from the link's fields and logs an analytics event. The
 * holder takes its Context for Glide and for colors from mAdapter.
 */
package com.qihoo.cloudisk.function.thirdshare.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.cloudisk.R;

import app.common.dialog.DateFormats;
import app.file.ui.FileUtils2;
import app.share.dialog.ShareFileDialog;
import app.share.dialog.ShareInfo;
import app.cloud.share.model.ShareListResponse;
import app.common.util.Analytics;
import app.common.recycler.BaseViewHolder;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.Date;

public class ShareNormalHolder extends BaseViewHolder<ShareListResponse.ShareLink> {
    public ShareNormalHolder(View itemView) {
        super(itemView);
    }

    private void setupIcon(ShareListResponse.ShareLink shareLink, ImageView fileIcon) {
        int iconRes;

        // Type "0" takes its icon from FileUtils2.getFileCount, applied to the extension of the
        // description. "1" uses the folder icon and "2" the multi-folder share icon. Any other
        // code, including an unexpected string, gets the unknown-type icon.
        switch (shareLink.getLinkType()) {
            case "0":
                iconRes = FileUtils2.getFileCount(FileUtils2.getFileExtension(shareLink.getDescription()));
                break;
            case "1":
                iconRes = R.drawable.ic_type_folder;
                break;
            case "2":
                iconRes = R.drawable.mutil_folder_share;
                break;
            default:
                iconRes = R.drawable.ic_type_unknown;
                break;
        }

        // When there is a thumbnail URL, the type icon is only Glide's placeholder until the image
        // loads. Without a thumbnail, the type icon itself is loaded and scaled CENTER_INSIDE.
        if (!TextUtils.isEmpty(shareLink.getThumb())) {
            RequestBuilder<Drawable> glideRequest = Glide.with(mAdapter.getContext()).load(shareLink.getThumb());
            glideRequest = glideRequest.placeholder(iconRes);
            glideRequest.into(fileIcon);

        } else {
            fileIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            Glide.with(mAdapter.getContext()).load(iconRes).into(fileIcon);
        }
    }

    @Override
    public void setData(final ShareListResponse.ShareLink shareLink, int pos) {

        final TextView fileTitle = (TextView) getView(R.id.file_item_tv_name_dir);
        final TextView desc = (TextView) getView(R.id.file_item_tv_time);
        final ImageView fileIcon = (ImageView) getView(R.id.file_item_iv_icon);
        getView(R.id.transport_status_icon).setVisibility(View.GONE);
        final TextView shareButton = (TextView) getView(R.id.btn_send);

        fileTitle.setText(shareLink.getDescription());

        setupIcon(shareLink, fileIcon);

        // An empty status marks the link as usable. The expire time is a string of seconds, so it
        // is multiplied by 1000 to get the milliseconds Date expects; for example "60" becomes
        // 60000 ms. A non-numeric value makes Long.parseLong throw NumberFormatException.
        if (TextUtils.isEmpty(shareLink.getStatusDesc())) {
            desc.setText("过期时间：" + DateFormats.dateFormat.format(new Date(1000L * Long.parseLong(shareLink.getExpireTime()))));
            shareButton.setEnabled(true);
            desc.setTextColor(mAdapter.getContext().getResources().getColor(R.color.base_textNote));


        } else {
            // A non-empty status replaces the expiry line in red, and sending is turned off for
            // this row.
            desc.setTextColor(mAdapter.getContext().getResources().getColor(R.color.text_red));
            desc.setText(shareLink.getStatusDesc());
            shareButton.setEnabled(false);
        }


        // The listener is set on every bind and captures the link bound now, so a recycled row
        // always sends its current link. A disabled button receives no clicks.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Context mContext = v.getContext();
                // The view's context is cast to Activity, so this row must be shown inside an
                // Activity.
                new ShareFileDialog((Activity)mContext, new ShareInfo(
                        shareLink.getDescription(),
                        shareLink.getExpireTime(),
                        null,
                        null,
                        shareLink.getLinkType(),
                        shareLink.getLinkUrl(),
                        shareLink.getThumb(),
                        shareLink.getPassword(),
                        shareLink.getShortUrl(),
                        false
                )).show();
                Analytics.onEvent(v.getContext(), "share_list_page_send");
            }
        });
    }
}
