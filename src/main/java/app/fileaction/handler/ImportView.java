/*
 * UI operations an import task drives: toasts, a progress indicator, confirmation dialogs, and
 * opening the safe box.
 */
package app.fileaction.handler;

public interface  ImportView{

    void showMessage(String msg, int type);

    void showCancelDialog();

    void setTask(ImportTask task);

    void setProgressVisible(boolean visible);

    void showSyncDirDialog();

    void openSafeBox();
}
