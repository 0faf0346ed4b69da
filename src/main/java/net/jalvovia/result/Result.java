/*
 * Carries a task outcome: status 1 with data, or 0 with error.
 */
package net.jalvovia.result;

public class Result<T> {

	/** 响应结果。默认情况下结果只有1和0两种情况 */
	public int status = 1;
	/** 执行异常，如果有的话 */
	public Exception error;
	/** 和当前执行相关的返回结果 */
	public T data;
	
}
