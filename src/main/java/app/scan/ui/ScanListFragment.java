package app.scan.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.scan.geometry.ContourDetector;
import app.scan.geometry.ScanGeometry;

import com.cybezo.cv.model.PointD;
import com.cybezo.cv.model.PointInfo;
import com.cybezo.cv.model.ScanInfo;

import d.e.util.FileUtils2;

import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;

import java.util.ArrayList;
import java.util.List;

import scan.session.ScanConfig;

import scan.session.ScanCallback;
import scan.session.ScanSession;
import scan.session.StringKey;

/**
 * The scanner's home page: the pages scanned so far (ScanSession) and the capture of new ones. A
 * captured picture goes to the session as a new page, and the corner editor opens on it (from the
 * preview, so finishing the corners comes back here for the next page).
 */
public class ScanListFragment extends BaseScanFragment {
    private ScanSession presenter;
    private ScanInfo from;
    private TextView countText;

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
        presenter = ((ScanCallback) getActivity()).getSession();
        if (getArguments() != null) {
            from = getArguments().getParcelable("SCAN_INFO");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        countText = new TextView(inflater.getContext());
        countText.setText(presenter.resolve(presenter.getCount() > 0 ? StringKey.string_complete : StringKey.string_scanning));
        countText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter.getCount() > 0) {
                    presenter.showPage(from);
                }
            }
        });
        return countText;
    }

    /**
     * Takes a captured picture in as a new page: the document's corners are looked for with the
     * contour detector (the whole picture when none is found), the page joins the session and the
     * corner editor opens on it. Returns null (with the page-limit tip) when the session is full.
     */
    public ScanInfo addPicture(String path) {
        if (presenter.getCount() >= ScanConfig.pageLimit) {
            countText.setText(presenter.resolve(StringKey.string_max_page_tip));
            return null;
        }
        Mat image = Imgcodecs.imread(path, Imgcodecs.IMREAD_COLOR);
        if (image.empty()) {
            return null;
        }
        Size size = new Size(image.cols(), image.rows());
        List<Point> corners = new ContourDetector().process(image).first;
        image.release();
        List<PointD> points = ScanGeometry.toPointDList(corners);
        if (points == null || points.size() != 4) {
            points = new ArrayList<>();
            points.add(new PointD(0, 0));
            points.add(new PointD(size.width, 0));
            points.add(new PointD(size.width, size.height));
            points.add(new PointD(0, size.height));
        }
        ScanInfo scanInfo = new ScanInfo(path, FileUtils2.newImagePath(getContext()), size, new PointInfo(points));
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
