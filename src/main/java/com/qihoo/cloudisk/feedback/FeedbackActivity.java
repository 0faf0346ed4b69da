/*
 * Lets a user write feedback, optionally leave contact details and attach screenshots, then send
 * it. The add-picture button opens a picker for result, and each returned picture's path goes into
 * imagePaths and shows as a thumbnail placed before the last view in the container. Submitting
 * reads the fields and puts account details in front of the content when a user is signed in. It
 * then sends everything through FeedbackManager behind a loading dialog. A FAQ line carries two
 * clickable spans, one opening a help page and one copying a group number.
 */
package com.qihoo.cloudisk.feedback;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;
import com.qihoo.cloudisk.base.BrowserActivity;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;
import com.qihoo.cloudisk.sdk.core.user.SDKUser;
import com.qihoo.cloudisk.upload.local.state.view.album.UploadAlbumActivity;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import android.graphics.drawable.Drawable;
import app.cloud.client.feature.account.AccountManager;
import app.common.dialog.ToastUtils;
import app.net.api.ResultCallback;
import app.common.network.NetResponse;
import app.common.util.ClipboardHelper;
import app.core2.DisplayUtils;
import app.manager.GlobalManager;
import app.permission.PermissionHelper;
import app.ui.dialog.CurrentDialog;
import feedback.FeedbackManager;

