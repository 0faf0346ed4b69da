package com.qihoo.cloudisk.upload;

import static app.account4.SignedIn.network;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.main.MainActivity;
import com.qihoo.cloudisk.upload.audio.UploadAudioActivity;
import com.qihoo.cloudisk.upload.file.UploadFileActivity;
import com.qihoo.cloudisk.upload.local.state.view.UploadActivity2;
import com.qihoo.cloudisk.upload.local.state.view.album.UploadAlbumActivity;
import com.qihoo.cloudisk.upload.local.state.view.image.preview.LocalImagePreviewActivity;
import com.qihoo.cloudisk.upload.video.UploadVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import app.account4.SignedIn;
import cloudserver.UploadMethods;
import app.file.ui.FileListFragment2;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

/** Uploads started from the main screen's upload button, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UploadJobsTest {

    /** The phone's media store: the rows a test puts in (collection uri, file). */
    public static class PhoneMedia extends ContentProvider {
        static final java.util.List<Object[]> rows = new java.util.ArrayList<>();

        static void add(Uri collection, File file) {
            rows.add(new Object[] {collection.toString(), file});
            // the album list is kept process-wide; an earlier test's phone must not answer for this one
            new app.backup.media.AlbumNameFormatter(RuntimeEnvironment.getApplication()).getAlbums(true);
        }

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            for (Object[] row : rows) {
                File file = (File) row[1];
                String bucket = String.valueOf(file.getParent().hashCode());
                if (!uri.toString().equals(row[0]) || (selection != null && selection.startsWith("bucket_id") && !bucket.equals(args[0]))) continue;
                if (selection != null && selection.contains("LIKE") && !selection.contains("LIKE '%." + file.getName().replaceAll(".*\\.", "") + "'")) continue;
                Object[] out = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    switch (projection[i]) {
                        case "_id": out[i] = rows.indexOf(row) + 1; break;
                        case "_data": out[i] = file.getAbsolutePath(); break;
                        case "bucket_id": out[i] = bucket; break;
                        case "bucket_display_name": out[i] = file.getParentFile().getName(); break;
                        case "_size": out[i] = file.length(); break;
                        case "mime_type": out[i] = "image/jpeg"; break;
                        default: out[i] = file.lastModified() / 1000;
                    }
                }
                c.addRow(out);
            }
            return c;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    SignedIn session;
    Application context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        session = SignedIn.startPaying("7001");   // uploads are for paying companies (VipExpiryStep)
        PhoneMedia.rows.clear();
        Robolectric.setupContentProvider(PhoneMedia.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        session.close();
    }

    /** The phone's storage root (what the file picker lists first). */
    File storageRoot() {
        String path = context.getExternalFilesDirs(null)[0].getAbsolutePath();
        return new File(path.substring(0, path.indexOf("/Android/data/")));
    }

    File localFile(File dir, String name, int size) throws Exception {
        byte[] content = new byte[size];
        new Random(size).nextBytes(content);
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), content);
        return file;
    }

    /** The main screen on the Files tab, opened into folder (a path of the cloud; "/" stays at the root). */
    MainActivity mainIn(String folder) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FileListFragment2 files = (FileListFragment2) main.getTabHelper().getCurrentFragment();
        SignedIn.waitFor(() -> files.getFileListFragment() != null && files.getCurrentNode() != null);
        if ("/".equals(folder)) return main;
        SignedIn.waitFor(() -> node(files, folder) != null);
        files.openNode(node(files, folder));
        SignedIn.waitFor(() -> folder.equals(files.getCurrentNode().filePath));
        return main;
    }

    static NodeModel node(FileListFragment2 files, String path) {
        for (NodeModel n : files.getFileListFragment().fileListView.adapter.getDataList()) {
            if (path.equals(n.filePath)) return n;
        }
        return null;
    }

    /** Presses the upload button and an entry of the upload menu; returns the screen it starts. */
    static Intent uploadMenu(MainActivity main, int entry) {
        SignedIn.tapShown(main.findViewById(R.id.btn_upload));
        shadowOf(Looper.getMainLooper()).idle();
        SignedIn.tapShown(main.getWindow().getDecorView().findViewById(entry));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /** The screens an activity started, in order. */
    static java.util.List<Intent> started(android.app.Activity activity) {
        java.util.List<Intent> out = new java.util.ArrayList<>();
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) out.add(i);
        return out;
    }

    static void clickRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void aFileFromPhoneStorageIsUploadedIntoTheOpenFolder() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        session.server.mkdirs(session.account, "/docs");
        File file = localFile(new File(storageRoot(), "Reports"), "q3.bin", 700000);
        MainActivity main = mainIn("/docs/");

        Intent open = uploadMenu(main, R.id.all_file);
        assertEquals(UploadFileActivity.class.getName(), open.getComponent().getClassName());
        UploadFileActivity picker = Robolectric.buildActivity(UploadFileActivity.class, open).setup().get();
        SignedIn.waitFor(() -> picker.adapter.getItemCount() > 0);
        clickRow(picker.listView, 0);   // the storage root
        SignedIn.waitFor(() -> SignedIn.findText(picker.listView, "Reports") != null);
        SignedIn.clickText(picker.listView, "Reports");
        SignedIn.waitFor(() -> SignedIn.findText(picker.listView, "q3.bin") != null);
        SignedIn.clickText(picker.listView, "q3.bin");
        assertEquals(1, picker.adapter.getSelectedCount());
        SignedIn.tapShown(picker.uploadPathBar.findViewById(R.id.upload_button));

        SignedIn.waitFor(() -> session.server.exists(session.account, "/docs/q3.bin"));
        assertArrayEquals(Files.readAllBytes(file.toPath()), session.server.fileContent(session.account, "/docs/q3.bin"));
    }

    @Test
    public void theUploadScreenShowsTheFolderTheFilesGoTo() throws Exception {
        session.server.mkdirs(session.account, "/docs");
        MainActivity main = mainIn("/docs/");
        UploadFileActivity picker = Robolectric.buildActivity(UploadFileActivity.class, uploadMenu(main, R.id.all_file)).setup().get();
        assertEquals("我的文件/docs/", picker.uploadPathBar.title.getText().toString());
        assertEquals("docs", picker.uploadPathBar.uploadPath.getText().toString());

        UploadFileActivity atRoot = Robolectric.buildActivity(UploadFileActivity.class, uploadMenu(mainIn("/"), R.id.all_file)).setup().get();
        assertEquals("我的文件", atRoot.uploadPathBar.title.getText().toString());
    }

    @Test
    public void aFileSharedFromAnotherAppIsUploadedAfterTheMobileDataWarning() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        byte[] content = new byte[300000];
        new Random(7).nextBytes(content);
        Uri uri = Uri.parse("content://com.example.notes/files/minutes.pdf");
        shadowOf(context.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content));
        Intent share = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, uri);
        // the share sheet offers the app (manifest filter), which opens the main screen with the upload screen on top
        assertEquals(ThirdPartUploadActivityProxy.class.getName(),
                context.getPackageManager().queryIntentActivities(share, 0).get(0).activityInfo.name);
        for (Intent other : new Intent[] {new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*"),
                new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf"), new Intent(Intent.ACTION_EDIT).setDataAndType(uri, "text/plain")}) {
            assertEquals(other.getAction(), ThirdPartUploadActivityProxy.class.getName(),
                    context.getPackageManager().queryIntentActivities(other, 0).get(0).activityInfo.name);
        }
        share.setClassName(context, ThirdPartUploadActivityProxy.class.getName());
        java.util.List<Intent> opened = started(Robolectric.buildActivity(ThirdPartUploadActivityProxy.class, share).setup().get());
        java.util.Map<String, Intent> byName = new java.util.HashMap<>();
        for (Intent i : opened) byName.put(i.getComponent().getClassName(), i);
        assertEquals(2, opened.size());
        assertTrue(byName.containsKey(MainActivity.class.getName()));
        Intent top = byName.get(ThirdPartUploadActivity.class.getName());
        ThirdPartUploadActivity upload = Robolectric.buildActivity(ThirdPartUploadActivity.class, top).setup().get();
        assertEquals("minutes.pdf", upload.fileName.getText().toString());

        SignedIn.tapShown(upload.uploadPathBar.findViewById(R.id.upload_button));
        // on mobile data the upload waits for the user's go-ahead
        assertTrue(!session.server.exists(session.account, "/minutes.pdf"));
        SignedIn.tapShown(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        SignedIn.waitFor(() -> session.server.exists(session.account, "/minutes.pdf"));
        assertArrayEquals(content, session.server.fileContent(session.account, "/minutes.pdf"));
    }

    @Test
    public void musicIsUploadedIntoTheFolderChosenOnThePathBar() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        session.server.mkdirs(session.account, "/docs");
        File song = localFile(new File(storageRoot(), "Music"), "song.mp3", 400000);
        PhoneMedia.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
        MainActivity main = mainIn("/");

        UploadAudioActivity picker = Robolectric.buildActivity(UploadAudioActivity.class, uploadMenu(main, R.id.audio_file)).setup().get();
        SignedIn.waitFor(() -> SignedIn.findText(picker.listView, "song.mp3") != null);
        SignedIn.clickText(picker.listView, "song.mp3");
        assertEquals(1, picker.adapter.getSelectedCount());

        // the path bar's folder picker: open /docs and take it
        SignedIn.tapShown(picker.uploadPathBar.findViewById(R.id.select_button));
        Intent choose = shadowOf(picker).getNextStartedActivityForResult().intent;
        SelectUploadPathActivity folders = Robolectric.buildActivity(SelectUploadPathActivity.class, choose).setup().get();
        SignedIn.waitFor(() -> SignedIn.findText(folders.listView, "docs") != null);
        SignedIn.clickText(folders.listView, "docs");
        SignedIn.waitFor(() -> "/docs/".equals(folders.currentFolder.filePath));
        SignedIn.shownWith(folders.confirmButton, folders.getString(R.string.confirm)).performClick();
        shadowOf(picker).receiveResult(choose, shadowOf(folders).getResultCode(), shadowOf(folders).getResultIntent());
        assertEquals("docs", picker.uploadPathBar.uploadPath.getText().toString());

        SignedIn.tapShown(picker.uploadPathBar.findViewById(R.id.upload_button));
        SignedIn.waitFor(() -> session.server.exists(session.account, "/docs/song.mp3"));
        assertArrayEquals(Files.readAllBytes(song.toPath()), session.server.fileContent(session.account, "/docs/song.mp3"));
    }

    @Test
    public void aFileTheServerHasIsInstantAndOneTooBigForTheSpaceFails() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        byte[] photo = new byte[300000];
        new Random(3).nextBytes(photo);
        session.server.putFile(session.account, "/docs/photo.jpg", photo);
        File dir = new File(storageRoot(), "Camera");
        File copy = new File(dir, "copy.jpg");
        localFile(dir, "copy.jpg", 1);
        Files.write(copy.toPath(), photo);
        localFile(dir, "film.bin", 2000000);
        UploadMethods.setTotalSize(session.server, session.account, 1000000);
        java.util.List<CharSequence> toasts = new java.util.ArrayList<>();
        app.common.dialog.ToastUtils.setToaster((c, text, type) -> toasts.add(text));
        MainActivity main = mainIn("/docs/");

        // the phone-storage picker: open Camera, select all, upload
        UploadFileActivity picker = Robolectric.buildActivity(UploadFileActivity.class, uploadMenu(main, R.id.all_file)).setup().get();
        SignedIn.waitFor(() -> picker.adapter.getItemCount() > 0);
        clickRow(picker.listView, 0);
        SignedIn.waitFor(() -> SignedIn.findText(picker.listView, "Camera") != null);
        SignedIn.clickText(picker.listView, "Camera");
        SignedIn.waitFor(() -> SignedIn.findText(picker.listView, "film.bin") != null);
        SignedIn.shownWith((TextView) picker.titleBar.getRightButton().findViewById(R.id.text_view), "全选");
        picker.titleBar.getRightButton().performClick();
        assertEquals(2, picker.adapter.getSelectedCount());
        SignedIn.tapShown(picker.uploadPathBar.findViewById(R.id.upload_button));

        // the main screen's queue listener reports the finished queue
        String instant = main.getString(R.string.upload_completed_with_n_instant_transport, 1);
        String full = main.getString(R.string.upload_failed_due_to_space_exceed, 1);
        SignedIn.waitFor(() -> toasts.contains(full));
        assertTrue(toasts.contains(instant));
        assertArrayEquals(photo, session.server.fileContent(session.account, "/docs/copy.jpg"));
        assertTrue(!session.server.exists(session.account, "/docs/film.bin"));
    }

    @Test
    public void theProgressOfAVideoUploadReachesTheQueueListeners() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        File video = localFile(new File(storageRoot(), "Movies"), "trip.mp4", 1300000);
        PhoneMedia.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
        java.util.List<CharSequence> toasts = new java.util.ArrayList<>();
        app.common.dialog.ToastUtils.setToaster((c, text, type) -> toasts.add(text));
        MainActivity main = mainIn("/");
        // a listener of the upload jobs as the transfer list registers it: per-block progress, then the finished job
        java.util.List<Integer> progress = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
        main.getUploadTaskManager().addStateListener(new upload.listener.NoOpJobListener() {
            @Override public void onCancelled(app.cloud.upload.UploadJobInfo job) { progress.add(job.displayProgress); }
            @Override public void onBackupResult(app.cloud.upload.UploadJobInfo job) { progress.add(-job.displayProgress); }
        });

        UploadVideoActivity picker = Robolectric.buildActivity(UploadVideoActivity.class, uploadMenu(main, R.id.video_file)).setup().get();
        SignedIn.waitFor(() -> SignedIn.findText(picker.listView, "trip.mp4") != null);
        SignedIn.clickText(picker.listView, "trip.mp4");
        SignedIn.tapShown(picker.uploadPathBar.findViewById(R.id.upload_button));

        SignedIn.waitFor(() -> progress.contains(-100));
        // the queue's start reaches the main screen, then three blocks move the job forward before it finishes
        assertTrue(toasts.contains(main.getString(R.string.file_start_upload)));
        java.util.List<Integer> blocks = new java.util.ArrayList<>(progress.subList(0, progress.indexOf(-100)));
        assertTrue(blocks.toString(), blocks.size() >= 3);
        for (int i = 1; i < blocks.size(); i++) assertTrue(blocks.toString(), blocks.get(i) >= blocks.get(i - 1));
        assertArrayEquals(Files.readAllBytes(video.toPath()), session.server.fileContent(session.account, "/trip.mp4"));
    }

    @Test
    public void picturesOfADayAreUploadedFromThePictureTimeline() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        session.server.mkdirs(session.account, "/docs");
        File dir = new File(storageRoot(), "DCIM/Camera");
        File a = localFile(dir, "a.jpg", 200000);
        File b = localFile(dir, "b.jpg", 250000);
        PhoneMedia.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, a);
        PhoneMedia.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, b);
        MainActivity main = mainIn("/docs/");

        UploadActivity2 picker = Robolectric.buildActivity(UploadActivity2.class, uploadMenu(main, R.id.image_file)).setup().get();
        RecyclerView[] timeline = new RecyclerView[1];
        SignedIn.waitFor(() -> (timeline[0] = (RecyclerView) picker.findViewById(R.id.recycler_view)) != null
                && timeline[0].getAdapter() != null && timeline[0].getAdapter().getItemCount() == 3);
        // the day's header ticks both pictures of the day
        timeline[0].findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkbox).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SignedIn.clickText(picker.getWindow().getDecorView(), "上传(2)");

        SignedIn.waitFor(() -> session.server.exists(session.account, "/docs/a.jpg") && session.server.exists(session.account, "/docs/b.jpg"));
        assertArrayEquals(Files.readAllBytes(b.toPath()), session.server.fileContent(session.account, "/docs/b.jpg"));
    }

    /** The count of pictures the picture screen's timeline shows (one header row per day; -1 before it exists). */
    static int pictures(androidx.fragment.app.Fragment screen) {
        RecyclerView list = screen.getView() == null ? null : screen.getView().findViewById(R.id.recycler_view);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount() - 1;
    }

    @Test
    public void theNotUploadedTabOfThePictureScreenListsThePicturesTheCloudLacks() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        File camera = new File(storageRoot(), "DCIM/Camera");
        File a = localFile(camera, "a.jpg", 20000);
        for (File f : new File[] {a, localFile(camera, "b.jpg", 25000), localFile(camera, "c.jpg", 30000)}) {
            PhoneMedia.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, f);
        }
        session.server.putFile(session.account, "/photos/a.jpg", Files.readAllBytes(a.toPath()));   // uploaded before
        cloud.galrotro.sync.UploadedSyncCache.syncs.clear();   // the syncs an earlier test's App kept (static state)
        // the start: the splash leads to the main screen and starts the sync of the account's uploaded list
        org.robolectric.android.controller.ActivityController<com.qihoo.cloudisk.base.SplashActivity> splash =
                Robolectric.buildActivity(com.qihoo.cloudisk.base.SplashActivity.class).setup();
        SignedIn.waitFor(() -> !splash.get().loggingIn);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        cloud.galrotro.sync.UploadedSyncStatus images = cloud.galrotro.sync.UploadedSyncCache.getSync(
                new cloud.galrotro.sync.model.CloudAccount(session.account.qid, session.account.eid)).getImgSync();
        SignedIn.waitFor(images::isFinished);
        MainActivity main = mainIn("/");
        SignedIn.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        shadowOf(main).getNextStartedActivity();   // the main screen's new-user trial offer opens first

        UploadActivity2 picker = Robolectric.buildActivity(UploadActivity2.class, uploadMenu(main, R.id.image_file)).setup().get();
        com.google.android.material.tabs.TabLayout tabs = picker.findViewById(R.id.indicator);
        String notUploaded = main.getString(R.string.upload_state_unuploaded) + "(2)";
        SignedIn.waitFor(() -> tabs.getTabCount() == 2 && notUploaded.contentEquals(tabs.getTabAt(0).getText()));
        assertEquals(main.getString(R.string.upload_state_all) + "(3)", tabs.getTabAt(1).getText().toString());
        // the first tab ("not uploaded yet"): its day header ticks all it holds; only b and c go up, a is not sent again
        androidx.fragment.app.Fragment screen = picker.getSupportFragmentManager().getFragments().get(0);
        androidx.fragment.app.Fragment[] lacking = new androidx.fragment.app.Fragment[1];
        SignedIn.waitFor(() -> {
            for (androidx.fragment.app.Fragment f : screen.getChildFragmentManager().getFragments()) {
                if (((upload.tab.base.BaseTabFragment<?>) f).tab.getTabId() == 1) lacking[0] = f;
            }
            return lacking[0] != null && pictures(lacking[0]) == 2;
        });
        RecyclerView list = lacking[0].getView().findViewById(R.id.recycler_view);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkbox).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SignedIn.clickText(picker.getWindow().getDecorView(), "上传(2)");
        SignedIn.waitFor(() -> session.server.exists(session.account, "/b.jpg") && session.server.exists(session.account, "/c.jpg"));
        assertTrue(!session.server.exists(session.account, "/a.jpg"));
    }

    @Test
    public void anotherAlbumIsPickedForThePictureTimeline() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        File camera = new File(storageRoot(), "DCIM/Camera");
        File shot = localFile(new File(storageRoot(), "Pictures/Screenshots"), "s.jpg", 120000);
        for (File f : new File[] {localFile(camera, "a.jpg", 200000), localFile(camera, "b.jpg", 250000), shot}) {
            PhoneMedia.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, f);
        }
        MainActivity main = mainIn("/");

        UploadActivity2 picker = Robolectric.buildActivity(UploadActivity2.class, uploadMenu(main, R.id.image_file)).setup().get();
        androidx.fragment.app.Fragment album = picker.getSupportFragmentManager().getFragments().get(0);
        SignedIn.waitFor(() -> pictures(album) == 2);   // the first album: Camera
        // the title bar's album entry lists the phone's albums; Screenshots is picked
        SignedIn.clickText(album.getView(), main.getString(R.string.cloud_album));
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        UploadAlbumActivity albums = Robolectric.buildActivity(UploadAlbumActivity.class, pick).setup().get();
        SignedIn.waitFor(() -> SignedIn.findText(albums.getWindow().getDecorView(), "Screenshots") != null);
        SignedIn.clickText(albums.getWindow().getDecorView(), "Screenshots");
        shadowOf(picker).receiveResult(pick, shadowOf(albums).getResultCode(), shadowOf(albums).getResultIntent());
        SignedIn.waitFor(() -> pictures(album) == 1);

        RecyclerView timeline = album.getView().findViewById(R.id.recycler_view);
        SignedIn.waitFor(() -> timeline.findViewHolderForAdapterPosition(1) != null);
        timeline.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.checkbox).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SignedIn.clickText(picker.getWindow().getDecorView(), "上传(1)");
        SignedIn.waitFor(() -> session.server.exists(session.account, "/s.jpg"));
        assertArrayEquals(Files.readAllBytes(shot.toPath()), session.server.fileContent(session.account, "/s.jpg"));
    }

    @Test
    public void documentsArePickedByTypeAndUploaded() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        session.server.mkdirs(session.account, "/docs");
        File dir = new File(storageRoot(), "Documents");
        File report = localFile(dir, "report.docx", 90000);
        PhoneMedia.add(MediaStore.Files.getContentUri("external"), report);
        PhoneMedia.add(MediaStore.Files.getContentUri("external"), localFile(dir, "notes.pdf", 80000));
        MainActivity main = mainIn("/docs/");

        UploadActivity2 picker = Robolectric.buildActivity(UploadActivity2.class, uploadMenu(main, R.id.document_file)).setup().get();
        androidx.fragment.app.Fragment screen = picker.getSupportFragmentManager().getFragments().get(0);
        androidx.fragment.app.Fragment[] office = new androidx.fragment.app.Fragment[1];
        SignedIn.waitFor(() -> {
            for (androidx.fragment.app.Fragment f : screen.getChildFragmentManager().getFragments()) {
                if (((upload.tab.base.BaseTabFragment<?>) f).tab.getTabId() == 2000) office[0] = f;
            }
            return office[0] != null && office[0].getView() != null && SignedIn.findText(office[0].getView(), "report.docx") != null;
        });
        // the first tab holds office documents only
        assertEquals(null, SignedIn.findText(office[0].getView(), "notes.pdf"));
        SignedIn.clickText(office[0].getView(), "report.docx");
        shadowOf(Looper.getMainLooper()).idle();
        SignedIn.clickText(picker.getWindow().getDecorView(), "上传(1)");
        SignedIn.waitFor(() -> session.server.exists(session.account, "/docs/report.docx"));
        assertArrayEquals(Files.readAllBytes(report.toPath()), session.server.fileContent(session.account, "/docs/report.docx"));
    }

    @Test
    public void aPictureIsSelectedInTheFullScreenPreview() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        File camera = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera");   // the app's file provider shares the phone's storage
        PhoneMedia.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, localFile(camera, "a.jpg", 200000));
        PhoneMedia.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, localFile(camera, "b.jpg", 250000));
        MainActivity main = mainIn("/");

        UploadActivity2 picker = Robolectric.buildActivity(UploadActivity2.class, uploadMenu(main, R.id.image_file)).setup().get();
        androidx.fragment.app.Fragment screen = picker.getSupportFragmentManager().getFragments().get(0);
        SignedIn.waitFor(() -> pictures(screen) == 2);
        RecyclerView timeline = screen.getView().findViewById(R.id.recycler_view);
        SignedIn.waitFor(() -> timeline.findViewHolderForAdapterPosition(2) != null);
        // tapping a picture opens it full screen; its check box selects it, back hands the choice to the timeline
        timeline.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent open = shadowOf(picker).getNextStartedActivityForResult().intent;
        LocalImagePreviewActivity preview = Robolectric.buildActivity(LocalImagePreviewActivity.class, open).setup().get();
        String shown = SignedIn.findText(preview.getWindow().getDecorView(), "a.jpg") != null ? "a.jpg" : "b.jpg";
        assertTrue(SignedIn.findText(preview.getWindow().getDecorView(), shown) != null);
        preview.findViewById(R.id.checkbox).performClick();
        SignedIn.shownWith(preview.findViewById(R.id.title_bar_back_button), null).performClick();
        shadowOf(picker).receiveResult(open, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        SignedIn.clickText(picker.getWindow().getDecorView(), "上传(1)");
        SignedIn.waitFor(() -> session.server.exists(session.account, "/" + shown));
        assertTrue(!session.server.exists(session.account, "/" + ("a.jpg".equals(shown) ? "b.jpg" : "a.jpg")));
    }
}
