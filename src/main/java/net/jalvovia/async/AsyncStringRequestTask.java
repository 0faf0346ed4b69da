/*
 * Builds and runs a PostRequest on the background thread, decodes the response text through
 * RequestInfo, and delivers it to onSuccess or onFailure on the UI thread. A decoded body matching
 * a fixed error response triggers one retry with a rebuilt request. Callbacks are dropped once the
 * Context is no longer reachable.
 */
package net.jalvovia.async;

import android.content.Context;
import android.os.AsyncTask;

import account.api.LogReporter;
import net.jalvovia.PostRequest;
import net.jalvovia.RequestInfo;
import net.jalvovia.StringRequest;
import net.jalvovia.result.Result;
import sdk.log.SdkFacade;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * 异步请求网络数据的高级接口封装。
 */
public abstract class AsyncStringRequestTask extends
		AsyncTask<Void, Integer, Result<String>> {

	public PostRequest request;
	public final RequestInfo info;
	public List<String> keys;
	public final WeakReference<Context> contextRef;

	/**
	 * 异步线程执行网络请求。
	 * 
	 * @param context
	 *            应用环境。
	 * @param info
	 *            请求参数信息。
	 */
	public AsyncStringRequestTask(Context context, RequestInfo info) {
		this(context, info, null);
	}
	
	/**
	 * 异步线程执行网络请求，并指定需要保留的错误信息键。
	 * @param context 应用环境。
	 * @param info 请求参数信息。
	 * @param keys 需要保留的错误信息键。
	 */
	public AsyncStringRequestTask(Context context, RequestInfo info,
			List<String> keys) {
		contextRef = new WeakReference<Context>(context);
		this.info = info;
		this.keys = keys;
	}

	@Override
	public Result<String> doInBackground(Void... params) {
		Result<String> result = new Result<>();
		try {
			// The request is built here on the background thread, and each call replaces request,
			// so getResponseHeaders and getErrorInfo reflect the latest attempt.
			prepareRequest();
			// readString returns an empty string when no body was read, and that empty string is
			// still passed to decode.
			result.data = new StringRequest(request).readString();
			result.data = info.decode(result.data);
			// trace_id is taken from the request parameters, or is null when there are none.
			String tid = info.getParams() != null ? info.getParams().get("trace_id")
					: null;
			SdkFacade.getInstance().traceResponse(result.data, tid);
			// The retry happens only once; its response is decoded but not traced, and a second
			// matching body is returned as data with status 1.
			if ("{\"errno\":\"1021001\",\"errmsg\":\"RSA解密错误\"}".equals(result.data)) {
				prepareRequest();
				result.data = new StringRequest(request).readString();
				result.data = info.decode(result.data);
			}
		} catch (Exception e) {
			result.status = 0;
			result.error = e;
		}
		return result;
	}
	
	/**
	 * 获取响应结果头信息。
	 * @return 响应结果。
	 */
	public Map<String, String> getResponseHeaders() {
		return request.getResponseHeaders();
	}

	/**
	 * 获取错误码信息。
	 * @return 错误码信息。
	 */
	public Map<String, String> getErrorInfo() {
		return request.getErrorInfo();
	}

	public void prepareRequest() {
		request = new PostRequest(keys);
		URI uri = info.getUri();
		request.setUri(uri);
		request.addHeader("Cookie", info.getCookie());
		request.setPostParams(info.getParams());
	}

	/**
	 * 成功返回字符串的回调。
	 */
	public abstract void onSuccess(String data);

	/**
	 * 异步任务执行异常的回调。
	 */
	public abstract void onFailure(Exception e);

	@Override
	public void onPostExecute(Result<String> result) {
		// Callbacks run only while the Context is reachable; any exception from them is printed,
		// not rethrown.
		if (contextRef.get() == null) {
			return;
		}
		super.onPostExecute(result);
		try {
			if (result.status == 1) {
				onSuccess(result.data);
			} else {
				android.util.Log.d("PostRequestWrapper", "method = " + info.getApiName());
				LogReporter.reportError(contextRef.get(), info.getApiName(),
						info.getParams(), result.error);
				onFailure(result.error);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onCancelled() {
		if (contextRef.get() == null) {
			return;
		}
		super.onCancelled();
	}

	@Override
	public void onPreExecute() {
		if (contextRef.get() == null) {
			return;
		}
		super.onPreExecute();
	}
}
