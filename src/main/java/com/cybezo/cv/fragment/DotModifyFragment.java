/*
 * Lets the user drag the corner points of one scanned page, chosen by its index in the ScanManager
 * list, and saves them into that page's ScanInfo. The page image is decoded on a background Worker
 * in onResume once DotModifyView has been laid out, then handed to the preview, the dot view and a
 * magnifier. The magnifier, DotZoomView, sits in the window decor view rather than in the fragment
 * layout, so it is attached when the view is created and detached in onDestroyView. Leaving goes
 * either to the preview or to the edit page, depending on the page's from-preview flag.
 */
package com.cybezo.cv.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.cv.ResType;
import com.cybezo.cv.ScanHost;
import com.cybezo.cv.ScanManager;
import com.cybezo.cv.model.PointD;
import com.cybezo.cv.model.PointInfo;
import com.cybezo.cv.model.ScanInfo;
import com.cybezo.cv.util.DisplayUtils;
import com.cybezo.cv.util.SystemBarHelper;
import com.cybezo.cv.view.DotModifyView;
import com.cybezo.cv.view.DotZoomView;
import com.cybezo.cv.view.PreviewImageView;
import com.cybezo.cv.work.Worker;
import com.cybezo.opencv.ContourUtils;
import com.cybezo.scan.R;

import java.util.List;

import org.opencv.core.Size;

/**
 * 编辑顶点
 */
public class DotModifyFragment extends BaseFragment {
    /**
     * Resolved once in onCreate from the INDEX argument; later changes to the list do not retarget
     * it.
     */
    private ScanInfo scanInfo;
    private DotModifyView dotModifyView;
    private PreviewImageView previewView;
    private DotZoomView zoomView;
    private View rootView;
    private ScanManager scanManager;
    private ScanHost host;

