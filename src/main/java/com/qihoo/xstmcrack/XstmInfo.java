/*
 * Holds the outcome of a parse attempt: an error code and the fields read from a JSON result text.
 * parse classifies its input as follows: empty text gives code 2, text containing an html tag
 * gives 1, valid JSON gives 0 with the fields filled, and malformed JSON gives 2.
 */
package com.qihoo.xstmcrack;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class XstmInfo { 
	
	/**
	 * 是否返回错误码
	 * <p>0无错误码 1服务器错误 2本地错误</p>
	 */
	public int errorCode = 0;
	public String json = null;
	
	public String refUrl = null;
	public String quality = null;
	public String currentQuality = null;
	
	public String vid = null;
	
	public XstmInfo() {
		// Every instance starts as a local error, and only a successful parse sets 0.
		errorCode = 2;
	}
	
	private static XstmInfo parseJson(XstmInfo xstmInfo, String xstm) throws JSONException {
		if(TextUtils.isEmpty(xstm) || null == xstmInfo) {
			throw new IllegalArgumentException();
		}
		JSONObject xstmJson = new JSONObject(xstm);
		xstmInfo.json = xstm;
		
		// When "letvVID" is non-empty, only vid is set, and refUrl and both quality fields stay
		// null.
		if(!TextUtils.isEmpty(xstmJson.optString("letvVID"))) {
			xstmInfo.vid = xstmJson.optString("letvVID");
		} else {
			xstmInfo.refUrl = xstmJson.optString("ref");
			JSONObject currqua = xstmJson.optJSONObject("currqua");
			if(null != currqua && currqua.length() > 0) {
				Iterator<String> it = currqua.keys();
				// The first currqua key becomes currentQuality and its value becomes quality. For
				// example, {"currqua":{"high":"720p"}} gives "high" and "720p".
				xstmInfo.currentQuality = String.valueOf(it.next());
				xstmInfo.quality = currqua.optString(xstmInfo.currentQuality);
			}
		}
		return xstmInfo;
	}
	
	public static XstmInfo parse(String text) {
		XstmInfo xstmInfo = new XstmInfo();
		if(TextUtils.isEmpty(text)) {
			return xstmInfo;
		}
		
		// The check ignores case, so "<HTML>" also counts as a server error page, and no JSON
		// parse is attempted.
		if(text.toLowerCase(Locale.CHINA).contains("<html>")) {
			xstmInfo.errorCode = 1;
		} else {
			try {
				xstmInfo = parseJson(xstmInfo, text);
				xstmInfo.errorCode = 0;
			} catch (JSONException e) {
				xstmInfo.errorCode = 2;
			}
		}
		return xstmInfo;
	}

	@Override
	public String toString() {
		return "XstmInfo [errorCode=" + errorCode + ", xstm=" + json + ", refUrl=" + refUrl + ", quality=" + quality
				+ ", currentQuality=" + currentQuality + ", vid=" + vid + "]";
	}
	
	
}
