package reader.toolbar;

import android.content.Context;

import app.common.util.FileLauncher;

/** Offers the book being read to another app on the phone. */
public class PreviewDocHelper {
    private final Context context;
    private final String path;
    private final String name;

    public PreviewDocHelper(Context context, String path, String name) {
        this.context = context;
        this.path = path;
        this.name = name;
    }

    public void openWithSystem() {
        FileLauncher.launch(context, path, name, null, null);
    }

    /** The other app runs in its own screen, so nothing of this helper stays open. */
    public void dismiss() {
    }
}
