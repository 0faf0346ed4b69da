/*
 * Turns a trends-list JSON response into a RecentItemList. A response without node_list is treated
 * as an error, and only errno and errmsg are copied. Otherwise each node_list entry is dispatched
 * on its type field to NodeRecentItem or GroupRecentItem through the Gson context. Entries
 * rejected by isValidItem are dropped; kept entries get their update time scaled to milliseconds
 * before being appended in server order.
 */
package com.qihoo.cloudisk.function.recent.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.qihoo.cloudisk.function.recent.model.GroupRecentItem;
import com.qihoo.cloudisk.function.recent.model.NodeRecentItem;
import com.qihoo.cloudisk.function.recent.model.RecentItem;
import com.qihoo.cloudisk.function.recent.model.RecentItemList;

import java.lang.reflect.Type;
import java.util.Iterator;

public class RecentItemListDeserializer implements JsonDeserializer {

  @Override public Object deserialize(JsonElement json, Type typeOfT,
      JsonDeserializationContext context) {
    return parseRecentItemList(json, typeOfT, context);
  }

  public RecentItemList parseRecentItemList(JsonElement json, Type typeOfT,
      JsonDeserializationContext context) {
    RecentItemList recentItemList = new RecentItemList();

    JsonObject jsonObject = json.getAsJsonObject();
    // Such a response yields an empty data list, and errno and errmsg keep their defaults when the
    // fields are absent.
    if (!jsonObject.has("node_list")) {
      if (jsonObject.has("errno")) {
        recentItemList.errno = jsonObject.get("errno").getAsInt();
      }
      if (jsonObject.has("errmsg")) {
        recentItemList.errmsg = jsonObject.get("errmsg").getAsString();
      }
      return recentItemList;
    }

    JsonArray jsonArray = jsonObject.get("node_list").getAsJsonArray();
    Iterator iterator = jsonArray.iterator();
    while (iterator.hasNext()) {
      JsonElement jsonElement = (JsonElement) iterator.next();
      jsonObject = jsonElement.getAsJsonObject();
      String type = jsonObject.get("type").getAsString();
      // Any type other than node or group leaves item null, which isValidItem rejects. Example:
      // entries typed node, group and x give a list of two items.
      RecentItem item = null;
      if (type.equals("node")) {
        item = context.deserialize(jsonObject, NodeRecentItem.class);
      } else if (type.equals("group")) {
        item = context.deserialize(jsonObject, GroupRecentItem.class);
      }

      if (isValidItem(item)) {
        // server sends seconds, items keep milliseconds
        item.setUpdateTime(item.getUpdateTime() * 1000l);
        recentItemList.getData().add(item);
      }
    }
    return recentItemList;
  }

  private boolean isValidItem(RecentItem item) {
    if (item == null) {
      return false;
    }

    // A node entry is kept only if it carries a NodeModel, so callers can use getNodeModel without
    // a null check; group entries are always kept.
    if (item instanceof NodeRecentItem) {
      NodeRecentItem nodeRecentItem = (NodeRecentItem) item;
      return nodeRecentItem.getNodeModel() != null;
    }
    return true;
  }
}
