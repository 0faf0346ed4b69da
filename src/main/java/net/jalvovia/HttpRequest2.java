/*
 * Opens an HttpURLConnection to uri, optionally through a proxy, then runs a fixed sequence:
 * timeouts, headers, body, status, error info, and on HTTP 200 the response headers and the
 * handler's onStream. Subclasses supply the body through writeBody, and callers must set uri and
 * handler before execute. Every failure surfaces as an HttpException whose errorCode groups the
 * cause. The connection is passed to CloseUtils.close whether the request succeeds or fails.
 */
package net.jalvovia;

import app.net.request.AppConfig;
import common.util.CloseUtils;
import net.util.HttpUtils;
import sdk.net.ApiConfig;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * HttpUrlConnection 执行网络请求的封装。
 */
public class HttpRequest2 implements HttpClient2 {

	/**
	 * Milliseconds, applied to each new connection; a connect or read that stalls past 7.5 s
	 * raises SocketTimeoutException, which is reported as 20104.
	 */
	public int connectTimeout = 7500;
	public int readTimeout = 7500;

	/**
	 * 请求url, @see setUri
	 */
	public URI uri;

	/**
	 * 请求自定义header信息, @see addHeader
	 */
	public Map<String, String> requestHeaders;

	/**
	 * 响应头信息
	 */
	public Map<String, String> responseHeaders;

	/**
	 * 错误的响应信息
	 */
	public Map<String, String> errorInfo;

	/**
	 * 响应处理类。
	 */
	public ResponseHandler handler;

	/**
	 * 网络请求的编码方式。
	 */
	public String encoding = "UTF-8";

	/**
	 * 需要保留的错误信息键，为空时只保留errno。
	 */
	public List<String> filterKeys = null;

	public HttpRequest2() {
	}

	/**
	 * 设置流处理回调。
	 * 
	 * @param handler
	 *            流处理回调。
	 */
	@Override
	public void setHandler(ResponseHandler handler) {
		this.handler = handler;
	}

	/**
	 * 获取网络请求的编码方式。
	 * 
	 * @return 编码方式。
	 */
	@Override
	public String getEncoding() {
		return encoding;
	}

	@Override
	public void execute() throws HttpException {
		doRequest();
	}

	/**
	 * 添加自定义请求头信息。
	 * 
	 * @param key
	 *            请求头参数名称。
	 * @param value
	 *            请求头参数值。
	 */
	public void addHeader(String key, String value) {
		// A null value adds nothing, so an absent cookie sends no header; a repeated key replaces
		// the earlier value.
		if (value == null) {
			return;
		}
		if (requestHeaders == null) {
			requestHeaders = new HashMap<String, String>();
		}
		requestHeaders.put(key, value);
	}

	/**
	 * 执行请求。
	 * 
	 * @throws HttpException
	 *             请求失败时抛出，包含错误码。
	 */
	public final void doRequest() throws HttpException {
		HttpURLConnection conn = null;
		try {
			URL url = uri.toURL();
			// Only when sessionKey is non-null and retryCount is non-zero are they used as proxy
			// host and port; otherwise the connection is direct.
			if (ApiConfig.sessionKey == null
					|| ApiConfig.retryCount == 0) {
				conn = (HttpURLConnection) url.openConnection();
			} else {
				Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(ApiConfig.sessionKey,
						ApiConfig.retryCount));
				conn = (HttpURLConnection) url.openConnection(proxy);
			}

			int responseCode;
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			try {
				applyHeaders(conn);
				writeBody(conn);
				responseCode = conn.getResponseCode();
				// Runs before the status check, so error fields are captured for both 200 and
				// non-200 responses.
				readErrorInfo(conn);
				if (responseCode == HttpURLConnection.HTTP_OK) {
					readResponseHeaders(conn);
					handler.onStream(conn.getInputStream());
				} else {
					throw new HttpException(20105,
							"server response exception code=" + responseCode);
				}
				return;
			} catch (HttpException e) {
				throw e;
			} catch (ProtocolException e) {
				// Java requires each IOException subclass to be caught before the IOException
				// clause; only protocol (20101), timeout (20104) and SSL (20017) errors get codes
				// apart from the general 20102.
				throw new HttpException(20101, e.toString(), e);
			} catch (java.net.SocketTimeoutException e) {
				throw new HttpException(20104, e.toString(), e);
			} catch (javax.net.ssl.SSLException e) {
				throw new HttpException(20017, e.toString(), e);
			} catch (ConnectException e) {
				throw new HttpException(20102, e.toString(), e);
			} catch (ConnectTimeoutException e) {
				throw new HttpException(20102, e.toString(), e);
			} catch (SocketException e) {
				throw new HttpException(20102, e.toString(), e);
			} catch (UnknownHostException e) {
				throw new HttpException(20102, e.toString(), e);
			} catch (IOException e) {
				throw new HttpException(20102, e.toString(), e);
			} catch (Exception e) {
				throw new HttpException(20107, e.toString(), e);
			} catch (Throwable e) {
				throw new HttpException(20107, e.toString(), e);
			}
		}catch (MalformedURLException e) {
			// Reached only from toURL and openConnection, which run outside the inner try.
			throw new HttpException(20102, e.toString(), e);
		} catch (IOException e) {
			throw new HttpException(20102, e.toString(), e);
		} finally {
			// conn is still null here if toURL or openConnection threw.
			CloseUtils.close(conn);
		}
	}

	// 请求体只能由子类写入。
	public void writeBody(HttpURLConnection conn) {
		// This base version throws, and doRequest reports that as 20107, so a subclass must
		// override it to make a request.
		throw null;
	}

	/**
	 * Custom headers are applied first, so the User-Agent and Connection values set after them
	 * replace any caller-supplied headers with those names.
	 */
	public void applyHeaders(HttpURLConnection conn) {
		if (requestHeaders != null) {
			for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
				conn.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}
		String userAgent = "demoauth";
		String andVersion = "andv3.1.44";
		String clientId = AppConfig.getInstance().getClientId();
		conn.setRequestProperty("User-Agent", userAgent + " " + andVersion + " " + clientId);
		conn.setRequestProperty("Connection", "close");
	}

	public void readResponseHeaders(HttpURLConnection conn) {
		responseHeaders = HttpUtils.getResponseHeaders(conn);
	}

	public void readErrorInfo(HttpURLConnection conn) {
		// The map is created once and reused, so entries from earlier calls on the same instance
		// stay unless overwritten.
		if (errorInfo == null) {
			errorInfo = new HashMap<String, String>();
		}
		Map<String, String> params = HttpUtils.getErrorInfo(conn);
		// Only a null filterKeys selects the errno default, and an empty list keeps nothing.
		// Example: filterKeys [errno, errmsg] with server fields {errno, errmsg, foo} keeps errno
		// and errmsg.
		if (filterKeys != null) {
			for (String key : filterKeys) {
				if (params != null && params.containsKey(key)) {
					errorInfo.put(key, params.get(key));
				}
			}
		} else {
			if (params != null && params.containsKey("errno")) {
				errorInfo.put("errno", params.get("errno"));
			}
		}
	}

	public Map<String, String> getResponseHeaders() {
		return responseHeaders;
	}

	public Map<String, String> getErrorInfo() {
		return errorInfo;
	}

	/**
	 * 设置访问Uri。
	 */
	public void setUri(URI uri) {
		this.uri = uri;
	}

	public HttpRequest2(List<String> filterKeys) {
		this.filterKeys = filterKeys;
	}

}
