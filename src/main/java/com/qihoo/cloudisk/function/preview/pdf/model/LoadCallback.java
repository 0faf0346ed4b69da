/*
 * Callback through which a model reports its result, progress and failures.
 */
package com.qihoo.cloudisk.function.preview.pdf.model;

/**
 * model的状态变化
 */
public interface LoadCallback<T> {
    void setPresenter(T presenter);

    void onProgress(int current, int total);

    void onError(Throwable throwable);
}
