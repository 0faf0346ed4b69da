/*
 * Runs one HTTP request on its own thread and reports the outcome through callbacks. Callers set a
 * URL, a LiveCloudHttpParam and callbacks, then call get(), getByte(), post() or upload(). Each of
 * these records the request type and starts the thread, and run() dispatches on that type to one
 * of three sender methods. Each sender opens an HttpURLConnection, reads the whole response as
 * text lines or raw bytes, and calls the success callback only for HTTP 200; otherwise it reports
 * the status, or a negative code for exceptions. The connection and streams are kept in fields so
 * cancelHttpRequest() on another thread can disconnect them, and after that no success or failure
 * callback fires.
 */
package com.qihoo.livecloud.network;

import android.os.Build;

import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.UrlSafeEncode;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;

public class LiveCloudHttp extends Thread
{
	private static final int REQUEST_GET           = 1;
	private static final int REQUEST_POST          = 2;
	private static final int REQUEST_GET_BYTE      = 3;
	private static final int DEFAULT_RETRY         = 1;
	private static final int DEFAULT_TIMEOUT       = 15 * 1000;

	/**
	 * Set only by upload(byte[]). When positive and no post parameters exist, it becomes the fixed
	 * streaming length of the POST body.
	 */
	private int          uploadTotalLength;
	private HttpURLConnection     mConnection    = null;
	private DataOutputStream      mDos           = null;
	private InputStream           mResponseIn    = null;
	/**
	 * Upload body. When non-null, sendPostRequest sends multipart headers and copies this stream
	 * into the request after any form fields.
	 */
	private InputStream           mInputStream;
	private BufferedReader        bReader        = null;
	private ByteArrayOutputStream bos            = null;
	/**
	 * Atomic because cancelHttpRequest sets it on the caller's thread while the worker thread
	 * checks it before each callback.
	 */
	private AtomicBoolean canceled      = new AtomicBoolean(false);
	public LiveCloudHttpParam     mParam;
	private HttpCallBack   mCallBack;
	private HttpByteCallBack   mByteCallBack;
	private String        mUrl;
	private int           mTimeout;
	/**
	 * Defaults to POST so upload(), which calls start() without setting a type, runs
	 * sendPostRequest.
	 */
	private int currRequestType   = REQUEST_POST;
	private boolean mTrustAllCerts      = false;
	
	public LiveCloudHttp(String url)
	{
		this(url, null, null);
	}
	
	public LiveCloudHttp(String url, LiveCloudHttpParam param)
	{
		this(url, param, null);
	}
	
	/**
	 * With a null param, an empty LiveCloudHttpParam is created and the timeout is 15 s. Otherwise
	 * the param's timeout is taken as-is, so an unset 0 reaches HttpURLConnection, where 0 means
	 * no timeout.
	 */
	public LiveCloudHttp(String url, LiveCloudHttpParam param, HttpCallBack callBack)
	{
		mUrl = url;
		mParam = param;
		mCallBack = callBack;
		if (mParam != null)
		{
			mTimeout = mParam.getTimeout();
		}
		else
		{
			mParam = new LiveCloudHttpParam();
			mTimeout = DEFAULT_TIMEOUT;
		}
	}
	
	public LiveCloudHttp(String url, LiveCloudHttpParam param, HttpCallBack callBack, HttpByteCallBack byteCallBack)
	{
		mUrl = url;
		mParam = param;
		mCallBack = callBack;
		mByteCallBack = byteCallBack;
		if (mParam != null)
		{
			mTimeout = mParam.getTimeout();
		}
		else
		{
			mParam = new LiveCloudHttpParam();
			mTimeout = DEFAULT_TIMEOUT;
		}
	}
	
