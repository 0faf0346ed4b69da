/*
 * Shows a finished-transfer icon for one non-directory node and keeps it current while the view is
 * on screen. The view stores the node and its task type. Attaching to a window binds the delegate,
 * which registers as a listener on the store that GlobalManager returns for that type and then
 * redraws. Detaching removes that listener and clears the delegate's references. The default
 * delegate shows the icon when the checker reports the finished status, or when a stop event
 * arrives for the same node id.
 */
package com.qihoo.cloudisk.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;

import com.qihoo.cloudisk.R;

import app.download.manager.DownloadManager2;
import app.download.manager.DownloadJobInfo;
import transport.listener.TaskListener;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.common.util.Preconditions;
import app.sync.cache.TaskFileChecker;
import app.manager.GlobalManager;

public class TransportStatusIconView extends AppCompatImageView {


  /**
   * Every bind and unbind goes through this instance, which starts as a DefaultDelegate.
   */
  public TransportDelegate delegate = new DefaultDelegate();
  public NodeModel task;
  /**
   * Integer.MIN_VALUE once cleared; setTask always passes 1.
   */
  public int taskType;

  public TransportStatusIconView(Context context) {
    super(context);
  }

  public TransportStatusIconView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TransportStatusIconView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Releases the old delegate only if it is still bound, then hands the current task to the new
   * one through updateTask, which binds only when the view is attached.
   */
  private void setDelegate(TransportDelegate delegate) {
    Preconditions.checkNotNull(delegate);
    if (this.delegate != null && this.delegate.isBound()) {
      TransportDelegate.releaseDelegate(this.delegate);
    }
    this.delegate = delegate;
    if (task != null) {
      updateTask(task, taskType);
    }
  }

  /**
   * Does nothing while no task is set, so attaching before a task arrives registers no listener.
   */
  public final void bind() {
    if (task == null) {
      return;
    }
    TransportDelegate.bindDelegate(delegate, this, task, taskType);
  }

  public void setTask(NodeModel task) {
    updateTask(task, 1);
  }

  /**
   * A null or directory node detaches the delegate and clears the task, but leaves the view's
   * current visibility and image unchanged.
   */
  public void updateTask(NodeModel task, int type) {
    if (task == null || task.isDir()) {
      TransportDelegate.releaseDelegate(this.delegate);
      this.task = null;
      this.taskType = Integer.MIN_VALUE;
      return;
    }
    this.task = task;
    taskType = type;
    // Bind right away only when already attached; otherwise onAttachedToWindow binds.
    if (ViewCompat.isAttachedToWindow(this)) {
      bind();
    }
  }

  public final void unbind() {
    TransportDelegate.releaseDelegate(this.delegate);
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    bind();
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    unbind();
  }

  /**
   * Base listener whose six transfer callbacks are empty, so subclasses override refreshIcon and
   * only the events they need. While bound it holds the view, node, status checker and observed
   * store.
   */
  public static abstract class TransportDelegate implements TaskListener {
    public NodeModel task;
    public DownloadManager2 taskObserver;
    public TaskFileChecker statusInfo;
    public TransportStatusIconView view;

    public static void releaseDelegate(TransportDelegate delegate) {
      delegate.detach();
    }

    public static void bindDelegate(TransportDelegate delegate, TransportStatusIconView view,
        NodeModel task, int taskType) {
      delegate.attach(view, task, taskType);
    }

    /**
     * Removes itself from any previously observed store before switching. It also removes itself
     * from the new store just before adding, so rebinding to the same store leaves one
     * registration. Ends with refreshIcon so the icon matches the current status immediately.
     */
    public final void attach(TransportStatusIconView view, NodeModel task, int taskType) {
      this.view = view;
      statusInfo = new TaskFileChecker(GlobalManager.getSession(), taskType);
      this.task = task;
      if (taskObserver != null) {
        taskObserver.removeListener(this);
      }
      taskObserver = GlobalManager.getInstance().getSafeStoreByType(taskType);
      taskObserver.removeListener(this);
      taskObserver.addListener(this);
      refreshIcon();
    }

    /**
     * Works even when never attached, because taskObserver is checked for null. The cleared fields
     * make isBound return false afterwards.
     */
    public final void detach() {
      if (taskObserver != null) {
        taskObserver.removeListener(this);
        taskObserver = null;
      }
      view = null;
      task = null;
      statusInfo = null;
    }

    public NodeModel getTask() {
      return task;
    }

    public TaskFileChecker getStatusInfo() {
      return statusInfo;
    }

    public TransportStatusIconView getView() {
      return view;
    }

    /**
     * True only between attach and the next detach.
     */
    public boolean isBound() {
      return view != null && statusInfo != null && task != null;
    }

    public abstract void refreshIcon();

    @Override
    public void onStart(DownloadJobInfo task) {

    }

    @Override
    public void onPause(DownloadJobInfo task) {

    }

    @Override
    public void onResume(DownloadJobInfo task) {

    }

    @Override
    public void onStop(DownloadJobInfo task) {

    }

    @Override
    public void onError(DownloadJobInfo task, Throwable e) {

    }

    @Override
    public void onFinish(DownloadJobInfo task) {

    }
  }

  public static class DefaultDelegate extends TransportDelegate {
    @Override
    public void refreshIcon() {
      // Status 10000 marks a finished transfer.
      if (getStatusInfo().getStatus(getTask()) == 10000) {
        getView().setVisibility(View.VISIBLE);
        Glide.with(getView().getContext())
            .load(R.drawable.iv_status_finished_download)
            .into(getView());
      } else {
        // GONE rather than invisible, so the view takes no layout space for any other status.
        getView().setVisibility(View.GONE);
      }
    }

    @Override
    public void onStop(DownloadJobInfo task) {
      super.onStop(task);
      // Callbacks can still arrive after detach; returning here avoids touching the cleared view
      // and task.
      if (!isBound()) {
        return;
      }
      // Only a stop whose job nid equals this node's nid switches the icon on.
      if (TextUtils.equals(task.nid, getTask().nid)) {
        getView().setVisibility(View.VISIBLE);
        Glide.with(getView().getContext())
            .load(R.drawable.iv_status_finished_download)
            .into(getView());
      }
    }
  }
}
