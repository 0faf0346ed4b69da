/*
 * Base for diagnosis tasks that run on a background thread and report to two sinks: a Listener
 * called on the main thread and an optional OutputStream. start41 stores the context and listener
 * and runs the subclass's execute on a new thread. dispatchToListener then delivers the result and
 * releases the gate that awaitCompletion waits on. Subclasses use publish to send text to the
 * sinks, runCommand to capture a process's output, and the network checks, which need the context
 * set by start41.
 */
package app.net.task.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * 网络诊断任务的基类
 */
public abstract class NetDiagnosisTask {

    private static final String TAG = "NetDiagnosicTask";

    //数据流的标记
    public static int flagCallback = 1 << 0; //回调
    /**
     * Bit flags for publish. Callback messages get user-friendly text, stream messages get full
     * stack traces, and flagAll sends to both.
     */
    public static int flagStream = 1 << 1; //流
    public static int flagAll = flagCallback | flagStream;//所有

    public Context context;
    public OutputStream stream;
    public Listener listener;
    /**
     * Bound to the main looper, so listener methods run on the UI thread whichever thread
     * publishes.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public CompletionGate gate = new CompletionGate();//结果通知的同步对象

    public abstract TaskResult execute();

    public static class TaskResult {
        public boolean success = false;
        public String message = "";
    }

    //主线程回调结果
    public final void dispatchToListener(final boolean success, final Object... args) {
        // Without a listener the gate is still released, so awaitCompletion returns.
        if (listener == null) {
            gate.release();
            return;
        }
        // The gate is released right after posting, so awaitCompletion can return before onResult
        // has run on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(success, formatArgs(true, args));
            }
        });

        //通知结果到达
        gate.release();

    }

    public final NetDiagnosisTask setOutputStream(OutputStream stream) {
        this.stream = stream;
        return this;
    }

    public final Context getContext() {
        return context;
    }

    /**
     * Concatenates args with no separator, and null args become "null". A Throwable becomes its
     * localized message when showUserMessage is set, and its stack trace otherwise. For example,
     * "pingTrace error:", an exception with message "x", and "\n" give "pingTrace error:x\n" in
     * the user form.
     */
    public final String formatArgs(boolean showUserMessage, Object[] args) {
        StringBuilder stringBuilder = new StringBuilder();

        for (Object message : args) {
            if (message instanceof Throwable) {
                message = showUserMessage
                        ? ((Throwable) message).getLocalizedMessage()
                        : stackTraceOf((Throwable) message);
            }

            if (message == null) {
                stringBuilder.append("null");
            } else {
                stringBuilder.append(message.toString());
            }

        }
        return stringBuilder.toString();
    }

