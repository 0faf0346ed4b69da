/*
 * Builds a FileActionDispatcher holding the standard file action handlers for either an activity
 * or a fragment host. Handlers that need only a Context are added through registerHandlers, while
 * the move, permission, move-out and open handlers get the host itself. No listener is set here,
 * so the caller sets one afterwards and the dispatcher passes it on to every handler.
 */
package app.fileaction;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.fileaction.handler.CopyFilesHandler;
import app.fileaction.handler.DeleteFilesHandler;
import app.fileaction.handler.DownloadFilesHandler;
import app.fileaction.handler.FileActionDelegate;
import app.fileaction.handler.MoveFilesHandler;
import app.fileaction.handler.MoveOutAction;
import app.fileaction.handler.OpenFileAction;
import app.fileaction.handler.PermissionEditAction;
import app.fileaction.handler.RenameAction;
import app.fileaction.handler.SafeBoxImportAction;

public class FileActionFactory {

    public static FileActionDelegate createForActivity(Activity activity, int from) {
        FileActionDispatcher dispatcher = new FileActionDispatcher();
        registerHandlers(dispatcher, activity, from);
        dispatcher.addHandler(new MoveFilesHandler(activity, from));
        dispatcher.addHandler(new PermissionEditAction(activity));
        // A second PermissionEditAction is also stored under action code 18, because
        // registerHandler overrides that instance's annotated code.
        dispatcher.registerHandler(18, new PermissionEditAction(activity));
        dispatcher.addHandler(new MoveOutAction(activity));
        dispatcher.addHandler(new OpenFileAction(activity, from));
        return dispatcher;
    }

    public static FileActionDelegate createForFragment(Fragment fragment, int from) {
        // The fragment must be attached, since its activity is the Context handed to the shared
        // handlers.
        FragmentActivity activity = fragment.getActivity();
        FileActionDispatcher dispatcher = new FileActionDispatcher();
        registerHandlers(dispatcher, activity, from);
        dispatcher.addHandler(new MoveFilesHandler(fragment, from));
        dispatcher.addHandler(new PermissionEditAction(fragment));
        dispatcher.registerHandler(18, new PermissionEditAction(fragment));
        dispatcher.addHandler(new MoveOutAction(fragment));
        dispatcher.addHandler(new OpenFileAction(fragment, from));
        return dispatcher;
    }

    /**
     * The from value reaches only the delete, download and rename handlers.
     */
    public static void registerHandlers(FileActionDispatcher dispatcher, Context context, int from) {
        dispatcher.addHandler(new CopyFilesHandler(context));
        dispatcher.addHandler(new DeleteFilesHandler(context, from));
        dispatcher.addHandler(new DownloadFilesHandler(context, from));
        dispatcher.addHandler(new RenameAction(context, from));
        dispatcher.addHandler(new SafeBoxImportAction(context));
    }
}
