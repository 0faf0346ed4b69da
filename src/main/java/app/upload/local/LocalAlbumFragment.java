/*
 * Sets up the photo upload screen's title bar and hands a picked album back to the presenter. The
 * bar gets the photo title, a right-hand button that opens the album picker for a result, and a
 * back action that finishes the host activity. When the picker returns with result code 69, the
 * chosen album's media id goes to presenter.showTitle. In LocalUploadPresenter, showTitle stores
 * that id as the album to load and reloads both tabs.
 */
package app.upload.local;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.upload.local.state.view.album.UploadAlbumActivity;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import app.backup.media.MediaItemInfo;
import app.upload.select.FileSelectScreen;
import app.upload.tabs.TabbedUploadFragment;

public class LocalAlbumFragment extends TabbedUploadFragment<TimelinePresenter> implements FileSelectScreen<TimelinePresenter> {


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only the result code is tested here, so any result carrying 69 is read as an album pick,
    // whatever the request code.
    if (resultCode == 69) {
      MediaItemInfo album = (MediaItemInfo) data.getSerializableExtra("extra.album");
      presenter.showTitle(album.mediaId);
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    TitleBarLayout titleBarLayout = view.findViewById(R.id.file_title_bar);
    titleBarLayout.setTitle(R.string.upload_title_pic);
    titleBarLayout.setRightTextRes(R.string.cloud_album, new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Request code 96 is passed to the picker; the result handler above does not compare it.
        UploadAlbumActivity.startForResultFromFragment(LocalAlbumFragment.this, 96);
      }
    });
    titleBarLayout.setOnBackListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        getActivity().finish();
      }
    });
    return view;
  }
}
