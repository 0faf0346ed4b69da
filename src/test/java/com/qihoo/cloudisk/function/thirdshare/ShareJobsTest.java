package com.qihoo.cloudisk.function.thirdshare;

import static com.qihoo.cloudisk.function.safebox.SafeBoxJobsTest.act;
import static app.account4.SignedIn.next;
import static app.account4.SignedIn.nextIntent;
import static app.account4.SignedIn.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.FunctionActivity;
import com.qihoo.cloudisk.base.SplashActivity;
import com.qihoo.cloudisk.base.UriJumpActivity;
import com.qihoo.cloudisk.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.qihoo.cloudisk.function.main.MainActivity;
import com.qihoo.cloudisk.function.pay.PayWebViewActivity;
import com.qihoo.cloudisk.function.search.SearchJump2FolderActivity;
import com.qihoo.cloudisk.function.thirdshare.frombrowser.ChangeLoginInfoActivity;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.cloud.client.feature.account.AccountManager;
import app.account4.SignedIn;
import app.common.dialog.ToastUtils;
import app.file.ui.FileListFragment2;
import cloudserver.CloudServer;
import cloudserver.FeedShareSafeBoxMethods;
import d.j.c.n.share.browser.BrowserCallHelper;

/**
 * Share jobs from the program's screens, against the server stand-in: share a folder as a link from the Files tab (pre-check,
 * create, extraction code, expiry, copy-link channel), see my shares from the Me tab and cancel one.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
    static int testCount;
    CloudServer server;
    CloudServer.Account me;
    SignedIn signedIn;
    final List<String> toasts = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        String qid = String.valueOf(9201 + (testCount++));
        me = server.addUser(qid, "e" + qid, "Sharer");
        FeedShareSafeBoxMethods.paidPackageForTest(server, me);   // share links are for paying enterprises (VipExpiryStep)
        server.putFile(me, "/docs/a.txt", "a".getBytes());
        signedIn = SignedIn.start(server, me);
        ToastUtils.setToaster((context, text, type) -> toasts.add(String.valueOf(text)));
    }

    @After
    public void tearDown() {
        signedIn.close();
    }

    static String only(Map<String, String> shares) {
        assertEquals(shares.toString(), 1, shares.size());
        return shares.values().iterator().next();
    }

    @Test
    public void aFolderIsSharedAsALinkWithACodeAndAnExpiryAndTheLinkCopied() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FileListFragment2 files = (FileListFragment2) main.getTabHelper().getCurrentFragment();
        SignedIn.waitFor(() -> shown(files.getFileListFragment()).contains("/docs/"));
        act(files.getFileListFragment(), "/docs/", 20);   // bottom menu "share link" (OpenFileAction)

        // pre-check, then create: the share dialog opens on the main screen
        View decor = main.getWindow().getDecorView();
        SignedIn.waitFor(() -> decor.findViewById(R.id.sb_url_code) != null && decor.findViewById(R.id.sb_url_code).isShown());
        assertTrue(only(FeedShareSafeBoxMethods.liveShares(server, me)).startsWith("|7|/docs/"));

        SignedIn.tapShown(decor.findViewById(R.id.sb_url_code));   // extraction code on
        SignedIn.waitFor(() -> !only(FeedShareSafeBoxMethods.liveShares(server, me)).startsWith("|"));
        String code = only(FeedShareSafeBoxMethods.liveShares(server, me)).split("\\|")[0];
        SignedIn.waitFor(() -> code.contentEquals(((android.widget.TextView) decor.findViewById(R.id.tv_url_code)).getText()));

        SignedIn.tapShown(decor.findViewById(R.id.rb3));   // 30 days
        SignedIn.waitFor(() -> only(FeedShareSafeBoxMethods.liveShares(server, me)).startsWith(code + "|30|"));

        // channel "copy link" (the 4th of the grid)
        RecyclerView channels = decor.findViewById(R.id.share_items_recycler_view);
        SignedIn.settle(200);
        SignedIn.tapRow(channels, 3);
        String shortUrl = FeedShareSafeBoxMethods.liveShares(server, me).keySet().iterator().next();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.contains(shortUrl) && copied.endsWith(code));
    }

    @Test
    public void mySharesAreListedFromTheMeTabAndOneIsCancelled() {
        String shortUrl = FeedShareSafeBoxMethods.addShare(server, me, "/docs/a.txt");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SignedIn.tapMeRow(main, main.getString(R.string.share_record));
        ShareListActivity list = next(ShareListActivity.class);
        SignedIn.waitFor(() -> SignedIn.findText(list.getWindow().getDecorView(), "a.txt") != null);

        SignedIn.clickText(list.getWindow().getDecorView(), "选择");   // edit mode
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        SignedIn.tapShown(rows.getChildAt(0).findViewById(R.id.cb_delete));
        SignedIn.tapShown(list.findViewById(R.id.btn_delete));
        SignedIn.tapShown(((app.ui.dialog.CustomDialog) ShadowDialog.getLatestDialog()).getPositiveButton());
        SignedIn.waitFor(() -> FeedShareSafeBoxMethods.liveShares(server, me).isEmpty());
        SignedIn.waitFor(() -> list.adapter.getItems().isEmpty() && toasts.contains("操作成功"));
    }

    @Test
    public void aWebPageRequestOpensItsFolderOrTheBuyPageAndAsksToSwitchAccountFirst() {
        // the web page's request as the browser hand-off keeps it (qid = account, eid = enterprise)
        String eid = AccountManager.getInstance().getUserId();
        BrowserCallHelper.savePendingCheckFile("eyun360://app.example/call?method=checkFiles&qid=" + me.qid
                + "&eid=" + eid + "&pid=12&filepath=/docs/");
        Robolectric.buildActivity(MainActivity.class).setup();
        NodeModel folder = (NodeModel) nextIntent(SearchJump2FolderActivity.class).getSerializableExtra("EXTRA_NODE");
        assertEquals("/docs/", folder.filePath);
        assertEquals("", BrowserCallHelper.getPendingCheckFile());

        BrowserCallHelper.savePendingCheckFile("eyun360://app.example/call?method=pay&qid=" + me.qid + "&eid=" + eid);
        Robolectric.buildActivity(MainActivity.class).setup();
        // a paying enterprise (vip_state 2) goes to the renewal page (BrowserCallHelper.handlePay)
        nextIntent(PayWebViewActivity.class);

        // another account's request: asked to switch first; the request is kept for after the switch
        String other = "eyun360://app.example/call?method=pay&qid=1&eid=" + eid;
        BrowserCallHelper.savePendingCheckFile(other);
        Robolectric.buildActivity(MainActivity.class).setup();
        next(ChangeLoginInfoActivity.class);
        SignedIn.tapShown(((app.ui.dialog.CustomDialog) ShadowDialog.getLatestDialog()).getPositiveButton());
        nextIntent(SplashActivity.class);
        assertEquals(other, BrowserCallHelper.getPendingCheckFile());
    }

    @Test
    public void aWebPageRequestForAnotherCompanySwitchesToItThenOpensTheFolder() {
        FeedShareSafeBoxMethods.joinEnterprise(server, me, "e777", "Other Co");
        BrowserCallHelper.savePendingCheckFile("eyun360://app.example/call?method=checkFiles&qid=" + me.qid
                + "&eid=e777&ename=Other%20Co&pid=12&filepath=/docs/");
        Robolectric.buildActivity(MainActivity.class).setup();
        next(ChangeLoginInfoActivity.class);
        SignedIn.tapShown(((app.ui.dialog.CustomDialog) ShadowDialog.getLatestDialog()).getPositiveButton());   // switch company
        NodeModel folder = (NodeModel) nextIntent(SearchJump2FolderActivity.class).getSerializableExtra("EXTRA_NODE");
        assertEquals("/docs/", folder.filePath);
        assertEquals("e777", FeedShareSafeBoxMethods.currentEid(server, me));
    }

    @Test
    public void theWeChatCallbackShowsTheShareResultAndOpensAMessageFromWeChat() {
        // WeChat's answer as the WeChat SDK hands it to the callback page
        WXEntryActivity page = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        page.onResp(resp);
        assertTrue(page.isFinishing());
        org.robolectric.shadows.ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);   // the toast follows 500 ms after
        assertTrue(toasts.toString(), toasts.contains(page.getString(R.string.wx_share_user_cancel)));

        // "show message from WeChat": the message's link is opened in the app
        WXEntryActivity shown = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage();
        req.message.messageExt = "eyun360://app.example/open?path=/docs/";
        shown.onReq(req);
        assertEquals(req.message.messageExt, nextIntent(UriJumpActivity.class).getStringExtra("uri"));
    }

    @Test
    public void aMiniProgramShareFromAWebLinkReportsWeChatMissing() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("eyun360://app.example/function/share_mini_program"
                + "?type=0&title=Plan&desc=d&path=/pages/index&user_name=gh_1&image_url=http://127.0.0.1:1/t.png"));
        link.addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(FunctionActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        FunctionActivity page = Robolectric.buildActivity(FunctionActivity.class, link).setup().get();
        assertTrue(page.isFinishing());
        assertTrue(toasts.toString(), toasts.contains(page.getString(R.string.wechat_not_installed)));
    }

    @Test
    public void aMiniProgramLinkWithoutATypeClosesWithoutCrashing() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("eyun360://app.example/function/share_mini_program"
                + "?title=Plan&path=/pages/index&user_name=gh_1"));
        FunctionActivity page = Robolectric.buildActivity(FunctionActivity.class, link).setup().get();
        assertTrue(page.isFinishing());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)   // the sheet's real text sizes
    public void aFileIsSentToQqAndAMissingWeChatIsReported() {
        server.putFile(me, "/c.txt", "cc".getBytes());
        android.content.pm.PackageInfo qq = new android.content.pm.PackageInfo();
        qq.packageName = "com.tencent.mobileqq";   // QQ is there, WeChat is not
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FileListFragment2 files = (FileListFragment2) main.getTabHelper().getCurrentFragment();
        SignedIn.waitFor(() -> shown(files.getFileListFragment()).contains("/c.txt"));
        View decor = main.getWindow().getDecorView();

        // a small file: the send-the-file dialog (DirectShareDialogLayer) with the app channels
        act(files.getFileListFragment(), "/c.txt", 20);
        SignedIn.waitFor(() -> decor.findViewById(R.id.btn_share_to_weixin_chat) != null);
        View panel = decor.findViewById(R.id.layout);
        SignedIn.waitFor(() -> panel.isShown() && panel.getTranslationY() == 0);   // slid in
        int[] panelAt = new int[2];
        int[] tabsAt = new int[2];
        panel.getLocationOnScreen(panelAt);
        decor.findViewById(android.R.id.tabs).getLocationOnScreen(tabsAt);
        assertTrue("the sheet's panel covers the tab bar", panelAt[1] <= tabsAt[1]);
        SignedIn.tapShown(decor.findViewById(R.id.btn_share_to_weixin_chat));
        SignedIn.waitFor(() -> toasts.contains(main.getString(R.string.wechat_not_installed)));

        act(files.getFileListFragment(), "/c.txt", 20);
        SignedIn.waitFor(() -> decor.findViewById(R.id.btn_share_to_qq) != null && decor.findViewById(R.id.btn_share_to_qq).isShown());
        SignedIn.tapShown(decor.findViewById(R.id.btn_share_to_qq));
        Intent[] sent = new Intent[1];
        SignedIn.waitFor(() -> {
            for (Intent i; sent[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && "com.tencent.mobileqq".equals(i.getComponent().getPackageName())) sent[0] = i;
            }
            return sent[0] != null;
        });
        assertEquals(Intent.ACTION_SEND, sent[0].getAction());
        Uri stream = sent[0].getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(main.getPackageName() + ".provider", stream.getAuthority());
        assertTrue(stream.getPath(), stream.getPath().endsWith("c.txt"));
    }
}
