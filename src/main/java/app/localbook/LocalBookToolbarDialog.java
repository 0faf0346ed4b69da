/*
 * Reuses the shared reader toolbar dialog for local books and hides the download button once the
 * base class has built the bottom bar.
 */
package app.localbook;

import android.view.View;

import com.qihoo.cloudisk.R;
import com.privelin.reader.BookBaseContentActivity;

import reader.toolbar.ReaderToolbarDialog;

public class LocalBookToolbarDialog extends ReaderToolbarDialog {

    public LocalBookToolbarDialog(BookBaseContentActivity activity) {
        super(activity);
    }

    @Override
    public void initBottomBar() {
        super.initBottomBar();
        // 下载按钮
        View download = bottomBar.findViewById(R.id.button_download);
        download.setVisibility(View.GONE);
    }
}
