/*
 * Turns calls on an interface into background work: the constructor builds a
 * java.lang.reflect.Proxy for getInterfaceClass() whose handler is this object, and each void call
 * on it is resubmitted to the executor, where the same method runs on this instance. A private
 * HandlerThread delivers sent messages to handleMessage off the main thread, while
 * callOnMainThread runs rx Action callbacks on the main thread. A volatile destroyed flag is
 * checked before work is queued, and release tears down the handler thread and any executor other
 * than the shared pool.
 */
package app.async2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import app.common.util.ThreadUtils3;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import rx.functions.Action;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Action3;
import rx.functions.Action4;
import rx.functions.Action5;
import rx.functions.Action6;
import rx.functions.Action7;
import rx.functions.Action8;
import rx.functions.Action9;
import rx.functions.ActionN;

/**
 * 异步调用代理类
 * 用于将同步的接口调用转换为异步调用，并且在主线程中处理结果。
 */
public abstract class AsyncProxy<T> implements Handler.Callback, InvocationHandler, Lifecycle {

    /**
     * Shared by every instance built with the no-argument constructor, so release never shuts it
     * down.
     */
    public static final ExecutorService defaultPool = Executors.newFixedThreadPool(16);
    /**
     * Substituted for a null varargs array so args.length can be read safely.
     */
    public static final Object[] emptyArgs = new Object[0];

    public final HandlerThread handlerThread;
    public final Handler handler;
    /**
     * Volatile so executor and handler threads see markDestroyed without locking.
     */
    public volatile boolean destroyed = false;
    public final ExecutorService executor;
    public final T proxy;

    /**
     * Names threads prefix-pool-thread-N with N counting from 0, e.g. prefix "upload" gives
     * upload-pool-thread-0, then upload-pool-thread-1; override priority() to change every new
     * thread's priority.
     */
    public static class NamedThreadFactory implements ThreadFactory {
        public int threadCount = 0;
        public final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
        public final String namePrefix;

        public NamedThreadFactory(String namePrefix) {
            this.namePrefix = namePrefix;
        }

        public Thread newThread(Runnable r) {
            Thread thread = this.defaultFactory.newThread(r);
            thread.setName(this.namePrefix + "-" + "pool-thread-" + this.threadCount++);
            thread.setPriority(priority());
            return thread;
        }

        public int priority() {
            return Thread.NORM_PRIORITY;
        }
    }

    public AsyncProxy() {
        this(defaultPool);
    }

    public static void invokeOn(AsyncProxy proxy, Action callback, Object[] args) {
        proxy.callAction(callback, args);
    }

    public abstract Class<T> getInterfaceClass();

    public T getProxy() {
        return proxy;
    }

    /**
     * Checks Action1 through Action9 in order, then ActionN; the first match wins and any other
     * Action is ignored. Fixed-arity actions get args padded or cut, e.g. an Action2 given one
     * argument receives (a, null); ActionN gets the array as is, or emptyArgs for null.
     */
    public final void callAction(Action callback, Object... args) {
        if (args == null) {
            args = emptyArgs;
        }
        if (callback instanceof Action1) {
            Object[] args1 = padArgs(1, args);
            ((Action1) callback).call(args1[0]);
        } else if (callback instanceof Action2) {
            Object[] args2 = padArgs(2, args);
            ((Action2) callback).call(args2[0], args2[1]);
        } else if (callback instanceof Action3) {
            Object[] args3 = padArgs(3, args);
            ((Action3) callback).call(args3[0], args3[1], args3[2]);
        } else if (callback instanceof Action4) {
            Object[] args4 = padArgs(4, args);
            ((Action4) callback).call(args4[0], args4[1], args4[2], args4[3]);
        } else if (callback instanceof Action5) {
            Object[] args5 = padArgs(5, args);
            ((Action5) callback).call(args5[0], args5[1], args5[2], args5[3], args5[4]);
        } else if (callback instanceof Action6) {
            Object[] args6 = padArgs(6, args);
            ((Action6) callback).call(args6[0], args6[1], args6[2], args6[3], args6[4], args6[5]);
        } else if (callback instanceof Action7) {
            Object[] args7 = padArgs(7, args);
            ((Action7) callback).call(args7[0], args7[1], args7[2], args7[3], args7[4], args7[5], args7[6]);
        } else if (callback instanceof Action8) {
            Object[] args8 = padArgs(8, args);
            ((Action8) callback).call(args8[0], args8[1], args8[2], args8[3], args8[4], args8[5], args8[6], args8[7]);
        } else if (callback instanceof Action9) {
            Object[] args9 = padArgs(9, args);
            ((Action9) callback).call(args9[0], args9[1], args9[2], args9[3], args9[4], args9[5], args9[6], args9[7], args9[8]);
        } else if (callback instanceof ActionN) {
            ((ActionN) callback).call(args);
        }
    }

