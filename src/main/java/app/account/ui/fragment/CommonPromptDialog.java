/*
 * Builds a prompt view with a text body and two buttons, meant to be added to and removed from a
 * page through DialogViewManager. The constructor inflates the layout into this view and then
 * wires both buttons. Each click removes the prompt from its host first, then reports the button
 * index, 1 or 2, to whatever listener setOnClickEvent last stored.
 */
package app.account.ui.fragment;

import com.qihoo.cloudisk.R;

import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo360.accounts.ui.base.BasePage;
import account.ui.helper.DialogViewManager;

/**
 * 通用弹窗
 */
public class CommonPromptDialog extends BaseLoginView{
    /**
     * Generic two-button prompt shown inside a BasePage host.
     */
    public ViewGroup dialogView;
    public ButtonClickListener clickListener ;
    public TextView contentView;

    public CommonPromptDialog(BasePage host,Bundle bundle){
        super(host,bundle);
        // inflate with a non-null root attaches the layout to this view and returns that root, so
        // dialogView is this view itself.
        dialogView = (ViewGroup) LayoutInflater.from(host
                        .getActivity())
                .inflate(R.layout.view_dialog_qihoo_account_common_prompt_dialog, this);
        setupButtons(bundle);
    }

    @Override
    public String getLayoutKey(){
        return "qihoo_account_common_prompt_view";
    }

    public void setupButtons(Bundle bundle) {
        // setContent relies on contentView, which is only assigned once both of these checks pass.
        if(host == null){
            return;
        }
        final ViewGroup dialogView = this.dialogView;
        if(dialogView == null){
            return;
        }
        contentView = (TextView) dialogView.findViewById(R.id.content);
        dialogView.findViewById(R.id.button1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal happens even when no listener is set. The listener is looked up at click
                // time, so one set after construction still receives index 1.
                DialogViewManager.getInstance().removeDialog(host,CommonPromptDialog.this);
                if(getClickListener(CommonPromptDialog.this) != null){
                    getClickListener(CommonPromptDialog.this).onButtonClick(v,1);
                }
            }
        });
        dialogView.findViewById(R.id.button2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogViewManager.getInstance().removeDialog(host,CommonPromptDialog.this);
                if(getClickListener(CommonPromptDialog.this) != null){
                    getClickListener(CommonPromptDialog.this).onButtonClick(v,2);
                }
            }
        });
    }

    /**
     * 设置弹窗文本
     * @param charSequence 弹窗文本
     */
    public void setContent(CharSequence charSequence){
        contentView.setText(charSequence);
        // LinkMovementMethod lets clickable spans in the text respond to taps, and the transparent
        // highlight hides the tap background over them.
        contentView.setMovementMethod(new LinkMovementMethod());
        contentView.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * 点击事件（第一个按钮，第二个按钮）
     * @param listener
     */
    public void setOnClickEvent(ButtonClickListener listener){
        this.clickListener = listener;
    }

    public interface ButtonClickListener{
        void onButtonClick(View view ,int index);
    }

    public static ButtonClickListener getClickListener(CommonPromptDialog commonAlertDialog) {
        return commonAlertDialog.clickListener;
    }
}
