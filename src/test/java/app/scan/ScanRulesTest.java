package app.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.common.dialog.ToastUtils;
import app.core2.ViewIdentifiers;
import app.resources.ViewIds;
import app.scan.ui.DotModifyFragment;
import app.scan.ui.ScanEditFragment;
import app.upload.scan.ScanUploadFragment;

import app.account4.SignedIn;
import cloudserver.CloudServer;

import com.cybezo.cv.model.PointD;
import com.cybezo.cv.model.PointInfo;
import com.cybezo.cv.model.ScanInfo;
import com.cybezo.cv.view.AbsCameraView;
import com.cybezo.cv.view.DotModifyView;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.scan.ScanUploadActivity;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import com.qihoo.cloudisk.upload.SelectUploadPathActivity;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import scan.session.ScanConfig;

/**
 * The rules the scanner's jobs rest on: page limit, a picture without a page, the page's true proportions, the folder
 * picked in the folder picker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanJobsTest.PictureCamera.class)
public class ScanRulesTest {
    CloudServer server;
    CloudServer.Account account;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        account = ScanJobsTest.signInWithCamera(RuntimeEnvironment.getApplication(), server);
    }

    @After
    public void tearDown() {
        ScanJobsTest.signOut(RuntimeEnvironment.getApplication());
        server.close();
    }

    static ScanUploadActivity openScanner() throws Exception {
        ScanUploadActivity host = ScanJobsTest.openScanner("/Docs");
        ScanJobsTest.startCamera(ScanJobsTest.front(host).getView().findViewById(R.id.scan_camera));
        return host;
    }

    static void shoot(ScanUploadActivity host, Mat picture) {
        MatOfByte jpeg = new MatOfByte();
        Imgcodecs.imencode(".jpg", picture, jpeg);
        ScanJobsTest.PictureCamera.jpeg = jpeg.toArray();
        SignedIn.tapShown(ScanJobsTest.front(host).getView().findViewById(R.id.scan_shutter));
    }

    static d.e.model.Size pictureSize(ScanUploadActivity host) {
        return ((AbsCameraView) ScanJobsTest.front(host).getView().findViewById(R.id.scan_camera)).getPictureSize();
    }

    /**
     * Where a 5:4 sheet (5 x 4 units), turned 20 degrees about the upright and 12 about the horizontal, 9 units
     * away, falls in a w x h picture of a pinhole camera (focal length 0.9 w, centred): its corners as fractions of
     * the picture, clockwise from the top left.
     */
    static double[][] tiltedSheet(double w, double h) {
        double[][] sheet = {{-2.5, -2}, {2.5, -2}, {2.5, 2}, {-2.5, 2}};
        double ay = Math.toRadians(20), ax = Math.toRadians(12), f = 0.9 * w;
        double[][] out = new double[4][];
        for (int i = 0; i < 4; i++) {
            double x = sheet[i][0], y = sheet[i][1];
            double x1 = x * Math.cos(ay), z1 = -x * Math.sin(ay);
            double y2 = y * Math.cos(ax) - z1 * Math.sin(ax), z2 = y * Math.sin(ax) + z1 * Math.cos(ax) + 9;
            out[i] = new double[]{(w / 2 + f * x1 / z2) / w, (h / 2 + f * y2 / z2) / h};
        }
        return out;
    }

    @Test
    public void noPageIsTakenPastThePageLimit() throws Exception {
        ScanUploadActivity host = openScanner();
        ScanConfig.pageLimit = 1;
        d.e.model.Size size = pictureSize(host);
        shoot(host, ScanJobsTest.photo((int) size.width, (int) size.height, ScanJobsTest.PAGE));
        SignedIn.waitFor(() -> ScanJobsTest.front(host) instanceof DotModifyFragment);
        ScanJobsTest.finishCorners(host);

        ScanJobsTest.startCamera(ScanJobsTest.front(host).getView().findViewById(R.id.scan_camera));
        List<CharSequence> shown = new ArrayList<>();
        ToastUtils.setToaster((context, text, type) -> shown.add(text));
        try {
            shoot(host, ScanJobsTest.photo((int) size.width, (int) size.height, ScanJobsTest.PAGE));
        } finally {
            ToastUtils.setToaster(new ToastUtils.DefaultToaster());
        }
        assertEquals(Collections.singletonList(host.getString(R.string.max_page_tip)), shown);
        assertEquals(1, host.scanController.getCount());
    }

    @Test
    public void thePdfGoesIntoTheFolderPickedInTheFolderPicker() throws Exception {
        server.mkdirs(account, "/Other");
        ScanUploadActivity host = openScanner();
        d.e.model.Size size = pictureSize(host);
        shoot(host, ScanJobsTest.photo((int) size.width, (int) size.height, ScanJobsTest.PAGE));
        SignedIn.waitFor(() -> ScanJobsTest.front(host) instanceof DotModifyFragment);
        ScanJobsTest.finishCorners(host);
        SignedIn.tapShown(ScanJobsTest.front(host).getView().findViewById(R.id.scan_pages));
        SignedIn.waitFor(() -> ScanJobsTest.front(host) instanceof ScanEditFragment);
        SignedIn.tapShown(ScanJobsTest.front(host).getView().findViewById(ViewIds.text_next));
        SignedIn.waitFor(() -> ScanJobsTest.front(host) instanceof ScanUploadFragment && ScanJobsTest.front(host).getView() != null);
        View upload = ScanJobsTest.front(host).getView();

        // the folder picker opens and answers as its "confirm" does
        SignedIn.tapShown(upload.findViewById(ViewIdentifiers.btnPickTargetDir));
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(SelectUploadPathActivity.class.getName(), pick.intent.getComponent().getClassName());
        NodeModel other = new NodeModel();
        other.nid = "7";
        other.type = 1;
        other.filePath = "/Other";
        other.fileName = "Other";
        shadowOf(host).receiveResult(pick.intent, 3000, new Intent().putExtra("key.node.model", other));
        assertEquals("Other", ((TextView) upload.findViewById(ViewIdentifiers.btnPickTargetDir)).getText().toString());

        ((EditText) upload.findViewById(ViewIdentifiers.etTitle)).setText("minutes");
        SignedIn.tapShown(((TitleBarLayout) upload.findViewById(R.id.title_bar_layout)).getRightButton());
        SignedIn.waitFor(() -> server.exists(account, "/Other/minutes.pdf"));
        assertTrue(!server.exists(account, "/Docs/minutes.pdf"));
    }

    @Test
    public void aPictureWithoutAPageKeepsTheDefaultMargins() throws Exception {
        ScanUploadActivity host = openScanner();
        d.e.model.Size size = pictureSize(host);
        shoot(host, new Mat((int) size.height, (int) size.width, CvType.CV_8UC3, new Scalar(120, 120, 120)));
        SignedIn.waitFor(() -> ScanJobsTest.front(host) instanceof DotModifyFragment);

        List<PointD> corners = host.scanController.getLastScanInfo().getCornerInfo().getPoints();
        double m = corners.get(0).x;
        assertTrue(m > 0);
        assertEquals(m, corners.get(0).y, 0.01);
        assertEquals(size.width - m, corners.get(2).x, 0.01);
        assertEquals(size.height - m, corners.get(2).y, 0.01);
    }

    @Test
    public void aTiltedPageIsStraightenedToItsOwnProportions() throws Exception {
        ScanUploadActivity host = openScanner();
        d.e.model.Size size = pictureSize(host);
        shoot(host, ScanJobsTest.photo((int) size.width, (int) size.height, tiltedSheet(size.width, size.height)));
        SignedIn.waitFor(() -> ScanJobsTest.front(host) instanceof DotModifyFragment);
        ScanInfo info = host.scanController.getLastScanInfo();
        ScanJobsTest.finishCorners(host);
        SignedIn.tapShown(ScanJobsTest.front(host).getView().findViewById(R.id.scan_pages));
        SignedIn.waitFor(() -> ScanJobsTest.front(host) instanceof ScanEditFragment);
        SignedIn.tapShown(ScanJobsTest.front(host).getView().findViewById(ViewIds.text_next));
        SignedIn.waitFor(() -> ScanJobsTest.front(host) instanceof ScanUploadFragment);

        Mat page = Imgcodecs.imread(info.getProcessedPath());
        assertNotNull(page);
        assertEquals(1.25, page.cols() / (double) page.rows(), 0.06);
    }

    @Test
    public void theCornerEditorClearedOfItsPageIsLeftEmptyAndTakesADrag() throws Exception {
        ScanUploadActivity host = openScanner();
        d.e.model.Size size = pictureSize(host);
        shoot(host, ScanJobsTest.photo((int) size.width, (int) size.height, ScanJobsTest.PAGE));
        SignedIn.waitFor(() -> ScanJobsTest.front(host) instanceof DotModifyFragment);
        DotModifyView dots = ScanJobsTest.front(host).getView().findViewById(ViewIds.dot_modify);
        SignedIn.waitFor(() -> dots.points.size() == 4);

        dots.setScanInfo(null);
        assertTrue(dots.points.isEmpty());

        // a drag over the empty editor moves nothing
        com.qihoo.cloudisk.videoplayer.VideoPlayTest.drag(dots, 50, 50, 90, 50);
        assertTrue(dots.points.isEmpty());
    }

    /** The corner editor handed its page before it is laid out fits the page into itself once it has its size. */
    @Test
    public void theCornerEditorGivenItsPageBeforeLayoutFitsItOnceLaidOut() {
        DotModifyView dots = new DotModifyView(RuntimeEnvironment.getApplication());
        dots.setScanInfo(new ScanInfo(null, new PointInfo(Arrays.asList(new PointD(100, 100), new PointD(900, 100),
                new PointD(900, 700), new PointD(100, 700))), 0, 1000, 800));
        dots.layout(0, 0, 500, 500);
        assertEquals(0.5, dots.scale, 1e-6);
    }

    /** On a large page shown small, a touch 40dp from a corner on screen takes that corner, not the whole quad. */
    @Test
    public void aCornerOfALargePageShownSmallIsTakenFromNearItOnScreen() {
        DotModifyView dots = largePageShownSmall();
        float px40 = 40 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        com.qihoo.cloudisk.videoplayer.VideoPlayTest.drag(dots, 100 - px40, 100, 100, 100);
        assertEquals(800 + px40 / dots.scale, dots.points.get(0).x, 0.01);
        assertEquals(800, dots.points.get(3).x, 0.01);
    }

    /** On a large page shown small, a touch 20dp from a side on screen takes that side, not the whole quad. */
    @Test
    public void aSideOfALargePageShownSmallIsTakenFromNearItOnScreen() {
        DotModifyView dots = largePageShownSmall();
        float px20 = 20 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        // side AB shows from (100, 100) to (400, 100), and it moves in x
        com.qihoo.cloudisk.videoplayer.VideoPlayTest.drag(dots, 250, 100 - px20, 250 + 2 * px20, 100 - px20);
        assertEquals(800 + 2 * px20 / dots.scale, dots.points.get(0).x, 0.01);
        assertEquals(800, dots.points.get(3).x, 0.01);
    }

    /** A 4000 x 4000 page in a 500 x 500 view, at scale 0.125: the corners show at (100, 100), (400, 100), (400, 400), (100, 400). */
    private static DotModifyView largePageShownSmall() {
        DotModifyView dots = new DotModifyView(RuntimeEnvironment.getApplication());
        dots.layout(0, 0, 500, 500);
        dots.setScanInfo(new ScanInfo(null, new PointInfo(Arrays.asList(new PointD(800, 800), new PointD(3200, 800),
                new PointD(3200, 3200), new PointD(800, 3200))), 0, 4000, 4000));
        return dots;
    }
}
