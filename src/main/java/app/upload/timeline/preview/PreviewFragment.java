/*
 * Full-screen pager over local images, with a title bar checkbox that selects the current image.
 * The presenter must be attached before onViewCreated, which calls start; start calls back
 * showPreview, which fills the pager adapter. Page changes and checkbox clicks read and write the
 * presenter's selection. On back, the fragment returns the tab id, the current file and the
 * selection changes as an activity result, then finishes.
 */
package app.upload.timeline.preview;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import app.common.util.IntentExtras;
import app.mvp.status.MvpFragment;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;
import parcel.CloudException;

import java.io.IOException;
import java.util.List;

public class PreviewFragment extends MvpFragment<PreviewPresenter> implements PreviewView {

    private ViewPager viewPager;
    private PreviewPagerAdapter pagerAdapter;
    private TitleBarLayout titleBar;
    private CheckBox selectCheckBox;

    @Override
    public void onStop() {
        super.onStop();
        // The presenter may be absent, so both stop and back handling check it.
        if (presenter != null) {
            presenter.stop();
        }

    }

    @Override
    public boolean interceptBackPress() {
        if (presenter != null) {
            Intent result = new Intent();
            result.putExtra("extras.TAB_ID", presenter.getTabId());
            result.putExtra("extras.CURRENT_LOCAL_FILE", getCurrentFile());
            try {
                // Serialising the actions can throw; then no result is set, but the activity still
                // finishes below.
                IntentExtras.writeExtra(result, "extras.SELECT_ACTIONS", presenter.getSelectActions());
                getActivity().setResult(666, result);
            } catch (IOException | CloudException e) {
                e.printStackTrace();
            }
        }
        ActivityCompat.finishAfterTransition(getActivity());
        // Always consumes the back press, since finishing is done here.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.local_image_preview, container, false);

        viewPager = (ViewPager) root.findViewById(R.id.gallery_view_pager);
        titleBar = (TitleBarLayout) root.findViewById(R.id.local_image_preview_top_bar);
        // The checkbox is inflated into the title bar's right slot, so it is looked up from the
        // title bar.
        titleBar.setRightView(R.layout.layout_preview_checkbox);
        selectCheckBox = (CheckBox) titleBar.findViewById(R.id.checkbox);

        titleBar.findViewById(R.id.title_bar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title bar back button takes the same path as the system back key, so the
                // result is set either way.
                interceptBackPress();
            }
        });

        pagerAdapter = new PreviewPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the title and checkbox in step with the page shown: the file's name, and
                // checked if the presenter holds the file as selected.
                titleBar.setTitle(pagerAdapter.getFiles().get(position).getName());
                selectCheckBox.setChecked(presenter.isSelected(pagerAdapter.getFiles().get(position)));
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        selectCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click has already toggled the box, so isChecked is the new state for the
                // file on screen.
                presenter.setSelected(getCurrentFile(), selectCheckBox.isChecked());
            }
        });

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers showPreview, which needs the pagerAdapter created in onCreateView.
        presenter.start();
    }

    @Override
    public void showPreview(List<LocalFile> files, int initialPosition) {
        // Files must be set before setCurrentItem so the position exists in the adapter;
        // initialPosition must lie within files.
        pagerAdapter.setFiles(files);
        viewPager.setCurrentItem(initialPosition);
        // Title and checkbox are set here directly so they match initialPosition without relying
        // on the page-change listener.
        titleBar.setTitle(files.get(initialPosition).getName());
        selectCheckBox.setChecked(presenter.isSelected(pagerAdapter.getFiles().get(initialPosition)));
    }

    private LocalFile getCurrentFile() {
        // Valid only after showPreview has supplied files.
        return pagerAdapter.getFiles().get(viewPager.getCurrentItem());
    }

    public void toggleTitleBar() {
        // Cancelling first stops a running slide from finishing after the new one starts.
        titleBar.animate().cancel();
        // translationY 0 means fully shown, so the bar slides up by its measured height and fades
        // out over 400 ms. Any other offset, including one left by a cancelled slide, brings the
        // bar back.
        if (titleBar.getTranslationY() == 0) {
            titleBar.animate().setDuration(400).alpha(0).translationY(-titleBar.getMeasuredHeight()).start();
        } else {
            titleBar.animate().setDuration(400).alpha(1).translationY(0).start();
        }
    }

}
