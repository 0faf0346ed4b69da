package app.account4;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.cloudisk.database.DatabaseHelper;
import com.qihoo.cloudisk.sdk.net.ApiHostOverride;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import account.net.ResultCallback;
import app.fragment.SessionSyncHelper;
import app.manager.GlobalManager;
import cloudserver.CloudServer;
import weltatro.account.model.BaseLoginInfo;
import weltatro.account.model.WeltatroUser;

/**
 * Test support for the Me tab and pay screens: the server stand-in with one account, signed in the way the program does it once
 * the account SDK has answered (account core login, then SessionSyncHelper), waits on the main looper, and the
 * screen, list and start helpers the test classes share.
 */
public final class SignedIn implements AutoCloseable {
    public final CloudServer server;
    public final CloudServer.Account account;

    private SignedIn(CloudServer server, CloudServer.Account account) {
        this.server = server;
        this.account = account;
    }

    public static SignedIn start(String qid) throws Exception {
        return start(qid, false);
    }

    /** sampleFiles: the account starts with the server's sample folders and files (CloudServer.withSampleFiles). */
    public static SignedIn start(String qid, boolean sampleFiles) throws Exception {
        CloudServer server = CloudServer.start();
        if (sampleFiles) {
            server.withSampleFiles();
        }
        return signIn(server, server.addUser(qid, "e" + qid, "user" + qid), false);
    }

    /**
     * Signs in an account the test put on its own server and seeded first (e.g. FeedShareSafeBoxMethods.paidPackageForTest: the
     * paid package is read at sign-in); a refused sign-in fails at once. close() closes that server too.
     */
    public static SignedIn start(CloudServer server, CloudServer.Account account) throws Exception {
        return signIn(server, account, true);
    }

    /** start(qid) for an account whose enterprise has a paid package (FeedShareSafeBoxMethods.paidPackageForTest, before sign-in). */
    public static SignedIn startPaying(String qid) throws Exception {
        CloudServer server = CloudServer.start();
        CloudServer.Account account = server.addUser(qid, "e" + qid, "user" + qid);
        cloudserver.FeedShareSafeBoxMethods.paidPackageForTest(server, account);
        return start(server, account);
    }

