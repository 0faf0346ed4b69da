package storage;

import java.io.File;

import app.manager.GlobalManager;

/**
 * Download folder of a space for one kind of download (UserDirs.getDirByType(space, type)).
 */
public final class FileLocator {
    private FileLocator() {
    }

    public static File getDirectory(int space, int type) {
        return GlobalManager.getSession().userDirs.getDirByType(space, type);
    }
}
