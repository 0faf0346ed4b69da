/*
 * Shows every scanned page in a ViewPager of ImagePreviewFragment pages, with crop, optimize,
 * rotate and delete acting on the page currently shown and a button that exports all pages to a
 * PDF. Page data lives in the shared ScanManager list. Each action reads the pager's current item,
 * changes that ScanInfo, then updates the matching child fragment found by its pager tag and
 * refreshes the title and optimize button. The starting page comes from the INDEX argument and is
 * tracked in currentIndex as the user swipes. Export runs on a PdfExportWorker whose completion is
 * posted back through a Handler to the host Activity.
 */
package com.cybezo.cv.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.cv.ResType;
import com.cybezo.cv.ScanHost;
import com.cybezo.cv.ScanManager;
import com.cybezo.cv.model.ScanInfo;
import com.cybezo.cv.util.DisplayUtils;
import com.cybezo.cv.util.FileUtils2;
import com.cybezo.cv.util.Logger2;
import com.cybezo.cv.view.PagerAdapter;
import com.cybezo.cv.work.PdfExportWorker;
import com.cybezo.scan.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 查看编辑
 */
public class EditFragment extends BaseFragment {
    private View rootView;
    private ViewPager viewPager;
    private View cropArea;
    private View optimizeArea;
    private View rotateArea;
    private View deleteArea;
    private TextView cropText;
    private TextView rotateText;
    private TextView deleteText;
    private TextView optimizeText;
    private ImageView optimizeIcon;
    private View backButton;
    private TextView nextButton;
    private TextView titleText;
    /**
     * Starting page from the arguments, then updated on every page selection.
     */
    private int currentIndex;
    private PagerAdapter pagerAdapter;
    private Logger2 logger = new Logger2(EditFragment.class.getSimpleName());
    /**
     * Created with the fragment, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    private Handler handler = new Handler();
    private ScanHost host;
    private ScanManager scanManager;
    /**
     * Holds the latest export; starting a new export stops this one first.
     */
    PdfExportWorker pdfWorker;

    public static Fragment newInstance(int index) {
        Fragment editFragment = new EditFragment();
        Bundle arg = new Bundle();
        arg.putInt("INDEX", index);
        editFragment.setArguments(arg);
        return editFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentIndex = getArguments().getInt("INDEX");
        // The Activity must implement ScanHost, otherwise this cast throws ClassCastException.
        host = (ScanHost) getActivity();
        scanManager = host.getScanManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated fresh on every view creation, so initViews rebuilds the adapter and listeners
        // each time the fragment returns from the back stack.
        rootView = inflater.inflate(R.layout.fragment_edit, null);
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        DisplayUtils.setupStatusBar(getActivity());
        DisplayUtils.setupNavigationBar(getActivity());
    }

