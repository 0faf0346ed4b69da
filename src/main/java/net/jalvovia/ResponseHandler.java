package net.jalvovia;

import java.io.InputStream;

/**
 * 请求回调处理类接口。
 */
public interface ResponseHandler {

	/**
	 * 请求回调，传入Http请求的响应流。
	 * 
	 * @param is Http请求的响应流
	 */
	public void onStream(InputStream is);
}
