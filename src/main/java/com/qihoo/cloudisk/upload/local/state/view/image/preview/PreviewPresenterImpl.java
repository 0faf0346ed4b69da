/*
 * Keeps the preview's working selection as a copy of the model's initial selected set, so toggles
 * in the pager leave the model untouched. start hands the model's files and start position to the
 * view. On exit, getSelectActions compares the working set with the initial set and returns only
 * the changes. Each newly added file becomes a selected action, and each removed file becomes a
 * deselected action.
 */
package com.qihoo.cloudisk.upload.local.state.view.image.preview;

import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class PreviewPresenterImpl implements PreviewContract.PreviewPresenter {

    private PreviewContract.PreviewModel model;
    private PreviewContract.PreviewView view;
    private Set<LocalFile> selectedSet;

    public PreviewPresenterImpl(PreviewContract.PreviewModel model, PreviewContract.PreviewView view) {
        this.model = model;
        this.view = view;
        // Registering here means the view already has its presenter when its onViewCreated calls
        // start.
        this.view.setPresenter(this);
        Set<LocalFile> source = model.getSelectedFiles();
        // The copy means toggles never change the model's set. A null source leaves the working
        // set empty.
        selectedSet = new HashSet<>();
        if (source != null) {
            selectedSet.addAll(source);
        }
    }

    @Override
    public void start() {
        view.showFiles(model.getFiles(), model.getInitialPosition());
    }

    @Override
    public void setSelected(LocalFile file, boolean selected) {
        if (selected) {
            selectedSet.add(file);
        } else {
            selectedSet.remove(file);
        }
    }

    @Override
    public boolean isSelected(LocalFile file) {
        return selectedSet.contains(file);
    }

    @Override
    public SelectAction[] getSelectActions() {
        return buildSelectActions();
    }

    @Override
    public int getTabId() {
        return model.getTabId();
    }

    @Override
    public void destroy() {

    }

    /**
     * For example, an initial set {A, B} and a working set {B, C} give a selected action for C and
     * a deselected action for A. A file selected and then unselected again produces no action. All
     * selections come before all deselections, and order within each group follows HashSet
     * iteration.
     */
    private SelectAction[] buildSelectActions() {
        Set<LocalFile> initialSet = model.getSelectedFiles();
        if (initialSet == null) {
            initialSet = new HashSet<>();
        }

        Set<LocalFile> selectActions = new HashSet<>(selectedSet);
        selectActions.removeAll(initialSet);

        Set<LocalFile> deselectActions = new HashSet<>(initialSet);
        deselectActions.removeAll(selectedSet);

        List<SelectAction> actions = new ArrayList<>();
        for (LocalFile action : selectActions) {
            actions.add(SelectAction.selected(action));
        }
        for (LocalFile action : deselectActions) {
            actions.add(SelectAction.deselected(action));
        }
        // When nothing changed, the result is an empty array, not null.
        return actions.toArray(new SelectAction[0]);
    }
}
