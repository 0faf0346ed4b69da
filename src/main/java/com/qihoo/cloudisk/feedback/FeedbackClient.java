/*
 * Sends user feedback to a remote endpoint as one multipart upload. A lazily created shared
 * instance builds a proxied FeedbackService against its base address. When auto upload is
 * requested, sendFeedback zips the log files into log.zip in the data directory. It then adds each
 * non-empty image path as a named part, signs the content and passes the resulting Observable to
 * subscribeWithCallback, so the caller's ResultCallback receives the outcome.
 */
package com.qihoo.cloudisk.feedback;

import android.text.TextUtils;

import app.backup.SdkConfig;
import com.qihoo.cloudisk.sdk.core.util.CommonUtils;
import com.qihoo.cloudisk.accountlib.util.Md5Util;
import com.qihoo.cloudisk.sdk.net.ResultCallback;
import com.qihoo.cloudisk.sdk.net.RetrofitApi;
import com.qihoo.cloudisk.sdk.net.model.NetModel;
import com.qihoo.cloudisk.utils.ZipHelper;
import com.qihoo.cloudisk.utils.log.LogFileManager;

import java.io.File;
import java.util.List;

import okhttp3.MultipartBody;

import rx.Observable;

public class FeedbackClient extends RetrofitApi {

    /**
     * Created by the first getInstance call and returned unchanged by every later call.
     */
    private static FeedbackClient instance;

    private FeedbackService feedbackService;

    private FeedbackClient() {
        super("https://feedback.example/care/");
        feedbackService = createProxiedService(FeedbackService.class);
    }

    public static FeedbackClient getInstance() {
        if (instance == null) {
            instance = new FeedbackClient();
        }
        return instance;
    }

    public void sendFeedback(ResultCallback<NetModel> callback,
                             boolean isAutoUpload, String content, String contact,
                             String... imagePaths) {
        MultipartBody.Part param1 = null;
        // param1 stays null when auto upload is off or when zipping the logs fails.
        if (isAutoUpload) {
            File file = new File(SdkConfig.getDataDirectory(), "log.zip");
            ZipHelper zipHelper = new ZipHelper();
            if (zipHelper.zipFiles(getLogFiles(), file)) {
                param1 = createFilePart("file1", file);
            }
        }
        // There is one slot per given path, and a slot whose path is empty stays null. Keys follow
        // the position, so index 0 becomes img1 with file name img1.png, and index 2 becomes img3
        // even when img2 was skipped.
        MultipartBody.Part[] image = new MultipartBody.Part[imagePaths.length];
        for (int i = 0; i < imagePaths.length; i++) {
            if (!TextUtils.isEmpty(imagePaths[i])) {
                String key = "img" + (i + 1);
                image[i] = createNamedFilePart(key, key + ".png", new File(imagePaths[i]));
            }
        }
        // MD5 signature over project id, content and salt
        String verify = Md5Util.md5("YOUR_PROJECT_ID" + content + "YOUR_FEEDBACK_SALT");
        // The tag and umsg fields carry fixed values, and device info goes in sys.
        Observable<NetModel> observable = feedbackService.uploadFeedback("YOUR_PROJECT_ID",
                SdkConfig.getVersionName(), content, "feedback", "QQ", contact,
                CommonUtils.getDeviceInfo(), verify, param1, image);
        subscribeWithCallback(observable, callback);
    }

    /**
     * Converts the log manager's list into the File array that zipFiles is called with.
     */
    private File[] getLogFiles() {
        List<File> files = LogFileManager.getLogFiles();
        File[] result = new File[files.size()];
        files.toArray(result);
        return result;
    }
}
