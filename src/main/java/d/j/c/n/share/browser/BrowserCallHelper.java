/*
 * Handles a request handed over from a web browser: savePendingCheckFile stores the raw URI in
 * SharedPrefs, and handleBrowserCall reads it later. That method parses the query into a map,
 * checks that method and qid are present, and compares qid with the signed-in account's email and
 * eid with its user id. When both match, dispatchMethod routes checkFiles to a folder jump and pay
 * to a purchase page; otherwise the user is sent to ChangeLoginInfoActivity with the raw string.
 * The pending value is cleared only once qid matches, so on a mismatch it stays stored.
 */
package d.j.c.n.share.browser;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.cloudisk.function.pay.PayWebViewActivity;
import com.qihoo.cloudisk.function.search.SearchJump2FolderActivity;
import com.qihoo.cloudisk.function.thirdshare.frombrowser.ChangeLoginInfoActivity;

import app.backup.SharedPrefs;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.common.dialog.ToastUtils;
import app.cloud.client.feature.account.AccountManager;
import weltatro.account.model.EnterpriseInfo;
import weltatro.account.model.PayInfo;
import app.ui.dialog.ListDialog;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class BrowserCallHelper {

    /**
     * Writes an empty string rather than removing the key; getPendingCheckFile then returns empty
     * and handleBrowserCall stops early.
     */
    public static void clearPendingCheckFile() {
        SharedPrefs.putString("broswer_call_check_file", "");
    }

    public static String getPendingCheckFile() {
        return SharedPrefs.getString("broswer_call_check_file", "");
    }

    /**
     * 处理来自浏览器的调用
     */
    public static void handleBrowserCall(Context context) {
        String params = getPendingCheckFile();
        if (TextUtils.isEmpty(params)) {
            return;
        }
        HashMap<String, String> paramsMap = parseUrlParams(params);
        // Also covers a URI that could not be parsed, since parseUrlParams returns null on
        // URISyntaxException.
        if (isParamsMissing(paramsMap)) {
            return;
        }
        // On a qid mismatch the pay launcher is used whatever the method is, and the pending value
        // is kept.
        if (AccountManager.getInstance().getEmail().equals(paramsMap.get("qid"))) {
            // Cleared before dispatching so that a later call does not handle the same request
            // again.
            clearPendingCheckFile();
            if (!AccountManager.getInstance().getUserId().equals(paramsMap.get("eid"))) {
                // 目前登录用户与浏览器不符, 需要切换
                ChangeLoginInfoActivity.launchForCheckFiles(context, params);
            } else {
                // 目前登录用户与浏览器相同, 直接处理请求
                dispatchMethod(paramsMap, context, params);
            }
        } else {
            ChangeLoginInfoActivity.launchForPay(context, params);
        }
    }

    /**
     * 参数缺失
     */
    public static boolean isParamsMissing(HashMap<String, String> paramsMap) {
        // Only method and qid are required here; eid and the other keys are checked per method by
        // the validators below.
        return paramsMap == null
                || paramsMap.size() == 0
                || TextUtils.isEmpty(paramsMap.get("method"))
                || TextUtils.isEmpty(paramsMap.get("qid"));
    }

    /**
     * 无效的查看文件参数
     */
    public static boolean isInvalidCheckFileParams(HashMap<String, String> params) {
        // checkFiles needs eid, pid and filepath; for example, method=checkFiles&qid=a&eid=b is
        // rejected because pid is missing.
        return TextUtils.isEmpty(params.get("eid"))
                || TextUtils.isEmpty(params.get("pid"))
                || TextUtils.isEmpty(params.get("filepath"))
                || !"checkFiles".equals(params.get("method"));
    }

    public static boolean isPayParamsInvalid(HashMap<String, String> params) {
        return TextUtils.isEmpty(params.get("eid"))
                || !"pay".equals(params.get("method"));
    }

    public static boolean handleCheckFiles(HashMap<String, String> paramsMap, Context context, String params) {
        if (isInvalidCheckFileParams(paramsMap)) {
            ToastUtils.showErrorText(context, "查看失败");
            return false;
        }
        // 打开对应的目录
        openSearchFolder(paramsMap, context);
        return true;
    }

    public static boolean handlePay(HashMap<String, String> paramsMap, Context context, String params) {
        if (isPayParamsInvalid(paramsMap)) {
            ToastUtils.showErrorText(context, "进入购买失败");
            return false;
        }
        openBuyPage(context);
        return true;
    }

    /**
     * Requires a non-null method, which isParamsMissing ensures on the handleBrowserCall path;
     * downloadShare and unknown methods return false without showing anything.
     */
    public static boolean dispatchMethod(HashMap<String, String> paramsMap, Context context, String params) {
        if (paramsMap.get("method").equals("downloadShare")) {
            return false;
        } else if (paramsMap.get("method").equals("checkFiles")) {
            return handleCheckFiles(paramsMap, context, params);
        } else if (paramsMap.get("method").equals("pay")) {
            return handlePay(paramsMap, context, params);
        }
        return false;
    }

    public static void savePendingCheckFile(String value) {
        SharedPrefs.putString("broswer_call_check_file", value);
    }


    public static void openBuyPage(Context context) {
        // Any exception while reading the account info or launching a page is caught below, and
        // the buy page opens instead.
        try {
            PayInfo payInfo = AccountManager.getInstance().getVipInfo();
            // Without VIP info nothing is opened.
            if (payInfo == null) {
                return;
            }
            // A free trial value of 1 takes precedence over the VIP state.
            if (1 == payInfo.getFreeTrial()) {
                PayWebViewActivity.launch(context, "https://pay.example/mapp/buy/mtype/ecs_android");
                return;
            }

            // Only state 0 shows the option list; state 2 and every other value open a page
            // directly.
            switch (payInfo.getVipState()) {
                case 0:
                    showPayOptions(context, AccountManager.getInstance().getAccountInfo());
                    break;
                case 2:
                    PayWebViewActivity.launch(context, "https://pay.example/mapp/goon/mtype/ecs_android");
                    break;
                default:
                    PayWebViewActivity.launch(context, "https://pay.example/mapp/buy/mtype/ecs_android");
                    break;
            }
        } catch (Exception e) {
            PayWebViewActivity.launch(context, "https://pay.example/mapp/buy/mtype/ecs_android");
        }
    }

    public static void showPayOptions(Context context, EnterpriseInfo eInfo) {
        // Throws if the enterprise info, its pay info or canExpand is null; when called from
        // openBuyPage, that exception is caught and the buy page opens.
        String canExpand = eInfo.getPayInfo().getCanExpand();

        // Both dialogs share the first label and differ only in the second; the listener maps the
        // tapped label, not its position, to a URL.
        if (canExpand.equals("1")) {
            ListDialog.showListWithDefaults(context, new ListDialog.ItemSelectListener<CharSequence>() {
                @Override
                public void onItemSelected(final int position, CharSequence item) {
                    String url = "";
                    if ("续费".equals(item)) {
                        url = "https://pay.example/mapp/goon/mtype/ecs_android";
                    } else if ("扩容".equals(item)) {
                        url = "https://pay.example/mapp/ext/mtype/ecs_android";
                    }
                    PayWebViewActivity.launch(context, url);
                }
            }, "续费", "扩容");
        } else {
            ListDialog.showListWithDefaults(context, new ListDialog.ItemSelectListener<CharSequence>() {
                @Override
                public void onItemSelected(final int position, CharSequence item) {
                    String url = "";
                    if ("续费".equals(item)) {
                        url = "https://pay.example/mapp/goon/mtype/ecs_android";
                    } else if ("升级".equals(item)) {
                        url = "https://pay.example/mapp/update/mtype/ecs_android";
                    }
                    PayWebViewActivity.launch(context, url);
                }
            }, "续费", "升级");
        }
    }

    public static void openSearchFolder(HashMap<String, String> paramsMap, Context context) {
        // The pid becomes the node id and the owner is the current account, which
        // handleBrowserCall has already matched against qid; type is set to 1.
        NodeModel nodeModel = new NodeModel();
        nodeModel.nid = paramsMap.get("pid");
        nodeModel.ownerQid = AccountManager.getInstance().getEmail();
        nodeModel.filePath = paramsMap.get("filepath");
        nodeModel.type = 1;
        SearchJump2FolderActivity.startForShare(context, nodeModel);
    }


    /**
     * URLEncodedUtils reads the query part of the URI and decodes names and values as UTF-8, and a
     * repeated name keeps its last value because later puts overwrite earlier ones. For example,
     * the query method=pay&qid=a&eid=b yields three entries. Returns null only when the string is
     * not a valid URI.
     */
    public static HashMap<String, String> parseUrlParams(String paramsStr) {
        final HashMap<String, String> pairsMap = new HashMap<>();
        try {
            List<NameValuePair> pairs = URLEncodedUtils.parse(new URI(paramsStr),
                    "utf-8");
            for (int i = 0; i < pairs.size(); i++) {
                NameValuePair pair = pairs.get(i);
                pairsMap.put(pair.getName(), pair.getValue());

            }
            return pairsMap;
        } catch (URISyntaxException e) {
            return null;
        }
    }

}
