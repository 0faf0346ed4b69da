package net.jalvovia;

import java.net.URI;
import java.util.Map;

/**
 * 网络请求信息。
 */
public interface RequestInfo {

	/**
	 * 获取请求接口名称。
	 * @return 接口名称。
	 */
	public String getApiName();
	
	/**
	 * 获取请求的url信息
	 * @return url信息。
	 */
	public URI getUri();
	
	/**
	 * 获取请求的cookie。
	 * @return cookie。
	 */
	public String getCookie();
	
	/**
	 * 获取请求的参数信息。
	 * @return 请求的键值对。
	 */
	public Map<String, String> getParams();
	
	/**
	 * 对响应数据解码。
	 * @param data 待处理的源数据。
	 * @return 解码后的数据。
	 */
	public String decode(String data);
}
