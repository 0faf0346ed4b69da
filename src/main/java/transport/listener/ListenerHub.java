package transport.listener;

import app.common.util.ThreadUtils3;
import app.download.manager.DownloadCache;
import app.download.manager.DownloadJobInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Each callback is wrapped in a Runnable and posted to the main thread (ThreadUtils3.post, as the upload
 * ListenerDispatcher does: the listeners update screens), then delivered to
 * every registered listener of the matching kind.
 */
public class ListenerHub implements GlobalListener, TaskListener {
	/**
	 * Synchronized sets lock on themselves, so duplicates are ignored and an add or remove from
	 * another thread waits while a dispatch loop holds the lock.
	 */
	public final Set<GlobalListener> globalListeners = Collections.synchronizedSet(new HashSet<>());
	public final Set<TaskListener> taskListeners = Collections.synchronizedSet(new HashSet<>());

	public void addTaskListener(TaskListener listener) {
		taskListeners.add(listener);
	}

	public void addGlobalListener(GlobalListener listener) {
		globalListeners.add(listener);
	}

	public void clearTaskListeners() {
		taskListeners.clear();
	}

	public void clearGlobalListeners() {
		globalListeners.clear();
	}

	/**
	 * All dispatch goes through here; being final, a subclass cannot bypass ThreadUtils3.post.
	 */
	public final void post(Runnable runnable) {
		ThreadUtils3.post(runnable);
	}

	public void removeTaskListener(TaskListener listener) {
		taskListeners.remove(listener);
	}

	public void removeGlobalListener(GlobalListener listener) {
		globalListeners.remove(listener);
	}


	@Override
	public void onError(final DownloadJobInfo task, final Throwable error) {
		post(new Runnable() {
			@Override
			public void run() {
				// Iterating a synchronized set needs its lock held by hand. A listener that adds
				// or removes from inside its own callback already holds this lock, so the change
				// goes through; the loop therefore walks a copy of the set.
				synchronized (taskListeners) {
					for (TaskListener listener : new ArrayList<>(taskListeners)) {
						listener.onError(task, error);
					}
				}
			}
		});
	}

	@Override
	public void onCancel() {
		post(new Runnable() {
			@Override
			public void run() {
				synchronized (globalListeners) {
					for (GlobalListener listener : new ArrayList<>(globalListeners)) {
						listener.onCancel();
					}
				}
			}
		});
	}

	@Override
	public void onFinish(final DownloadJobInfo task) {
		post(new Runnable() {
			@Override
			public void run() {
				synchronized (taskListeners) {
					for (TaskListener listener : new ArrayList<>(taskListeners)) {
						listener.onFinish(task);
					}
				}
			}
		});
	}

	@Override
	public void onBegin(final DownloadCache cache) {
		post(new Runnable() {
			@Override
			public void run() {
				synchronized (globalListeners) {
					for (GlobalListener listener : new ArrayList<>(globalListeners)) {
						listener.onBegin(cache);
					}
				}
			}
		});
	}

	@Override
	public void onStart(final DownloadJobInfo task) {
		post(new Runnable() {
			@Override
			public void run() {
				synchronized (taskListeners) {
					for (TaskListener listener : new ArrayList<>(taskListeners)) {
						listener.onStart(task);
					}
				}
			}
		});
	}

	@Override
	public void onPause(final DownloadJobInfo task) {
		post(new Runnable() {
			@Override
			public void run() {
				synchronized (taskListeners) {
					for (TaskListener listener : new ArrayList<>(taskListeners)) {
						listener.onPause(task);
					}
				}
			}
		});
	}

	@Override
	public void onResume(final DownloadJobInfo task) {
		post(new Runnable() {
			@Override
			public void run() {
				synchronized (taskListeners) {
					for (TaskListener listener : new ArrayList<>(taskListeners)) {
						listener.onResume(task);
					}
				}
			}
		});
	}

	@Override
	public void onStop(final DownloadJobInfo task) {
		post(new Runnable() {
			@Override
			public void run() {
				synchronized (taskListeners) {
					for (TaskListener listener : new ArrayList<>(taskListeners)) {
						listener.onStop(task);
					}
				}
			}
		});
	}

	@Override
	public void onComplete() {
		post(new Runnable() {
			@Override
			public void run() {
				synchronized (globalListeners) {
					for (GlobalListener listener : new ArrayList<>(globalListeners)) {
						listener.onComplete();
					}
				}
			}
		});
	}
}
