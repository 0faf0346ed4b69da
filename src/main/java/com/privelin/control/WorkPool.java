/*
 * Runs background work on one shared thread with background priority, created once when the class
 * loads. Callers get the single instance and either post a Runnable or queue a message whose code
 * is the ordinal of a WorkPoolMsg value. All work goes through one Handler bound to that thread's
 * Looper, so queued items run one at a time in the order they fall due.
 */
package com.privelin.control;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

public class WorkPool
{
    public static enum WorkPoolMsg
    {
        SHOWTOAST, RUNNABLE
    };

    private Handler handler = null;
    private HandlerThread handlerThread = null;
    /**
     * Created eagerly during class initialisation, so the worker thread starts the first time the
     * class is touched.
     */
    private static WorkPool instance = new WorkPool();
    private static final String threadName = "WorkPool";

    private WorkPool()
    {
        handlerThread = new HandlerThread(threadName, Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        // The Handler must be built after start(), because getLooper() waits until the started
        // thread has prepared its Looper.
        handler = new Handler(handlerThread.getLooper());
    }

    public static WorkPool getInstance()
    {
        return instance;
    }

    public void send(WorkPoolMsg msg, final Object param)
    {
        sendDelayed(msg, param, 0);
    }

    /**
     * The message code is msg.ordinal(), so reordering the enum constants changes the codes. A
     * null param sends an empty message, and any other param travels in Message.obj. The delay is
     * in milliseconds, and a delay of 0 makes send() queue the message at once.
     */
    public void sendDelayed(WorkPoolMsg msg, final Object param, int delay)
    {
        if (handler == null)
        {
            return;
        }

        if (param == null)
        {
            handler.sendEmptyMessageDelayed(msg.ordinal(), delay);
        } else
        {
            Message message = Message.obtain();
            message.what = msg.ordinal();
            message.obj = param;
            handler.sendMessageDelayed(message, delay);
        }
    }

    public void post(Runnable r)
    {
        if (handler == null)
        {
            return;
        }
        handler.post(r);
    }

}