import java.util.ArrayList;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {

    public TitleBarLayout titleBar;

    public EditText contactEdit;
    public EditText contentEdit;
    public LinearLayout imageContainer;
    public ImageView addPicView;
    public TextView faqView;
    /**
     * Paths in the order pictures were picked; on submit they become the image array. Nothing here
     * removes an entry.
     */
    public ArrayList<String> imagePaths = new ArrayList<String>();

    public static void start(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    /**
     * Makes a square thumbnail of getImageSize with a 10dp right margin, loads it through Glide,
     * and inserts it before the container's last child so that child stays last. With one child,
     * cout is 1 and the image goes at index 0; with an empty container max keeps the index at 0.
     */
    public final void addImageView(LocalFile file) {
        ImageView iv = new ImageView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getImageSize(), getImageSize());
        layoutParams.rightMargin = DisplayUtils.dip2px(this, 10.0F);
        iv.setLayoutParams(layoutParams);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RequestBuilder<Drawable> request = Glide.with(this).load(file.getPath());
        request.centerCrop();
        request.into(iv);
        int cout = imageContainer.getChildCount();
        imageContainer.addView(iv, Math.max(0, cout - 1));
        // The add button is hidden once the container holds five or more views.
        addPicView.setVisibility(imageContainer.getChildCount() > 4 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only request code 90, the one the picker is started with below, and only with
        // result code 70; a missing intent or a picture with an empty path is ignored.
        if (requestCode == 90 && resultCode == 70) {
            if (data == null) {
                return;
            }
            LocalFile pic = data.getParcelableExtra("extra.pic");
            if (pic == null || TextUtils.isEmpty(pic.getPath())) {
                return;
            }
            imagePaths.add(pic.getPath());
            addImageView(pic);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
        initViews();
    }

    public final int getImageSize() {
        // One thumbnail's width: screen width less 25dp on each side and three 10dp gaps, split
        // four ways. On a 1080px screen at 3x density: (1080 - 75*2 - 30*3) / 4 = (1080 - 150 -
        // 90) / 4 = 210px.
        return (DisplayUtils.getScreenWidth(this) - DisplayUtils.dip2px(this, 25.0F) * 2 - DisplayUtils.dip2px(this, 10.0F) * 3) / 4;
    }

    public final void submitFeedback() {
        // 联系方式
        final String contact = contactEdit.getText().toString().trim();
        // 反馈意见
        String content = contentEdit.getText().toString().trim();
        //反馈截图
        String[] images = new String[imagePaths.size()];
        imagePaths.toArray(images);

        String uid = "";
        //数据判断
        if ("".equals(content)) {
            ToastUtils.showSuccessRes(this, R.string.feedback_input_null);
            return;
        }

        try {
            SDKUser user = GlobalManager.getInstance().getCurrentUser();
            if (user != null) {
                // Gives a prefix like QID=<qid>;EID=<extra>;pay=0; that is put in front of the
                // content text. Any exception leaves uid empty and the content is sent without it.
                uid = formatField("QID", user.qid) + formatField("EID", user.extra) + formatField("pay", AccountManager.getInstance().isVip() ? "1" : "0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        CurrentDialog.showLoading(this);

        // The loading dialog is dismissed on both outcomes; success shows a message and closes the
        // screen, while failure leaves the screen open with the entered text.
        FeedbackManager.getInstance().submitFeedback(new ResultCallback<NetResponse>() {
            @Override
            public void onSuccess(NetResponse data) {
                CurrentDialog.dismissCurrent();
                ToastUtils.showWarningRes(FeedbackActivity.this, R.string.feedback_submitted);
                FeedbackActivity.this.finish();
            }

            @Override
            public boolean onFailure(int errorCode, String errorMsg) {
                CurrentDialog.dismissCurrent();
                return false;
            }
        }, true, uid + content, contact, images);
    }

    /**
     * Each span covers the first place its substring occurs in the warning text. Both substrings
     * must appear in it, since indexOf gives -1 otherwise and setSpan would get a negative start.
     */
    public final SpannableString buildFaqText() {
        final String text = getString(R.string.feedback_faq_warning);
        final String faq = getString(R.string.feedback_faq);
        final String groupNum = getString(R.string.feedback_group_num);

        SpannableString ss = new SpannableString(text);

        //FAQ 展示
        int start = text.indexOf(faq);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                BrowserActivity.startBrowserWithTitle(FeedbackActivity.this, "https://forum.example/faq/firstLevel.html?id=413&channelid=40",
                        getString(R.string.feedback_faq), BrowserActivity.class);
            }
        }, start, start + faq.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        //交流群号复制
        start = text.indexOf(groupNum);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    // Copies the group-number string itself; any exception while copying shows an
                    // error toast instead.
                    ClipboardHelper.copyText(FeedbackActivity.this, groupNum);
                    ToastUtils.showWarningRes(FeedbackActivity.this, R.string.feedback_group_num_copy);
                } catch (Exception e) {
                    ToastUtils.showErrorRes(FeedbackActivity.this, R.string.feedback_group_num_copy_error);
                }
            }
        }, start, start + groupNum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        return ss;
    }

    public final void initViews() {
        titleBar = (TitleBarLayout) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.mine_feedback);
        // The title bar's right-hand action is the only place here that calls submitFeedback.
        titleBar.setRightText("提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });

        contactEdit = (EditText) findViewById(R.id.feedback_contact_edit);
        contentEdit = (EditText) findViewById(R.id.feedback_content_edit);

        imageContainer = (LinearLayout) findViewById(R.id.ll_feedback_image_container);
        addPicView = (ImageView) findViewById(R.id.iv_add_pic);
        ViewGroup.LayoutParams lp = addPicView.getLayoutParams();
        // Sizes the add button like a thumbnail so it lines up with the pictures inserted before
        // it.
        lp.height = lp.width = getImageSize();

        addPicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without read access it asks for storage permission and returns, so this tap does
                // not open the picker.
                if (androidx.core.content.ContextCompat.checkSelfPermission(v.getContext(), "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    //检查存储访问权限
                    new PermissionHelper().checkAndRequest(FeedbackActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, "上传截图需要开启存储访问权限", null);
                    return;
                }
                // Request code 90 is the one onActivityResult checks for.
                UploadAlbumActivity.startForResult(FeedbackActivity.this, "action_pick_pic", 90);
            }
        });

        faqView = (TextView) findViewById(R.id.feedback_faq);
        faqView.setText(buildFaqText());
        // LinkMovementMethod is what lets the ClickableSpans react to taps.
        faqView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Renders one key=value; pair: formatField("pay", "1") gives pay=1;. A null value becomes the
     * text null.
     */
    public final String formatField(String key, String value) {
        return key + "=" + value + ";";
    }

}
