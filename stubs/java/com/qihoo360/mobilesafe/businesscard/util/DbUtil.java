// Stand-in for the contacts vCard library's DbUtil: closing cursors
package com.qihoo360.mobilesafe.businesscard.util;

import android.database.Cursor;

public class DbUtil {
    /** Closes the cursor; null and already closed cursors are left alone. */
    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
