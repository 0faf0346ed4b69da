/*
 * Tags each local file with its calendar day from FileDateUtils, so selections can be grouped per
 * day.
 */
package app.upload.local;

import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;

import app.upload.select.FileSelectPresenter;
import upload.tab.util.FileDateUtils;

public class LocalFileTagProvider implements FileSelectPresenter.FileTransformer {

  @Override public Object transform(LocalFile localFile) {
    return FileDateUtils.getCalendarDay(localFile);
  }
}
