package app.scan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.core2.ViewIdentifiers;
import app.manager.GlobalManager;
import app.resources.ViewIds;
import app.scan.geometry.NativeLoader;
import app.scan.ui.DotModifyFragment;
import app.scan.ui.ScanEditFragment;
import app.scan.ui.ScanListFragment;
import app.upload.scan.ScanUploadFragment;

import app.account4.SignedIn;
import cloudserver.CloudServer;

import com.cybezo.cv.model.PointD;
import com.cybezo.cv.model.PointInfo;
import com.cybezo.cv.model.ScanInfo;
import com.cybezo.cv.view.AbsCameraView;
import com.cybezo.cv.view.DotModifyView;
import com.cybezo.cv.view.ScanInfoSurfaceView;
import com.cybezo.cv.work.PdfExportWorker;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.scan.ScanUploadActivity;
import com.qihoo.cloudisk.sdk.core.user.SDKUser;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import homepage.HomePageBinder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import scan.task.PdfGenerateTask;
import weltatro.account.model.WeltatroUser;

/**
 * The document scanner, started as the upload dialog starts it (HomePageBinder.startScanAt, behind the
 * VIP check): scan pages (edges found live and on the picture), fix corners / preview / enhance / delete, export the pages
 * as one PDF and upload it to the chosen folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanJobsTest.PictureCamera.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // pictures decoded as on a device
public class ScanJobsTest {
    /** The camera is a device: the picture it takes is the one the test made. */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        static byte[] jpeg = new byte[0];

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
            jpegCallback.onPictureTaken(jpeg, null);
        }
    }

    static final double[][] PAGE = {{0.19, 0.2}, {0.78, 0.15}, {0.82, 0.83}, {0.15, 0.78}};

    Application application;
    CloudServer server;
    CloudServer.Account account;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        server = CloudServer.start();
        account = signInWithCamera(application, server);
    }

    /**
     * The phone on wifi, a VIP company's user signed in against the server stand-in (folder /Docs), OpenCV loaded and
     * the back camera there.
     */
    static CloudServer.Account signInWithCamera(Application application, CloudServer server) throws Exception {
        // the phone is on wifi (uploads wait for it)
        SignedIn.network(ConnectivityManager.TYPE_WIFI);
        CloudServer.Account account = server.addUser("10001", "20001", "alice");
        server.mkdirs(account, "/Docs");
        // a paying (VIP) company: the scanner is for them
        cloudserver.FeedShareSafeBoxMethods.paidPackageForTest(server, account);
        SignedIn.start(server, account); // signOut below ends the session
        // the transfer engine for this account, set up as UploadJobTest does (the sign-in above leaves the engine's
        // session without the company id)
        SDKUser user = new SDKUser();
        user.qid = account.qid;
        user.eid = account.eid;
        user.extra = account.eid;
        user.token = account.token;
        GlobalManager.instance = null;
        GlobalManager.init(application);
        GlobalManager.getInstance().onUserLogin(user, null);
        GlobalManager.getInstance().userMeta.onInit(application, "wifi");

        NativeLoader.loadNative();
        // the phone's back camera, mounted turned by 90 degrees as on most phones
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        return account;
    }

    @After
    public void tearDown() {
        signOut(application);
        server.close();
    }

    /** Signed out again: the app's singletons outlive a test (an empty stored session reads back as this). */
    static void signOut(Application application) {
        GlobalManager.getInstance().onUserLogout(application);
        GlobalManager.instance = null;
        app.account.AccountManager.getInstance().getAccountStore().session = new WeltatroUser();
    }

    /** The scanner for a folder, as the upload dialog of a screen opens it (HomePageBinder.startScanAt). */
    static ScanUploadActivity openScanner(String folder) {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        HomePageBinder.startScanAt(screen, folder);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(ScanUploadActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ScanUploadActivity.class, started).setup().get();
    }

    /** A light page (the quad at the given fractions of the size) on a dark desk, BGR. */
    static Mat photo(int w, int h, double[][] quad) {
        Mat img = new Mat(h, w, CvType.CV_8UC3, new Scalar(40, 45, 50));
        Point[] pts = new Point[4];
        for (int i = 0; i < 4; i++) pts[i] = new Point(quad[i][0] * w, quad[i][1] * h);
        Imgproc.fillPoly(img, Collections.singletonList(new MatOfPoint(pts)), new Scalar(235, 235, 230));
        Imgproc.putText(img, "TEXT", new Point(w * 0.4, h * 0.5), Imgproc.FONT_HERSHEY_SIMPLEX, 1, new Scalar(20, 20, 20), 2);
        return img;
    }

    static Fragment front(ScanUploadActivity host) {
        return host.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Opens the preview's surface (Robolectric does not), which starts the camera. */
    static Camera startCamera(AbsCameraView cameraView) throws Exception {
        for (SurfaceHolder.Callback cb : shadowOf(cameraView).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(cameraView.getHolder());
        }
        Field f = AbsCameraView.class.getDeclaredField("camera");
        f.setAccessible(true);
        return (Camera) f.get(cameraView);
    }

    /** The picture as the camera delivers a preview frame: NV21 bytes. */
    static byte[] nv21(Mat bgr) {
        Mat i420 = new Mat();
        Imgproc.cvtColor(bgr, i420, Imgproc.COLOR_BGR2YUV_I420);
        int w = bgr.cols(), h = bgr.rows();
        byte[] planar = new byte[w * h * 3 / 2];
        i420.get(0, 0, planar);
        byte[] out = new byte[planar.length];
        System.arraycopy(planar, 0, out, 0, w * h);
        int q = w * h / 4;
        for (int i = 0; i < q; i++) {
            out[w * h + 2 * i] = planar[w * h + q + i];   // V
            out[w * h + 2 * i + 1] = planar[w * h + i];   // U
        }
        return out;
    }

    /** Points the camera at the page: a preview frame, then the shutter. Returns the new page. */
    static ScanInfo capture(ScanUploadActivity host) throws Exception {
        View page = front(host).getView();
        AbsCameraView cameraView = page.findViewById(R.id.scan_camera);
        Camera camera = startCamera(cameraView);
        assertNull("camera error dialog", ShadowDialog.getLatestDialog());
        d.e.model.Size preview = cameraView.getPreviewSize();
        d.e.model.Size picture = cameraView.getPictureSize();

        // a preview frame: the page's edges are found and drawn over the preview
        ScanInfoSurfaceView overlay = page.findViewById(R.id.scan_overlay);
        ((ShadowCamera) Shadow.extract(camera)).invokePreviewCallback(nv21(photo((int) preview.width, (int) preview.height, PAGE)));
        SignedIn.waitFor(() -> overlay.targetPoints.size() == 4);

        // the shutter: the picture becomes a page with its corners
        MatOfByte jpeg = new MatOfByte();
        Imgcodecs.imencode(".jpg", photo((int) picture.width, (int) picture.height, PAGE), jpeg);
        PictureCamera.jpeg = jpeg.toArray();
        int before = host.scanController.getCount();
        SignedIn.tapShown(page.findViewById(R.id.scan_shutter));
        SignedIn.waitFor(() -> front(host) instanceof DotModifyFragment);
        assertEquals(before + 1, host.scanController.getCount());
        return host.scanController.getLastScanInfo();
    }

    /** The corner editor's "complete", once the editor has the page (it loads it off the UI thread). */
    static void finishCorners(ScanUploadActivity host) throws Exception {
        DotModifyView dots = front(host).getView().findViewById(ViewIds.dot_modify);
        SignedIn.waitFor(() -> dots.points.size() == 4);
        SignedIn.tapShown(front(host).getView().findViewById(ViewIds.complete));
        SignedIn.waitFor(() -> front(host) instanceof ScanListFragment);
    }

    @Test
    public void aPhotographedPageIsFoundByItsEdgesAndCapturedAsAPage() throws Exception {
        ScanUploadActivity host = openScanner("/Docs");
        ScanInfo info = capture(host);

        List<PointD> corners = info.getCornerInfo().getPoints();
        double w = info.getImageSize().width, h = info.getImageSize().height;
        for (int i = 0; i < 4; i++) {
            assertEquals(PAGE[i][0] * w, corners.get(i).x, w * 0.02);
            assertEquals(PAGE[i][1] * h, corners.get(i).y, h * 0.02);
        }
        assertTrue(new File(info.getPath()).length() > 0);
    }

    @Test
    public void aCornerIsMovedThenThePageIsPreviewedEnhancedAndDeleted() throws Exception {
        ScanUploadActivity host = openScanner("/Docs");
        ScanInfo info = capture(host);
        DotModifyView dots = front(host).getView().findViewById(ViewIds.dot_modify);
        SignedIn.waitFor(() -> dots.points.size() == 4 && dots.scale > 0);

        // drag the top-left corner 40 image pixels right
        double x0 = info.getCornerInfo().getPoints().get(0).x;
        PointD tl = dots.points.get(0);
        float x = (float) (tl.x * dots.scale + dots.offset.x), y = (float) (tl.y * dots.scale + dots.offset.y);
        long t = SystemClock.uptimeMillis();
        dots.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        dots.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + 40 * dots.scale, y, 0));
        dots.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + 40 * dots.scale, y, 0));
        SignedIn.tapShown(front(host).getView().findViewById(ViewIds.complete));
        SignedIn.waitFor(() -> front(host) instanceof ScanListFragment);
        assertEquals(x0 + 40, info.getCornerInfo().getPoints().get(0).x, 2);

        // the pages: the preview (cut out and straightened), enhance, then delete the only page
        SignedIn.tapShown(front(host).getView().findViewById(R.id.scan_pages));
        SignedIn.waitFor(() -> front(host) instanceof ScanEditFragment);
        View edit = front(host).getView();
        SignedIn.waitFor(() -> {
            View preview = edit.findViewById(ViewIds.image);
            return preview instanceof SubsamplingScaleImageView && ((SubsamplingScaleImageView) preview).hasImage();
        });
        SignedIn.tapShown(edit.findViewById(ViewIds.area_optimize));
        assertTrue(info.isOptimized());
        SignedIn.tapShown(edit.findViewById(ViewIds.area_delete));
        assertEquals(0, host.scanController.getCount());
    }

    @Test
    public void thePagesAreExportedAsOnePdfAndUploadedToTheChosenFolder() throws Exception {
        ScanUploadActivity host = openScanner("/Docs");
        for (int i = 0; i < 2; i++) {
            capture(host);
            finishCorners(host);
        }
        SignedIn.tapShown(front(host).getView().findViewById(R.id.scan_pages));
        SignedIn.waitFor(() -> front(host) instanceof ScanEditFragment);
        SignedIn.tapShown(front(host).getView().findViewById(ViewIds.text_next));
        SignedIn.waitFor(() -> front(host) instanceof ScanUploadFragment && front(host).getView() != null);

        String pdfPath = front(host).getArguments().getString("path");
        String pdf = new String(Files.readAllBytes(new File(pdfPath).toPath()), "ISO-8859-1");
        assertTrue(pdf.startsWith("%PDF"));
        assertEquals(2, pdf.split("/Type/Page\\b", -1).length - 1);

        // named, then uploaded into the folder the scan was started for
        View upload = front(host).getView();
        ((EditText) upload.findViewById(ViewIdentifiers.etTitle)).setText("contract");
        TitleBarLayout bar = upload.findViewById(R.id.title_bar_layout);
        SignedIn.shownWith((TextView) bar.getRightButton().findViewById(R.id.text_view), "上传");
        SignedIn.tapShown(bar.getRightButton());
        File renamed = new File(new File(pdfPath).getParentFile(), "contract.pdf");
        SignedIn.waitFor(() -> server.exists(account, "/Docs/contract.pdf"));
        assertArrayEquals(Files.readAllBytes(renamed.toPath()), server.fileContent(account, "/Docs/contract.pdf"));
    }

    /** The PDF folder cannot be written (a file holds its name): no broken PDF is handed to the upload screen. */
    @Test
    public void aPdfThatCannotBeWrittenIsNotOfferedForUpload() throws Exception {
        ScanUploadActivity host = openScanner("/Docs");
        capture(host);
        finishCorners(host);
        assertTrue(new File(d.e.util.FileUtils2.getExternalPath(host, "pdf")).createNewFile());
        SignedIn.tapShown(front(host).getView().findViewById(R.id.scan_pages));
        SignedIn.waitFor(() -> front(host) instanceof ScanEditFragment);
        SignedIn.tapShown(front(host).getView().findViewById(ViewIds.text_next));
        SignedIn.waitFor(() -> front(host) instanceof ScanUploadFragment && front(host).getView() != null);
        assertNull(front(host).getArguments().getString("path"));
    }

    /** "Next" tapped again while the PDF is made stops the first export: its thread ends without an uncaught error. */
    @Test
    public void aStoppedPdfExportEndsItsThreadQuietly() throws Exception {
        File picture = File.createTempFile("page", ".jpg");
        Imgcodecs.imwrite(picture.getPath(), photo(400, 300, PAGE));
        PdfGenerateTask first = new PdfGenerateTask(Collections.singletonList(new ScanInfo(picture.getPath(), null, 0, 400, 300)),
                picture.getPath() + ".pdf", null);
        first.requestStop();
        first.run();
    }

    /** One page's processed image is empty (cut off while written): the export is not reported as made, also when it is the only page. */
    @Test
    public void aPageThatCannotBeReadFailsThePdfExport() throws Exception {
        File dir = Files.createTempDirectory("pages").toFile();
        ScanInfo good = new ScanInfo(new File(dir, "a.jpg").getPath(), null, 0, 400, 300);
        ScanInfo empty = new ScanInfo(new File(dir, "b.jpg").getPath(), null, 0, 400, 300);
        Imgcodecs.imwrite(good.getProcessedPath(), photo(400, 300, PAGE));
        assertTrue(new File(empty.getProcessedPath()).createNewFile());
        String[] made = {"not called", "not called"};
        new PdfExportWorker(Arrays.asList(good, empty), new File(dir, "out.pdf").getPath(), path -> made[0] = path).doWork();
        new PdfExportWorker(Arrays.asList(empty), new File(dir, "one.pdf").getPath(), path -> made[1] = path).doWork();
        assertArrayEquals(new String[]{null, null}, made);
    }

    /** A tap at the top middle of the portrait preview focuses there: on the sensor (mounted turned by 90) that is its left edge. */
    @Test
    public void aTapOnThePreviewFocusesWhereItWasTapped() throws Exception {
        ScanUploadActivity host = openScanner("/Docs");
        AbsCameraView cameraView = front(host).getView().findViewById(R.id.scan_camera);
        Camera camera = startCamera(cameraView);
        shadowOf(camera.getParameters()).setMaxNumFocusAreas(1);
        long t = SystemClock.uptimeMillis();
        cameraView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cameraView.getWidth() / 2f, 0, 0));
        assertEquals(new Rect(-1000, -150, -850, 150), camera.getParameters().getFocusAreas().get(0).rect);
    }

    /** A side dragged so far that the quad would cross itself stops where the quad was last whole, and still moves back. */
    @Test
    public void aSideDraggedIntoACrossedQuadStopsShortAndStillMovesBack() {
        DotModifyView dots = new DotModifyView(application);
        dots.layout(0, 0, 1000, 1000);
        // the page turned by 90 degrees: on screen side AB runs down x 800, and the opposite corner D is at (400, 200)
        dots.setScanInfo(new ScanInfo(null, new PointInfo(Arrays.asList(new PointD(200, 200), new PointD(800, 200),
                new PointD(800, 800), new PointD(200, 600))), 90, 1000, 1000));
        com.qihoo.cloudisk.videoplayer.VideoPlayTest.drag(dots, 800, 500, 250, 500);
        assertTrue(DotModifyView.isValidQuad(dots.points, new org.opencv.core.Size(1000, 1000), new Path()));
        com.qihoo.cloudisk.videoplayer.VideoPlayTest.drag(dots, (float) dots.points.get(0).x, 500, 800, 500);
        assertEquals(800, dots.points.get(0).x, 0.01);
    }
}
