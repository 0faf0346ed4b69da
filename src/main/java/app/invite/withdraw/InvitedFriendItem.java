/*
 * A multi-type list adapter for InvitedFriend items whose single item view is declared by
 * annotation: rows use the item_invited_friend layout, bound through InviteFriendHolder. It adds
 * no behavior beyond passing the context to MultiTypeAdapter.
 */
package app.invite.withdraw;

import android.content.Context;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.invite.withdraw.InviteFriendHolder;

import app.common.recycler.ItemView;
import app.common.recycler.ItemViews;
import app.common.recycler.MultiTypeAdapter;
import app.invite.model.InvitedFriend;

@ItemViews(
        {
                @ItemView(
                        holder = InviteFriendHolder.class,
                        layout = R.layout.item_invited_friend
                )
        }
)
public final class InvitedFriendItem extends MultiTypeAdapter<InvitedFriend> {
    public InvitedFriendItem(final Context context) {
        super(context);
    }
}
