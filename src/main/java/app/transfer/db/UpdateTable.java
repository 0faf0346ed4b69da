/*
 * Describes the update-key table: eid and nid are NOT NULL key columns, update_key is text, and
 * updateTableName appends _update_key to a base name.
 */
package app.transfer.db;

public class UpdateTable {
    public static final String[] updateColumns = {"eid", "TEXT NOT NULL", "nid", "TEXT NOT NULL", "update_key", "TEXT"};
    public static final String[] updateKeyColumns = {"eid", "nid"};
    public static final String[] updateKeyQueryColumns = {"eid", "nid", "update_key"};

    public static String updateTableName(String tableName) {
        return tableName + "_update_key";
    }
}
