/*
 * Displays one scan in a zoomable image view. The scan arrives as a parcelable argument and is
 * refreshed into the session's page state on creation. On the first resume, an ImageRenderTask
 * waits until the image view has a size, renders the scan for that size, and posts the bitmap to
 * the view. At most one load task is held: each new load asks the previous to stop, and onDestroy
 * stops the last and recycles the view. The parent pager calls setScanInfo after a rotation and
 * reloadScanInfo after an optimize toggle.
 */
package app.scan.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import scan.session.ScanCallback;
import scan.session.ScanSession;
import scan.task.ImageRenderTask;
import scan.task.StoppableTask;
import d.e.util.Logger2;
import com.qihoo.cloudisk.R;
import app.resources.ViewIds;

import com.cybezo.cv.model.ScanInfo;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

/**
 * 预览图片
 */
public class ScanPreviewFragment extends BaseScanFragment{
    private Logger2 logger = new Logger2(ScanPreviewFragment.class.getSimpleName());

    private View rootView;
    private ScanInfo scanInfo;
    private SubsamplingScaleImageView imageView;
    /**
     * Limits the automatic load to the first onResume; later resumes keep the image already shown.
     */
    private boolean firstLoad = true;
    /**
     * Set once a rendered bitmap has been handed over. After that, a changed scan only needs a new
     * orientation rather than a new render.
     */
    private boolean imageReady = false;


    private ScanSession presenter;

    private StoppableTask loadTask;

    public static Fragment newInstance(ScanInfo scanInfo) {
        Fragment fragment = new ScanPreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("SCAN_INFO", scanInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scanInfo = getArguments().getParcelable("SCAN_INFO");
        ScanCallback host = (ScanCallback) this.getActivity();
        presenter = host.getSession();
        presenter.getPageState().refresh(scanInfo, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept, so a recreated view reuses the same image view and any bitmap already
        // set in it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_image_preview, null);
            imageView = rootView.findViewById(ViewIds.image);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the task lets its checkStopped calls end the work before the view is recycled.
        if(loadTask != null){
            loadTask.requestStop();
        }
        if(imageView != null){
            imageView.recycle();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstLoad) {
            loadImage();
        }
        firstLoad = false;

    }

    public ScanInfo getScanInfo(){
        return scanInfo;
    }

    synchronized private void setImage2(final Bitmap bitmap, final ScanInfo.Rotation rotation){
        // imageReady is set at once on the calling thread, while the view is updated in a Runnable
        // posted to the UI thread. The orientation is read from the current scanInfo when that
        // Runnable runs.
        imageReady = true;
        rootView.post(new Runnable() {
            @Override
            public void run() {
                imageView.setOrientation(scanInfo.getRotation().getDegrees());
                imageView.setImage(ImageSource.bitmap(bitmap));
            }
        });
    }

    public void setScanInfo(ScanInfo scanInfo){
        this.scanInfo = scanInfo;
        // Once an image is shown, the rotation is applied to the view directly with no new render;
        // before that, a new load picks up the new rotation.
        if(imageReady){
            imageView.setOrientation(scanInfo.getRotation().getDegrees());
        }
        else{
            loadImage();
        }
    }

    private void loadImage(){
        if(loadTask != null){
            loadTask.requestStop();
        }
        loadTask = new ImageRenderTask(scanInfo){
            @Override
            public void measureTarget() {
                logger.startTimer("等待imageView绘制");
                // Polls every 20 ms until layout gives the image view a size, and checkStopped
                // lets a stopped task leave the wait. The measured size becomes the render target.
                if(imageView.getHeight() <= 0 || imageView.getWidth() <= 0){
                    while (imageView.getWidth() <= 0 || imageView.getHeight() <= 0){
                        checkStopped();
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                setTargetSize(imageView.getWidth(), imageView.getHeight());
                logger.printCost("等待imageView绘制");
            }

            @Override
            public void onBitmapReady(Bitmap bitmap, ScanInfo scanInfo) {
                // A task stopped while rendering does not hand its bitmap over.
                checkStopped();
                setImage2(bitmap, scanInfo.getRotation());
            }
        };
        loadTask.startTask();
    }

    public void reloadScanInfo(ScanInfo scanInfo) {
        this.scanInfo = scanInfo;
        // Unlike setScanInfo, this always refreshes page state and starts a new render, whether or
        // not an image is already shown.
        presenter.getPageState().refresh(scanInfo, null);
        loadImage();
    }
}
