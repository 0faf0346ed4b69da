/*
 * Gets content key bytes in two request rounds. A key from native code is sent Base64-encoded with
 * method verfity.getkey. The decoded reply goes through native getCertificateInfomation, and its
 * Base64 form is sent with verfity.reqplay; the decoded reply to that is returned. loadBytes is
 * the AsyncLoader entry point and uses the contentId given to the constructor. A null or empty
 * result at any step makes the whole exchange return null.
 */
package com.calladex.qihoo;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import app.async.AsyncLoader;
import app.common.util.Base64Codec;
import app.drm.request.VerifiedRequest;

public class DRMQihooImpl extends AsyncLoader {
    private String contentId;
    private String drmType;

    public DRMQihooImpl(String contentId, String drmType) {
        this.contentId = contentId;
        this.drmType = drmType;
    }

    @Override
    public byte[] loadBytes(Context context) {
        return requestLicense(context, contentId);
    }

    //加密信息
    public native byte[] getCertificateInfomation(Context context, byte[] pub_key);

    //秘钥
    public native byte[] getCertificateKey(Context context);

    //请求私钥
    public byte[] requestLicense(Context context, String contentId) {
        VerifiedRequest request = new VerifiedRequest();
        request.addParam("method", "verfity.getkey");//请求的方法名
        request.addParam("id", contentId);
        request.addParam("drmtype", drmType);//drm名称
        request.addParam("packagename", context.getPackageName());//app包名

        // Both native calls get the application context. A null key ends the exchange before the
        // first fetch.
        byte[] key = getCertificateKey(context.getApplicationContext());

        if (key == null) {
            return null;
        }

        request.addParam("key", Base64Codec.encode(key));

        String result = request.fetch();

        if (TextUtils.isEmpty(result)) {
            return null;
        }

        //获取加密信息
        byte[] certificateInfomation = getCertificateInfomation(context.getApplicationContext(), Base64.decode(result.getBytes(), Base64.DEFAULT));

        // The first reply is read as Base64 text with Base64.DEFAULT before the native call. A
        // null result stops before the second request.
        if (certificateInfomation == null) {
            return null;
        }

        // With Base64.DEFAULT, encodeToString wraps lines every 76 characters, so a long ckey
        // contains newlines.
        String ckey = Base64.encodeToString(certificateInfomation, Base64.DEFAULT);

        //获取私钥
        request = new VerifiedRequest();
        // A fresh request carries ckey in place of the key parameter and repeats id, drmtype and
        // packagename.
        request.addParam("method", "verfity.reqplay");//请求的方法名
        request.addParam("id", contentId);
        request.addParam("ckey", ckey);
        request.addParam("drmtype", drmType);//drm名称
        request.addParam("packagename", context.getPackageName());//app包名

        result = request.fetch();

        if (TextUtils.isEmpty(result)) {
            return null;
        }

        // A second reply that is not valid Base64 makes decode throw IllegalArgumentException
        // instead of returning null.
        return Base64.decode(result.getBytes(), Base64.DEFAULT);
    }
}
