/*
 * Runs the client with a handler that reads the whole response stream into a byte array and
 * returns that array; the result stays null if no stream was handled.
 */
package net.jalvovia;

import net.util.HttpUtils;

import java.io.InputStream;

/**
 * 返回二进制byte数组结果的请求。
 */
public class ByteRequest {

	public byte[] data = null;
	public final HttpClient2 client;

	public ByteRequest(HttpClient2 client) {
		this.client = client;
	}

	public byte[] execute() throws HttpException {
		client.setHandler(new StreamReader());
		client.execute();
		return data;
	}

	private class StreamReader implements ResponseHandler {

		@Override
		public void onStream(InputStream is) {
			data = HttpUtils.readBytes(is);
		}
	}
}
