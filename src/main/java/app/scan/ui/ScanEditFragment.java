/*
 * Shows every scan of the shared session as ViewPager pages, one ScanPreviewFragment each, and
 * applies the bottom actions to whichever page is current. Crop hands the scan to the editor,
 * optimize toggles its flag and makes the live page re-render, and rotate turns it a quarter turn.
 * Delete removes the scan from the session and refreshes the pager, leaving the screen once none
 * remain. The adapter reads its count and items straight from the session, so each change to that
 * list must be followed by notifyDataSetChanged. Next builds one PDF from all scans on a task
 * whose result is posted back to the host through a Handler.
 */
package app.scan.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import scan.session.ScanCallback;
import scan.session.ScanSession;
import scan.session.StringKey;
import app.scan.core.adapter.ScanPagerAdapter;
import scan.task.PdfGenerateTask;
import d.e.util.FileUtils2;
import d.e.util.Logger2;
import d.e.util.SystemUtils;
import com.qihoo.cloudisk.R;
import app.resources.ViewIds;

import com.cybezo.cv.model.ScanInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 图像预览界面
 */
public class ScanEditFragment extends BaseScanFragment{
    private Logger2 logger = new Logger2(ScanEditFragment.class.getSimpleName());

    private View rootView;
    private ViewPager viewPager;

    private TextView deleteText;
    private TextView rotateText;
    private TextView cropText;
    private TextView optimizeText;
    private ImageView optimizeIcon;

    private View deleteArea;
    private View rotateArea;
    private View cropArea;
    private View optimizeArea;

    private View backArea;
    private TextView titleText;
    private TextView nextButton;
    /**
     * Only the most recently started PDF task is kept; starting another asks this one to stop
     * first.
     */
    private PdfGenerateTask pdfTask;


    /**
     * Page to show: first taken from the INDEX argument, then updated by the pager's page
     * selections.
     */
    private int currentIndex;

    private ScanPagerAdapter pagerAdapter;
    ScanSession presenter;
    private ScanCallback host;
    /**
     * A Handler built with no looper argument binds to the thread that creates the fragment, and
     * that is where the PDF result is delivered.
     */
    private Handler handler = new Handler();