    private void initViews() {
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        cropArea = rootView.findViewById(R.id.area_crop);
        optimizeArea = rootView.findViewById(R.id.area_optimize);
        rotateArea = rootView.findViewById(R.id.area_rotate);
        deleteArea = rootView.findViewById(R.id.area_delete);
        optimizeIcon = (ImageView) rootView.findViewById(R.id.image_optimize);
        optimizeText = (TextView) rootView.findViewById(R.id.text_optimize);
        cropText = (TextView) rootView.findViewById(R.id.text_crop);
        rotateText = (TextView) rootView.findViewById(R.id.text_rotate);
        deleteText = (TextView) rootView.findViewById(R.id.text_delete);
        backButton = rootView.findViewById(R.id.view_back);
        titleText = (TextView) rootView.findViewById(R.id.text_title);
        nextButton = (TextView) rootView.findViewById(R.id.text_next);
        //资源设置
        nextButton.setText(scanManager.getResId(ResType.string_edit_over));
        cropText.setText(scanManager.getResId(ResType.string_crop));
        rotateText.setText(scanManager.getResId(ResType.string_rotate));
        deleteText.setText(scanManager.getResId(ResType.string_delete));
        //设置监听器
        cropArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入裁切编辑页面
                int cur = viewPager.getCurrentItem();
                ScanInfo scanInfo = scanManager.getScanInfo(cur);
                scanManager.showDotModify(scanInfo);
            }
        });
        optimizeArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int cur = viewPager.getCurrentItem();
                ScanInfo scanInfo = scanManager.getScanInfo(cur);
                if (scanInfo != null) {
                    // Toggles the flag, so a second tap restores the previous setting.
                    scanInfo.setOptimized(!scanInfo.isOptimized());
                    // Finds the child fragment for the current page by the tag the adapter gives
                    // it, built from the pager id and the page's stable item id. Only a live
                    // ImagePreviewFragment is updated.
                    String fragmentName = PagerAdapter.makeFragmentName(viewPager.getId(), pagerAdapter.getItemId(cur));
                    Fragment foundFragment = getChildFragmentManager().findFragmentByTag(fragmentName);
                    if (foundFragment != null && foundFragment instanceof ImagePreviewFragment) {
                        ((ImagePreviewFragment) foundFragment).setScanInfo(scanInfo);
                    }
                }
                // Called even when scanInfo is null, so the title and optimize button follow the
                // current page.
                updatePageInfo(cur);
            }
        });
        rotateArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int cur = viewPager.getCurrentItem();
                ScanInfo scanInfo = scanManager.getScanInfo(cur);
                if (scanInfo != null) {
                    // Adding 270 and wrapping equals subtracting 90 modulo 360: 0 gives 270, 270
                    // gives 180, and 90 gives 0.
                    int roatateAngle = scanInfo.getRotation().getValue() + 270;
                    if (roatateAngle >= 360) {
                        roatateAngle %= 360;
                    }
                    scanInfo.setRotation(roatateAngle);
                    String fragmentName = PagerAdapter.makeFragmentName(viewPager.getId(), pagerAdapter.getItemId(cur));
                    Fragment foundFragment = getChildFragmentManager().findFragmentByTag(fragmentName);
                    if (foundFragment != null && foundFragment instanceof ImagePreviewFragment) {
                        ((ImagePreviewFragment) foundFragment).applyScanInfo(scanInfo);
                    }
                }
            }
        });
        deleteArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int itemCount = scanManager.getScanCount();
                // With an empty list there is nothing to delete.
                if (itemCount <= 0) {
                    return;
                }
                int cur = viewPager.getCurrentItem();
                logger.log(new Object[]{"删除当前的item位置：" + cur});
                logger.log(new Object[]{"当前的item数量：" + itemCount});
                // The page leaves the shared list before notifyDataSetChanged. getItemPosition
                // then finds its fragment missing, and the pager drops it.
                scanManager.removeScanInfo(cur);
                pagerAdapter.notifyDataSetChanged();
                int itemCount2 = scanManager.getScanCount();
                logger.log(new Object[]{"移除后的item数量：" + itemCount2});
                // The pager may have moved to a neighbouring page, so its current item is read
                // again here. With no pages left, the screen closes through the Activity's back
                // handling.
                if (itemCount2 > 0) {
                    updatePageInfo(viewPager.getCurrentItem());
                } else {
                    getActivity().onBackPressed();
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditFragment.this.generatePdf();
            }
        });
        //设置viewpager界面显示
        pagerAdapter = new PagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                // The count is read live from ScanManager each time the pager asks.
                return scanManager.getScanCount();
            }

            @Override
            public Fragment getItem(int index) {
                return ImagePreviewFragment.newInstance(scanManager.getScanInfo(index));
            }

            @Override
            public long getItemId(int position) {
                return scanManager.getScanInfo(position).getImagePath().hashCode();
            }

            @Override
            public int getItemPosition(Object object) {
                // A fragment whose page is no longer in the list reports POSITION_NONE and is
                // destroyed. Others report their current index, so surviving pages shift after a
                // delete.
                if (object instanceof ImagePreviewFragment) {
                    ScanInfo scanInfo = ((ImagePreviewFragment) object).getScanInfo();
                    int newPosition = scanManager.indexOfScanInfo(scanInfo);
                    return newPosition == -1 ? POSITION_NONE : newPosition;
                }
                return super.getItemPosition(object);
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentIndex on the page the user last selected.
                currentIndex = position;
                updatePageInfo(currentIndex);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // ViewPager does not call onPageSelected when the item is already current, e.g. index 0,
        // so the page info is set directly afterwards.
        viewPager.setCurrentItem(currentIndex);
        updatePageInfo(currentIndex);
    }

    //根据当前位置更新页面显示
    private void updatePageInfo(int index) {
        // The title is one-based; e.g. index 0 of 3 pages shows "1/3".
        titleText.setText(String.format(Locale.getDefault(), "%d/%d", index + 1, scanManager.getScanCount()));
        ScanInfo scanInfo = scanManager.getScanInfo(index);
        if (scanInfo != null) {
            // An optimized page offers restore, and an unoptimized one offers optimize.
            optimizeIcon.setImageResource(scanInfo.isOptimized() ? R.drawable.ic_reduce : R.drawable.ic_filters);
            optimizeText.setText(scanManager.getResId(scanInfo.isOptimized() ? ResType.string_restore : ResType.string_optimize));
        }
    }

    @Override
    public boolean onBackPressed2() {
        // Back always goes through showHome, which pops to the screen below; true stops the
        // Activity from handling it further.
        scanManager.showHome();
        return true;
    }

    /**
     * 生成PDF文件，该操作是耗时操作，应该放入Worker中操作
     */
    void generatePdf() {
        // The progress indicator stays up until the export callback posts back.
        host.showProgress(true, getString(scanManager.getResId(ResType.string_generating)));
        //对于pdf操作，这里为简单操作采用单线程
        if (pdfWorker != null) {
            // Stops any earlier export before another one starts.
            pdfWorker.stop();
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssS", Locale.getDefault());
        // The pdf_name string is used as a format with the timestamp as its argument; the pattern
        // runs from year down to milliseconds.
        String pdfName = getString(scanManager.getResId(ResType.string_pdf_name), dateFormat.format(System.currentTimeMillis()));
        logger.log("单线程生成pdf");
        // The worker receives the live page list rather than a copy.
        pdfWorker = new PdfExportWorker(scanManager.getScanInfos(), FileUtils2.getOutputPath(getContext(), pdfName), new PdfExportWorker.Callback() {
            @Override
            public void onComplete(final String path) {
                logger.logDone("单线程生成pdf");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        host.showProgress(false, null);
                        host.onPdfCreated(path);
                    }
                });
            }
        });
        // pdfWorker is assigned before start, so a following export can stop it.
        pdfWorker.start();
    }
}
