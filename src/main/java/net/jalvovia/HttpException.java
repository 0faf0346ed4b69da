package net.jalvovia;

/**
 * 网络请求中出现的异常，封装错误码信息。
 */
public class HttpException extends Exception {

	public final int errorCode;

	/**
	 * 网络请求异常。
	 * 
	 * @param errorCode
	 *            错误码。
	 * @param msg
	 *            错误信息。
	 */
	public HttpException(int errorCode, String msg) {
		super(msg);
		this.errorCode = errorCode;
	}

	/**
	 * 获取错误码信息。
	 * 
	 * @return 返回错误码信息。
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * 网络请求异常。
	 * 
	 * @param errorCode
	 *            错误码。
	 * @param msg
	 *            错误信息。
	 * @param e
	 *            源异常。
	 */
	public HttpException(int errorCode, String msg, Throwable e) {
		super(msg, e);
		this.errorCode = errorCode;
	}

}