    public static Fragment newInstance(int index) {
        Fragment fragment = new ScanEditFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("INDEX", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The starting page comes from newInstance's INDEX argument, and the host cast requires
        // the activity to implement ScanCallback.
        this.currentIndex = this.getArguments().getInt("INDEX");
        host = (ScanCallback) this.getActivity();
        presenter = host.getSession();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike the other scan fragments, this one inflates a fresh layout every time, so
        // initViews rebuilds the adapter and listeners for each new view.
        rootView = inflater.inflate(R.layout.fragment_edit, null);
        initViews();
        return rootView;
    }

    /**
     * 返回上一个界面
     * @return true, 消耗回退事件
     */
    @Override
    public boolean handleBackPressed() {
        // Back always leaves for the session's default page and consumes the event.
        presenter.showDefaultPage();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        SystemUtils.clearFullscreenFlag(getActivity());
        SystemUtils.applyImmersiveUi(getActivity());
    }



    private void updatePage(int pos){
        // The title is 1-based over the session count; for example, position 0 of 3 scans reads
        // 1/3.
        titleText.setText(String.format(Locale.getDefault(), "%d/%d", pos + 1, presenter.getCount()));
        ScanInfo scanInfo = presenter.getScanInfo(pos);
        if(scanInfo != null){
            // The optimize button offers the opposite of the current state: an optimized scan
            // shows restore, an unoptimized one shows optimize.
            optimizeIcon.setImageResource(scanInfo.isOptimized() ? R.drawable.ic_reduce : R.drawable.ic_filters);
            optimizeText.setText(presenter.resolve(scanInfo.isOptimized() ? StringKey.string_restore : StringKey.string_optimize));
        }
    }

    void generatePdf() {
        // The host is told work has started, with the generating text, before the task exists;
        // onFinish later reports false. resolve yields a string resource id here, as getString
        // takes one.
        host.onResult(true, getString(presenter.resolve(StringKey.string_generating)));
        if (this.pdfTask != null) {
            // A previous task is asked to stop before the new one replaces it in pdfTask.
            this.pdfTask.requestStop();
        }
        // The pattern ends in milliseconds, so two taps within one second still get different file
        // names. The timestamp is formatted into the localized name string.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssS", Locale.getDefault());
        String time = formatter.format(new Date(System.currentTimeMillis()));
        String name = getString(presenter.resolve(StringKey.string_pdf_name), time);
        logger.startTimer("单线程生成pdf");

        this.pdfTask = new PdfGenerateTask(presenter.getScanInfos(), FileUtils2.getPdfPath(getContext(), name), new PdfGenerateTask.PdfCallback() {
            @Override
            public void onFinish(final String s) {
                logger.printCost("单线程生成pdf");
                // The host callbacks are posted to the handler so they run on its thread,
                // whichever thread calls onFinish. The busy state is cleared before the path s is
                // delivered.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        host.onResult(false, null);
                        host.onPdfCreated(s);
                    }
                });
            }
        });
        this.pdfTask.startTask();
    }

    private void initViews(){

        this.viewPager = rootView.findViewById(ViewIds.view_pager);
        this.cropArea = rootView.findViewById(ViewIds.area_crop);
        this.optimizeArea = rootView.findViewById(ViewIds.area_optimize);
        this.rotateArea = rootView.findViewById(ViewIds.area_rotate);
        this.deleteArea = rootView.findViewById(ViewIds.area_delete);

        this.optimizeIcon = rootView.findViewById(ViewIds.image_optimize);
        this.optimizeText = rootView.findViewById(ViewIds.text_optimize);

        cropText = this.rootView.findViewById(ViewIds.text_crop);
        rotateText = this.rootView.findViewById(ViewIds.text_rotate);
        deleteText = this.rootView.findViewById(ViewIds.text_delete);

        this.backArea = rootView.findViewById(ViewIds.view_back);
        this.titleText = rootView.findViewById(ViewIds.text_title);
        this.nextButton = rootView.findViewById(ViewIds.text_next);

        this.nextButton.setText(presenter.resolve(StringKey.string_edit_over));

        this.cropText.setText(presenter.resolve(StringKey.string_crop));
        this.rotateText.setText(presenter.resolve(StringKey.string_rotate));
        this.deleteText.setText(presenter.resolve(StringKey.string_delete));


        this.cropArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Crop edits the scan shown on the current page.
                int index = viewPager.getCurrentItem();
                ScanInfo scanInfo = presenter.getScanInfo(index);
                presenter.showEditor(scanInfo);
            }
        });
        this.optimizeArea.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int index = ScanEditFragment.this.viewPager.getCurrentItem();
                ScanInfo scanInfo = presenter.getScanInfo(index);
                if (scanInfo != null) {
                    scanInfo.setOptimized(!scanInfo.isOptimized());

                    // The tag is rebuilt the way the pager adapter names its fragments, from the
                    // pager id and the item id, so the page already on screen can be found and
                    // reloaded. A page not yet created gets the updated scan through getItem.
                    String tag = ScanPagerAdapter.makeFragmentName(viewPager.getId(), pagerAdapter.getItemId(index));
                    Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
                    if (fragment != null && fragment instanceof ScanPreviewFragment) {
                        ((ScanPreviewFragment) fragment).reloadScanInfo(scanInfo);
                    }
                }
                // This runs even when scanInfo is null, so the title and button stay in step with
                // the current page.
                ScanEditFragment.this.updatePage(index);
            }
        });
        this.rotateArea.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int index = ScanEditFragment.this.viewPager.getCurrentItem();
                ScanInfo scanInfo = presenter.getScanInfo(index);
                if (scanInfo != null) {
                    // Adding 270 and then wrapping at 360 gives a quarter turn: 0 becomes 270, 270
                    // becomes 180, and 90 becomes 0.
                    int angle = scanInfo.getRotation().getDegrees() + 270;
                    if (angle >= 360) {
                        angle %= 360;
                    }

                    scanInfo.setRotation(angle);

                    String tag = ScanPagerAdapter.makeFragmentName(viewPager.getId(), pagerAdapter.getItemId(index));
                    Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
                    // The live page only reorients if its bitmap is already shown; otherwise it
                    // starts a fresh load.
                    if (fragment != null && fragment instanceof ScanPreviewFragment) {
                        ((ScanPreviewFragment) fragment).setScanInfo(scanInfo);
                    }
                }
            }
        });
        this.deleteArea.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int count = presenter.getCount();
                // There is nothing to delete when the session is empty.
                if(count <= 0){
                    return;
                }
                int index = ScanEditFragment.this.viewPager.getCurrentItem();
                logger.debug("删除当前的item位置：" + index);
                logger.debug("当前的item数量：" + count);
                presenter.removeScanInfo(index);
                // notifyDataSetChanged makes the pager ask getItemPosition for each page, so the
                // deleted scan's fragment is dropped and the later pages move down.
                ScanEditFragment.this.pagerAdapter.notifyDataSetChanged();
                count = presenter.getCount();

                logger.debug("移除后的item数量：" + count);
                // The title is refreshed from the pager's current item after the shift. With no
                // scans left, the screen closes through the activity's back handling.
                if (count > 0) {
                    ScanEditFragment.this.updatePage(ScanEditFragment.this.viewPager.getCurrentItem());
                } else {
                    ScanEditFragment.this.getActivity().onBackPressed();
                }
            }
        });

        this.backArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanEditFragment.this.generatePdf();
            }
        });

        // Count and items come live from the session, so the adapter keeps no list of its own.
        this.pagerAdapter = new ScanPagerAdapter(getChildFragmentManager()){
            public int getCount() {
                return presenter.getCount();
            }

            public int getItemPosition(Object object) {
                int index;
                if ( object instanceof ScanPreviewFragment) {
                    ScanInfo scanInfo = ((ScanPreviewFragment) object).getScanInfo();
                    // Pages are located by their scan, so after a delete a surviving fragment
                    // moves to its scan's new index.
                    index = presenter.indexOf(scanInfo);
                    // -2 is the pager's "position none"
                    return index == -1 ? -2 : index;
                } else {
                    return super.getItemPosition(object);
                }
            }

            @Override
            public Fragment getItem(int position) {
                ScanInfo scanInfo = presenter.getScanInfo(position);
                return ScanPreviewFragment.newInstance(scanInfo);
            }

            @Override
            public long getItemId(int position) {
                ScanInfo scanInfo = presenter.getScanInfo(position);
                // Item ids come from the image path, so a page keeps its fragment tag when earlier
                // pages are removed; the optimize and rotate handlers rebuild that same tag to
                // find it.
                return scanInfo.getPath().hashCode();
            }
        };
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                ScanEditFragment.this.currentIndex = position;
                ScanEditFragment.this.updatePage(ScanEditFragment.this.currentIndex);
            }
        });
        // updatePage is also called directly, because setting the item the pager already shows
        // (such as 0 right after setAdapter) does not fire onPageSelected.
        this.viewPager.setCurrentItem(this.currentIndex);
        updatePage(this.currentIndex);
    }
}
