/*
 * Holds the preview's working selection, seeded from the launch parameters and changed by
 * setSelected. The parameters' selected set is kept as the starting snapshot, so
 * buildSelectActions can diff the two into the change list returned on exit.
 */
package app.upload.timeline.preview;

import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;
import com.qihoo.cloudisk.upload.local.state.view.image.preview.SelectAction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PreviewPresenterImpl implements PreviewPresenter {

    private PreviewParams params;
    private PreviewView view;

    private Set<LocalFile> selection;

    public PreviewPresenterImpl(PreviewParams params, PreviewView view) {
        this.params = params;
        this.view = view;
        // Registers itself on the view, so the fragment has a presenter before its onViewCreated
        // calls start.
        view.setPresenter(this);
        Set<LocalFile> selectedFiles = this.params.getSelectedFiles();
        // A separate set, so edits here never alter the snapshot; a null initial set starts empty.
        selection = new HashSet<>();
        if (selectedFiles != null) {
            selection.addAll(selectedFiles);
        }
    }

    @Override
    public SelectAction[] getSelectActions() {
        return buildSelectActions();
    }

    /**
     * Only differences become actions, and files in both sets give none. Example: snapshot {a, b}
     * and selection {b, c} give original {c} and received {a}, one action each, with original's
     * actions first.
     */
    SelectAction[] buildSelectActions() {
        Set<LocalFile> snapshot = this.params.getSelectedFiles();
        Set<LocalFile> original = new HashSet<>(selection);
        // 减去快照，剩下的是新选中的
        original.removeAll(snapshot);
        Set<LocalFile> received = new HashSet<>(snapshot);
        // 减去现在的选择，剩下的是被取消的
        received.removeAll(selection);
        List<SelectAction> actions = new ArrayList<>();
        for (LocalFile file : original) {
            actions.add(SelectAction.deselected(file));
        }
        for (LocalFile file : received) {
            actions.add(SelectAction.selected(file));
        }
        return actions.toArray(new SelectAction[0]);
    }

    @Override
    public int getTabId() {
        return params.getTabId();
    }

    @Override
    public void setSelected(LocalFile file, boolean selected) {
        if (selected) {
            // Set semantics make repeated calls harmless.
            selection.add(file);
        } else {
            selection.remove(file);
        }
    }

    @Override
    public boolean isSelected(LocalFile localFile) {
        return selection.contains(localFile);
    }

    @Override
    public void start() {
        view.showPreview(params.getFiles(), params.getInitialPosition());
    }

    @Override
    public void stop() {

    }
}
