/*
 * Receives the downloaded notice text, decodes it into a NoticeResponse with ConfigCodec and shows
 * a dialog with the notice's title, content, first button label and image link. The first button
 * goes to NoticeClickListener, which opens the notice URL through the shared displayer; the second
 * listener only dismisses the dialog.
 */
package app.account2;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import app.cloud.client.sdk.util.ConfigCodec;
import app.cloud.client.sdk.util.NetworkFetcher;
import app.ui.dialog.DialogUtils;

public class NoticeFetchCallback implements NetworkFetcher.Callback {
    public final NoticeDisplayer displayer;
    public final Activity activity;

    public NoticeFetchCallback(NoticeDisplayer displayer, Activity activity) {
        this.displayer = displayer;
        this.activity = activity;
    }

    @Override
    public void onSuccess(String text) {
        // An empty body shows no dialog.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        try {
            final NoticeResponse response = ConfigCodec.decode(text, NoticeResponse.class);
            DialogUtils.showTitleDialogWithButtons(activity,  response.getNotice().getTitle(), response.getNotice().getContent(), response.getNotice().getButton1Text(), new NoticeClickListener(this, response), response.getNotice().getImageJumpUrl(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        } catch (Exception e) {
            // A decode failure or a body with no notice object ends here, and no dialog appears.
            e.printStackTrace();
        }
    }

    @Override
    public void onFinish() {

    }
}
