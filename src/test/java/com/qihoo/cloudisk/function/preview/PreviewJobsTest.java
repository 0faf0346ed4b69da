package com.qihoo.cloudisk.function.preview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.qihoo.browserreader.localreader.LocalBookContentActivity;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.main.GalleryActivity;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import com.qihoo.cloudisk.widget.MultiStatusView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import app.cloud.disk.sdk.net.bean.node.SyncResponse;
import app.manager.GlobalManager;
import app.preview.pdf.PdfPreviewFragment;
import app.sync.cache.TaskFileChecker;
import cloud.valvovik.api.FileApiClient;
import app.account4.SignedIn;
import cloudserver.CloudServer;
import d.j.c.n.l.preview.PreviewLauncher;

/** Preview jobs, from a signed-in start against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PreviewJobsTest {
    CloudServer server;
    CloudServer.Account alice;
    SignedIn signedIn;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        alice = server.addUser("10001", "20001", "alice");
        signedIn = SignedIn.start(server, alice);
        assertTrue(GlobalManager.getInstance().isLoggedIn());
        // on wifi (transfers and previews on mobile data ask first), announced: the signed-in transfer managers start
        SignedIn.network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        signedIn.close();   // with the screens the test opened
    }

    List<NodeModel> listRoot() throws Exception {
        SignedIn.Answer<SyncResponse> list = new SignedIn.Answer<>();
        FileApiClient.getInstance().getNodeList(list, alice.qid, "/", "", "", false, 0, 100);
        return list.value().nodeList;
    }

    NodeModel node(List<NodeModel> nodes, String path) {
        for (NodeModel n : nodes) {
            if (path.equals(n.filePath)) return n;
        }
        throw new AssertionError(path);
    }

    static byte[] pdf(int pages, int padding) {
        StringBuilder sb = new StringBuilder("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n2 0 obj << /Type /Pages /Kids [");
        for (int i = 0; i < pages; i++) sb.append(3 + i).append(" 0 R ");
        sb.append("] /Count ").append(pages).append(" >> endobj\n");
        for (int i = 0; i < pages; i++) sb.append(3 + i).append(" 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 200 300] >> endobj\n");
        for (int i = 0; i < padding; i++) sb.append('%').append(i % 97).append('\n');
        sb.append("trailer << /Root 1 0 R >>\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    @Test
    public void tappingAFileOpensTheViewerOfItsType() throws Exception {
        server.putFile(alice, "/a.jpg", new byte[]{1, 2, 3});
        server.putFile(alice, "/notes.txt", "hello".getBytes(StandardCharsets.UTF_8));
        server.putFile(alice, "/report.docx", new byte[]{4, 5});
        server.putFile(alice, "/data.bin", new byte[]{6});
        List<NodeModel> nodes = listRoot();
        FragmentActivity host = SignedIn.open(FragmentActivity.class, new Intent(RuntimeEnvironment.getApplication(), FragmentActivity.class));
        String[][] cases = {
                {"/a.jpg", GalleryActivity.class.getName()},
                {"/notes.txt", LocalBookContentActivity.class.getName()},
                {"/report.docx", WpsPreviewActivity.class.getName()},
                {"/data.bin", PreviewFileActivity.class.getName()}};
        for (String[] c : cases) {
            new PreviewLauncher(1).start(host, node(nodes, c[0]), nodes);
            Intent next = shadowOf(host).getNextStartedActivity();
            assertEquals(c[0], c[1], next.getComponent().getClassName());
        }
    }

    @Test
    public void aPdfIsDownloadedBlockByBlockAndShownPageByPage() throws Exception {
        byte[] content = pdf(3, 300000);
        server.putFile(alice, "/doc.pdf", content);
        NodeModel doc = node(listRoot(), "/doc.pdf");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewPDFActivity.class);
        intent.putExtra("node_model", doc);
        intent.putExtra("extra.SPACE_TYPE", 1);
        PreviewPDFActivity screen = SignedIn.open(PreviewPDFActivity.class, intent);
        PdfPreviewFragment pdf = screen.pdfFragment;
        SignedIn.waitFor(() -> pdf.pdfViewPager != null && pdf.pdfViewPager.getPageCount() == 3);
        assertEquals(2, pdf.seekBar.getMax());
        assertEquals("1/3", pdf.progressHint.getText().toString());
    }

    @Test
    public void aPdfInTheViewerIsDeletedFromItsMoreSheet() throws Exception {
        server.putFile(alice, "/doc.pdf", pdf(1, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewPDFActivity.class);
        intent.putExtra("node_model", node(listRoot(), "/doc.pdf"));
        intent.putExtra("extra.SPACE_TYPE", 1);
        PreviewPDFActivity screen = SignedIn.open(PreviewPDFActivity.class, intent);
        screen.findViewById(R.id.pdf_preview_menu_more).performClick();
        String delete = screen.getString(R.string.delete);
        SignedIn.shownWith(SignedIn.findText(screen.getWindow().getDecorView(), delete), delete);
        SignedIn.clickText(screen.getWindow().getDecorView(), delete);
        ((app.ui.dialog.CustomDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        SignedIn.waitFor(() -> !server.exists(alice, "/doc.pdf") && screen.isFinishing());   // the viewer closes on the file it showed
    }

    @Test
    public void theGallerySwipesThroughCloudImagesAndDownloadsTheOriginal() throws Exception {
        java.io.ByteArrayOutputStream picture = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picture);
        server.putFile(alice, "/a.jpg", picture.toByteArray());
        server.putFile(alice, "/b.png", picture.toByteArray());
        List<NodeModel> nodes = listRoot();
        List<NodeModel> images = Arrays.asList(node(nodes, "/a.jpg"), node(nodes, "/b.png"));
        GalleryActivity gallery = SignedIn.open(GalleryActivity.class, GalleryActivity.createIntent(RuntimeEnvironment.getApplication(), 1, images, 1));
        androidx.viewpager.widget.ViewPager pager = gallery.findViewById(R.id.gallery_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // each page loads (1) until its preview came through the ImageNode loader: then it shows it (0), not the error (3)
        for (int i = 0; i < pager.getChildCount(); i++) {
            MultiStatusView page = (MultiStatusView) pager.getChildAt(i);
            SignedIn.waitFor(() -> page.getCurrentStatus() != 1);
            assertEquals(0, page.getCurrentStatus());
        }
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();

        gallery.downloadOrigin();
        TaskFileChecker checker = new TaskFileChecker(GlobalManager.getSession(), 1);
        SignedIn.waitFor(() -> checker.getStatus(images.get(0)) == 10000);
        assertArrayEquals(picture.toByteArray(), Files.readAllBytes(new File(checker.getAbsolutePath2(images.get(0))).toPath()));
    }

    @Test
    public void aCloudImageThatIsNoPictureShowsTheGallerysErrorView() throws Exception {
        server.putFile(alice, "/broken.jpg", "not a picture".getBytes(StandardCharsets.UTF_8));
        List<NodeModel> images = Arrays.asList(node(listRoot(), "/broken.jpg"));
        GalleryActivity gallery = SignedIn.open(GalleryActivity.class, GalleryActivity.createIntent(RuntimeEnvironment.getApplication(), 1, images, 0));
        MultiStatusView page = (MultiStatusView) ((androidx.viewpager.widget.ViewPager) gallery.findViewById(R.id.gallery_view_pager)).getChildAt(0);
        SignedIn.waitFor(() -> page.getCurrentStatus() != 1);
        assertEquals(3, page.getCurrentStatus());   // the error view, not an empty page shown as loaded
        String error = gallery.getString(R.string.gallery_preview_error_hit);
        SignedIn.shownWith(SignedIn.findText(page.getErrorView(), error), error);
    }

    @Test
    public void anOfficeFileOpensInTheWebViewer() throws Exception {
        server.putFile(alice, "/report.docx", new byte[]{4, 5});
        NodeModel doc = node(listRoot(), "/report.docx");
        WpsPreviewActivity wps = SignedIn.open(WpsPreviewActivity.class, new Intent(RuntimeEnvironment.getApplication(), WpsPreviewActivity.class)
                        .putExtra("nodeModel", doc).putExtra("spaceType", 1));
        SignedIn.waitFor(() -> wps.pageUrl != null);
        assertTrue(wps.pageUrl, wps.pageUrl.contains("/_view/"));
        assertEquals(wps.pageUrl, shadowOf(wps.webView).getLastLoadedUrl());
    }

    @Test
    public void anOtherFileIsDownloadedAndOpenedWithAnotherApp() throws Exception {
        server.putFile(alice, "/data.bin", "some data".getBytes(StandardCharsets.UTF_8));
        NodeModel data = node(listRoot(), "/data.bin");
        PreviewFileActivity details = SignedIn.open(PreviewFileActivity.class, new Intent(RuntimeEnvironment.getApplication(), PreviewFileActivity.class)
                        .putExtra("node_model", data).putExtra("extras.SPACE_TYPE", 1));
        assertTrue(details.fileSizeView.getText().toString().contains("9"));

        // another app on the device views files of any type
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.ViewActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);

        SignedIn.shownWith(details.findViewById(R.id.open_file), details.getString(R.string.open_with_sys));
        details.findViewById(R.id.open_file).performClick();
        SignedIn.waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        Intent started = shadowOf(details).getNextStartedActivity();
        Intent view = Intent.ACTION_CHOOSER.equals(started.getAction())
                ? (Intent) started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        TaskFileChecker checker = new TaskFileChecker(GlobalManager.getSession(), 1);
        assertEquals(10000, checker.getStatus(data));
    }

    @Test
    public void aPreviewWhoseConversionFailsHandsTheFileToTheDetailsScreen() throws Exception {
        // named .pdf but not a PDF: the server's Preview.documentConvert refuses it
        server.putFile(alice, "/broken.pdf", "not a pdf".getBytes(StandardCharsets.UTF_8));
        NodeModel broken = node(listRoot(), "/broken.pdf");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewPDFActivity.class);
        intent.putExtra("node_model", broken);
        intent.putExtra("extra.SPACE_TYPE", 1);
        PreviewPDFActivity screen = SignedIn.open(PreviewPDFActivity.class, intent);
        SignedIn.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PreviewFileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/broken.pdf", ((NodeModel) next.getSerializableExtra("node_model")).filePath);
        assertTrue(screen.isFinishing());
    }
}
