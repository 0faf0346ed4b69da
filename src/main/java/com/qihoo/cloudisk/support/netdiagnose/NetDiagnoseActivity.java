/*
 * Runs a network diagnosis over HostConfig.hostList, shows its text output as it arrives, and then
 * lets the user see or share the report file. Diagnosis output is appended to a shared buffer; a
 * worker thread drains it every 300 ms and posts each batch to the main-thread handler, which
 * appends it to the text view and scrolls to the bottom. When the diagnosis finishes, the worker
 * is stopped, the remaining text and an end marker are flushed, and the scroll view's touch
 * listener is reset. The report buttons do nothing but show a message while the diagnosis is still
 * running.
 */
package com.qihoo.cloudisk.support.netdiagnose;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import app.common.dialog.ToastUtils;
import com.qihoo.cloudisk.support.netdiagnose.logic.DiagnoseLogic.DiagnoseListener;
import com.qihoo.cloudisk.support.netdiagnose.logic.DiagnoseLogicImpl;

import java.io.File;

public class NetDiagnoseActivity extends Activity implements View.OnClickListener {

    public static void launch(Context context) {
        Intent intent = new Intent(context, NetDiagnoseActivity.class);
        context.startActivity(intent);
    }

    /**
     * Bound to the main looper, so runnables posted from the worker thread touch views on the UI
     * thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public View startLayout;
    public TextView contentView;
    public Button sendReportButton;
    public Button showLocationButton;
    public ScrollView contentScrollView;
    public Button startButton;

    public DiagnoseLogicImpl diagnoseTask;
    public Thread worker = null;
    /**
     * Cleared by stopWorkerThread to end the worker's loop; startWorkerThread sets it again before
     * each new thread.
     */
    public boolean running = true;
    /**
     * Shared between the diagnosis callbacks and the worker; each read and write holds its lock.
     */
    public StringBuilder outputBuffer = new StringBuilder();

    @Override
    public void finish() {
        super.finish();
        // diagnoseTask stays null until the start button is pressed, so closing the screen before
        // then releases nothing.
        if (diagnoseTask != null) {
            diagnoseTask.release();
        }
    }

