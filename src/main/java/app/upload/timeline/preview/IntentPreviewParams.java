/*
 * Reads preview arguments from a launching Intent: the file array, the indices of selected files
 * within that array, the start position and the tab id.
 */
package app.upload.timeline.preview;

import android.content.Intent;

import app.common.util.IntentExtras;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IntentPreviewParams implements PreviewParams {

    private int tabId;
    private int initialPosition;
    private List<LocalFile> files = Collections.emptyList();
    private Set<LocalFile> selectedFiles = Collections.emptySet();

    public IntentPreviewParams(Intent intent) throws IOException {
        // IntentExtras may throw IOException when the extra can't be read; the constructor passes
        // it on.
        LocalFile[] files = IntentExtras.readExtra(intent, "extras.LOCAL_FILES", LocalFile[].class);
        int[] selectedFileIndex = intent.getIntArrayExtra("extras.SELECTED_LOCAL_FILES");
        // A missing position or tab id defaults to 0.
        initialPosition = intent.getIntExtra("extras.LOCAL_FILES_INITIAL_POSITION", 0);
        tabId = intent.getIntExtra("extras.TAB_ID", 0);
        // Fixed-size list backed by the array.
        this.files = Arrays.asList(files);
        selectedFiles = new HashSet<>(selectedFileIndex.length);
        for (int index : selectedFileIndex) {
            // Each index must lie within the files array. Example: files [a, b, c] with indices
            // [2, 0] give {c, a}; a repeated index adds nothing.
            selectedFiles.add(files[index]);
        }
    }

    @Override
    public int getTabId() {
        return tabId;
    }

    @Override
    public int getInitialPosition() {
        return initialPosition;
    }

    @Override
    public Set<LocalFile> getSelectedFiles() {
        return selectedFiles;
    }

    @Override
    public List<LocalFile> getFiles() {
        return files;
    }
}
