package net.jalvovia;

/**
 * 实现网络请求接口。
 */
public interface HttpClient2 {

	/**
	 * 设置响应流处理类。
	 * @param handler 流处理类
	 */
	public void setHandler(ResponseHandler handler);

	/**
	 * 获取网络请求编码方式。
	 * @return 编码方式。
	 */
	public String getEncoding();
	
	/**
	 * 执行网络请求。
	 * @throws HttpException 封装请求中的异常信息。
	 */
	public void execute() throws HttpException;
}
