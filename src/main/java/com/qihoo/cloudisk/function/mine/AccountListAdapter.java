/*
 * Declares the adapter for the account screen's grouped list, which pairs numeric item type
 * indices with row layouts and view holder classes through class annotations instead of code.
 * Beyond its constructor the class adds nothing, so its behaviour comes from GroupedAdapter.
 */
package com.qihoo.cloudisk.function.mine;

import android.content.Context;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.mine.viewholder.AccountInfoHolder;
import com.qihoo.cloudisk.function.mine.viewholder.AccountMenuItemHolder;
import com.qihoo.cloudisk.function.mine.viewholder.AccountSwitchHolder;
import com.qihoo.cloudisk.function.mine.viewholder.VolumeUsageCompanyHolder;
import com.qihoo.cloudisk.function.mine.viewholder.VolumeUsagePersonalHolder;
import com.qihoo.cloudisk.widget.recycler.ItemType;
import com.qihoo.cloudisk.widget.recycler.ItemTypes;
import com.qihoo.cloudisk.widget.recycler.group.GroupedAdapter;

/**
 * Each entry pairs an index with a layout and a holder class; for example, index 3 pairs the
 * personal volume-usage layout with VolumeUsagePersonalHolder.
 */
@ItemTypes({
        @ItemType(index = 1, layoutRes = R.layout.mine_list_header, holderClass = AccountInfoHolder.class),
        @ItemType(index = 2, layoutRes = R.layout.mine_list_menu_item, holderClass = AccountMenuItemHolder.class),
        @ItemType(index = 3, layoutRes = R.layout.mine_list_volume_usage_persion, holderClass = VolumeUsagePersonalHolder.class),
        @ItemType(index = 7, layoutRes = R.layout.mine_list_volume_usage_company, holderClass = VolumeUsageCompanyHolder.class),
        @ItemType(index = 5, layoutRes = R.layout.mine_list_switch_item, holderClass = AccountSwitchHolder.class),
        @ItemType(index = 5, layoutRes = R.layout.mine_list_switch_item, holderClass = AccountSwitchHolder.class),
})
class AccountListAdapter extends GroupedAdapter {
    // The context is only handed to GroupedAdapter; this class keeps no state of its own.
    public AccountListAdapter(Context context) {
        super(context);
    }
}
