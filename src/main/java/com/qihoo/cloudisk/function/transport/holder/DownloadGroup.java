/*
 * A plain TransportGroup whose header row uses view type 2.
 */
package com.qihoo.cloudisk.function.transport.holder;

import com.qihoo.cloudisk.function.transport.TransportListAdapter;

public class DownloadGroup extends TransportGroup {
    public DownloadGroup(TransportListAdapter containerAdapter) {
        super(2, containerAdapter);
    }
}
