/*
 * Contract for the timeline screen: selection-mode query, messages and a stream of file pair
 * events.
 */
package app.upload.local;

import app.upload.filepair.LocalFilePair;
import app.upload.select.FileSelectModel;

import rx.Observable;

public interface TimelineView extends FileSelectModel {

    boolean isSelectMode();

    void showMessage(String message);

    Observable<LocalFilePair> observeEvents();
}
