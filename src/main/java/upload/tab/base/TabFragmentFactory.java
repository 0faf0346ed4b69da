/*
 * Maps a tab's space type to its fragment. Type 1 gives `LocalImageFragment`, type 2 gives a
 * `DocumentUploadFragment` with the empty-data string, and any other type throws
 * `UnsupportedOperationException`.
 */
package upload.tab.base;

import com.qihoo.cloudisk.R;

import app.localfile.list.DocumentUploadFragment;
import app.upload.local.LocalImageFragment;
import app.upload.tabs.TabItem;

public class TabFragmentFactory {

    public BaseTabFragment createFragment(TabItem tab) {
        if (tab.getSpaceType() == 1) {
            return new LocalImageFragment();
        } else if (tab.getSpaceType() == 2) {
            return DocumentUploadFragment.Companion.newInstance(tab, R.string.empty_data);
        }
        throw new UnsupportedOperationException("category " + tab.getSpaceType() + "not supported yet");
    }
}
