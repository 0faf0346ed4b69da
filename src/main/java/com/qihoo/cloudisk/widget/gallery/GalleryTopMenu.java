/*
 * Top bar for the gallery screen: it inflates its own layout into itself, shows a name text, and
 * forwards taps on the back and more buttons to the GalleryTopMenuListener given at construction.
 */
package com.qihoo.cloudisk.widget.gallery;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.cloudisk.R;

/**
 * 画廊页的顶部栏
 */
public class GalleryTopMenu extends RelativeLayout implements View.OnClickListener {
    private GalleryTopMenuListener listener;
    private TextView nameView;
    private ImageView moreButton;

    public GalleryTopMenu(Context context, GalleryTopMenuListener listener) {
        super(context);
        this.listener = listener;
        // Attaches the inflated children to this layout, so the findViewById calls below can find
        // them.
        inflate(context, R.layout.gallery_top_menu, this);
        nameView = (TextView) findViewById(R.id.textName);
        moreButton = (ImageView) findViewById(R.id.iv_more);
        moreButton.setOnClickListener(this);
        findViewById(R.id.btnBack).setOnClickListener(this);
    }

    public void setNameText(String text) {
        nameView.setText(text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                // With a null listener, both buttons do nothing.
                if (listener != null) {
                    listener.onBackClicked();
                }
                break;
            case R.id.iv_more:
                if (listener != null) {
                    listener.onMoreClicked();
                }
                break;
            default:
                break;
        }
    }

    /**
     * One callback per button, fired from onClick.
     */
    public interface GalleryTopMenuListener {
        void onBackClicked();

        void onMoreClicked();
    }
}
