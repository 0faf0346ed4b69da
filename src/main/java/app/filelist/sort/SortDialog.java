/*
 * Pops up a menu of three sort columns, name, time and size, below an anchor view and reports the
 * chosen sort type to a SortListener. Types come in pairs: 1-2 for name, 3-4 for time, 5-6 for
 * size. Tapping the current column swaps within its pair, and tapping another column starts that
 * column at 1, 4 or 6. The arrow icons show which type of the pair is active, and each click ends
 * with the dialog dismissing itself with a scale-out animation.
 */
package app.filelist.sort;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.cloudisk.App;
import com.qihoo.cloudisk.R;

import app.common.util.Analytics;
import app.common.util.SelectionDialog;

public class SortDialog extends SelectionDialog implements View.OnClickListener {
    public TextView timeText;
    public TextView nameText;
    public TextView sizeText;
    public ImageView sizeArrow;
    public ImageView nameArrow;
    public ImageView timeArrow;

    /**
     * Current sort type, from 1 to 6; onClick changes it before it tells the listener.
     */
    public int sortType;

    public View contentView;

    public SortListener listener;

    /**
     * The content is placed just below this view when the dialog is shown.
     */
    public View anchorView;

    public SortDialog(Activity activity, View anchorView, SortListener listener, int sortType) {
        super(activity);
        this.anchorView = anchorView;
        this.listener = listener;
        this.sortType = sortType;
    }

