/*
 * Base class for one diagnostic step. start stores the context and listener and runs the
 * subclass's execute on a new thread; onEnd then posts onResult to the main looper when a listener
 * is set, and finishes the gate that waitUntilDone blocks on. While execute runs, publish sends
 * text to the listener's onMessage on the main thread, to the stream set by setStream, or to both,
 * depending on flags. The stream is looked up on each write, so text published before setStream is
 * dropped. runCommand, isNetAvailable and isWifiNetwork are helpers for subclasses that run shell
 * commands or query ConnectivityManager.
 */
package com.qihoo.cloudisk.support.netdiagnose.logic.tasks.base;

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
 * 网络诊断任务接口
 * 每个网络诊断项目都需要继承该类并实现execute接口
 */
public abstract class NetDiagnoseTask {
    /**
     * Returned by execute; onEnd passes success and message to onResult, so the defaults report a
     * failure with empty details.
     */
    public static class TaskResult {
        public boolean success = false;
        public String message = "";

        public TaskResult() {

        }
    }

    /**
     * Both callbacks are posted through the main-looper handler: onMessage once per publish that
     * includes CALLBACK_FLAG, and onResult once after execute returns.
     */
    public interface ResultListener {
        void onMessage(String msg);
        void onResult( boolean success, String details );
    }

    /**
     * Bit masks for publish: 1 targets the callback, 2 targets the stream, and ALL_FLAGS (3)
     * targets both.
     */
    protected static int CALLBACK_FLAG = 1<<0;
    protected static int STREAM_FLAG = 1<<1;
    protected static int ALL_FLAGS = CALLBACK_FLAG | STREAM_FLAG;

    private OutputStream stream;
    private Context context;
    private ResultListener listener;
    /**
     * Bound to the main looper, so listener callbacks run on the main thread even though execute
     * runs on a worker thread.
     */
    private Handler handler = new Handler( Looper.getMainLooper() );
    private CompletionGate gate = new CompletionGate();
    /**
     * Makes the isDone check and begin in waitUntilDone atomic with finish in onEnd; otherwise
     * finish could land between them and leave pending true with nothing left to clear it.
     */
    private final Object gateLock = new Object();

    /**
     * 子类中实现具体的网络操作
     * 执行过程中可以通过publish来反馈当前的诊断状态
     * @return 成功时返回诊断结果，失败时返回失败原因
     */
    protected abstract TaskResult execute();

    /**
     * 设置诊断结果及过程输出的数据流
     */
    public final NetDiagnoseTask setStream(OutputStream stream){
        this.stream = stream;
        return this;
    }

