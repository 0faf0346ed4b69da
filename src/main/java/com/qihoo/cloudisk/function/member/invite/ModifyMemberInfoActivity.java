/*
 * Edits an existing invite or member (name, size, team and did) and saves the change with
 * MemberApi.modifyUser. The start method used is recorded in the static flags finishAfterSave and
 * activeEdit. After a successful save, onShare reads them to pick one of three endings: refresh
 * the member list and close; re-fetch the invite link and open CheckInviteInfoActivity, or simply
 * close for an active member; or hand the edited values back to CheckInviteInfoActivity as an
 * activity result. The presenter is built from the INVITE_INFO extra and calls onShare when the
 * user confirms.
 */
package com.qihoo.cloudisk.function.member.invite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Selection;
import android.widget.EditText;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.member.ModifyBaseActivity;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import app.common.dialog.ToastUtils;
import app.net.api.ResultCallback;
import app.cloud.client.sdk.util.ConfigCodec;
import app.cloud.client.feature.account.AccountManager;
import app.member.api.MemberApi;
import app.member.depart.InviteInfo;
import app.member.depart.ResultResponse;
import app.member.invite.InviteSharePresenter;
import app.common.util.KeyboardUtils;
import app.common.util.SizeFormatter;
import app.ui.dialog.CurrentDialog;

public class ModifyMemberInfoActivity extends ModifyBaseActivity implements InviteSharePresenter.ShareListener {
    /**
     * startForResult clears both flags and startWithActive clears finishAfterSave. startFromList
     * sets one and leaves the other as it was, and onShare checks finishAfterSave first.
     */
    public static boolean finishAfterSave;
    /**
     * Static like finishAfterSave; both are read in onSuccess, so a start method must set them
     * before launch.
     */
    public static boolean activeEdit;

    public TitleBarLayout titleBar;
    public InviteSharePresenter presenter;
    public InviteInfo inviteInfo;
    /**
     * Read from the is_active extra, which only startWithActive puts; otherwise it is false.
     */
    public boolean isActive = false;

    public static void startFromList(Context context, InviteInfo inviteInfo) {
        finishAfterSave = true;
        Intent intent = new Intent(context, ModifyMemberInfoActivity.class);
        intent.putExtra("INVITE_INFO", inviteInfo);
        context.startActivity(intent);
    }

    public static void startWithActive(Context context, InviteInfo inviteInfo, boolean isActive) {
        finishAfterSave = false;
        activeEdit = true;
        Intent intent = new Intent(context, ModifyMemberInfoActivity.class);
        intent.putExtra("INVITE_INFO", inviteInfo);
        intent.putExtra("is_active", isActive);
        context.startActivity(intent);
    }

