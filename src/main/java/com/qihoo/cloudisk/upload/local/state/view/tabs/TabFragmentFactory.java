/*
 * Chooses the fragment for a tab by category number: 1 gives an image list, 2 gives a document
 * list with an empty-data message, and any other value throws.
 */
package com.qihoo.cloudisk.upload.local.state.view.tabs;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.upload.local.state.view.container.Tab;
import com.qihoo.cloudisk.upload.local.state.view.doc.DocumentUploadFragment;
import com.qihoo.cloudisk.upload.local.state.view.image.ImageListFragment;

public class TabFragmentFactory {
    public BaseTabFragment createFragment(Tab tab) {
        if (tab.getCategory() == 1) {
            return new ImageListFragment();
        } else if (tab.getCategory() == 2) {
            return DocumentUploadFragment.Companion.newInstance(tab, R.string.empty_data);
        } else {
            // Unknown categories fail when the fragment is created instead of producing an empty
            // tab.
            throw new UnsupportedOperationException("category " + tab.getCategory() +
                    "not supported yet");
        }
    }
}
