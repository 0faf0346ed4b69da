/*
 * Section registered under type 2 with the default selection behavior.
 */
package app.transport.ui.select;

import app.transport.ui.TransportListAdapter;

public class UploadSelection extends SelectionState {
    public UploadSelection(TransportListAdapter adapter) {
        super(2, adapter);
    }
}
