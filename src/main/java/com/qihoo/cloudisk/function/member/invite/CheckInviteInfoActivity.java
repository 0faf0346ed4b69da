/*
 * Shows a created or edited member invite as four labeled rows (member name, usable space, team,
 * link expiry) plus a QR code of the invite URL, with buttons to share the link or edit the
 * invite. The InviteInfo arrives as an intent extra. The static fetchFromServer flag is set by
 * whichever start method was used. It decides whether onCreate converts the given size from
 * gigabytes and shows it at once, or first asks MemberApi for a fresh invite URL and expiry.
 * Editing goes through ModifyMemberInfoActivity with request code 100, and the edited values come
 * back through onActivityResult into updateInviteInfo, which rewrites the rows in place.
 */
package com.qihoo.cloudisk.function.member.invite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.hwangjr.rxbus.RxBus;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;
import com.qihoo.cloudisk.function.member.invite.share.InviteInfoItemAdapter;
import com.qihoo.cloudisk.widget.MultiStatusView;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import app.core2.DisplayUtils;
import app.common.dialog.DateFormats;
import app.net.api.ResultCallback;
import app.cloud.client.feature.account.AccountManager;
import app.member.api.MemberApi;
import app.member.depart.InviteInfo;
import app.member.invite.InviteShareDialog;
import app.location.model.NavItem;
import app.common.util.QrCodeUtils;
import app.common.util.SizeFormatter;
import app.common.recycler.PagedRecyclerHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CheckInviteInfoActivity extends BaseActivity {
    /**
     * Static, so every instance shares it and the start methods set it just before launching;
     * onSaveInstanceState copies it into the bundle so a recreated activity gets the same value
     * back.
     */
    public static boolean fetchFromServer;

    public TitleBarLayout titleBar;
    public MultiStatusView statusView;
    public Button shareButton, modifyButton;
    public InviteInfoItemAdapter infoAdapter;
    public ImageView qrCodeView;
    /**
     * Holds the invite being shown. Its shareUrl, shareMessage, shareIconUrl and shareQrCode
     * fields carry the member name, the size (bytes once onCreate has run), the team and the did,
     * as filled by MemberInviteActivity and the edit flow.
     */
    public InviteInfo inviteInfo;

    /**
     * For callers that already hold a complete InviteInfo whose shareMessage is a whole number of
     * gigabytes; onCreate multiplies it out.
     */
    public static void startWithInfo(Context context, InviteInfo inviteInfo) {
        fetchFromServer = false;
        Intent intent = new Intent();
        intent.setClass(context, CheckInviteInfoActivity.class);
        intent.putExtra("INVITE_INFO", inviteInfo);
        context.startActivity(intent);
    }

    /**
     * For invites whose URL and expiry must be fetched. shareMessage is shown unchanged, so it
     * must already hold bytes, and shareTitle is the value sent to getInviteUrl.
     */
    public static void startWithServerFetch(Context context, InviteInfo inviteInfo) {
        fetchFromServer = true;
        Intent intent = new Intent(context, CheckInviteInfoActivity.class);
        intent.putExtra("INVITE_INFO", inviteInfo);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Falls back to the current static value when the bundle lacks the key.
            fetchFromServer = savedInstanceState.getBoolean("FETCH_FROM_SERVER", fetchFromServer);
        }
        setContentView(R.layout.share_activity);
        inviteInfo = (InviteInfo) getIntent().getSerializableExtra("INVITE_INFO");
        initViews();

        if (fetchFromServer) {
            loadInviteInfo();
        } else {
            // the size arrives in gigabytes; store it as bytes
            long totalBytes = Long.parseLong(inviteInfo.getShareMessage()) * 1073741824L;
            inviteInfo.setShareMessage(String.valueOf(totalBytes));
            showInviteInfo(inviteInfo);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("FETCH_FROM_SERVER", fetchFromServer);
    }

    public final void initViews() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.invite));

        statusView = findViewById(R.id.status_view);

        shareButton = findViewById(R.id.btn_share);
        modifyButton = findViewById(R.id.btn_modify);
        infoAdapter = new InviteInfoItemAdapter(this);
        qrCodeView = findViewById(R.id.iv_qr_code);
        // Binds the adapter to the vertical recycler_view; it stays empty until showInviteInfo
        // adds rows.
        PagedRecyclerHelper.Builder builder = new PagedRecyclerHelper.Builder();
        builder.bindRecyclerView(this, R.id.recycler_view)
                .setDataAdapter(infoAdapter)
                .setOrientation(RecyclerView.VERTICAL)
                .build(this);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestShareLink();
            }
        });

        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ModifyMemberInfoActivity sends shareTitle as the member qid. So for a locally
                // supplied invite, the qid is taken from the invitee that saveInviteInfo sets; a
                // fetched invite keeps its shareTitle.
                if (CheckInviteInfoActivity.isFetchFromServer()) {
                    inviteInfo.setShareTitle(inviteInfo.getShareTitle());
                } else {
                    inviteInfo.setShareTitle(inviteInfo.getInvitee().getQid());
                }

                // Uses request code 100, the only code onActivityResult handles.
                ModifyMemberInfoActivity.startForResult(CheckInviteInfoActivity.this, inviteInfo);
            }
        });
    }

    public final void requestShareLink() {

        // Bundles the account's enterprise name, the user name and the invite URL for the share
        // dialog.
        NavItem item = new NavItem(AccountManager.getInstance().getAccountInfo().getEnterpriseName(),
                AccountManager.getInstance().getAccountInfo().getUserName(), inviteInfo.getInviteUrl());
        new InviteShareDialog(this, item).show();
    }

    public final void loadInviteInfo() {
        statusView.showLoading();
        // Only the URL and expiry are copied from the response; the other fields of the held
        // invite stay as they were. On failure the status view switches to its error state.
        MemberApi.getInstance().getInviteUrl(new ResultCallback<InviteInfo>() {
            @Override
            public boolean onFailure(int errno, String err) {
                statusView.showError();
                return false;
            }

            @Override
            public void onSuccess(InviteInfo response) {
                statusView.showContent();
                inviteInfo.setInviteUrl(response.getInviteUrl());
                inviteInfo.setExpire(response.getExpire());
                showInviteInfo(inviteInfo);
            }
        }, AccountManager.getInstance().getEmail(), AccountManager.getInstance().getUserId(), inviteInfo.getShareTitle());
    }

    /**
     * Appends four rows in a fixed order, and updateInviteInfo reads rows 0 to 2 by position, so
     * the order must not change. Each call appends, and the shown code calls it once per creation.
     */
    public final void showInviteInfo(InviteInfo inviteInfo) {
        infoAdapter.addItem(new InviteInfoItemAdapter.InviteInfoItem(getString(R.string.member_name), inviteInfo.getShareUrl()));
        infoAdapter.addItem(new InviteInfoItemAdapter.InviteInfoItem(getString(R.string.can_use_space), SizeFormatter.formatBytes(Long.parseLong(inviteInfo.getShareMessage()))));
        infoAdapter.addItem(new InviteInfoItemAdapter.InviteInfoItem(getString(R.string.belong_team), inviteInfo.getShareIconUrl()));
        // getExpire is in seconds; multiplying by 1000 gives the milliseconds Date expects, then
        // the pattern of DateFormats.format renders it.
        infoAdapter.addItem(new InviteInfoItemAdapter.InviteInfoItem(getString(R.string.url_expire), new SimpleDateFormat(DateFormats.format.toPattern()).format(new Date(inviteInfo.getExpire() * 1000L))));
        infoAdapter.notifyDataSetChanged();

        // The QR code encodes the invite URL at the qr_code_size dimension passed through
        // DisplayUtils.toPixels.
        Bitmap bitmap = QrCodeUtils.createQrCode(inviteInfo.getInviteUrl(), DisplayUtils.toPixels(this, getResources().getDimension(R.dimen.qr_code_size)));
        qrCodeView.setImageBitmap(bitmap);
    }

    /**
     * Receives the edit result from ModifyMemberInfoActivity and rewrites the name, space and team
     * rows plus the held invite. The invite URL, expiry row and QR image are left untouched.
     */
    public final void updateInviteInfo(InviteInfo inviteInfo) {
        InviteInfoItemAdapter.InviteInfoItem item1 = infoAdapter.getDataItem(0).data;
        InviteInfoItemAdapter.InviteInfoItem item2 = infoAdapter.getDataItem(1).data;
        InviteInfoItemAdapter.InviteInfoItem item3 = infoAdapter.getDataItem(2).data;

        // The edit returns the size in gigabytes; it is held and shown as bytes, like showInviteInfo.
        String totalBytes = SizeFormatter.gigabytesToBytes(inviteInfo.getShareMessage());
        item1.value = inviteInfo.getShareUrl();
        item2.value = SizeFormatter.formatBytes(Long.parseLong(totalBytes));
        item3.value = inviteInfo.getShareIconUrl();

        // Written back so that a second edit, or a share, starts from the edited values;
        // shareTitle is kept.
        this.inviteInfo.setShareUrl(item1.value);
        this.inviteInfo.setShareMessage(totalBytes);
        this.inviteInfo.setShareIconUrl(item3.value);
        this.inviteInfo.setShareQrCode(inviteInfo.getShareQrCode());
        infoAdapter.notifyDataSetChanged();
    }

    public static boolean isFetchFromServer() {
        return fetchFromServer;
    }

    @Override
    public void finish() {
        super.finish();
        // Posted after super.finish on every close, so any subscriber to refresh_mem_list can
        // reload the member list.
        RxBus.get().post("refresh_mem_list", new Object());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only request 100 with RESULT_OK and an INVITE_INFO extra; anything else goes to
        // the base class.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data.getSerializableExtra("INVITE_INFO") != null) {
            InviteInfo inviteInfo = (InviteInfo) data.getSerializableExtra("INVITE_INFO");
            updateInviteInfo(inviteInfo);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
