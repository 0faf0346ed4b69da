/*
 * Builds SQLite text by string concatenation: comma lists, IN lists, OR clauses, CREATE TABLE
 * statements and column/placeholder pairs, plus ContentValues from key/value arguments.
 * createTableFromColumns and its keyed variant turn name/type pairs into a column list through
 * columnDefinitions, and the key through joinArray, before executing.
 */
package app.common.dialog;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.Collection;

public class SqlUtils {
    public static String joinWithComma(String... strings) {
        StringBuilder ret = new StringBuilder();
        for (String str : strings) {
            ret.append(str).append(',');
        }
        // Removes the trailing comma; with no strings the result is empty.
        if (ret.length() > 0) {
            ret.deleteCharAt(ret.length() - 1);
        }
        return ret.toString();
    }

    public static String joinArray(String[] args) {
        StringBuilder ret = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            ret.append(args[i]).append(",");
        }
        if (ret.length() > 0) {
            ret.deleteCharAt(ret.length() - 1);
        }
        return ret.toString();
    }

    public static String toSqlInList(Collection<String> values) {
        StringBuilder sb = new StringBuilder("(");
        // Null or empty input gives "()"; otherwise each value is quoted, e.g. a and b'c give
        // ('a','b''c'), and a null element becomes 'null'.
        if (values == null || values.size() == 0) {
            return "()";
        }
        for (String value : values) {
            // Quotes inside a value are doubled so they cannot end the literal.
            sb.append('\'').append(String.valueOf(value).replace("'", "''")).append('\'').append(',');
        }
        sb.setLength(sb.length() - 1);
        return sb.append(')').toString();
    }

    public static String buildIntOrClause(String column, int... values) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        // e.g. ("id", 1, 2) gives "id=1 OR id=2"; no values give an empty string.
        for (int value : values) {
            if (i != 0) {
                sb.append(" OR ");
            }
            sb.append(column).append('=').append(value);
            i++;
        }
        return sb.toString();
    }

    public static void createTable(SQLiteDatabase db, String table, String columns) {
        // IF NOT EXISTS makes a repeated call a no-op rather than an error.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " ( " + columns + " )");
    }

    public static void createTableWithKey(SQLiteDatabase db, String table, String columns, String key) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " ( " + columns + ", PRIMARY KEY ( " + key + " ))");
    }

    public static void createTableFromColumns(SQLiteDatabase db, String table, String[] cols) {
        createTable(db, table, columnDefinitions(cols));
    }

    public static void createTableFromColumnsWithKey(SQLiteDatabase db, String table, String[] cols, String[] key) {
        createTableWithKey(db, table, columnDefinitions(cols), joinArray(key));
    }

    // Arguments come in key/value pairs.
    public static ContentValues buildContentValues(ContentValues values, Object... objects) {
        // A null values object is replaced with a new one; otherwise the given one is filled and
        // returned.
        if (values == null) {
            values = new ContentValues();
        }
        for (int i = 0; i < objects.length; i++) {
            // Keys must be Strings and the array must have even length, or the cast or objects[i +
            // 1] throws.
            String key = (String) objects[i];
            Object value = objects[i + 1];
            // Only Integer, String and Long are stored; null becomes an SQL NULL and any other
            // type throws.
            if (value instanceof Integer) {
                values.put(key, (Integer) value);
            } else if (value instanceof String) {
                values.put(key, (String) value);
            } else if (value instanceof Long) {
                values.put(key, (Long) value);
            } else if (value != null) {
                throw new RuntimeException("unsupported type:" + value.getClass());
            } else {
                values.putNull(key);
            }
            i++;
        }
        return values;
    }

    // Arguments come in name/type pairs.
    public static String columnDefinitions(String... defs) {
        StringBuilder sb = new StringBuilder();
        int len = defs.length;
        for (int i = 0; i < len; i++) {
            // e.g. ("id", "INTEGER", "name", "TEXT") gives "id INTEGER,name TEXT"; the comma is
            // left out after the final pair.
            sb.append(defs[i]).append(' ').append(defs[i + 1]);
            if (i + 1 != len - 1) {
                sb.append(',');
            }
            i++;
        }
        return sb.toString();
    }

    public static String[] placeholders(String... columns) {
        StringBuilder fields = new StringBuilder("(");
        StringBuilder placeholder = new StringBuilder("(");
        int len = columns.length;
        for (int i = 0; i < len; i++) {
            fields.append(columns[i]);
            placeholder.append('?');
            if (i != len - 1) {
                fields.append(',');
                placeholder.append(',');
            }
        }
        fields.append(')');
        placeholder.append(')');
        // e.g. ("a", "b") gives "(a,b)" and "(?,?)"; no columns give "()" twice.
        return new String[]{fields.toString(), placeholder.toString()};
    }
}
