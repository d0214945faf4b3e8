package com.lorrelin.jinsha.sqlite;

import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.lorrelin.jinsha.network.MySingleton;
import com.lorrelin.jinsha.utility.StaticVarRestore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

/**
 * Test fixture. Robolectric gives each test a new application, but the data layer keeps its helper,
 * its handle, the user and the guide in static fields: context() drops them, so each test opens its
 * own empty database. AsyncTasks run inline; their results wait on the main looper.
 */
public class TestDb {

    public static Context context() throws Exception {
        // The app's one Volley queue is static: an earlier test's answer still on its way would be
        // delivered after the reset below and reopen that test's database. Cancelled requests are not delivered.
        Field volley = MySingleton.class.getDeclaredField("mInstance"), queue = MySingleton.class.getDeclaredField("mRequestQueue");
        volley.setAccessible(true);
        queue.setAccessible(true);
        if (volley.get(null) != null) ((RequestQueue) queue.get(volley.get(null))).cancelAll(request -> true);
        Field instance = SQLiteDBHelper.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        if (instance.get(null) != null) ((SQLiteDBHelper) instance.get(null)).close();
        instance.set(null, null);
        CallDBSQLMethod.mDbHelper = null;
        CallDBSQLMethod.db = null;
        StaticVarRestore.setUser(null);
        StaticVarRestore.gamePlayO = null;
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return RuntimeEnvironment.getApplication();
    }

    /**
     * One row from column, value pairs, through CallDBSQLMethod.InsertDataBaseData. Values go in as
     * text; the columns' affinity stores numbers as numbers.
     */
    public static void insert(Context con, String table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        assertTrue(table, CallDBSQLMethod.InsertDataBaseData(con, table, values));
    }
}