    /**
     * Returns null for a null exception or if printing the trace fails.
     */
    public final String stackTraceOf(Throwable e) {
        if (e == null) {
            return null;
        }

        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(os);
            e.printStackTrace(ps);
            return os.toString();
        } catch (Throwable ee) {
            return null;
        }
    }

    /**
     * Reads to the end of the stream line by line, rejoins the lines with "\n" and trims the
     * result. A null stream gives "", and a read error gives that error's stack trace instead.
     */
    public final String readStream(InputStream stream) {
        String result = "";

        try {
            if (stream != null) {
                StringBuilder sb = new StringBuilder();
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(stream));
                while ((line = br.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                result = sb.toString();
            }
        } catch (Throwable e) {
            Log.e(TAG, "inputStream2String error: ", e);
            result = stackTraceOf(e);
        }

        return result.trim();
    }

    /**
     * Joins stdout, the exit code and stderr with no separator, then adds "\n". For example,
     * stdout "abc", exit 1 and stderr "err" give "abc1err\n". If the process cannot start, the
     * stack trace is returned, and a null or empty result becomes a fixed fallback message. The
     * process is destroyed in every case.
     */
    public final String runCommand(String... command) {
        Log.d(TAG, "runCommand: " + TextUtils.join(" ", command));

        java.lang.Process p = null;
        String result = "";
        int retCode;

        try {
            p = Runtime.getRuntime().exec(command);
            // The output is read before waiting for the exit, so a long output cannot fill the pipe
            String output = readStream(p.getInputStream());
            String error = readStream(p.getErrorStream());
            retCode = p.waitFor();

            Log.d(TAG, "exit code: " + retCode);

            result += output; //result
            result += retCode;//retvalue
            result += error;//error output

            result += "\n";
        } catch (Throwable e) {
            e.printStackTrace();
            result = stackTraceOf(e);
        } finally {
            if (p != null) {
                try {
                    p.destroy();
                } catch (Throwable e) {
                }
            }
        }

        if (TextUtils.isEmpty(result)) {
            result = "未能获取到命令输出结果。";
        }

        return result;
    }

    /**
     * Returns true if any network is connected or connecting. Any exception gives false, including
     * the one thrown when start41 has not yet set the context.
     */
    public final boolean isNetworkAvailable() {
        try {
            ConnectivityManager connMgr = (ConnectivityManager)
                    getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr == null) {
                return false;
            }

            NetworkInfo[] netInfo = connMgr.getAllNetworkInfo();
            if (netInfo == null) {
                return false;
            }

            for (NetworkInfo anInfo : netInfo) {
                if (anInfo.isConnectedOrConnecting()) {
                    return true;
                }
            }
            return false;
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e(TAG, "isNetAvailable error: ", e);
        }

        return false;
    }

    /**
     * Returns true only when the active network is Wi-Fi. No active network, or an error, gives
     * false.
     */
    public final boolean isWifiNetwork() {
        try {
            ConnectivityManager mConnectivityManager = (ConnectivityManager)
                    getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mConnectivityManager == null)
                return false;
            NetworkInfo activeinfo = mConnectivityManager.getActiveNetworkInfo();
            if (activeinfo != null && ConnectivityManager.TYPE_WIFI == activeinfo.getType()) {
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e(TAG, "isWifiNetwork error: ", e);
        }
        return false;
    }

    //等待任务完成
    public final void awaitCompletion() {
        // Holding the gate's lock, release() cannot slip in between the check and markPending
        synchronized (gate) {
            // Returns at once if release already ran, so a task that finished before this call
            // does not block.
            if (!gate.isDone()) {
                gate.markPending();
                gate.await();
            }
        }
    }

    //发布消息到流
    public final void publish(final int flags, final String tag, Object... args) {
        if (flags == 0) {
            return;
        }

        final String[] tagPrefix = {""};
        if (!TextUtils.isEmpty(tag)) {
            // A non-empty tag is prefixed as "[tag]" to the messages for both sinks.
            tagPrefix[0] = "[" + tag + "]";
        }

        if ((flags & flagCallback) == flagCallback) {
            final String message = tagPrefix[0] + formatArgs(true, args);

            Log.d(TAG, "pubMessage to CALLBACK: " + message);

            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onMessage(message);
                    }
                });
            }
        }

        if ((flags & flagStream) == flagStream) {
            final String message = tagPrefix[0] + formatArgs(false, args);
            Log.d(TAG, "pubMessage to STREAM: " + message);

            writeToStream(message);
        }

    }

    public final void writeToStream(String msg) {
        if (stream == null) {
            return;
        }
        // Locking on the stream keeps one message's bytes together when several tasks share a
        // stream. Bytes use the platform default charset, and write errors are only printed.
        synchronized (stream) {
            try {
                byte[] bytes = msg.getBytes();
                stream.write(bytes);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    ///////////////////////////////////////////////////////
    //开始诊断
    public final NetDiagnosisTask start41(final Context context, Listener listener) {
        // Context and listener are set before the thread starts, so execute and the network checks
        // can see them.
        this.context = context;
        this.listener = listener;
        //起线程运行
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                TaskResult result = execute();
                // Only success is delivered. onResult gets an empty message, and
                // TaskResult.message is not passed on.
                dispatchToListener(result.success);
            }
        });
        t.start();

        return this;
    }

    /**
     * 诊断任务的状态更新通知接口
     */
    public interface Listener {
        void onResult(boolean ok, String message);

        void onMessage(String message);
    }
}
