package app.scan.ui;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.scan.geometry.ScanGeometry;
import app.scan.geometry.ScanProcessor;

import com.cybezo.cv.model.PointD;
import com.cybezo.cv.model.PointInfo;
import com.cybezo.cv.model.ScanInfo;
import com.cybezo.cv.util.AndroidImageUtil;
import com.cybezo.cv.view.AbsCameraView;
import com.cybezo.cv.view.ScanInfoSurfaceView;
import com.cybezo.opencv.OpenCvCameraView;
import com.qihoo.cloudisk.R;

import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import scan.session.ScanCallback;
import scan.session.ScanConfig;
import scan.session.ScanSession;
import scan.session.StringKey;
import scan.task.DetectTask;
import scan.task.TaskExecutor;

/**
 * The scanner's home page: the camera preview with the document's edges found live on every frame
 * (ScanProcessor / DetectTask) and drawn over it, the shutter, the pages scanned so far and the
 * auto/manual switch. A picture taken becomes a new page of the session, its corners found on the
 * picture itself, and the corner editor opens on it (from the preview, so finishing the corners
 * comes back here for the next page). In auto mode a page is taken once the found edges hold still.
 */
public class ScanListFragment extends BaseScanFragment {
    /** Frames whose corners must agree (area within 10 %) before auto mode takes the picture. */
    private static final int STABLE_FRAMES = 3;
    private static final double STABLE_VARIANCE = 0.1;

    private ScanSession presenter;
    private ScanCallback host;
    private ScanInfo from;
    private OpenCvCameraView cameraView;
    private ScanInfoSurfaceView overlay;
    private TextView pagesText;
    private TextView modeText;
    private ScanProcessor processor;
    private final TaskExecutor executor = new TaskExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<PointInfo> recentCorners = new ArrayList<>();
    private DetectTask detectTask;

    public static Fragment newInstance(ScanInfo from) {
        Fragment fragment = new ScanListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("SCAN_INFO", from);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host = (ScanCallback) getActivity();
        presenter = host.getSession();
        if (getArguments() != null) {
            from = getArguments().getParcelable("SCAN_INFO");
        }
        processor = new ScanProcessor(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_scan_camera, container, false);
        cameraView = root.findViewById(R.id.scan_camera);
        overlay = root.findViewById(R.id.scan_overlay);
        pagesText = root.findViewById(R.id.scan_pages);
        modeText = root.findViewById(R.id.scan_mode);
        processor.bindView(cameraView);
        cameraView.setCameraCallback(new AbsCameraView.CameraCallback() {
            @Override
            public void onError(Exception e) {
                host.onError(e);
            }

            @Override
            public void onPreviewStateChanged(boolean isPreviewing) {
            }

            @Override
            public void onFrame() {
                trackFrame();
            }
        });
        root.findViewById(R.id.scan_shutter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        pagesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter.getCount() > 0) {
                    presenter.showPage(from);
                }
            }
        });
        modeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.setAutoScan(!presenter.isAutoScan());
                updateTexts();
            }
        });
        updateTexts();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (detectTask != null) {
            detectTask.requestStop();
        }
        cameraView.closeCamera();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        executor.executor.shutdownNow();
    }

    private void updateTexts() {
        int count = presenter.getCount();
        pagesText.setText(count > 0 ? count + "" : getString(presenter.resolve(StringKey.string_scanning)));
        modeText.setText(presenter.resolve(presenter.isAutoScan() ? StringKey.string_mode_auto : StringKey.string_mode_manual));
    }

    /** Looks for the document in the newest preview frame (the executor drops frames still waiting). */
    private void trackFrame() {
        detectTask = processor.trackFrame(new DetectTask.DetectCallback() {
            @Override
            public void onImage(Mat mat) {
                if (mat != null) {
                    mat.release();
                }
            }

            @Override
            public void onQuad(final Size imageSize, final List<PointD> quad) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onFrameCorners(imageSize, quad);
                    }
                });
            }
        }, cameraView.getPreviewFormat());
        executor.submitTask(detectTask);
    }

    /** Corners found on one preview frame (frame coordinates): drawn over the preview; auto mode may take the page. */
    void onFrameCorners(Size frameSize, List<PointD> quad) {
        if (frameSize == null || overlay == null) {
            return;
        }
        List<PointD> shown = quad.isEmpty() ? quad : ScanGeometry.rotatePoints(quad, frameSize.width, frameSize.height,
                AndroidImageUtil.getCameraOrientationDegrees(getContext()));
        float ratio = cameraView.getScaleRatio();
        overlay.setPoints(shown, ratio > 0 ? 1f / ratio : 1f);

        recentCorners.add(quad.size() == 4 ? new PointInfo(quad) : null);
        if (recentCorners.size() > STABLE_FRAMES + 1) {
            recentCorners.remove(0);
        }
        if (presenter.isAutoScan() && !cameraView.isTakingPicture()
                && ScanGeometry.getStablePoint(recentCorners, STABLE_FRAMES, STABLE_VARIANCE, true) != null) {
            recentCorners.clear();
            takePicture();
        }
    }

    /** Takes the picture; it becomes the next page (see addPicture). */
    void takePicture() {
        if (presenter.getCount() >= ScanConfig.pageLimit) {
            host.onImageSaved(getString(presenter.resolve(StringKey.string_max_page_tip)));
            return;
        }
        cameraView.takePicture(new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] data, Camera camera) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        addPicture(data);
                    }
                });
            }
        });
    }

    /**
     * Takes a picture (JPEG bytes) in as a new page: the document's corners are looked for on it
     * with the contour detector (the page's default margins when none is found), the picture is
     * stored at the page's path, the page joins the session and the corner editor opens on it.
     * Returns null when the bytes are no picture or the session is full.
     */
    public ScanInfo addPicture(byte[] jpeg) {
        if (presenter.getCount() >= ScanConfig.pageLimit) {
            host.onImageSaved(getString(presenter.resolve(StringKey.string_max_page_tip)));
            return null;
        }
        Mat image = jpeg == null || jpeg.length == 0 ? new Mat() : Imgcodecs.imdecode(new MatOfByte(jpeg), Imgcodecs.IMREAD_COLOR);
        if (image.empty()) {
            return null;
        }
        PointInfo corners = processor.detectPoints(image);
        image.release();
        ScanInfo scanInfo = processor.createScanInfo(cameraView, corners, true);
        try {
            d.e.util.FileUtils2.createFile(scanInfo.getPath());
            FileOutputStream out = new FileOutputStream(scanInfo.getPath());
            try {
                out.write(jpeg);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            host.onError(e);
            return null;
        }
        // Opened from the capture preview: the corner editor goes on the back stack and returns here.
        scanInfo.setFromPreview(true);
        presenter.addScanInfo(scanInfo);
        presenter.showEditor(scanInfo);
        return scanInfo;
    }

    public ScanInfo getFrom() {
        return from;
    }
}
