/*
 * Hosts the image preview. A ViewPager pages through local files, and a title bar shows the
 * current file name and a selection checkbox. The presenter starts in onViewCreated and calls back
 * showFiles, which fills the adapter and jumps to the start page. Page changes then refresh the
 * title and checkbox from the presenter. Leaving through the back button or interceptBackPress
 * returns the tab id, the current file and the presenter's SelectAction list with result code 666,
 * then finishes the activity.
 */
package com.qihoo.cloudisk.upload.local.state.view.image.preview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.exceptions.ParcelTooLargeException;
import com.qihoo.cloudisk.mvp.BaseMvpFragment;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;
import app.common.util.IntentExtras;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import java.io.IOException;
import java.util.List;

public class PreviewFragment extends BaseMvpFragment<PreviewContract.PreviewPresenter> implements PreviewContract.PreviewView {

    private ViewPager pager;
    private TitleBarLayout titleBar;
    private PreviewPagerAdapter adapter;
    private CheckBox checkBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.local_image_preview, container, false);

        pager = (ViewPager) view.findViewById(R.id.gallery_view_pager);
        titleBar = (TitleBarLayout) view.findViewById(R.id.local_image_preview_top_bar);
        // The checkbox layout has to be attached as the title bar's right view before findViewById
        // can find R.id.checkbox.
        titleBar.setRightView(R.layout.layout_preview_checkbox);
        checkBox = (CheckBox) titleBar.findViewById(R.id.checkbox);


        titleBar.findViewById(R.id.title_bar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interceptBackPress();
            }
        });

        // The adapter is given this fragment so that a tap on any page can call animateTitleBar.
        adapter = new PreviewPagerAdapter(this);
        pager.setAdapter(adapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                titleBar.setTitle(adapter.getFiles().get(position).getFileName());
                // The checkbox state is not stored per page; it is read from the presenter each
                // time a page is selected.
                checkBox.setChecked(presenter.isSelected(adapter.getFiles().get(position)));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled, so isChecked is the new state. The change only
                // reaches the presenter's working set, and it leaves this screen through
                // interceptBackPress.
                presenter.setSelected(getCurrentFile(), checkBox.isChecked());
            }
        });


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter registers itself in its constructor, so it must exist before this call.
        // start leads back into showFiles.
        presenter.start();
    }

    @Override
    public void showFiles(List<LocalFile> files, int initialPosition) {
        adapter.setFiles(files);
        // setCurrentItem does not call onPageSelected when the pager is already on that page, such
        // as position 0. The title and checkbox are therefore set directly below.
        pager.setCurrentItem(initialPosition);
        titleBar.setTitle(files.get(initialPosition).getFileName());
        checkBox.setChecked(presenter.isSelected(adapter.getFiles().get(initialPosition)));
    }

    private LocalFile getCurrentFile() {
        return adapter.getFiles().get(pager.getCurrentItem());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null)
            presenter.destroy();
    }

    @Override
    public boolean interceptBackPress() {
        if (presenter != null) {
            // If writing the action array fails, the error is printed and no result is set, but
            // the activity still finishes below.
            Intent intent = new Intent();
            intent.putExtra("extras.TAB_ID", presenter.getTabId());
            intent.putExtra("extras.CURRENT_LOCAL_FILE", getCurrentFile());
            try {
                IntentExtras.writeExtra(intent, "extras.SELECT_ACTIONS", presenter.getSelectActions());
                getActivity().setResult(666, intent);
            } catch (IOException | ParcelTooLargeException e) {
                e.printStackTrace();
            }
        }
        ActivityCompat.finishAfterTransition(getActivity());
        return true;
    }

    /**
     * Toggles the title bar. When it rests at translationY 0, it slides up by its measured height
     * and fades out over 400 ms; otherwise it slides back and fades in. Any running animation is
     * cancelled first. A tap during either animation leaves translationY non-zero, so the bar is
     * shown again.
     */
    public void animateTitleBar() {
        titleBar.animate().cancel();
        if (titleBar.getTranslationY() == 0.0f) {
            titleBar.animate()
                    .setDuration(400)
                    .alpha(0)
                    .translationY(-titleBar.getMeasuredHeight())
                    .start();
        } else {
            titleBar.animate()
                    .setDuration(400)
                    .alpha(1.0f)
                    .translationY(0.0f)
                    .start();
        }
    }
}
