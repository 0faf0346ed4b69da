/*
 * Gson deserializer that turns a server response into an ItemList. Without node_list, it returns
 * an empty list carrying errno and errmsg when they are present. Otherwise, each entry is
 * deserialized as a NodeItem or a GroupItem based on its type field, filtered by isValidItem, and
 * has its time multiplied by 1000 before being added.
 */
package com.qihoo.cloudisk.function.recent.net;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.pdf.ui.model.BaseItem;
import app.pdf.ui.model.GroupItem;
import app.pdf.ui.model.ItemList;
import app.pdf.ui.model.NodeItem;

import java.lang.reflect.Type;

/**
 * 网络返回结果反序列化实现类
 */
public class RecentItemListDeserializer implements JsonDeserializer<ItemList> {

    @Override
    public ItemList deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        ItemList itemList = new ItemList();
        JsonObject result = json.getAsJsonObject();
        // Both error fields are optional. A response with none of node_list, errno or errmsg
        // yields an empty list with default error values.
        if (!result.has("node_list")) {
            if (result.has("errno")) {
                itemList.errorCode = result.get("errno").getAsInt();
            }
            if (result.has("errmsg")) {
                itemList.errorMessage = result.get("errmsg").getAsString();
            }
            return itemList;
        }
        JsonArray contentArray = result.get("node_list").getAsJsonArray();
        for (JsonElement jsonElement : contentArray) {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            BaseItem baseItem = null;
            // Entries whose type is neither value leave baseItem null and are dropped by
            // isValidItem.
            String typeString = jsonObject.get("type").getAsString();
            if (typeString.equals("node")) {
                baseItem = context.deserialize(jsonObject, NodeItem.class);
            } else if (typeString.equals("group")) {
                baseItem = context.deserialize(jsonObject, GroupItem.class);
            }
            if (isValidItem(baseItem)) {
                // The time is scaled by 1000 once, at this point; for example, 5 becomes 5000.
                baseItem.setTime(baseItem.getTime() * 1000L);
                itemList.getItems().add(baseItem);
            }
        }
        return itemList;
    }

    /**
     * A NodeItem is kept only if it carries a node, while any non-null non-node item is kept.
     */
    public final boolean isValidItem(BaseItem item) {
        if (item == null) {
            return false;
        }
        return !(item instanceof NodeItem) || (((NodeItem) item).getNode() != null);
    }
}
