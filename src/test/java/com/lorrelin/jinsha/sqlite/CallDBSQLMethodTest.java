/*
 * Round-trips rows through CallDBSQLMethod on the test database. A user row is read as a
 * UserObject, updated and cleared. A guide with stage and map rows is listed, updated,
 * version-checked and deleted. Spot visit records for sources 0 to 4 come back as a JSON array.
 */
package com.lorrelin.jinsha.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.lorrelin.jinsha.object.ArGame;
import com.lorrelin.jinsha.object.UserObject;
import com.lorrelin.jinsha.utility.StaticVarRestore;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CallDBSQLMethodTest {

    private Context con;

    @Before
    public void setUp() throws Exception {
        con = TestDb.context();
    }

    @Test
    public void userDataRoundTrip() {
        // The user id is derived from the token rather than stored; 750 is asserted below.
        String token = "00000010000000000501"; // id 1000 - 501 / 2 = 750
        TestDb.insert(con, "user_data", "user_token", token, "user_nickname", "小明", "email", "ming@example.com",
                "account", "ming", "fb_id", "123", "user_auth", 2);
        UserObject user = StaticVarRestore.getUser(con);
        assertEquals(token, user.getUserToken());
        assertEquals(750, user.getUserId());
        assertEquals("小明", user.getUserName());
        assertEquals("ming@example.com", user.getEmail());
        assertEquals(123, user.getFbId());
        assertEquals(2, user.getUserIdentity());

        ContentValues name = new ContentValues();
        name.put("user_nickname", "小華");
        // The where clause is raw SQL, so the token is quoted inside it.
        assertTrue(CallDBSQLMethod.UpdateDataBaseData(con, name, "user_data", "user_token = '" + token + "'"));
        assertEquals(token, CallDBSQLMethod.getUserTokenData(con));
        assertEquals("小華", StaticVarRestore.getUser(con).getUserName());

        CallDBSQLMethod.clearTableData(con, "user_data");
        // With user_data empty, getUserTokenData returns the string "fail", not null.
        assertEquals("fail", CallDBSQLMethod.getUserTokenData(con));
    }

    @Test
    public void gameDataRoundTripAndDelete() {
        // Language 0 in settings, matching language_id 0 on the guide row.
        con.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("language", 0).commit();
        // map_id is a comma-separated list; only map 5 is inserted, and the delete below must
        // remove it.
        TestDb.insert(con, "game_data", "game_id", 7, "game_name", "金沙導覽", "game_version", 3, "language_id", 0, "map_id", "4,5");
        TestDb.insert(con, "game_stage_data", "game_id", 7, "stage_id", 1, "spot_key_id", 100);
        TestDb.insert(con, "map", "map_id", 5, "map_name", "園區");
        ArrayList<ArGame> list = CallDBSQLMethod.getMyDownloadGameList(con, 0);
        assertEquals(1, list.size());
        assertEquals(7, list.get(0).id);
        assertEquals("金沙導覽", list.get(0).name);

        ContentValues update = new ContentValues();
        update.put("game_name", "金沙新版");
        update.put("game_version", 4);
        assertTrue(CallDBSQLMethod.UpdateDataBaseData(con, update, "game_data", "game_id = 7"));
        assertEquals("金沙新版", CallDBSQLMethod.getDownloadGuide(con, 7).name);
        // After the update the stored version is 4, so a check against 4 passes.
        assertTrue(CallDBSQLMethod.CheckSQLiteGameVersion(con, 7, 4));

        // Deleting with true also removes the guide's stage rows and its map rows, as the checks
        // that follow show.
        assertTrue(CallDBSQLMethod.DeleteGameData(con, 7, true));
        assertNull(CallDBSQLMethod.getDownloadGuide(con, 7));
        assertFalse(CallDBSQLMethod.CheckSQLiteGameId(con, 7));
        assertFalse(CallDBSQLMethod.checkDBIdDataExist(con, "game_stage_data", "game_id", 7));
        assertFalse(CallDBSQLMethod.checkDBIdDataExist(con, "map", "map_id", 5));
    }

    @Test
    public void stageVisitCountDataNamesEachVisitSource() throws Exception {
        // Null, not an empty array, while the user has no visits.
        assertNull(CallDBSQLMethod.getStageVisitCountData(con, 750));
        for (int source = 0; source <= 4; source++) {
            CallDBSQLMethod.addSpotVisitRecord(con, 7, 1, 100, 750, "2024-05-01 10:00:00", 31, source, "gps");
        }
        JSONArray visits = CallDBSQLMethod.getStageVisitCountData(con, 750).getJSONArray("data_array");
        // Sources 0 to 4 map to these names in order; source 4 gives an empty string.
        String[] names = {"collection", "month", "travel", "dicegame", ""};
        assertEquals(names.length, visits.length());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], visits.getJSONObject(i).getString("source"));
            assertEquals(100, visits.getJSONObject(i).getInt("spot_key_id"));
            assertEquals(750, visits.getJSONObject(i).getInt("user_id"));
        }
    }
}
