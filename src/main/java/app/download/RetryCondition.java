/*
 * Lets callers decide whether a retryable network error is retried.
 */
package app.download;

/**
 * 下载任务是否需要执行重试的Callback
 * 
 */
public interface RetryCondition {
	boolean shouldRetry();
}
