package net.jalvovia;

import java.io.UnsupportedEncodingException;

/**
 * 返回字符串结果的请求。
 * @see ByteRequest
 */
public class StringRequest extends ByteRequest {

	public StringRequest(HttpClient2 client) {
		super(client);
	}

	/**
	 * 读取字符串内容。
	 * @return 字符串内容。
	 * @throws HttpException 包装网络请求异常。
	 * @throws UnsupportedEncodingException 编码异常，如不支持的编码格式异常。
	 */
	public String readString() throws HttpException, UnsupportedEncodingException {
		byte[] data = super.execute();
		if (data != null) {
			try {
				return new String(data, client.getEncoding());
			} catch (OutOfMemoryError error) {
				// oom error
				throw new HttpException(20107, error.toString(), error);
			}
		}
		return "";
	}
}
