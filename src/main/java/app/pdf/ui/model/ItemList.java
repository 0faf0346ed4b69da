/*
 * Network response mapping its "data" array to BaseItem entries, which getItems hands back as the
 * live list.
 */
package app.pdf.ui.model;

import app.common.network.NetResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ItemList extends NetResponse {
    @Expose
    @SerializedName("data")
    private List<BaseItem> items = new ArrayList<>();

    public List<BaseItem> getItems() {
        return items;
    }
}
