/*
 * Compound view that inflates a circle made of a rotating progress ring, a white ring, center
 * text, a WaveView, a MarkView and a backup button. Backup clicks and the end of the check-mark
 * animation are forwarded to an optional LoadingListener. initViews runs from onFinishInflate, so
 * an instance built in code has no children until initViews is called. reset puts the children
 * back into the idle state, with the button clickable and the text showing.
 */
package com.qihoo.cloudisk.contact.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.cloudisk.R;

public class LoadingCircle extends FrameLayout {
    public View progressRing;
    public TextView centerText;
    public ImageView whiteRing;
    public ImageView backupButton;
    public WaveView waveView;
    public MarkView markView;
    /**
     * May be null; both forwarding callbacks check it before use.
     */
    public LoadingListener loadingListener;
    public ObjectAnimator rotateAnimator;

    public LoadingCircle(Context context) {
        super(context);
    }

    public LoadingCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and then added, so the layout becomes a single child of this
        // FrameLayout.
        View v = inflater.inflate(R.layout.big_circle_view, null);
        addView(v);

        progressRing = v.findViewById(R.id.layout_progress_ring);
        whiteRing = v.findViewById(R.id.iv_white_ring);
        centerText = v.findViewById(R.id.tv_center);
        waveView = v.findViewById(R.id.wave_view);
        backupButton = v.findViewById(R.id.iv_backup);

        progressRing.setVisibility(GONE);
        whiteRing.setVisibility(VISIBLE);
        markView = v.findViewById(R.id.iv_mark);
        markView.setFinishListener(new MarkView.FinishListener() {
            @Override
            public void onFinish() {
                if(loadingListener != null){
                    loadingListener.onAnimationFinished();
                }
            }
        });

        // One full turn every 1500 ms at constant speed, repeating endlessly once started; nothing
        // in this class starts it.
        rotateAnimator = ObjectAnimator.ofFloat(progressRing, "rotation", 0f, 360f);
        rotateAnimator.setDuration(1500);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(loadingListener != null){
                    loadingListener.onBackupClick();
                }
            }
        });

        // Must come after every findViewById above, since reset dereferences all of these
        // children.
        reset();
    }

    public void reset(){
        backupButton.setClickable(true);
        // Only sets the wave's animating flag; the wave keeps redrawing on its own schedule.
        waveView.startAnimation();
        markView.setVisibility(GONE);
        whiteRing.setVisibility(VISIBLE);
        progressRing.setVisibility(GONE);
        centerText.setVisibility(VISIBLE);
        centerText.setText("一键备份");
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void setOnLoadingListener(LoadingListener listener){
        loadingListener = listener;
    }

    public interface LoadingListener{
        void onAnimationFinished();
        void onBackupClick();
    }
}