    @Override
    public View createContentView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.file_sort_dialog, parent, false);
    }

    @Override
    public void onViewCreated(View root) {
        bindViews(root, sortType);

        contentView = root.findViewById(R.id.content_view);
        // Kept hidden until playShowAnimation runs, so the content does not flash at its unshifted
        // position.
        contentView.setVisibility(View.INVISIBLE);
        // Posted so that positioning and the animation run later on the UI thread rather than
        // while the view is being created.
        root.post(() -> playShowAnimation(root));

    }

    @Override
    public void dismiss(boolean animated) {
        super.dismiss(animated);
        // Any running show animation is cancelled before the hide animation is posted.
        contentView.clearAnimation();
        contentView.post(() -> playHideAnimation());
    }

    private void playHideAnimation() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_out_top_right);
        contentView.startAnimation(animation);
    }

    private void playShowAnimation(View rootView) {
        int[] position = new int[2];
        anchorView.getLocationOnScreen(position);
        // Shifts the whole root down to the anchor's bottom edge in screen coordinates: an anchor
        // at y 200 that is 48 high gives a translation of 248.
        rootView.setTranslationY(position[1] + anchorView.getHeight());

        contentView.setVisibility(View.VISIBLE);
        contentView.clearAnimation();
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_in_top_right);
        contentView.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        // Tracked on every click, including clicks that match no case below.
        Analytics.trackEvent(App.getInstance(),"sort.files");
        switch (v.getId()) {
            case R.id.sort_name:
                // Name toggles between 1 and 2; from any other type it starts at 1.
                switch (sortType) {
                    case 1:
                        sortType = 2;
                        listener.onSortChanged(sortType);
                        break;
                    case 2:
                        sortType = 1;
                        listener.onSortChanged(sortType);
                        break;
                    default:
                        sortType = 1;
                        listener.onSortChanged(sortType);
                        break;
                }
                // Only the text selection is updated here; the arrows were set once in bindViews,
                // and the dialog closes right after.
                nameText.setSelected(true);
                timeText.setSelected(false);
                sizeText.setSelected(false);

                break;
            case R.id.sort_time:
                // Time toggles between 3 and 4; from any other type it starts at 4.
                switch (sortType) {
                    case 3:
                        sortType = 4;
                        listener.onSortChanged(sortType);
                        break;
                    case 4:
                        sortType = 3;
                        listener.onSortChanged(sortType);
                        break;
                    default:
                        sortType = 4;
                        listener.onSortChanged(sortType);
                        break;
                }
                nameText.setSelected(false);
                timeText.setSelected(true);
                sizeText.setSelected(false);
                break;
            case R.id.sort_size:
                // Size toggles between 5 and 6; from any other type it starts at 6.
                switch (sortType) {
                    case 5:
                        sortType = 6;
                        listener.onSortChanged(sortType);
                        break;
                    case 6:
                        sortType = 5;
                        listener.onSortChanged(sortType);
                        break;
                    default:
                        sortType = 6;
                        listener.onSortChanged(sortType);
                        break;
                }
                nameText.setSelected(false);
                timeText.setSelected(false);
                sizeText.setSelected(true);
                break;
        }
        // Every click closes the dialog, whether or not it changed the type.
        dismiss(true);
    }

    public final void bindViews(View view, int sortType) {
        View nameView = view.findViewById(R.id.sort_name);
        View timeView = view.findViewById(R.id.sort_time);
        View sizeView = view.findViewById(R.id.sort_size);
        timeText = view.findViewById(R.id.tv_sort_time);
        nameText = view.findViewById(R.id.tv_sort_name);
        sizeText = view.findViewById(R.id.tv_sort_size);
        sizeArrow = view.findViewById(R.id.iv_arrow_for_size);
        nameArrow = view.findViewById(R.id.iv_arrow_for_name);
        timeArrow = view.findViewById(R.id.iv_arrow_for_time);

        nameView.setOnClickListener(this);
        timeView.setOnClickListener(this);
        sizeView.setOnClickListener(this);
        sizeArrow.setOnClickListener(this);
        // Shows the arrow and the selected text for the type passed to the constructor.
        updateArrows(sortType);
    }

    public final void updateArrows(int sortType) {
        // The arrow-down types are 1, 4 and 6, which are the same types each column starts at on a
        // first tap; a type outside 1 to 6 leaves every arrow as laid out.
        switch (sortType) {
            case 1:
                nameArrow.setVisibility(View.VISIBLE);
                sizeArrow.setVisibility(View.INVISIBLE);
                timeArrow.setVisibility(View.INVISIBLE);
                nameArrow.setImageResource(R.drawable.ic_sort_arrow_down);
                nameText.setSelected(true);
                break;
            case 2:
                nameArrow.setVisibility(View.VISIBLE);
                sizeArrow.setVisibility(View.INVISIBLE);
                timeArrow.setVisibility(View.INVISIBLE);
                nameArrow.setImageResource(R.drawable.ic_sort_arrow_up);
                nameText.setSelected(true);
                break;
            case 3:
                nameArrow.setVisibility(View.INVISIBLE);
                sizeArrow.setVisibility(View.INVISIBLE);
                timeArrow.setVisibility(View.VISIBLE);
                timeArrow.setImageResource(R.drawable.ic_sort_arrow_up);
                timeText.setSelected(true);
                break;
            case 4:
                nameArrow.setVisibility(View.INVISIBLE);
                sizeArrow.setVisibility(View.INVISIBLE);
                timeArrow.setVisibility(View.VISIBLE);
                timeArrow.setImageResource(R.drawable.ic_sort_arrow_down);
                timeText.setSelected(true);
                break;
            case 5:
                nameArrow.setVisibility(View.INVISIBLE);
                sizeArrow.setVisibility(View.VISIBLE);
                timeArrow.setVisibility(View.INVISIBLE);
                sizeArrow.setImageResource(R.drawable.ic_sort_arrow_up);
                sizeText.setSelected(true);
                break;
            case 6:
                nameArrow.setVisibility(View.INVISIBLE);
                sizeArrow.setVisibility(View.VISIBLE);
                timeArrow.setVisibility(View.INVISIBLE);
                sizeArrow.setImageResource(R.drawable.ic_sort_arrow_down);
                sizeText.setSelected(true);
                break;
        }
    }

    @Override
    public int getStartColor() {
        return 0;
    }

    @Override
    public int getEndColor() {
        return 0;
    }

    public interface SortListener {
        void onSortChanged(int sortType);
    }

}
