/*
 * Reads the preview's input from the Intent that launched it: the LocalFile array, the indices of
 * the selected files, the start position and the tab id. The constructor does all the reading
 * once. The getters only return what it stored.
 */
package com.qihoo.cloudisk.upload.local.state.view.image.preview;

import android.content.Intent;

import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;
import app.common.util.IntentExtras;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PreviewIntentModel implements PreviewContract.PreviewModel {

    private List<LocalFile> files = Collections.emptyList();
    private int initialPosition;
    private Set<LocalFile> selectedFiles = Collections.emptySet();
    private int tabId;

    public PreviewIntentModel(Intent intent) throws IOException {
        // IntentExtras.readExtra may throw IOException, which the constructor passes on to its
        // caller.
        LocalFile[] array = IntentExtras.readExtra(intent, "extras.LOCAL_FILES", LocalFile[].class);
        int[] selectedIndex = intent.getIntArrayExtra("extras.SELECTED_LOCAL_FILES");
        initialPosition = intent.getIntExtra("extras.LOCAL_FILES_INITIAL_POSITION", 0);
        tabId = intent.getIntExtra("extras.TAB_ID", 0);

        // Arrays.asList gives a fixed-size list backed by the array that was read.
        files = Arrays.asList(array);

        // Selected entries are indices into the file array, so [0, 2] selects the first and third
        // files. An index outside the array throws ArrayIndexOutOfBoundsException.
        selectedFiles = new HashSet<>(selectedIndex.length);
        for (int index : selectedIndex) {
            selectedFiles.add(array[index]);
        }
    }

    @Override
    public List<LocalFile> getFiles() {
        return files;
    }

    @Override
    public int getInitialPosition() {
        return initialPosition;
    }

    @Override
    public int getTabId() {
        return tabId;
    }

    @Override
    public Set<LocalFile> getSelectedFiles() {
        return selectedFiles;
    }
}
