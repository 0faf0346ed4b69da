/*
 * Lets the user adjust the corner points of one scan and then either commit or discard them. The
 * scan is looked up by its index in the shared session. The view tree is inflated once and kept. A
 * zoom view is attached to the window's decor view above the whole screen and detached again in
 * onDestroyView. On resume a background thread waits for the dot view to be laid out, decodes a
 * downsampled bitmap sized to it, and hands that bitmap to the preview and zoom views. Complete
 * saves the points into the scan; back either drops a new scan or returns to its page.
 */
package app.scan.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import scan.session.ScanCallback;
import scan.session.ScanSession;
import scan.session.StringKey;
import scan.task.StoppableTask;
import d.e.util.StatusBarHelper;
import d.e.util.SystemUtils;
import app.scan.geometry.ScanGeometry;
import com.qihoo.cloudisk.R;
import app.resources.ViewIds;

import com.cybezo.cv.model.PointD;
import com.cybezo.cv.model.PointInfo;
import com.cybezo.cv.model.ScanInfo;
import com.cybezo.cv.view.DotModifyView;
import com.cybezo.cv.view.DotZoomView;
import com.cybezo.cv.view.PreviewImageView;

import org.opencv.core.Size;

import java.util.List;

public class DotModifyFragment extends BaseScanFragment{
    private DotModifyView dotModifyView;
    private DotZoomView dotZoomView;
    private PreviewImageView previewImageView;

    /**
     * The image is decoded only on the first pass through Z2 after the view is created. Later calls skip the load.
     */
    private boolean needsLoad = true;
    private View rootView;
    private ScanInfo scanInfo;
    private ScanSession presenter;
    private ScanCallback host;

