/*
 * Shows a drop-down panel of four category shortcuts under the title bar and slides it in and out
 * vertically. The constructor fixes the panel's top offset. onViewCreated keeps the inflated root
 * in contentView, starts the slide-in and connects each shortcut to a static handler. Each handler
 * closes the panel with the animated dismiss, which slides it back up by its own height, and then
 * starts an activity. contentView is only set in onViewCreated, so the animated dismiss relies on
 * the view having been created first.
 */
package app.file.ui;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.file.file_category.CategoryActivity;
import com.qihoo.cloudisk.function.file.file_category.TimelineActivity;

import app.core2.DisplayUtils;
import app.file.list.ImageTimelineFragment;
import app.common.util.SelectionDialog;

public final class CategoryPopup extends SelectionDialog {
    /**
     * Root of the inflated layout, assigned in onViewCreated; the animated dismiss looks up the
     * sliding panel through it.
     */
    public View contentView;

    public CategoryPopup(Activity activity, View view) {
        super(activity);
        // Default top offset of 88dp, converted to pixels for this display.
        setTopMargin(DisplayUtils.dpToPx(activity, 88.0f));
        // On API 22 and below the default is replaced by the anchor's bottom edge on screen; for
        // example, an anchor at screen y 120 with height 48 gives a margin of 168 pixels.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            int[] iArr = new int[2];
            view.getLocationOnScreen(iArr);
            setTopMargin(iArr[1] + view.getHeight());
        }
    }

    /**
     * Each of the four handlers first dismisses with animation and then launches its target with
     * the popup's context.
     */
    public static final void onTimelineClick(CategoryPopup categoryPopup, View view) {
        categoryPopup.dismiss(true);
        TimelineActivity.startFragment(categoryPopup.getContext(), ImageTimelineFragment.class, null);
    }

    public static final void onDocClick(CategoryPopup categoryPopup, View view) {
        categoryPopup.dismiss(true);
        CategoryActivity.startWithCategory(categoryPopup.getContext(), 1, 2);
    }

    public static final void onVideoClick(CategoryPopup categoryPopup, View view) {
        categoryPopup.dismiss(true);
        CategoryActivity.startWithCategory(categoryPopup.getContext(), 1, 4);
    }

    public static final void onMusicClick(CategoryPopup categoryPopup, View view) {
        categoryPopup.dismiss(true);
        CategoryActivity.startWithCategory(categoryPopup.getContext(), 1, 3);
    }

    /**
     * Moves the view up by its full height and animates it back to 0, so it appears to drop down
     * from above its final position.
     */
    public static final void animateDropdownIn(View view) {
        view.setVisibility(View.VISIBLE);
        view.setTranslationY(-view.getHeight());
        view.animate().translationY(0.0f).setInterpolator(new AccelerateDecelerateInterpolator()).start();
    }

    @Override
    public View createContentView(ViewGroup viewGroup) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dialog_file_category, viewGroup, false);
        return inflate;
    }

    @Override
    public void dismiss(boolean animated) {
        // The base dismiss runs first; the slide-up is started afterwards only when animated is
        // true, and it moves the panel by minus its height, mirroring animateDropdownIn.
        super.dismiss(animated);
        if (animated) {
            View view = this.contentView;
            Object findViewById = view.findViewById(R.id.dropdown_view);
            ((View) findViewById).animate().translationY(-((View) findViewById).getHeight()).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        }
    }

    @Override
    public void onViewCreated(View view) {
        this.contentView = view;
        View findViewById = view.findViewById(R.id.dropdown_view);
        // Hidden until the posted runnable runs, so the panel is not drawn at its resting place
        // before the slide starts.
        findViewById.setVisibility(View.INVISIBLE);
        // Posted rather than called directly, so the height read inside animateDropdownIn comes
        // from a laid-out view.
        findViewById.post(() -> animateDropdownIn(findViewById));
        view.findViewById(R.id.category_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CategoryPopup.onTimelineClick(CategoryPopup.this, view);
            }
        });
        view.findViewById(R.id.category_doc).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CategoryPopup.onDocClick(CategoryPopup.this, view);
            }
        });
        view.findViewById(R.id.category_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CategoryPopup.onVideoClick(CategoryPopup.this, view);
            }
        });
        view.findViewById(R.id.category_music).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CategoryPopup.onMusicClick(CategoryPopup.this, view);
            }
        });
    }
}