    public final void setTouchBlocked(final boolean blocked) {
        // Returning false leaves the event to the ScrollView, so passing true lets it scroll
        // normally, while false would consume every touch.
        contentScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !blocked;
            }
        });
    }

    public final void stopWorkerThread() {
        synchronized (this) {
            // The interrupt wakes the worker from its sleep so it sees running is false without
            // waiting out the 300 ms; clearing the field lets a later startWorkerThread create a
            // fresh thread.
            running = false;
            if (worker != null) {
                worker.interrupt();
                worker = null;
            }
        }
    }

    /**
     * Finds a view that was identified by the id attribute from the XML that was
     * processed in onCreate(Bundle).
     *
     * @return The view if found or null otherwise.
     */
    @SuppressWarnings("unchecked")
    public final <T> T findView(int id) {
        // The cast is unchecked, so assigning the result to the wrong view type fails with a
        // ClassCastException at the caller.
        View view = findViewById(id);
        if (view != null) {
            return (T) view;
        }
        return null;
    }

    public final String takePendingOutput() {
        // Returns everything appended since the last call and empties the buffer, or an empty
        // string when nothing is pending, so no text is shown twice.
        synchronized (outputBuffer) {
            if (outputBuffer.length() <= 0) {
                return "";
            }
            String text = outputBuffer.toString();
            outputBuffer.delete(0, outputBuffer.length());
            return text;
        }
    }

    public final void startWorkerThread() {
        synchronized (this) {
            // Each onOutput calls this; only the first call starts a thread, until
            // stopWorkerThread clears the field again.
            if (worker != null) {
                return;
            }
            running = true;
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (running) {
                        try {
                            // Holding the buffer lock here is reentrant with the one taken inside
                            // takePendingOutput.
                            synchronized (outputBuffer) {
                                final String output = takePendingOutput();
                                if (TextUtils.isEmpty(output) == false) {
                                    // The text is captured in a final local, so later appends to
                                    // the buffer can't change what this post shows.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            appendOutput(output);
                                        }
                                    });
                                }
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                            // Skips the sleep after a failure, so the next poll starts at once.
                            continue;
                        }

                        try {
                            Thread.sleep(300);
                        } catch (Throwable t) {
                        }
                    }
                }
            });
            worker.start();
        }
    }

    public final void appendOutput(String output) {
        contentView.append(output);
        // Scrolling is posted so it runs after the view has laid out the newly appended text;
        // scrolling at once could stop short of the last line.
        handler.post(new Runnable() {
            @Override
            public void run() {
                contentScrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        String noGenerate = "未生成报告文件！";
        if (viewId == R.id.start_net_diagnose) {
            // Each start clears the previous output and shows both report buttons; a new
            // DiagnoseLogicImpl replaces any earlier one.
            contentView.setText("");
            sendReportButton.setVisibility(View.VISIBLE);
            showLocationButton.setVisibility(View.VISIBLE);
            diagnoseTask = new DiagnoseLogicImpl(this, HostConfig.hostList, new DiagnoseListener() {

                @Override
                public void onOutput(String output) {
                    // Polling starts here rather than on click, so the worker runs only once
                    // output exists.
                    startWorkerThread();
                    synchronized (outputBuffer) {
                        outputBuffer.append(output);
                    }
                    // 不直接在此更新UI
                }

                @Override
                public void onFinished() {
                    // Stops the poller first, then flushes what is left so the remaining text
                    // comes before the end marker. The flush is posted, so it runs after any
                    // batch the worker has already posted.
                    stopWorkerThread();
                    synchronized (outputBuffer) {
                        final String output = takePendingOutput();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (TextUtils.isEmpty(output) == false) {
                                    appendOutput(output);
                                }
                                appendOutput("检测结束");
                            }
                        });
                    }

                    // Runs 500 ms later, after the flush posted just above.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setTouchBlocked(true);
                        }
                    }, 500);
                }

            });
            diagnoseTask.startDiagnose();
            startLayout.setVisibility(View.GONE);
        } else if (viewId == R.id.show_file_location) {
            // isRunning guards both report actions, so the path is only read once the diagnosis
            // has stopped.
            if (diagnoseTask.isRunning()) {
                ToastUtils.showText(this, "正在检测，请稍候");
            } else {
                String path = diagnoseTask.getReportPath();
                ToastUtils.showText(this, TextUtils.isEmpty(path) ? noGenerate : path);
            }
        } else if (viewId == R.id.send_report) {
            if (diagnoseTask.isRunning()) {
                ToastUtils.showText(this, "正在检测，请稍候");
            } else {
                String path = diagnoseTask.getReportPath();
                if (TextUtils.isEmpty(path)) {
                    ToastUtils.showErrorText(this, noGenerate);
                } else {
                    // The authority is the package name plus ".provider", which must match a
                    // FileProvider declared for this app or getUriForFile throws
                    // IllegalArgumentException.
                    Uri uri = FileProvider.getUriForFile(NetDiagnoseActivity.this, getApplicationContext().getPackageName() + ".provider", new File(path));
                    Intent mIntent = new Intent();
                    mIntent.setAction(Intent.ACTION_SEND);
                    mIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    // A wildcard type with a chooser lets any app that accepts a shared stream be
                    // picked.
                    mIntent.setType("*/*");
                    startActivity(Intent.createChooser(mIntent, "发送到") );
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.net_diagnose_activity);
        TitleBarLayout tbInfo = findView(R.id.net_diagnose_title_bar);
        tbInfo.setTitle("网络检测");

        startLayout = findView(R.id.start_layout);
        startButton = findView(R.id.start_net_diagnose);
        startButton.setOnClickListener(this);

        contentView = findView(R.id.content_view);
        // Looked up as a plain View and then cast, so this id must name a ScrollView.
        View oldContentScrollView = findView(R.id.content_view_container);
        contentScrollView = (ScrollView) oldContentScrollView;
        // Lets the TextView scroll its own text as well as sitting inside the ScrollView.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());

        showLocationButton = findView(R.id.show_file_location);
        sendReportButton = findView(R.id.send_report);

        showLocationButton.setOnClickListener(this);
        sendReportButton.setOnClickListener(this);
    }
}
