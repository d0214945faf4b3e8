/*
 * Checks that the helper's first open creates a database at schema version 62 holding seven named
 * tables, which it finds by listing sqlite_master.
 */
package com.lorrelin.jinsha.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SQLiteDBHelperTest {

    @Test
    public void createsTheDatabaseAtItsVersionWithItsTables() throws Exception {
        // TestDb.context() drops the static helper first, so this open goes through the creation
        // path on an empty database.
        SQLiteDatabase db = CallDBSQLMethod.getDBHelperInstance(TestDb.context()).getReadableDatabase();
        assertEquals(62, db.getVersion());
        List<String> tables = new ArrayList<>();
        try (Cursor c = db.rawQuery("select name from sqlite_master where type = 'table'", null)) {
            while (c.moveToNext()) tables.add(c.getString(0));
        }
        // Only presence is checked, so extra tables still pass.
        for (String table : new String[]{"user_data", "game_data", "purchase_history_data", "map", "map_marker", "puzzle_data", "spot_visit_record"}) {
            assertTrue(table + " in " + tables, tables.contains(table));
        }
    }
}
