/*
 * Handle for an asynchronous preview download that callers can cancel or poll.
 */
package com.qihoo.cloudisk.function.preview.pdf.model;

/**
 * 异步任务
 */
public interface PreviewTask {
	void cancel();

	void setPrefetch(boolean prefetch);

	boolean isRunning();

	boolean isPreviewable();

	boolean isDone();
}