    /**
     * 开始诊断任务
     * 开启一个子线程后立刻返回
     * 诊断结束后会在主线程回调listener.onResult方法
     * @param context  运行的上下文环境
     * @param listener 诊断结果的回调函数
     */
    public final NetDiagnoseTask start(Context context, ResultListener listener){
        this.context = context;
        this.listener = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // execute must return a non-null result, because its fields are read directly.
                TaskResult result = execute();
                // The message is passed as a single vararg, so onResult receives it unchanged, or
                // "null" if it was null.
                onEnd(result.success, result.message);
            }
        }).start();
        return this;
    }

    /**
     * 阻塞方式等待诊断结束
     */
    public final void waitUntilDone(){
        synchronized (gateLock) {
            if( gate.isDone() )
                return;
            gate.begin();
        }
        // Called outside gateLock, because onEnd needs gateLock to call finish; waiting while
        // holding it would never end.
        gate.await();
    }

    private void onEnd(boolean success, Object... args ) {
        if( listener != null ) {
            // onResult is posted before the gate opens, so a thread in waitUntilDone may resume
            // before the main thread has delivered onResult.
            handler.post( new Runnable() {
                @Override
                public void run() {
                    listener.onResult(success, buildMessage( true, args ));
                }
            });
        }
        synchronized (gateLock) {
            gate.finish();
        }
    }

    /**
     * tag不为空时会被添加在消息的最前面，并以"[]"包围
     * @param flags 输出目标，可以设置CALLBACK_FLAG与STREAM_FLAG及其组合
     * @param tag 不需要时设为null
     * @param args 输出结果为args的连接，异常对象在回调中输出其描述，在数据流中输出其堆栈
     */
    protected final void publish( final int flags, final String tag, Object... args){
        // Zero means no target; any value without bit 1 or bit 2 also publishes nothing.
        if( flags == 0 )
            return;

        final String prefix[] = {""};
        if( !TextUtils.isEmpty( tag ) ) {
            // A tag of "ping" gives the prefix "[ping]"; a null or empty tag gives no prefix.
            prefix[0] = "[" + tag + "]";
        }

        if( (flags & CALLBACK_FLAG) == CALLBACK_FLAG ) {
            // Throwables become their localized message here, and the text is logged even when
            // there is no listener to post it to.
            final String message = prefix[0] + buildMessage( true, args );
            Log.d("NetDiagnosicTask", "pubMessage to CALLBACK: " + message );
            if( listener != null )
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onMessage(message);
                    }
                });
        }

        if( (flags&STREAM_FLAG) == STREAM_FLAG) {
            // Throwables become full stack traces for the stream; no line break is added, so
            // callers supply their own.
            final String message = prefix[0] + buildMessage( false, args );
            Log.d("NetDiagnosicTask", "pubMessage to STREAM: " + message );
            writeStream( message );
        }
    }

    protected final Context getContext(){
        return this.context;
    }

    /**
     * Runs cmd through Runtime.exec and returns stdout, the exit code and stderr under their
     * labels on separate lines. On any failure it returns the exception's stack trace instead, and
     * blank text becomes a fixed fallback message.
     */
    protected final String runCommand(String cmd ){
        String strPing = "";
        Log.d( "NetDiagnosicTask", "runCommand: " + cmd );
        Process process = null;
        try{
            process = Runtime.getRuntime().exec( cmd );
            // Reads stdout and stderr before waiting for the exit code, so the pipes are drained
            // while the process runs.
            String output = readStream( process.getInputStream() );
            // stderr is read only after stdout has reached end of stream.
            String error = readStream( process.getErrorStream() );
            int exit = process.waitFor();
            Log.d( "NetDiagnosicTask", "exit code: " + exit );
            strPing =
                    "输出：\n" + output + "\n" +
                    "退出码: " + exit + "\n" +
                    "错误信息：" + "\n" + error + "\n";
        }
        catch( Throwable e ){
            e.printStackTrace();
            // stackTraceOf can return null; the isEmpty check below turns that into the fallback
            // text.
            strPing = stackTraceOf( e );
        }
        finally {
            // Runs on success and on failure, so the process is destroyed in both cases; errors
            // from destroy are ignored.
            if( process != null )
                try {
                    process.destroy();
                }
                catch( Throwable error ){
                }
        }
        return TextUtils.isEmpty( strPing )? "未能获取到命令输出结果。" : strPing;
    }

    /**
     * Reads line by line and rejoins with "\n", so "\r\n" endings become "\n", and the result is
     * trimmed. A null stream gives "", and a read error gives the stack trace instead.
     */
    private String readStream(InputStream inputStream){
        String strResult = "";
        if( inputStream != null )
            try {
                StringBuilder builder = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader( inputStream ));
                String temp;
                while ((temp = reader.readLine()) != null) {
                    builder.append(temp);
                    builder.append("\n");
                }
                strResult = builder.toString();
            }catch ( Throwable e ){
                Log.e("NetDiagnosicTask", "inputStream2String error: ", e );
                strResult = stackTraceOf( e );
            }
        return strResult.trim();
    }

    protected final boolean isNetAvailable(){
        try {
            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            if(cm == null) {
                return false;
            }
            // Returns true as soon as any network is connected or connecting; no networks, a null
            // service or any exception gives false.
            NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
            if(networkInfos == null) {
                return false;
            }
            for (NetworkInfo networkInfo: networkInfos) {
                if (networkInfo.isConnectedOrConnecting()){
                    return true;
                }
            }

            return false;
        }catch(Throwable e){
            e.printStackTrace();
            Log.e("NetDiagnosicTask", "isNetAvailable error: ", e );
        }
        return false;
    }

    //判断当前活动网络是否为wifi
    protected final boolean isWifiNetwork() {
        try {
            ConnectivityManager cm = (ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean whichWay = false;
            if (cm != null) {
                // Only the active network counts; no active network, or one of another type, gives
                // false.
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo != null && ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
                    whichWay = true;
                }
            }
            return whichWay;
        }catch ( Throwable error ){
            error.printStackTrace();
            Log.e( "NetDiagnosicTask", "isWifiNetwork error: ", error );
        }
        return false;
    }

    /**
     * Text is dropped while no stream is set; the lock on the stream object keeps concurrent
     * publish calls from interleaving their bytes.
     */
    private final void writeStream( String message ){
        if( stream == null )
            return;

        //多线程写入时加锁保护
        synchronized (stream) {
            try {
                // getBytes uses the platform default charset; write errors are printed and
                // swallowed, so publish never throws from here.
                byte[] b = message.getBytes();
                stream.write(b);
            } catch ( Throwable e ) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Concatenates each argument's toString with no separator; a null argument, or a Throwable
     * with no localized message, appears as "null". Example: ("loss ", 3, "%") gives "loss 3%".
     */
    private String buildMessage( boolean bLocalError, Object... args){
        StringBuilder builder = new StringBuilder();
        for( Object arg : args ){
            if( arg instanceof Throwable ){
                if( bLocalError )
                    arg = ((Throwable) arg).getLocalizedMessage();
                else
                    arg = stackTraceOf( (Throwable) arg );
            }

            if( arg == null )
                builder.append( "null" );
            else
                builder.append(arg.toString());
        }
        return builder.toString();
    }

    /**
     * Prints the trace into an in-memory stream; returns null for a null Throwable or if printing
     * fails.
     */
    private String stackTraceOf( Throwable e ){
        String strResult = null;
        if( e != null ) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                PrintStream ps = new PrintStream( baos );
                e.printStackTrace( ps );
                strResult = baos.toString();
            }catch( Throwable error ){

            }
        }
        return strResult;
    }
}
