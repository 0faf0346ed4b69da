package app.fragment;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.hwangjr.rxbus.RxBus;

import app.common.util.Preconditions;
import app.common.util.ValueRunnable;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.Queue;

/**
 * Registers with RxBus in onCreate() and unregisters in onDestroy(), so overrides must call super to keep the
 * pair balanced.
 */
public class BaseFragment extends Fragment {

    // Tasks waiting to be run by onResume().
    public final Queue<Runnable> pendingTasks = new ArrayDeque<>(2);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RxBus.get().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        RxBus.get().unregister(this);
    }

    /**
     * Runs the given task at once if isResumed() is true; otherwise adds it to the pending task queue,
     * whose tasks are all run in sequence when onResume() is called.
     */
    public void runWhenVisible(Runnable task) {
        // ArrayDeque rejects null, so a null task throws whether it is run or queued.
        if (isResumed()) {
            task.run();
        } else {
            pendingTasks.offer(task);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        if (getView() == null) {
            return null;
        }

        View view = getView().findViewById(viewId);
        // The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
        // assignment.
        return view == null ? null : (T) view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Tasks run in FIFO order, and tasks queued while draining run in the same loop.
        while (!pendingTasks.isEmpty()) {
            pendingTasks.poll().run();
        }
    }

    public void cancelPending(Runnable task) {
        // Removes only the first queued task equal to the argument.
        pendingTasks.remove(task);
    }

    /**
     * 取消给定标签的所有任务.
     */
    public void cancelTasksWithTag(Object tag) {
        Preconditions.checkNotNull(tag);

        // Removal goes through the iterator to avoid ConcurrentModificationException. Only
        // ValueRunnable tasks can match.
        Iterator<Runnable> iterator = pendingTasks.iterator();
        while (iterator.hasNext()) {
            Runnable task = iterator.next();
            if (task instanceof ValueRunnable
                    && tag.equals(((ValueRunnable) task).getValue())) {
                iterator.remove();
            }
        }
    }

    /**
     * @return <code>true</code> if this fragment has a view and a parent activity that is
     * neither finishing nor destroyed.
     */
    public boolean isAlive() {
        boolean shown = !isRemoving() && isAdded() && getView() != null && !isDetached();
        Activity activity = getActivity();
        boolean hasAliveActivity = activity != null && !activity.isFinishing();
        // isDestroyed() exists from API 17; older versions rely on isFinishing() alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            hasAliveActivity = hasAliveActivity && !activity.isDestroyed();
        }
        return shown && hasAliveActivity;
    }

    public boolean interceptBackPress() {
        return false;
    }

    public void onRestoreState(android.os.Bundle bundle) {
    }
}
