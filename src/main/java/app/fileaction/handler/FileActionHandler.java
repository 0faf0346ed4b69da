/*
 * Base class for single-action handlers. The action code comes from the class's @FileAction
 * annotation, and handleAction runs execute only for that code, using the stored listener as the
 * callback.
 */
package app.fileaction.handler;

import android.content.Intent;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.common.util.Preconditions;

import java.util.List;

public abstract class FileActionHandler implements FileActionDelegate {

    public FileActionCallback listener;
    public int action;

    public FileActionHandler() {
        FileAction annotation = getClass().getAnnotation(FileAction.class);
        // A subclass without the annotation fails here at construction.
        Preconditions.checkNotNull(annotation, "Handler must contain @FileAction annotation");
        this.action = annotation.action();
    }

    @Override
    public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return onActivityResult(requestCode, resultCode, data, listener);
    }

    @Override
    public void setListener(FileActionCallback listener) {
        this.listener = listener;

    }

    @Override
    public final boolean handleAction(int action, List<NodeModel> nodes, Object extra) {
        // Short-circuits, so execute is skipped for other codes. A handler that returns true from
        // execute stops the dispatcher even if it did nothing.
        return matchesAction(action) && execute(nodes, extra, listener);
    }

    public boolean matchesAction(int action) {
        return action == getAction();
    }

    public int getAction() {
        return action;
    }

    /**
     * Lets FileActionDispatcher.registerHandler override the annotated code.
     */
    public void setAction(int action) {
        this.action = action;
    }


    public abstract boolean execute(List<NodeModel> nodes, Object extra, FileActionCallback callback);

    public boolean onActivityResult(int requestCode, int resultCode, Intent data, FileActionCallback callback) {
        return false;
    }
}