    /** The guide pages were seen and the privacy protocol agreed to (what a first start leaves in the preferences). */
    public static void pastTheGuideWithThePrivacyAgreed() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("first_run", false)
                .putBoolean("user_privacy_protocol_agreed", true)
                .commit();
    }

    private static SignedIn signIn(CloudServer server, CloudServer.Account account, boolean failOnError)
            throws Exception {
        String qid = account.qid;
        System.setProperty(ApiHostOverride.PROPERTY, "http://127.0.0.1:" + server.port());
        pastTheGuideWithThePrivacyAgreed();
        // static state outlives a test: a session an earlier test left is ended first
        app.account.AccountManager.getInstance().reset();
        final boolean[] done = {false};
        app.account.AccountManager.getInstance().login(new BaseLoginInfo("q-" + qid, "t-" + qid, qid),
                new ResultCallback<WeltatroUser>() {
                    @Override
                    public void onSuccess(WeltatroUser user) {
                        done[0] = true;
                    }

                    @Override
                    public void onError(int code, String message) {
                        if (failOnError) {
                            throw new AssertionError(code + " " + message);
                        }
                        done[0] = true;
                    }
                });
        waitFor(() -> done[0]);
        DatabaseHelper.instance = null; // the tables of this test's application, not of an earlier test's
        clearFileProviderCache();
        SessionSyncHelper.syncSession();
        return new SignedIn(server, account);
    }

    @Override
    public void close() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException alreadyClosed) {
                // a screen the program finished itself
            }
        }
        opened.clear();
        shadowOf(Looper.getMainLooper()).idle();
        app.account.AccountManager.getInstance().reset();
        if (GlobalManager.getInstance().isLoggedIn()) {
            GlobalManager.getInstance().onUserLogout(RuntimeEnvironment.getApplication());
        }
        GlobalManager.instance = null; // the next test's App starts its own
        // process-wide state a later test must not inherit: the tables, the shared toast and the toaster App set
        DatabaseHelper.instance = null;
        // a new process runs the app's one-time init (AppInitializer.init) again
        org.robolectric.util.ReflectionHelpers.setStaticField(app.common.util.AppInitializer.class, "initialized", false);
        app.common.util.EventRouter.WAITING.clear(); // the closed lists' waits for a preview's report
        app.common.dialog.ToastUtils.setCurrentToast(null);
        app.common.dialog.ToastUtils.setToaster(new app.common.dialog.ToastUtils.DefaultToaster());
        System.clearProperty(ApiHostOverride.PROPERTY);
        server.close();
    }

    /** The screens open() started: close() closes them, so no listener of theirs reaches a later test's managers. */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> opened =
            new java.util.ArrayList<>();

    /** Builds and starts the screen (intent null: a plain start); close() closes it, the last opened first. */
    public static <T extends android.app.Activity> T open(Class<T> screen, android.content.Intent intent) {
        org.robolectric.android.controller.ActivityController<T> controller =
                org.robolectric.Robolectric.buildActivity(screen, intent);
        opened.add(controller);
        return controller.setup().get();
    }

    /** The program's start with the kept session: the splash signs in again and opens the main screen (both open()). */
    public static com.qihoo.cloudisk.function.main.MainActivity startMain() {
        com.qihoo.cloudisk.base.SplashActivity splash = open(com.qihoo.cloudisk.base.SplashActivity.class, null);
        waitFor(() -> !splash.loggingIn);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        android.content.Intent next = shadowOf(splash).getNextStartedActivity();
        org.junit.Assert.assertEquals(com.qihoo.cloudisk.function.main.MainActivity.class.getName(), next.getComponent().getClassName());
        return open(com.qihoo.cloudisk.function.main.MainActivity.class, next);
    }

    /**
     * FileProvider keeps the folders of its paths per authority in a static cache; every Robolectric test has other
     * folders, so the cache an earlier test filled would refuse this test's files.
     */
    public static void clearFileProviderCache() {
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                androidx.core.content.FileProvider.class, "sCache")).clear();
    }

    /**
     * The phone joins a network of that type (ConnectivityManager.TYPE_WIFI, TYPE_MOBILE; -1: it loses its network)
     * and the system announces it (the app reads the network at its start and on this broadcast).
     */
    public static void network(int type) {
        android.content.Context app = RuntimeEnvironment.getApplication();
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(type < 0 ? null : org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                        android.net.NetworkInfo.DetailedState.CONNECTED, type, 0, true, android.net.NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** ClickUtils keeps the last tap's clock time in a static; each test's clock starts anew, so the last tap goes. */
    public static void resetClickClock() throws Exception {
        java.lang.reflect.Field last = app.common.util.ClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    /** Collects the one answer of an API call (three callback kinds); await() runs the main looper until it came. */
    public static final class Answer<T> implements app.net.api.ResultCallback<T>,
            com.qihoo.cloudisk.sdk.net.ResultCallback<T>, ResultCallback<T> {
        public volatile boolean done;
        public T data;
        public int code;
        public String failure;

        @Override
        public void onSuccess(T result) {
            data = result;
            done = true;
        }

        @Override
        public boolean onFailure(int code, String message) {
            onError(code, message);
            return true;
        }

        @Override
        public void onError(int code, String message) {
            this.code = code;
            failure = code + " " + message;
            done = true;
        }

        public Answer<T> await() {
            waitFor(() -> done);
            return this;
        }

        /** The answer, which must be a success. */
        public T value() {
            await();
            org.junit.Assert.assertNull(failure);
            return data;
        }
    }

    /** Runs the main looper until done holds; fails after 20 s (a budget for a loaded machine, never unbounded). */
    public static void waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Lets queued main-thread work and answers from the server run for a while. */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The shown view whose text is exactly text, or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the list row at position the way a finger does (down and up on it), for lists that take taps by gesture. */
    public static void tapRow(androidx.recyclerview.widget.RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        assertTrue("no row " + position, row != null);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The paths the file list shows, in order. */
    public static java.util.List<String> shown(app.file.ui.AbstractFileListFragment list) {
        java.util.List<String> out = new java.util.ArrayList<>();
        if (list != null && list.fileListView != null) {
            for (com.qihoo.cloudisk.sdk.net.model.node.NodeModel n : list.fileListView.adapter.getDataList()) out.add(n.filePath);
        }
        return out;
    }

    /** The node of the row the Share tab's list shows for path, once it shows it. */
    public static com.qihoo.cloudisk.sdk.net.model.node.NodeModel sharedRow(app.file.ui.share.SharedFolderFragment shared, String path) {
        waitFor(() -> shown(shared.getFileListFragment()).contains(path));
        return shared.getFileListFragment().fileListView.adapter.getDataList().get(shown(shared.getFileListFragment()).indexOf(path));
    }

    /** Ticks the check box of the file list's row that shows path. */
    public static void tick(app.file.ui.AbstractFileListFragment list, String path) {
        int row = shown(list).indexOf(path);
        androidx.recyclerview.widget.RecyclerView rows = list.fileListView.recyclerView;
        rows.scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idle();
        rows.findViewHolderForAdapterPosition(row).itemView.findViewById(com.qihoo.cloudisk.R.id.file_item_cb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The very next screen started (from any screen or the application: one record) must be type: it is built. */
    public static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started from " + from.getClass().getSimpleName(), intent != null);
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next start of a screen of that type, passing over the starts of others; null when there is none yet. */
    public static android.content.Intent started(Class<?> type) {
        for (android.content.Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    /** Waits for the next start of a screen of that type (started(type)). */
    public static android.content.Intent nextIntent(Class<?> type) {
        android.content.Intent[] got = new android.content.Intent[1];
        waitFor(() -> got[0] != null || (got[0] = started(type)) != null);
        return got[0];
    }

    /** That screen, built from its next start (nextIntent). */
    public static <T extends android.app.Activity> T next(Class<T> type) {
        return org.robolectric.Robolectric.buildActivity(type, nextIntent(type)).setup().get();
    }

    /** Scrolls the list inside root row by row until one shows text; that view, or null. */
    public static TextView scrollToText(View root, String text) {
        TextView found = findText(root, text);
        androidx.recyclerview.widget.RecyclerView list = findList(root);
        for (int i = 0; found == null && list != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            found = findText(root, text);
        }
        return found;
    }

    private static androidx.recyclerview.widget.RecyclerView findList(View root) {
        if (root instanceof androidx.recyclerview.widget.RecyclerView) {
            return (androidx.recyclerview.widget.RecyclerView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                androidx.recyclerview.widget.RecyclerView list = findList(((ViewGroup) root).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** On the main screen's Me tab, taps the row that shows text (scrolled to; the starts recorded before are cleared). */
    public static void tapMeRow(com.qihoo.cloudisk.function.main.MainActivity main, String text) {
        main.getTabHelper().selectTabAt(4);
        settle(1500);
        AccountFragment me = (AccountFragment) main.getTabHelper().getCurrentFragment();
        waitFor(() -> me.getView() != null && scrollToText(me.getView(), text) != null);
        shadowOf(main).clearNextStartedActivities();
        clickText(me.getView(), text);
    }

    /** Taps a control as a user can: it is shown, not 0 px, and a button or tappable text carries its word. */
    public static void tapShown(View control) {
        assertOnScreen(control);
        assertTrue("no word: " + control, !(control instanceof TextView) || control instanceof android.widget.CompoundButton
                || ((TextView) control).getText().toString().trim().length() > 0);
        control.performClick();
    }

    /**
     * The control a user taps is shown (visible, on screen, not 0 px) and shows word; with no word (an image control),
     * its image or, else, its background art. Returned.
     */
    public static <V extends View> V shownWith(V control, String word) {
        assertOnScreen(control);
        if (word != null) {
            org.junit.Assert.assertEquals(word, ((TextView) control).getText().toString());
            return control;
        }
        android.graphics.drawable.Drawable image = control instanceof android.widget.ImageView
                && ((android.widget.ImageView) control).getDrawable() != null
                ? ((android.widget.ImageView) control).getDrawable() : control.getBackground();
        assertTrue("no image: " + control, image != null && !(image instanceof android.graphics.drawable.RippleDrawable));
        return control;
    }

    /** Both are shown and upper stands wholly above lower on the screen (it is read first). */
    public static void assertAbove(View upper, View lower) {
        shadowOf(Looper.getMainLooper()).idle();   // laid out
        int[] a = new int[2];
        int[] b = new int[2];
        upper.getLocationOnScreen(a);
        lower.getLocationOnScreen(b);
        assertTrue(upper + " is not above " + lower, upper.isShown() && lower.isShown() && a[1] + upper.getHeight() <= b[1]);
    }

    /** The box is ticked and its art shows it at once (the checked state's own image, not a transition still to run). */
    public static void assertTicked(android.widget.CompoundButton box) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("not ticked: " + box, box.isChecked());
        assertTrue("the tick does not show: " + box, !(box.getButtonDrawable().getCurrent() instanceof android.graphics.drawable.Animatable));
    }

    private static void assertOnScreen(View control) {
        shadowOf(Looper.getMainLooper()).idle();   // laid out
        assertTrue("not shown or 0 px: " + control, control.isShown() && control.getWidth() > 0 && control.getHeight() > 0
                && control.getGlobalVisibleRect(new android.graphics.Rect()));
    }

    /** What a phone's scanner reads from a picture (its ARGB pixels, row by row): the text of the QR code in it. */
    public static String scanQr(int[] argb, int width, int height) throws Exception {
        return new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
                new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(width, height, argb)))).getText();
    }

    /** Clicks the row that shows text (the nearest clickable view holding it). */
    public static void clickText(View root, String text) {
        View view = findText(root, text);
        assertTrue("no view shows " + text, view != null);
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        assertTrue("nothing clickable holds " + text, view != null);
        view.performClick();
    }

}
