/*
 * Captcha row: it shows a captcha bitmap with a drawn border, clears the answer field for it, and
 * calls a refresh callback when the image is tapped. SmsCodeInput hides this row's layout once an
 * SMS code is requested.
 */
package accounts.ui.header;

import d.k.a.f.q.presenter.Action10;


import com.qihoo.cloudisk.R;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import com.qihoo360.accounts.ui.base.BasePage;
import account.ui.helper.EditTextUtils;

public class CaptchaInputView extends BaseInputView implements View.OnClickListener {

    public ImageView captchaImage;

    public View clearButton;

    public Action10 refreshListener;

    public CaptchaInputView(BasePage fragment, View view) {
        super(fragment, view);
    }
    
    public int getEditTextId() {
        return R.id.qihoo_accounts_captcha;
    }
    
    public int getLayoutId() {
        return R.id.qihoo_accounts_layout_captcha;
    }
    
    public void initViews() {
        super.initViews();
        clearButton = rootView.findViewById(R.id.qihoo_accounts_captcha_del);
        EditTextUtils.bindClearButtonVisibility(host.getActivity(), editText, clearButton);
        captchaImage = rootView.findViewById(R.id.qihoo_accounts_captcha_img);
        captchaImage.setOnClickListener(this);
    }
    
    public void setRefreshListener(Action10 refreshListener) {
        this.refreshListener = refreshListener;
    }
    
    /**
     * Makes the row visible first, since it may have been hidden after an earlier code request.
     */
    public void showCaptcha(Bitmap bitmap) {
        setLayoutVisibility(View.VISIBLE);
        captchaImage.setImageBitmap(addBorder(bitmap));
        editText.setText("");
    }
    
    /**
     * Returns a new bitmap of the same size and recycles the input, so the caller's bitmap must
     * not be drawn again afterwards.
     */
    public final Bitmap addBorder(Bitmap originalBitmap) {
        int width = originalBitmap.getWidth();
        int heightl = originalBitmap.getHeight();
        Bitmap newBitmap = Bitmap.createBitmap(width,heightl, Bitmap.Config.ARGB_8888);
        Rect borderRect = new Rect(0, 0, width, heightl);
        
        Canvas canvas = new Canvas(newBitmap);
        // Copies only the inner pixels; for a 100x40 image that is the rectangle from (1,1) to
        // (99,39), leaving a one-pixel frame blank.
        Rect originalRect = new Rect(1, 1, width - 1, heightl - 1);
        canvas.drawBitmap(originalBitmap, originalRect, originalRect, null);

        Paint paint = new Paint();
        paint.setColor(rootView.getResources().getColor(R.color.captcha_bound_color));
        paint.setStyle(Paint.Style.STROKE);
        // A 2-pixel stroke centred on the bitmap's outer edges falls half outside it, so about one
        // pixel of border shows, covering that blank frame.
        paint.setStrokeWidth(2);
        canvas.drawRect(borderRect, paint);
        originalBitmap.recycle();
        return newBitmap;
    }

    @Override
    public void onClick(View view) {
        if(refreshListener != null) {
            refreshListener.call();
        }
    }
}
