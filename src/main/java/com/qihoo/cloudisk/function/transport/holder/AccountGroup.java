/*
 * Builds the account header group of the transport list. Besides the rows its base class manages,
 * it tracks an owner name: the safe-box label for space type 4, otherwise the enterprise name. It
 * also tracks whether any record is running or waiting. setItems fills both before the base class
 * adds the header row. refreshItems redraws that header only when the count, name or running flag
 * changed, then lets the base class refresh the record rows; equality and hash use only these two
 * fields.
 */
package com.qihoo.cloudisk.function.transport.holder;

import android.text.TextUtils;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.account.AccountManager;
import com.qihoo.cloudisk.function.transport.TransportListAdapter;
import com.qihoo.cloudisk.sdk.core.transport.TransferRecord;

import java.util.List;

public class AccountGroup extends TransportGroup {
    public String ownerName = "";
    public boolean running = true;
    /**
     * Passes 0 as the group type, which the base class uses as the header row's view type.
     */
    public AccountGroup(TransportListAdapter containerAdapter) {
        super(0, containerAdapter);
    }

    @Override
    public void setItems(List<TransferRecord> items) {
        ownerName = getOwnerName();
        running = hasRunningJob(items);
        super.setItems(items);
    }

    @Override
    public void refreshItems(int sectorPosition, List<TransferRecord> newItems) {
        String originEname = getOwnerName();
        boolean originRunning = hasRunningJob(newItems);
        // The count is compared against the old list, which still holds the previous records
        // because the base class replaces them only afterwards.
        if(this.items.size() != newItems.size()
                || !TextUtils.equals(ownerName, originEname)
                || running != originRunning){
            ownerName = originEname;
            running = originRunning;
            transportContext.refreshItem(sectorPosition);
        }
        super.refreshItems(sectorPosition, newItems);
    }

    // a job is running (1) or waiting (500)
    private boolean hasRunningJob(List<TransferRecord> newItems) {
        boolean hasRunning = false;
        if(!newItems.isEmpty()){
            for(TransferRecord item : newItems){
                int status = item.status;
                if(status == 500 || status == 1){
                    hasRunning = true;
                    break;
                }
            }
        }
        return hasRunning;
    }

    /**
     * An exception while reading the enterprise and a null name both end up as an empty string, so
     * ownerName is never null.
     */
    private String getOwnerName() {
        String ename = null;
        // 4: safe box
        if(transportContext.getSpace().getType() == 4){
            ename = transportContext.getContext().getString(R.string.safe_box);
        }else{
            try {
                ename = AccountManager.getInstance().getEnterprise().getEname();
            } catch (Exception e) {
            }
        }
        if(ename == null){
            ename = "";
        }
        return ename;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AccountGroup that = (AccountGroup) o;

        if (running != that.running) return false;
        return !(ownerName != null ? !ownerName.equals(that.ownerName) : that.ownerName != null);

    }

    @Override
    public int hashCode() {
        int result = ownerName != null ? ownerName.hashCode() : 0;
        result = 31 * result + (running ? 1 : 0);
        return result;
    }
}
