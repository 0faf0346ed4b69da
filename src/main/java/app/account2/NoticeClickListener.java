/*
 * Handles the first button of the notice dialog built in NoticeFetchCallback: it opens the
 * notice's link through that callback's displayer and activity, then dismisses the dialog.
 */
package app.account2;

import android.content.DialogInterface;

public class NoticeClickListener implements DialogInterface.OnClickListener {
    public final NoticeFetchCallback fetchCallback;
    public final NoticeResponse response;

    public NoticeClickListener(NoticeFetchCallback fetchCallback, NoticeResponse response) {
        this.fetchCallback = fetchCallback;
        this.response = response;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        NoticeDisplayer.openNotice(fetchCallback.displayer, response, fetchCallback.activity);
        dialog.dismiss();
    }
}
