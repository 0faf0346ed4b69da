/*
 * Declares a list adapter whose row kinds are set entirely by its class annotation; the class body
 * only passes the context up to its grouped-list base class.
 */
package app.account4;

import android.content.Context;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.mine.viewholder.AccountInfoHolder;
import com.qihoo.cloudisk.function.mine.viewholder.AccountMenuItemHolder;
import com.qihoo.cloudisk.function.mine.viewholder.AccountSwitchHolder;
import com.qihoo.cloudisk.function.mine.viewholder.VolumeUsageCompanyHolder;
import com.qihoo.cloudisk.function.mine.viewholder.VolumeUsagePersonalHolder;

import app.common.recycler.ItemView;
import app.common.recycler.ItemViews;
import app.ui.group.GroupedListAdapter;

/**
 * Each entry ties a view type number to a row layout and the holder class built for it; the
 * personal and company volume rows use distinct types 0x03 and 0x07, so each gets its own layout
 * and holder.
 */
@ItemViews({
        @ItemView(layout = R.layout.mine_list_header, holder = AccountInfoHolder.class, viewType = 0x01),
        @ItemView(layout = R.layout.mine_list_menu_item, holder = AccountMenuItemHolder.class, viewType = 0x02),
        @ItemView(layout = R.layout.mine_list_volume_usage_persion, holder = VolumeUsagePersonalHolder.class, viewType = 0x03),
        @ItemView(layout = R.layout.mine_list_volume_usage_company, holder = VolumeUsageCompanyHolder.class, viewType = 0x07),
        @ItemView(layout = R.layout.mine_list_switch_item, holder = AccountSwitchHolder.class, viewType = 0x05),
        @ItemView(layout = R.layout.mine_list_switch_item, holder = AccountSwitchHolder.class, viewType = 0x05),
})
public class MineListAdapter extends GroupedListAdapter {
    public MineListAdapter(Context context) {
        super(context);
    }
}
