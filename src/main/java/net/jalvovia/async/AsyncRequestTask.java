/*
 * Runs a PostRequest built from RequestInfo on a background thread and hands the raw response
 * bytes to onSuccess or onFailure on the UI thread. The request is built in onPreExecute, run in
 * doInBackground, and its result delivered in onPostExecute. Each of these steps is skipped once
 * the Context is no longer reachable.
 */
package net.jalvovia.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import account.api.LogReporter;
import net.jalvovia.ByteRequest;
import net.jalvovia.PostRequest;
import net.jalvovia.RequestInfo;
import net.jalvovia.result.Result;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 异步执行网络请求的抽象封装。
 */
public abstract class AsyncRequestTask extends AsyncTask<Void, Integer, Result<byte[]>> {

	public PostRequest request;
	public final RequestInfo info;
	public List<String> keys;
	public final WeakReference<Context> contextRef;

	/**
	 * 异步线程执行网络请求。
	 */
	public AsyncRequestTask(Context context, RequestInfo info, ArrayList<String> keys) {
		contextRef = new WeakReference<Context>(context);
		this.keys = keys;
		this.info = info;
	}

	@Override
	public Result<byte[]> doInBackground(Void... params) {
		// status starts at 1 and is set to 0 only when the request throws.
		Result<byte[]> result = new Result<byte[]>();
		try {
			result.data = new ByteRequest(request).execute();
		} catch (Exception e) {
			result.status = 0;
			result.error = e;
		}
		return result;
	}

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
	 * 成功返回字节数组的回调。
	 */
	public abstract void onSuccess(byte[] data);

	/**
	 * 异步任务执行异常的回调。
	 */
	public abstract void onFailure(Exception error);

	@Override
	public void onPostExecute(Result<byte[]> result) {
		// Callbacks run only while the Context is still reachable; exceptions thrown by onSuccess
		// or onFailure are logged, not rethrown.
		if (contextRef.get() == null) {
			return;
		}
		super.onPostExecute(result);
		try {
			if (result.status == 1) {
				onSuccess(result.data);
			} else {
				LogReporter.reportError(contextRef.get(), info.getApiName(), info.getParams(),
						result.error);
				onFailure(result.error);
			}
		} catch (Exception e) {
			Log.e("AsyncRequestTask", "Request callback failed: " + info.getApiName(), e);
		}

	}

	@Override
	public void onPreExecute() {
		if (contextRef.get() == null) {
			return;
		}
		super.onPreExecute();
		// When this is skipped because the Context is gone, request stays null and doInBackground
		// records the resulting exception as a failure.
		prepareRequest();
	}
}
