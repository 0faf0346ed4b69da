/*
 * Base fragment that keeps itself registered on the RxBus from onCreate until onDestroy, looks up
 * views in its root view, and reports whether it and its Activity are still usable. It also holds
 * a FIFO queue of Runnables: runWhenResumed runs a task at once if the fragment is resumed and
 * otherwise queues it. onResume drains the queue, and cancelPending or cancelPendingFor can drop
 * queued tasks first. Subclasses override onArgumentsReceived and interceptBackPress.
 */
package com.qihoo.cloudisk.base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.View;

import com.hwangjr.rxbus.RxBus;
import com.qihoo.cloudisk.utils.DataRunnable;
import app.common.util.Preconditions;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.Queue;

/**
 * 基础fragment页面
 */
public class BaseFragment extends Fragment {
    /**
     * queue used to enqueue runnables if the fragment is not resumed
     */
    private final Queue<Runnable> pendingTasks = new ArrayDeque<>(2);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so bus events reach this fragment only between
        // these two callbacks.
        RxBus.get().register(this);
    }

    protected <T extends View> T findView(int viewId) {
        // Returns null before the view is created, or after it is gone, and also when the id is
        // not found.
        if (getView() == null) {
            return null;
        }

        View view = getView().findViewById(viewId);
        if (view == null) {
            return null;
        }

        // Unchecked cast: a wrong T fails with ClassCastException where the caller uses the
        // result.
        return (T) view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // poll removes each task before it runs, so tasks run once, oldest first.
        while (!pendingTasks.isEmpty()) {
            pendingTasks.poll().run();
        }
    }

    /**
     * 该fragment仍处于活跃状态
     * <p/>
     * 1. 所依附的Activity，必须不能为空，并且没有主动正常退出（finish/isFinishing）或者强制退出（isDestroyed）
     * 2. Fragment已经完成初始化，getActivity, getView不为空
     * 3. 没有被移除掉，onRemove等
     */
    public boolean isActive() {
        // 当从一个fragment添加到另一个fragment时，第一个fragmnet会被remove,而后被destroy
        boolean fragmentActive = !isRemoving() && isAdded() && getView() != null && !isDetached();
        if (!fragmentActive) return false;
        Activity holder = getActivity();
        boolean activityOk = (holder != null && !holder.isFinishing());
        // isDestroyed exists only from API 17. Since && short-circuits, holder is never
        // dereferenced when it is null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            activityOk = activityOk && !holder.isDestroyed();
        }
        return activityOk;
    }

    /**
     * runs the runnable when the fragment is resumed
     */
    public void runWhenResumed(Runnable runnable) {
        if (isResumed()) {
            runnable.run();
            return;
        }
        // Kept until the next onResume or a cancel call.
        pendingTasks.offer(runnable);
    }

    /**
     * cancels a scheduled pending task
     */
    public void cancelPending(Runnable runnable) {
        // Matches by equals and removes at most one queued entry.
        pendingTasks.remove(runnable);
    }

    /**
     * cancels all pending tasks that related to certain data
     */
    public void cancelPendingFor(Object data) {
        Preconditions.checkNotNull(data);
        Iterator<Runnable> iterator = pendingTasks.iterator();
        while (iterator.hasNext()) {
            Runnable task = iterator.next();
            // Only DataRunnable tasks can match, and all other tasks stay queued.
            if (task instanceof DataRunnable) {
                // 指定非null作为cancelPendingFor(Object)的实参，所以data的引用不为null
                // 所以这里用data.equals(Object)省去判空代码
                if (data.equals(((DataRunnable) task).getData())) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Empty hook for subclasses.
     */
    public void onArgumentsReceived(Bundle args) {

    }

    /**
     * 拦截back事件，不往前传递
     */
    public boolean interceptBackPress() {
        // False by default, so the back event keeps propagating.
        return false;
    }
}