    public static Fragment newInstance(int index) {
        Fragment fragment = new DotModifyFragment();
        Bundle data = new Bundle();
        data.putInt("INDEX", index);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by newInstance; the scan resolved here is the one every later
        // step edits and saves into.
        int index = this.getArguments().getInt("INDEX");
        // The hosting activity must implement ScanCallback, or this cast throws
        // ClassCastException.
        this.host = (ScanCallback) this.getActivity();
        this.presenter = host.getSession();
        scanInfo = presenter.getScanInfo(index);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView outlives onDestroyView, so when the fragment's view is recreated the same
        // inflated tree and listeners are reused instead of rebuilt.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dot_modify, null);
            dotModifyView = rootView.findViewById(ViewIds.dot_modify);
            previewImageView = rootView.findViewById(ViewIds.image_preview);
            // The zoom view goes into the window's decor view rather than this layout, so it spans
            // the full window; the padding below keeps its content clear of the status bar, action
            // bar and navigation bar.
            dotZoomView = new DotZoomView(inflater.getContext());
            ViewGroup decorView = (ViewGroup) getActivity().getWindow().getDecorView();
            decorView.addView(dotZoomView);
            StatusBarHelper statusBarHelper = new StatusBarHelper(getActivity());
            // Status bar height counts only from Jelly Bean on, and navigation bar height only
            // from Lollipop when getNavigationBarMode returns 1; otherwise each adds 0. For
            // example, a 24 px status bar with a 56 px action bar adds 80 px to the top padding.
            int statusHeight = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? statusBarHelper.getStatusBarHeight() : 0;
            int navHeight = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && statusBarHelper.getNavigationBarMode() == 1 ? statusBarHelper.getNavigationBarHeight() : 0;
            int barHeight = inflater.getContext().getResources().getDimensionPixelOffset(R.dimen.action_bar_height);
            dotZoomView.setPadding(dotZoomView.getPaddingLeft(), dotZoomView.getPaddingTop() + statusHeight + barHeight, dotZoomView.getPaddingRight(), dotZoomView.getPaddingBottom() + navHeight);
            TextView tvCancel = rootView.findViewById(ViewIds.cancel);
            tvCancel.setText(presenter.resolve(StringKey.string_cancel));
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
            TextView tvComplete = rootView.findViewById(ViewIds.complete);
            tvComplete.setText(presenter.resolve(StringKey.string_complete));
            tvComplete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Complete stores the edited corners as the scan's new PointInfo before
                    // routing on.
                    List<PointD> modifiedPoints = dotModifyView.getModifiedPoints();
                    scanInfo.setPointInfo(new PointInfo(modifiedPoints));
                    // The new flag is read before it is cleared. A scan arriving as new goes on to
                    // its detail screen, while one reopened for editing goes back to its page.
                    boolean showDetail = scanInfo.isNew();
                    scanInfo.setNew(false);
                    if(showDetail){
                        presenter.showDetail(scanInfo);
                    }else{
                        presenter.showPage(scanInfo);
                    }
                }
            });
            // Every dot move forwards the moved point and all corners to the zoom view, so it
            // focuses on that point.
            dotModifyView.setOnDotChangeListener(new DotModifyView.OnDotChangeListener() {
                @Override
                public void onChange(PointD point, List<PointD> corners) {
                    dotZoomView.setFocus(point, corners);
                }
            });
        }
        // onDestroyView detaches the zoom view, so a reused rootView needs it re-added here. The
        // parent check stops a second add, which would throw because a view can have only one
        // parent.
        if (dotZoomView.getParent() == null) {
            ((ViewGroup) getActivity().getWindow().getDecorView()).addView(dotZoomView);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dotZoomView != null) {
            // Drops the image references held by the zoom and preview views, then takes the zoom
            // view out of the decor view, where it would otherwise stay after this fragment's view
            // is gone.
            dotZoomView.setImage(null, null);
            ViewGroup decorView = (ViewGroup) getActivity().getWindow().getDecorView();
            decorView.removeView(dotZoomView);
        }
        if(previewImageView != null){
            previewImageView.setBitmap(null);
        }
        // Resetting needsLoad makes the next onResume decode again for the recreated view.
        needsLoad = true;

    }

    @Override
    public boolean handleBackPressed() {
        // An abandoned new scan is removed from the session so no unconfirmed page remains. The
        // null check and the index check cover a missing list or a list that no longer contains
        // the scan.
        if (scanInfo.isNew()) {
            int index = -1;
            List<ScanInfo> scanInfos = presenter.getScanInfos();
            if (scanInfos != null) {
                index = scanInfos.indexOf(scanInfo);
            }

            if (index >= 0) {
                presenter.removeScanInfo(index);
            }

            presenter.showDefaultPage();
        } else {
            presenter.showPage(scanInfo);
        }
        // The back press is always consumed, whichever branch ran.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        SystemUtils.clearFullscreenFlag(getActivity());
        SystemUtils.applyImmersiveUi(getActivity());
        if(needsLoad){
            new Thread(new StoppableTask() {
                @Override
                public void doWork() {
                    try {
                        // Polls every 10 ms until layout gives the dot view a size, since the
                        // decode target depends on it. The loop quits if the fragment's view is
                        // gone, and checkStopped lets the task end the wait. An interrupt is only
                        // logged and the loop continues.
                        while (dotModifyView.getWidth() <= 0 || dotModifyView.getHeight() <= 0){
                            if (getView() == null) {
                                return;
                            }
                            checkStopped();
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        checkStopped();

                        // The longer side is used for both requested dimensions, so a 1080x1920
                        // view passes 1920x1920.
                        int viewSize = Math.max(dotModifyView.getWidth(), dotModifyView.getHeight());
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // RGB_565 takes 2 bytes per pixel instead of the 4 of ARGB_8888, halving
                        // the decoded bitmap's memory.
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        Size size = scanInfo.getImageSize();
                        int inSampleSize = ScanGeometry.calculateInSampleSize((int) size.width, (int) size.height, viewSize, viewSize);

                        // The sample size is never below 2, so each dimension is at least halved.
                        // If calculateInSampleSize returns 1 for a 3000x4000 image, it still
                        // decodes at 1500x2000.
                        options.inSampleSize = Math.max(2, inSampleSize);
                        Bitmap bitmap = BitmapFactory.decodeFile(scanInfo.getPath(), options);

                        // The one decoded bitmap is shared by the preview and the zoom view.
                        // postInvalidate is the redraw request that can be made from this worker
                        // thread.
                        previewImageView.setBitmap(bitmap);
                        previewImageView.setRotateAngle(scanInfo.getRotation().getDegrees());
                        previewImageView.postInvalidate();
                        dotModifyView.setScanInfo(scanInfo);

                        dotZoomView.setImage(scanInfo, bitmap);
                    }
                    catch (Exception e){
                        if(e instanceof StoppableTask.StoppedException){

                        }
                        e.printStackTrace();
                    }

                }
            }).start();
        }
        // needsLoad is cleared as soon as the thread starts, whether or not the decode later
        // succeeds, so only onDestroyView brings on another load.
        needsLoad = false;
    }
}
