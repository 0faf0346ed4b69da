/*
 * Shows a bottom sheet with a grid of six share targets and sends an invite text through the
 * chosen channel. The NavItem in the share_model extra supplies a title, a path and a subtitle.
 * The subtitle is the link: it is copied to the clipboard, passed to the QQ and WeChat shares, and
 * encoded in the WeChat thumbnail QR code. The grid's attach listener maps a holder's adapter
 * position back to menuItems, calls dispatchShareItem and closes the sheet. QQ results come back
 * through onActivityResult to qqListener.
 */
package com.qihoo.cloudisk.function.member.invite;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;
import com.qihoo.cloudisk.function.member.invite.share.ShareAdapter;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import app.core2.DisplayUtils;
import app.common.dialog.ToastUtils;
import app.location.model.MenuItem;
import app.location.model.NavItem;
import app.share.IntentShare;
import app.share.QqShareHelper;
import app.share.WeChatShare;
import app.common.util.QrCodeUtils;
import app.common.recycler.PagedRecyclerHelper;

import java.util.Arrays;
import java.util.List;

public class ShareDialogActivity extends BaseActivity  {
    public NavItem shareModel;
    public String shareText;
    public ShareAdapter shareAdapter;
    /**
     * Fixed text passed to the e-mail, QQ and WeChat helpers alongside the invite text.
     */
    public String defaultShareText = "示例网盘 安全管理，高效协作";
    /**
     * Success and cancel close the activity; an error only shows a toast and leaves the sheet
     * open.
     */
    public IUiListener qqListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            ToastUtils.showWarningText(ShareDialogActivity.this, "分享成功");
            ShareDialogActivity.this.finish();
        }

        @Override
        public void onError(UiError uiError) {
            ToastUtils.showErrorText(ShareDialogActivity.this, "分享失败");
        }

        @Override
        public void onCancel() {
            ToastUtils.showText(ShareDialogActivity.this, "分享取消");
            ShareDialogActivity.this.finish();
        }
    };




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the result to the QQ SDK first so it can report the share outcome to qqListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_view);
        initShareItems();

        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = LinearLayout.LayoutParams.MATCH_PARENT;    //宽度设置为屏幕
        Window window = getWindow();
        window.setAttributes(p);     //设置生效
        window.setGravity(Gravity.BOTTOM);  //设置对话框默认位置.
        window.setWindowAnimations(R.style.animFromBottom);

        shareModel = (NavItem) getIntent().getSerializableExtra("share_model");
        // Joins the title, a fixed phrase, the path, a space and the subtitle link into the text
        // used by SMS, e-mail and other apps.
        shareText = shareModel.getTitle() + "在示例网盘里邀请你加入" + shareModel.getPath() + " " + shareModel.getSubtitle();
    }

    // item ids: 1 QQ, 2 SMS, 3 WeChat, 4 e-mail, 5 other apps, 6 copy link
    public void dispatchShareItem(MenuItem item) {
        // Ids outside 1 to 6 match no case and do nothing.
        switch (item.getId()) {
            case 2:
                shareBySms();
                break;
            case 1:
                shareToQq();
                break;
            case 3:
                shareToWeixin();
                break;
            case 4:
                shareByEmail();
                break;
            case 5:
                shareByOther();
                break;
            case 6:
                copyLink();
                break;
        }
    }


    public final void copyLink() {
        IntentShare.copyToClipboard(this, shareModel.getSubtitle());
        ToastUtils.showWarningText(this, getString(R.string.share_copy_url_success));
        finish();
    }

    public final void shareByEmail() {
        // onAttached calls finish after dispatching, so the sheet closes here as well. The invite
        // text, with the link, is passed as the email body.
        IntentShare.sendEmail(this, defaultShareText, shareText);
    }

    public final void shareByOther() {
        IntentShare.shareTextWithChooserDefault(this, shareText);
        finish();
    }

    public final void shareBySms() {
        IntentShare.sendSms(this, shareText);
        finish();
    }

    public final void shareToQq() {
        QqShareHelper qqShareHelper = new QqShareHelper(this);
        // QQ and WeChat get a shorter text without the link, because the link is passed as a
        // separate argument.
        qqShareHelper.shareWebpage(defaultShareText, shareModel.getSubtitle(), shareModel.getTitle() + "邀请您加入" + shareModel.getPath() + "。打开链接加入吧", qqListener);
    }

    public final void shareToWeixin() {
        WeChatShare weChatShare = new WeChatShare(this);
        weChatShare.shareWebpageToSession(shareModel.getSubtitle(), defaultShareText,
                shareModel.getTitle() + "邀请您加入" + shareModel.getPath() + "。打开链接加入吧",
                QrCodeUtils.createQrCode(shareModel.getSubtitle(), DisplayUtils.toPixels(this, 60.0F)));
    }

    public final void initShareItems() {
        // The list order sets the grid order, and its ids are the ones dispatchShareItem switches
        // on.
        List<MenuItem> menuItems = Arrays.asList(
                new MenuItem(2, R.drawable.share_sms, "短信"),
                new MenuItem(3, R.drawable.share_weixin, "微信联系人"),
                new MenuItem(1, R.drawable.share_qq, "QQ联系人"),
                new MenuItem(4, R.drawable.share_mail, "电子邮件"),
                new MenuItem(6, R.drawable.share_url, "复制链接"),
                new MenuItem(5, R.drawable.share_other, "其他方式"));

        shareAdapter = new ShareAdapter(this);
        PagedRecyclerHelper.Builder builder = new PagedRecyclerHelper.Builder();
        // Three columns lay the six items out in two rows.
        builder.bindRecyclerView(findViewById(R.id.root_view), R.id.recycler_view1)
                .setDataAdapter(shareAdapter)
                .setSpanCount(3)
                .setLayoutManager(new GridLayoutManager(this, 3))
                .setOrientation(RecyclerView.VERTICAL)
                .setAttachListener(new PagedRecyclerHelper.OnAttachListener() {
                    @Override
                    public void onAttached(RecyclerView.ViewHolder holder) {
                        // The position indexes menuItems directly, which works because the adapter
                        // is given this same list in the same order below.
                        int pos = holder.getAdapterPosition();
                        dispatchShareItem(menuItems.get(pos));
                        finish();
                    }
                })
                .build(this);

        shareAdapter.addAllItems(menuItems);
        shareAdapter.notifyDataSetChanged();
        getWindow().setGravity(Gravity.BOTTOM);

        // Cancel closes the sheet without sharing.
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }
}
