/*
 * Makes HttpRequest2 send a POST whose body is postParams, encoded by ParamEncoder with the
 * client's encoding.
 */
package net.jalvovia;

import net.util.ParamEncoder;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.List;
import java.util.Map;

/**
 * 针对Post请求表单信息进行的请求封装。
 */
public class PostRequest extends HttpRequest2 {

	public Map<String, String> postParams = null;

	public PostRequest() {
	}

	@Override
	public void writeBody(HttpURLConnection conn) {
		// setRequestMethod's checked ProtocolException is rethrown without being declared, so
		// doRequest's ProtocolException clause still maps it to 20101.
		try {
			conn.setRequestMethod("POST");
		} catch (ProtocolException e) {
			// 不声明受检异常地抛出，由请求方按 ProtocolException 处理。
			throw sneakyThrow(e);
		}
		conn.setDoInput(true);
		// Output must be enabled before getOutputStream is called.
		conn.setDoOutput(true);
		conn.setUseCaches(false);

		OutputStream out = null;
		try {
			out = conn.getOutputStream();
			String encodedParams = encodeParams();
			out.write(encodedParams.getBytes());
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public final String encodeParams() {
		return ParamEncoder.encode(postParams, getEncoding());
	}

	public void setPostParams(Map<String, String> postParams) {
		this.postParams = postParams;
	}

	public PostRequest(List<String> filterKeys) {
		super(filterKeys);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
