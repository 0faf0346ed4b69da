/*
 * Sends user feedback to the feedback service as one multipart upload. When logs are requested,
 * the app's log files are zipped into a single archive; that archive and each picture path become
 * file parts, and the text is signed with an MD5 digest. The Retrofit observable is then handed to
 * RxUtils with the caller's callback. The shared instance holds the single API proxy built in the
 * constructor.
 */
package feedback;

import android.text.TextUtils;

import app.backup.SdkConfig;
import app.common.dialog.AppUtils;
import app.common.dialog.DigestUtils;
import app.net.api.DefaultApiClient;
import app.net.api.ResultCallback;
import app.net.api.RxUtils;
import app.common.network.NetResponse;
import app.common.util.ZipCompressor;
import com.qihoo.cloudisk.utils.log.LogFileManager;

import okhttp3.MultipartBody;

import java.io.File;
import java.util.List;

import rx.Observable;

/**
 * 反馈图片以及文字，以及日志
 */

public class FeedbackManager extends DefaultApiClient {

    public static FeedbackManager instance;
    public FeedbackApi api;

    public FeedbackManager() {
        super("http://care.help.example/care/");
        // 组装api.
        api = createProxy(FeedbackApi.class);
    }

    /**
     * Created on the first call and returned unchanged on every later call.
     */
    public static FeedbackManager getInstance() {
        if (instance == null) {
            instance = new FeedbackManager();
        }
        return instance;
    }

    /**
     * Copies the log list into an array because the zip call takes File[].
     */
    public final File[] getLogFiles() {
        List<File> files = LogFileManager.getLogFiles();
        File[] result = new File[files.size()];
        files.toArray(result);
        return result;
    }

    public void submitFeedback(ResultCallback<NetResponse> callback, boolean hasLog, String content, String contact, String... pictures) {
        String umid = "QQ";

        File uploadFile = null;
        if (hasLog) {
            uploadFile = new File(SdkConfig.getExternalDir(), "log.zip");
            boolean success = new ZipCompressor().zipFiles(getLogFiles(), uploadFile);
            // A failed zip does not stop the submission: filePart stays null and the feedback goes
            // out without a log.
            if (!success) {
                uploadFile = null;
            }
        }

        // 处理日志与图片文件
        MultipartBody.Part filePart = null;
        if (uploadFile != null) {
            filePart = filePart("file1", uploadFile);
        }

        // The array has one slot per picture argument, and each key keeps its original position.
        // For example, {"a", "", "c"} yields img1 and img3 with a null slot between them.
        MultipartBody.Part[] partList = new MultipartBody.Part[pictures.length];
        for (int i = 0; i < pictures.length; i++) {
            if (!TextUtils.isEmpty(pictures[i])) {
                String key = "img" + (i + 1);
                partList[i] = namedFilePart(key, key + ".png", new File(pictures[i]));
            }
        }

        // The digest covers only the project string and the content; contact, device info,
        // pictures and the log are not part of it.
        String verify = DigestUtils.md5Hex("cloudapp_Android" + content + "FEEDBACK_SALT_PLACEHOLDER");
        // The same project string is sent as the project query, and the device id goes in the ver
        // query.
        Observable<NetResponse> upload = api.upload(
                "cloudapp_Android",
                SdkConfig.getDeviceId(),
                content,
                "feedback",
                umid,
                contact,
                AppUtils.getDeviceInfo(),
                verify,
                filePart,
                partList
        );

        // The request starts here, and its NetResponse or error is delivered to the callback.
        RxUtils.subscribeWithCallback(upload, callback);
    }
}