    /**
     * Returns a new array of exactly expectedCount, copying leading args and leaving the rest
     * null: count 3 with {a} gives {a, null, null}, count 2 with {a, b, c} gives {a, b}.
     */
    public final Object[] padArgs(int expectedCount, Object... args) {
        if (expectedCount < 1) {
            return null;
        }
        Object[] args2 = new Object[expectedCount];
        for (int index = 0; index < expectedCount && index < args.length; index++) {
            args2[index] = args[index];
        }
        return args2;
    }

    public void postIfAlive(Runnable r) {
        if (!isDestroyed()) {
            this.handler.post(r);
        }
    }

    /**
     * Runs synchronously when already on the main looper, otherwise posts through ThreadUtils3;
     * the destroyed flag is not checked on either path.
     */
    public void callOnMainThread(final Action callback, final Object... args) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callAction(callback, args);
        } else {
            ThreadUtils3.postToMainThread(new Runnable() {
                public void run() {
                    AsyncProxy.invokeOn(AsyncProxy.this, callback, args);
                }
            });
        }
    }

    /**
     * Runs on the handler thread; returning false lets Handler fall through to its own
     * handleMessage.
     */
    public boolean handleMessage(Message msg) {
        return false;
    }

    public void cancelMessages(int what) {
        this.handler.removeMessages(what);
    }

    public final void sendEmptyMessage(int what) {
        sendMessageDelayed(what, 0, 0, 0, 0);
    }

    public final void sendMessage(int what, Object... objs) {
        sendMessageDelayed(what, 0, 0, 0, objs);
    }

    /**
     * The message is obtained without a target; Handler.sendMessageDelayed sets this handler as
     * target. objs travels whole as msg.obj.
     */
    public void sendMessageDelayed(int what, int delayMillis, int arg1, int arg2, Object... objs) {
        if (!isDestroyed()) {
            this.handler.sendMessageDelayed(Message.obtain((Handler) null, what, arg1, arg2, objs), (long) delayMillis);
        }
    }

    public void executeTask(Runnable task) {
        if (!isDestroyed()) {
            this.executor.submit(task);
        }
    }

    /**
     * Shuts down only an executor passed to the constructor, clears all pending messages and
     * runnables, then quits the looper; it does not set the destroyed flag.
     */
    @Override
    public void release() {
        ExecutorService executorService = this.executor;
        if (executorService != defaultPool) {
            executorService.shutdown();
        }
        this.handler.removeCallbacksAndMessages((Object) null);
        this.handlerThread.quit();
    }

    @Override
    public void markDestroyed() {
        this.destroyed = true;
    }

    @Override
    public boolean isDestroyed() {
        return this.destroyed;
    }

    /**
     * getInterfaceClass() runs here before subclass fields are initialized, so it must not read
     * them. The thread is started before getLooper(), which needs a running thread.
     */
    @SuppressWarnings("unchecked")
    public AsyncProxy(ExecutorService executor) {
        this.executor = executor;
        this.proxy = (T) Proxy.newProxyInstance(AsyncProxy.class.getClassLoader(), new Class[]{getInterfaceClass()}, this);
        this.handlerThread = new HandlerThread(getClass().getSimpleName() + System.currentTimeMillis());
        this.handlerThread.start();
        this.handler = new Handler(this.handlerThread.getLooper(), this);
    }

    /**
     * Non-void methods throw RuntimeException at call time, including toString, hashCode and
     * equals reached through the proxy. The call returns null at once; the executor later invokes
     * the same Method on this object, so the subclass must implement T. The flag is checked before
     * submitting and again when the task runs, and target exceptions are printed, not rethrown.
     */
    public Object invoke(Object proxy2, final Method method, Object[] objArr) {
        if (method.getReturnType() == Void.TYPE) {
            if (isDestroyed()) {
                return null;
            }
            final Object[] args = objArr;
            this.executor.submit(new Runnable() {
                public void run() {
                    if (!AsyncProxy.this.isDestroyed()) {
                        try {
                            method.invoke(AsyncProxy.this, args);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e2) {
                            e2.printStackTrace();
                        } catch (InvocationTargetException e3) {
                            e3.printStackTrace();
                        }
                    }
                }
            });
            return null;
        }
        throw new RuntimeException("The return type of proxy method must be void.");
    }

}
