/*
 * Collects a new member's details through InviteSharePresenter; when the presenter calls onShare,
 * it sends an invite request to MemberApi.inviteUser. On success it fills the returned InviteInfo
 * with the entered values, opens CheckInviteInfoActivity through startWithInfo and closes itself.
 * On failure it only dismisses the loading dialog.
 */
package com.qihoo.cloudisk.function.member.invite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.member.ModifyBaseActivity;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import app.manager.GlobalManager;
import app.net.api.ResultCallback;
import app.cloud.client.sdk.util.ConfigCodec;
import app.member.api.MemberApi;
import app.member.depart.InviteInfo;
import app.member.invite.InviteSharePresenter;
import app.common.util.KeyboardUtils;
import app.common.util.SizeFormatter;
import app.ui.dialog.CurrentDialog;

public class MemberInviteActivity extends ModifyBaseActivity implements InviteSharePresenter.ShareListener {

    public TitleBarLayout titleBar;
    public InviteSharePresenter presenter;

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MemberInviteActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_add_activity);

        initViews();
        // initViews must run first, because it creates the presenter that this call uses.
        presenter.setListener(this);
    }

    public final void initViews() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.add_member));
        presenter = new InviteSharePresenter(this, findViewById(R.id.layout_content));

        // Focus and the soft keyboard are requested one second after creation.
        new Handler().postDelayed(() -> focusInputField(), 1000);
    }

    @Override
    public InviteSharePresenter getModifyController() {
        return presenter;
    }

    private void focusInputField() {
        View et1 = findViewById(R.id.et_input1);
        et1.requestFocus();
        if (et1 != null) {
            KeyboardUtils.showSoftInput(this, et1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground.
        KeyboardUtils.hideSoftInput(this);
    }

    @Override
    public void onShare(String name, String totalSize, String iconUrl, String did) {
        SimpleArrayMap<String, Object> paramMap = new ArrayMap<>();
        paramMap.put("name", name);
        paramMap.put("did", did);
        paramMap.put("total_size", SizeFormatter.gigabytesToBytes(totalSize));

        CurrentDialog.showLoading(this);
        MemberApi.getInstance().inviteUser(new ResultCallback<InviteInfo>() {
            @Override
            public boolean onFailure(int errno, String err) {
                CurrentDialog.dismissCurrent();
                return false;
            }

            @Override
            public void onSuccess(InviteInfo response) {
                // Puts did, team, size and name into the InviteInfo fields that
                // CheckInviteInfoActivity reads for its rows.
                response.setShareQrCode(did);
                response.setShareIconUrl(iconUrl);
                response.setShareMessage(totalSize);
                response.setShareUrl(name);
                CurrentDialog.dismissCurrent();
                CheckInviteInfoActivity.startWithInfo(MemberInviteActivity.this, response);
                // Finishing drops the form from the back stack, so going back from the invite view
                // skips it.
                finish();
            }
        }, GlobalManager.getInstance().getCurrentUser().qid, GlobalManager.getInstance().getCurrentUser().eid, ConfigCodec.encode(paramMap));
    }
}
