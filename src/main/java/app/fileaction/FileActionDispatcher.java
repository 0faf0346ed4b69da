/*
 * Fans a file action out to handlers kept in a SparseArray keyed by action code, asking them in
 * ascending key order. It stops at the first handler that reports it handled the action or the
 * activity result. The dispatcher's listener is pushed to each handler so that they all report to
 * the same callback.
 */
package app.fileaction;

import android.content.Intent;
import android.util.SparseArray;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.fileaction.handler.FileActionDelegate;
import app.fileaction.handler.FileActionHandler;

import java.util.List;

public class FileActionDispatcher implements FileActionDelegate {
    public FileActionCallback listener;
    public SparseArray<FileActionDelegate> handlers = new SparseArray<>();

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        for (int i = 0; i < handlers.size(); i++) {
            if (handlers.valueAt(i).handleActivityResult(requestCode, resultCode, data)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setListener(FileActionCallback listener) {
        this.listener = listener;
        for (int i = 0; i < handlers.size(); i++) {
            handlers.valueAt(i).setListener(listener);
        }
    }

    @Override
    public boolean handleAction(int action, List<NodeModel> nodes, Object extra) {
        for (int i = 0; i < handlers.size(); i++) {
            if (handlers.valueAt(i).handleAction(action, nodes, extra)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The handler's action is reset to the key, so it answers exactly the code it is stored under.
     * SparseArray.append replaces any handler already stored with the same key.
     */
    public void registerHandler(int action, FileActionHandler handler) {
        handlers.append(action, handler);
        handler.setAction(action);
        handler.setListener(listener);
    }

    public void addHandler(FileActionHandler handler) {
        registerHandler(handler.getAction(), handler);
    }


}
