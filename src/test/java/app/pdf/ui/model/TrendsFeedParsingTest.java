package app.pdf.ui.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.qihoo.cloudisk.function.recent.net.RecentItemListDeserializer;

import org.junit.Test;

/** The recent feed answer as the app reads it: node and group entries, seconds to milliseconds, error bodies. */
public class TrendsFeedParsingTest {
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(ItemList.class, new RecentItemListDeserializer()).create();

    @Test
    public void feedEntriesBecomeItems() {
        String body = "{\"node_list\":["
                + "{\"type\":\"node\",\"action\":\"upload\",\"terminal\":\"android\",\"ctime\":1700000000,"
                + "\"node\":{\"nid\":\"7\",\"name\":\"/docs/a.txt\",\"type\":0}},"
                + "{\"type\":\"group\",\"action\":\"upload\",\"ctime\":1700000100,\"gid\":\"g1\",\"count\":5},"
                + "{\"type\":\"node\",\"ctime\":1},"            // a node entry without its node is dropped
                + "{\"type\":\"notice\",\"ctime\":2}]}";      // unknown types are skipped
        ItemList list = gson.fromJson(body, ItemList.class);

        assertEquals(2, list.getItems().size());
        NodeItem node = (NodeItem) list.getItems().get(0);
        assertEquals("/docs/a.txt", node.getNode().filePath);
        assertEquals(1700000000000L, node.getTime());
        GroupItem group = (GroupItem) list.getItems().get(1);
        assertEquals("g1", group.getGid());
        assertEquals(5, group.getCount());
        assertEquals(1700000100000L, group.getTime());
    }

    @Test
    public void errorBodyKeepsCodeAndMessage() {
        ItemList list = gson.fromJson("{\"errno\":2006,\"errmsg\":\"invalid user session\"}", ItemList.class);
        assertEquals(2006, list.errorCode);
        assertEquals("invalid user session", list.errorMessage);
        assertTrue(list.getItems().isEmpty());
    }
}
