package com.qihoo.xstmcrack.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.net.URLEncoder;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpClientFactory
{
	/**
	 * Builds a client with 50000 ms connect and read timeouts and an app-specific User-Agent.
	 */
	public static DefaultHttpClient createHttpClient(Context context)
	{
		DefaultHttpClient httpClient = new DefaultHttpClient();
		ClientConnectionManager manager = httpClient.getConnectionManager();
		HttpParams params = httpClient.getParams();
		params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 50000);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 50000);
		String osVersion = Build.VERSION.RELEASE;
		if(osVersion!=null){
            osVersion = urlEncode(osVersion);
        }

		String versionName = getAppVersionName(context);
		// The seed is the signature's 32-character MD5 hex, which matches the length
		// deriveKeyAndIv requires.
		String appKey = AesCipher.decrypt((String)(getMetaData(context,"QIHUPLAYER_APPKEY")),getAppSignatureMd5(context));
		StringBuilder userAgentText = new StringBuilder();
		userAgentText.append(appKey).append("/").append(abbreviateVersion(versionName)).append(" Android/OSVer QIHU");
		String userAgent = userAgentText.toString().replace("OSVer", osVersion);
		// the app key is left out of the log
		Log.e("Http Request", "Http Request userAgent: " + userAgent.substring(String.valueOf(appKey).length()));
		HttpProtocolParams.setUserAgent(httpClient.getParams(), userAgent);
		params = httpClient.getParams();
		// Rebuilt on a thread-safe connection manager with the same params and scheme registry, so
		// timeouts and User-Agent carry over.
		httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, manager.getSchemeRegistry()), params);
		return httpClient;
	}


	/**
	 * Returns null when context is null or the package is not found. Only the first signature is
	 * hashed.
	 */
	private static String getAppSignatureMd5(Context context) {
		PackageInfo packageInfo = null;
		if (context != null) {
			PackageManager pm = context.getPackageManager();
			try {
				packageInfo = pm.getPackageInfo(context.getPackageName(),
						PackageManager.GET_SIGNATURES);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			if (packageInfo != null) {
				return Md5Utils.md5(packageInfo.signatures[0].toByteArray());
			}
		}
		return null;
	}


	public static String getAppVersionName(Context context)
    {
        String versionName = "";
        try
        {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (Exception ex)
        {
        }
        return versionName;
    }

	/**
	 * URLEncoder turns spaces into "+"; here they become "%20", so "4.4 W" gives "4.4%20W".
	 * Returns "" on failure.
	 */
	public static String urlEncode(String _s)
	{
		String ret = "";
		try
		{
			ret = URLEncoder.encode(_s, "UTF-8").replaceAll("\\+", "%20");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	//版本号缩写
	private static String abbreviateVersion(String versionName){
		String[] parts = versionName.split("\\.");
		if(parts==null||parts.length==0) return versionName.substring(0,1);
		StringBuilder sb = new StringBuilder();
		for (String p : parts){
			if(p.length()>1){
				sb.append(p.charAt(0));
			}else{
				sb.append(p);
			}
			sb.append(".");
		}
		if(sb.length()!=0){
			sb.deleteCharAt(sb.length() - 1);
		}
		if(sb.length()==0) return "1.0" ;
		return sb.toString();
	}

	/**
	 * Returns null when the key is absent or the lookup throws.
	 */
	public static Object getMetaData(Context context, String key)
    {

        try
        {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(appInfo != null && appInfo.metaData != null)
                return appInfo.metaData.get(key);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