    /**
     * Request code 100 is the one CheckInviteInfoActivity.onActivityResult accepts.
     */
    public static void startForResult(Activity activity, InviteInfo inviteInfo) {
        finishAfterSave = false;
        activeEdit = false;
        Intent intent = new Intent(activity, ModifyMemberInfoActivity.class);
        intent.putExtra("INVITE_INFO", inviteInfo);
        activity.startActivityForResult(intent, 100);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_invite_info_activity);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.modify_invite_info));

        inviteInfo = (InviteInfo) getIntent().getSerializableExtra("INVITE_INFO");
        isActive = getIntent().getBooleanExtra("is_active", false);
        initPresenter();
        EditText et = findViewById(R.id.et_input1);
        // Runs after initPresenter, so the cursor goes to the end of whatever text the first field
        // holds by then.
        Selection.setSelection(et.getText(), et.length());
        new Handler().postDelayed(() -> {
            focusEditText(et);
        }, 1000);
    }

    private void focusEditText(EditText et) {
        et.requestFocus();
        KeyboardUtils.showSoftInput(this, et);
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtils.hideSoftInput(this);
    }

    /**
     * Builds a fresh InviteInfo with only the four edited fields; the URL, expiry and invitee stay
     * unset until saveInviteInfo fills them.
     */
    public final InviteInfo buildInviteInfo(String shareUrl, String shareIconUrl, String shareMessage, String shareQrCode) {
        InviteInfo inviteInfo = new InviteInfo();
        inviteInfo.setShareUrl(shareUrl);
        inviteInfo.setShareIconUrl(shareIconUrl);
        inviteInfo.setShareMessage(shareMessage);
        inviteInfo.setShareQrCode(shareQrCode);
        return inviteInfo;
    }

    /**
     * Returns the edited values under INVITE_INFO with RESULT_OK, which are the key and code
     * CheckInviteInfoActivity checks.
     */
    public final void returnInviteResult(InviteInfo inviteInfo) {
        Intent intent = new Intent();
        intent.putExtra("INVITE_INFO", inviteInfo);
        setResult(Activity.RESULT_OK, intent);
        ModifyMemberInfoActivity.this.finish();
    }

    public final void initPresenter() {
        presenter = new InviteSharePresenter(this,
                findViewById(R.id.layout_content), inviteInfo);
        presenter.setListener(this);
    }

    public static boolean isFinishAfterSave() {
        return finishAfterSave;
    }

    public static boolean isActiveEdit() {
        return activeEdit;
    }

    @Override
    public InviteSharePresenter getModifyController() {
        return presenter;
    }

    @Override
    public void onShare(String name, String totalSize, String iconUrl, String did) {
        SimpleArrayMap<String, Object> paramMap = new ArrayMap<>();
        paramMap.put("name", name);
        paramMap.put("total_size", SizeFormatter.gigabytesToBytes(totalSize));
        paramMap.put("qid", inviteInfo.getShareTitle());
        // did is sent only when it differs from the stored shareQrCode, so the passed invite must
        // carry one. The string is wrapped in brackets and parsed as a JSON array: did 12,34
        // becomes the string array 12, 34.
        if (!inviteInfo.getShareQrCode().equals(did))
            paramMap.put("did", new Gson().fromJson("[" + did + "]", String[].class));

        CurrentDialog.showLoading(this);
        MemberApi.getInstance().modifyUser(new ResultCallback<ResultResponse>() {
            @Override
            public boolean onFailure(int errno, String err) {
                CurrentDialog.dismissCurrent();
                return false;
            }

            @Override
            public void onSuccess(ResultResponse resultResponse) {
                // The server result is a string, and only exactly "true" counts as success;
                // anything else shows the modify-fail toast.
                if ("true".equals(resultResponse.getResult())) {
                    InviteInfo inviteInfo = buildInviteInfo(name, iconUrl, totalSize, did);
                    // finishAfterSave is checked first, so it wins when both flags are set. The
                    // loading dialog in this branch is closed by the finish override.
                    if (isFinishAfterSave()) {
                        postRefreshMemberList();
                        ModifyMemberInfoActivity.this.finish();
                    } else if (isActiveEdit()) {
                        saveInviteInfo(inviteInfo);
                    } else {
                        CurrentDialog.dismissCurrent();
                        returnInviteResult(inviteInfo);
                    }
                } else {
                    CurrentDialog.dismissCurrent();
                    ToastUtils.showErrorText(ModifyMemberInfoActivity.this, getString(R.string.modify_fail));
                }
            }
        }, AccountManager.getInstance().getEmail(), AccountManager.getInstance().getUserId(), ConfigCodec.encode(paramMap));
    }

    public final void saveInviteInfo(InviteInfo info) {
        // The invitee qid comes from the original invite's shareTitle; CheckInviteInfoActivity's
        // modify button reads it back.
        InviteInfo.Invitee invitee = new InviteInfo.Invitee();
        invitee.setQid(inviteInfo.getShareTitle());
        info.setInvitee(invitee);
        // An active member only needs a list refresh. Otherwise a new invite URL and expiry are
        // fetched for the same qid before the invite is shown.
        if (isActive) {
            ToastUtils.showWarningText(ModifyMemberInfoActivity.this, getString(R.string.modify_success));
            CurrentDialog.dismissCurrent();
            postRefreshMemberList();
            finish();
        } else {
            MemberApi.getInstance().getInviteUrl(new ResultCallback<InviteInfo>() {
                @Override
                public boolean onFailure(int errno, String err) {
                    CurrentDialog.dismissCurrent();
                    return false;
                }

                @Override
                public void onSuccess(InviteInfo response) {
                    ToastUtils.showWarningText(ModifyMemberInfoActivity.this, getString(R.string.modify_success));
                    CurrentDialog.dismissCurrent();
                    info.setInviteUrl(response.getInviteUrl());
                    info.setExpire(response.getExpire());
                    // startWithInfo clears fetchFromServer, so CheckInviteInfoActivity converts
                    // info's gigabyte size to bytes in onCreate.
                    CheckInviteInfoActivity.startWithInfo(ModifyMemberInfoActivity.this, info);
                    finish();
                }
            }, AccountManager.getInstance().getEmail(), AccountManager.getInstance().getUserId(), inviteInfo.getShareTitle());
        }
    }

    public final void postRefreshMemberList() {
        RxBus.get().post("refresh_mem_list", new Object());
    }

    @Override
    public void finish() {
        // Dismissing here closes the loading dialog on every exit, including branches that did not
        // dismiss it first.
        super.finish();
        CurrentDialog.dismissCurrent();
    }
}