    /**
     * The index is kept in the arguments, so a recreated fragment reopens the same page.
     */
    public static Fragment newInstance(int index) {
        Fragment dotModifyFragment = new DotModifyFragment();
        Bundle arg = new Bundle();
        arg.putInt("INDEX", index);
        dotModifyFragment.setArguments(arg);
        return dotModifyFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int index = getArguments().getInt("INDEX");
        // The hosting Activity must implement ScanHost, or this cast throws ClassCastException.
        host = (ScanHost) getActivity();
        scanManager = host.getScanManager();
        this.scanInfo = scanManager.getScanInfo(index);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onDestroyView. Returning via the back stack therefore
        // reuses the same views and listeners.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dot_modify, null);
            dotModifyView = (DotModifyView) rootView.findViewById(R.id.dot_modify);
            previewView = (PreviewImageView) rootView.findViewById(R.id.image_preview);
            zoomView = new DotZoomView(inflater.getContext());
            ((ViewGroup) getActivity().getWindow().getDecorView()).addView(zoomView);
            //该View会覆盖到状态栏的位置，需要增加内边距
            SystemBarHelper systemBarTintManager = new SystemBarHelper(getActivity());
            // Status bar height is added only on API 16 and up; on older versions it stays 0.
            int statusBarTop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? systemBarTintManager.getStatusBarHeight() : 0;
            //导航栏位置为1时表示在底部
            int navigationBarBottom = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && systemBarTintManager.getNavigationBarPosition() == 1 ? systemBarTintManager.getNavigationBarHeight() : 0;
            // Top padding is the existing padding plus the status bar plus the action bar height,
            // e.g. 0 + 72 + 168 = 240 px. This starts the magnifier content below the bars it
            // overlays.
            zoomView.setPadding(zoomView.getPaddingLeft(), zoomView.getPaddingTop() + statusBarTop + inflater.getContext().getResources().getDimensionPixelOffset(R.dimen.action_bar_height),
                    zoomView.getPaddingRight(), zoomView.getPaddingBottom() + navigationBarBottom);
            //设置按钮文字
            TextView cancelView = (TextView) rootView.findViewById(R.id.cancel);
            cancelView.setText(scanManager.getResId(ResType.string_cancel));
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
            TextView completeView = (TextView) rootView.findViewById(R.id.complete);
            completeView.setText(scanManager.getResId(ResType.string_complete));
            completeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writes the dragged points into the page before navigating, so the
                    // destination screen reads the new corners.
                    List<PointD> modifiedPoints = dotModifyView.getModifiedPoints();
                    scanInfo.setPointInfo(new PointInfo(modifiedPoints));
                    // The flag is read before it is cleared. Clearing it keeps a later entry from
                    // the edit page from being treated as coming from the preview.
                    boolean from_preview = scanInfo.isFromPreview();
                    scanInfo.setFromPreview(false);//重置出入来源标志
                    if (from_preview) {
                        scanManager.showPreview(scanInfo);
                    } else {
                        scanManager.showEditPage(scanInfo);
                    }
                }
            });
            dotModifyView.setOnDotChangeListener(new DotModifyView.OnDotChangeListener() {
                @Override
                public void onDotChanged(PointD pointD, List<PointD> pointInfo) {
                    // Forwards each drag to the magnifier with the moved point and the full point
                    // list.
                    zoomView.setDots(pointD, pointInfo);
                }
            });
        }
        // onDestroyView detaches the magnifier, but a reused rootView still holds it, so it is
        // re-attached here. On first creation it already has a parent, and this step is skipped.
        if (zoomView.getParent() == null) {
            ((ViewGroup) getActivity().getWindow().getDecorView()).addView(zoomView);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (zoomView != null) {
            // The decor view outlives this fragment's view, so the magnifier must be detached here
            // or it would stay on screen.
            zoomView.setData((ScanInfo) null, (Bitmap) null);
            ((ViewGroup) getActivity().getWindow().getDecorView()).removeView(zoomView);
        }
        if (previewView != null) {
            previewView.setBitmap(null);
            // Makes the next onResume decode the bitmap again, since the preview's bitmap was just
            // cleared.
            firstLoad = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DisplayUtils.setupStatusBar(getActivity());
        DisplayUtils.setupNavigationBar(getActivity());
        // firstLoad is true on the first resume and after onDestroyView. A plain pause and resume
        // therefore does not decode the image again.
        if (firstLoad) {
            new Thread(worker = new Worker() {
                @Override
                public void doWork() {
                    try {
                        //等待view初始化完毕
                        while (dotModifyView.getWidth() <= 0 || dotModifyView.getHeight() <= 0) {
                            // checkStopped lets a stopped worker leave this wait loop instead of
                            // polling until layout happens.
                            checkStopped();
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        checkStopped();
                        // The longer side of the dot view is used as both required width and
                        // height; e.g. a 1080x1600 view asks for 1600x1600.
                        int reqWidth = Math.max(dotModifyView.getWidth(), dotModifyView.getHeight());
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving
                        // decode memory.
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        Size imageSize = scanInfo.getImageSize();
                        int sampleSize = ContourUtils.calculateInSampleSize((int) imageSize.width, (int) imageSize.height, reqWidth, reqWidth);
                        // Subsampling is forced to at least 2, so each side is decoded at half
                        // size or smaller. For example, a computed 1 becomes 2, and 4 stays 4.
                        options.inSampleSize = Math.max(2, sampleSize);
                        Bitmap bitmap = BitmapFactory.decodeFile(scanInfo.getImagePath(), options);

                        // These setters run on the worker thread, and postInvalidate requests the
                        // redraw from off the UI thread.
                        previewView.setBitmap(bitmap);
                        previewView.setRotateAngle(scanInfo.getRotation().getValue());
                        previewView.postInvalidate();
                        dotModifyView.setScanInfo(scanInfo);
                        zoomView.setData(scanInfo, bitmap);
                    } catch (Exception e) {
                        if (e instanceof WorkStoppedException) {
                            //线程被终结了,应该停止了
                        }
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        firstLoad = false;
    }

    /**
     * Initialised with the instance, so it is already true before the first onResume.
     */
    private boolean firstLoad = true;
    private Worker worker;

    @Override
    public boolean onBackPressed2() {
        //来自预览界面时移除当前页并返回首页，否则返回编辑界面
        if (scanInfo.isFromPreview()) {
            // Removing through ScanManager notifies observers. If the page is already gone, index
            // stays -1 and nothing is removed.
            int index = -1;
            List<ScanInfo> scanInfos = scanManager.getScanInfos();
            if (scanInfos != null) {
                index = scanInfos.indexOf(scanInfo);
            }
            if (index >= 0) {
                scanManager.removeScanInfo(index);
            }
            scanManager.showHome();
        } else {
            scanManager.showEditPage(scanInfo);
        }
        // Returning true tells the Activity this fragment handled the back press.
        return true;
    }
}