	/**
	 * Closes each non-null stream and nulls its field, so a second call, such as from
	 * cancelHttpRequest and then a finally block, skips streams already handled.
	 */
	private void closeIO()
	{
		try
		{
			if (mInputStream != null)
			{
				mInputStream.close();
			}
			mInputStream = null;
			if (mResponseIn != null)
			{
				mResponseIn.close();
			}
			mResponseIn = null;
			if (bReader != null)
			{
				bReader.close();
			}
			bReader = null;
			if (mDos != null)
			{
				mDos.close();
			}
			mDos = null;
			if (bos != null)
			{
				bos.close();
			}
			bos = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private String createUrlForGet(String url)
	{
		HashMap parameter = mParam.getParameter();
		StringBuffer para = new StringBuffer();
		if (parameter != null && parameter.size() > 0)
		{
			Set set = parameter.keySet();
			if (set != null)
			{
				for (Iterator i = set.iterator(); i.hasNext(); )
				{
					String key = (String) i.next();
					para.append(key + "=" + parameter.get(key) + "&");
				}

				// Drops the trailing "&" left by the loop.
				para.delete(para.length() - 1, para.length());

			}

			String result = para.toString();
			int hasQuery = url.indexOf("?");

			// A "?" at index 0 is treated as absent, so "?" is appended again.
			if (hasQuery > 0)
			{
				url = url + "&" + result;
			}
			else
			{
				url = url + "?" + result;
			}
		}
		return url;
	}
	
	private void onFailedByte(int resCode, byte[] bytes)
	{
		if (!canceled.get() && mByteCallBack != null)
		{
			mByteCallBack.onFailed(resCode, bytes);
		}
	}

	private void onSuccess(String result)
	{
		if (!canceled.get() && mCallBack != null)
		{
			mCallBack.onSuccess(result);
		}
	}

	private void onSuccessByte(byte[] result)
	{
		if (!canceled.get() && mByteCallBack != null)
		{
			mByteCallBack.onSuccess(result);
		}
	}

	/**
	 * Needs the byte callback and throws on the worker thread, outside the try, if it is missing.
	 * Unlike sendGetRequest, it applies no request properties from mParam.
	 */
	private void sendGetByteRequest()
	{
		if (mByteCallBack == null)
		{
			throw new NullPointerException("HttpCallBack is null!");
		}
		try
		{
			URL url = new URL(createUrlForGet(mUrl));
			mConnection = (HttpURLConnection) url.openConnection();
			mConnection.setUseCaches(false);
			// compat socket factory for HTTPS on API 16 to 20
			if (mConnection instanceof HttpsURLConnection && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			{
				((HttpsURLConnection) mConnection).setSSLSocketFactory(new QHSSLSocketFactoryCompat());
			}

			mConnection.setReadTimeout(mTimeout);
			mConnection.setConnectTimeout(mTimeout);
			mConnection.connect();
			int resCode = mConnection.getResponseCode();
			if (resCode == HttpURLConnection.HTTP_OK)
			{
				mResponseIn = mConnection.getInputStream();
			}
			else
			{
				// Prefers the error body. If there is none, a status below 400 (such as 204 or a
				// 3xx) reads the normal stream, and 400 or above yields an empty body.
				mResponseIn = mConnection.getErrorStream();
				if (mResponseIn == null)
				{
					mResponseIn = resCode < HttpURLConnection.HTTP_BAD_REQUEST ? mConnection.getInputStream() : new ByteArrayInputStream(new byte[0]);
				}
			}
			bos = new ByteArrayOutputStream();
			int singleByte = 0;
			// Copies the body one byte at a time into memory, so the whole response is held before
			// any callback.
			while ((singleByte = mResponseIn.read()) != -1)
			{
				bos.write(singleByte);
			}
			bos.flush();
			if (resCode == HttpURLConnection.HTTP_OK)
			{
				onSuccessByte(bos.toByteArray());
			}
			else
			{
				onFailedByte(resCode, bos.toByteArray());
			}
		}
		catch (MalformedURLException e)
		{
			// Exceptions go to both callbacks; the byte callback gets a null body. The codes are
			// -602 for a malformed URL, -604 for I/O and -605 for anything else.
			onFailed(-602, e.getMessage());
			onFailedByte(-602, null);
			e.printStackTrace();
		}
		catch (IOException e)
		{
			onFailed(-604, e.getMessage());
			onFailedByte(-604, null);
			e.printStackTrace();
		}
		catch (Exception e)
		{
			onFailed(-605, e.getMessage());
			onFailedByte(-605, null);
			e.printStackTrace();
		}
		finally
		{
			closeIO();
			if (mConnection != null)
			{
				mConnection.disconnect();
			}
		}
	}

	/**
	 * Text variant of the GET path: the request properties are applied before connect(), and the
	 * body is decoded line by line.
	 */
	private void sendGetRequest()
	{
		if (mCallBack == null)
		{
			throw new NullPointerException("HttpCallBack is null!");
		}
		try
		{
			URL url = new URL(createUrlForGet(mUrl));
			mConnection = (HttpURLConnection) url.openConnection();
			// compat socket factory for HTTPS on API 16 to 20
			if (mConnection instanceof HttpsURLConnection && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			{
				((HttpsURLConnection) mConnection).setSSLSocketFactory(new QHSSLSocketFactoryCompat());
			}
			mConnection.setUseCaches(false);
			mConnection.setReadTimeout(mTimeout);
			mConnection.setConnectTimeout(mTimeout);
			if (mParam.getRequestProperty() != null)
			{
				HashMap<String, String> prop = mParam.getRequestProperty();
				for (Iterator i = prop.keySet().iterator(); i.hasNext(); )
				{
					String key = (String) i.next();
					String val = prop.get(key);
					mConnection.setRequestProperty(key, val);
				}
			}
			mConnection.connect();
			int resCode = mConnection.getResponseCode();
			if (resCode == HttpURLConnection.HTTP_OK)
			{
				mResponseIn = mConnection.getInputStream();
			}
			else
			{
				mResponseIn = mConnection.getErrorStream();
				if (mResponseIn == null)
				{
					mResponseIn = resCode < HttpURLConnection.HTTP_BAD_REQUEST ? mConnection.getInputStream() : new ByteArrayInputStream(new byte[0]);
				}
			}
			StringBuffer sb = new StringBuffer();
			String line = null;
			// Uses the platform default charset. Each line gets "\n", so line breaks become "\n"
			// and the text ends with one; "ok" becomes "ok\n".
			bReader = new BufferedReader(new InputStreamReader(mResponseIn));
			while ( (line = bReader.readLine()) != null)
			{
				sb.append(line);
				sb.append("\n");
			}

			String resp = sb.toString();
			if (resCode == HttpURLConnection.HTTP_OK)
			{
				onSuccess(resp);
			}
			else
			{
				onFailed(resCode, resp);
			}
		}
		catch (MalformedURLException e)
		{
			onFailed(-602, e.getMessage());
			e.printStackTrace();
		}
		catch (IOException e)
		{
			onFailed(-604, e.getMessage());
			e.printStackTrace();
		}
		catch (Throwable t)
		{
			onFailed(-605, t.getMessage());
			t.printStackTrace();
		}
		finally
		{
			closeIO();
			if (mConnection != null)
			{
				mConnection.disconnect();
			}
		}
	}

	/**
	 * <pre>
	 * 1.设置连接请求数据的类型为 POST
	 * 2.设置连接允许input output
	 * 3.设置连接请求的超时时间
	 * 4.设置连接默认编码格式为 utf-8
	 * 5.获取连接到下载地址的输出流
	 * </pre>
	 */
	private void sendPostRequest()
	{
		// Requires the text callback; it is used for results and for upload progress.
		if (mCallBack == null)
		{
			throw new NullPointerException("HttpCallBack is null!");
		}

		try
		{

			// Query parameters from mParam go into the URL even for POST; form fields go into the
			// body below.
			URL url = new URL(addParameterForUrl(mUrl));
			mConnection = (HttpURLConnection) url.openConnection();
			mConnection.setDoInput(true);
			mConnection.setDoOutput(true);

			// compat socket factory for HTTPS on API 16 to 20
			if (mConnection instanceof HttpsURLConnection && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			{
				((HttpsURLConnection) mConnection).setSSLSocketFactory(new QHSSLSocketFactoryCompat());
			}

			mConnection.setUseCaches(false);
			mConnection.setRequestMethod("POST");
			mConnection.setReadTimeout(mTimeout);
			mConnection.setConnectTimeout(mTimeout);
			if (mParam.getRequestProperty() != null)
			{
				HashMap<String, String> prop = mParam.getRequestProperty();
				for (Iterator i = prop.keySet().iterator(); i.hasNext(); )
				{
					String key = (String) i.next();
					String val = prop.get(key);
					mConnection.setRequestProperty(key, val);
				}
			}

			boolean useChunkMode = mParam != null ? mParam.isUseChunkMode() : false;
			// Both chunked mode and a stream upload get multipart headers naming the boundary.
			if (useChunkMode || mInputStream != null)
			{
				final String BOUNDARY = "1a2b3c"; // 分界符 The boundary used to separate the data
				// 设置上传文件的编码方式
				mConnection.setRequestProperty("Connection", "Keep-Alive");
				mConnection.setRequestProperty("Charset", "UTF-8");
				mConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			}

			// A chunk length of -1 lets HttpURLConnection use its default size. Here connect() is
			// not called, and getOutputStream or getResponseCode open the connection.
			if (useChunkMode)
			{
				mConnection.setChunkedStreamingMode(-1);
			}
			else
			{
				// Fixed length is used only for a byte-array upload with no form fields, because
				// form text would add bytes beyond uploadTotalLength.
				if (mInputStream != null && uploadTotalLength > 0
						&& (mParam.getPostParameter() == null || mParam.getPostParameter().isEmpty()))
				{
					mConnection.setFixedLengthStreamingMode(uploadTotalLength);
				}
				mConnection.connect();
			}

			// Values are encoded with UrlSafeEncode but keys are not. Each pair is prefixed with
			// "&" and substring(1) drops the first, so {k=v} is written as "k=" followed by the
			// encoded v.
			if (mParam.getPostParameter() != null && !mParam.getPostParameter().isEmpty())
			{
				StringBuilder paramStrBuilder = new StringBuilder();
				for (Map.Entry<String, String> entry : mParam.getPostParameter().entrySet())
				{
					paramStrBuilder.append("&");
					paramStrBuilder.append(entry.getKey());
					paramStrBuilder.append("=");
					paramStrBuilder.append(UrlSafeEncode.encode(entry.getValue()));
				}
				PrintWriter pw = new PrintWriter(mConnection.getOutputStream());
				pw.write(paramStrBuilder.toString().substring(1));
				pw.flush();
			}


			// Copies the upload in 10 KB blocks and reports each block's size to onProgressAdd.
			// That call does not check the canceled flag.
			if (mInputStream != null)
			{
				mDos = new DataOutputStream(mConnection.getOutputStream());
				byte[] buffer = new byte[10240];
				int count = 0;
				// 读取文件
				while ((count = mInputStream.read(buffer)) != -1)
				{
					mDos.write(buffer, 0, count);
					mCallBack.onProgressAdd(count);
				}
				mDos.flush();
			}

			int resCode = mConnection.getResponseCode();
			if (resCode == HttpURLConnection.HTTP_OK)
			{
				mResponseIn = mConnection.getInputStream();
			}
			else
			{
				mResponseIn = mConnection.getErrorStream();
				if (mResponseIn == null)
				{
					mResponseIn = resCode < HttpURLConnection.HTTP_BAD_REQUEST ? mConnection.getInputStream() : new ByteArrayInputStream(new byte[0]);
				}
			}
			StringBuffer sb = new StringBuffer();
			String line = null;
			bReader = new BufferedReader(new InputStreamReader(mResponseIn));
			while ( (line = bReader.readLine()) != null)
			{
				sb.append(line);
				sb.append("\n");
			}

			String resp = sb.toString();

			if (resCode == HttpURLConnection.HTTP_OK)
			{
				onSuccess(resp);
			}
			else
			{
				onFailed(resCode, resp);
			}

		}
		catch (MalformedURLException e)
		{
			if (Logger.LOG_ENABLE)
			{
				e.printStackTrace();
			}
			onFailed(-602, e.getMessage());
		}
		catch (ProtocolException e)
		{
			if (Logger.LOG_ENABLE)
			{
				e.printStackTrace();
			}
			// ProtocolException is an IOException, so this handler must stay above the IOException
			// one for -603 to be reported.
			onFailed(-603, e.getMessage());
		}
		catch (IOException e)
		{
			if (Logger.LOG_ENABLE)
			{
				e.printStackTrace();
			}
			onFailed(-604, e.getMessage());
		}
		catch (Exception t)
		{
			if (Logger.LOG_ENABLE)
			{
				t.printStackTrace();
			}
			onFailed(-605, t.getMessage());
		}
		finally
		{
			closeIO();
			if (mConnection != null)
			{
				mConnection.disconnect();
			}
		}
	}
	
	/**
	 * Same query building as createUrlForGet, walking entries instead of keys. Any existing "?"
	 * after index 0 makes it append with "&".
	 */
	public String addParameterForUrl(String url)
	{
		HashMap parameter = mParam.getParameter();
		if (parameter != null && parameter.size() > 0)
		{
			StringBuilder para = new StringBuilder();
			Set set = parameter.entrySet();
			if (set != null)
			{
				for (Iterator i = set.iterator(); i.hasNext(); )
				{
					Map.Entry entry = (Map.Entry) i.next();
					String key = (String) entry.getKey();
					para.append(key).append("=").append(entry.getValue()).append("&");
				}

				para.delete(para.length() - 1, para.length());

			}

			String result = para.toString();
			if (url.indexOf("?") > 0)
			{
				url = url + "&" + result;
			}
			else
			{
				url = url + "?" + result;
			}
		}
		return url;
	}
	
	public void cancelHttpRequest()
	{
		// Always marks the request canceled; the connection is only closed if the worker has
		// already opened one and is still alive.
		canceled.set(true);
		if (mConnection != null && isAlive())
		{
			try
			{
				if (mConnection != null)
				{
					canceled.set(true);
					mConnection.disconnect();
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			closeIO();
		}
	}
	
	/**
	 * A Thread starts only once, so a second get/post/upload on the same instance sends nothing;
	 * start() swallows the exception.
	 */
	public void get()
	{
		currRequestType = REQUEST_GET;
		start();
	}
	
	public void getByte()
	{
		currRequestType = REQUEST_GET_BYTE;
		start();
	}
	
	public boolean isCanceled()
	{
		return canceled.get();
	}
	
	/**
	 * False before the worker has opened its connection and after the thread ends, even though the
	 * request may be pending or finished.
	 */
	public boolean isRunning()
	{
		return (mConnection != null && isAlive());
	}
	
	/**
	 * Public so callers can route failures through the same cancel check; nothing is reported
	 * after cancellation.
	 */
	public void onFailed(int code, String result)
	{
		if (!canceled.get() && mCallBack != null)
		{
			mCallBack.onFailed(code, result);
		}
	}
	
	public void post()
	{
		currRequestType = REQUEST_POST;
		start();
	}
	
	@Override
	public void run()
	{
		if (currRequestType == REQUEST_POST)
		{
			sendPostRequest();
		}
		else if (currRequestType == REQUEST_GET)
		{
			sendGetRequest();
		}
		else if (currRequestType == REQUEST_GET_BYTE)
		{
			sendGetByteRequest();
		}
	}
	
	public void setCallBack(HttpByteCallBack callback)
	{
		mByteCallBack = callback;
	}
	
	public void setCallBack(HttpCallBack callback)
	{
		mCallBack = callback;
	}
	
	public void setLiveCloudHttpParam(LiveCloudHttpParam param)
	{
		mParam = param;
	}
	
	public void setTrustAllCerts(boolean trust)
	{
		mTrustAllCerts = trust;
	}
	
	public void setUrl(String url)
	{
		mUrl = url;
	}
	
	/**
	 * Catches Throwable so a repeated start, which Thread rejects, only prints a stack trace and
	 * never reaches the caller.
	 */
	@Override
	public synchronized void start()
	{
		try
		{
			super.start();
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}
	
	/**
	 * Records the length so sendPostRequest can use fixed-length streaming. A null buf throws on
	 * the caller's thread.
	 */
	public void upload(byte[] buf)
	{
		ByteArrayInputStream in = new ByteArrayInputStream(buf);
		uploadTotalLength = buf.length;
		upload(in);
	}
	
	/**
	 * Leaves the request type as it is and starts the thread. The stream is closed by closeIO once
	 * the request ends.
	 */
	public void upload(InputStream in)
	{
		mInputStream = in;
		start();
	}
	
	/**
	 * Inclusive range check, for example 404 gives true and 500 gives false.
	 */
	public static boolean isHttpStatus4XX(int repCode) 
	{
       
		 return (repCode >= 400 && repCode <= 499);

	}
	
}
