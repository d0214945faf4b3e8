/*
 * Runs guide 5210 through the app's install path against a stub server started once for the whole
 * class. fetchGuide asks the version endpoint for the guide's ArGame, install hands that game to
 * DownloadAllGameStageDataThread and waits for its status, and query and requests read back the
 * database and the server's request log. Each test first calls DeleteGameData for guide 5210, so
 * the tests share one server but start without an installed copy. The three tests cover a fresh
 * install with the game built from it, an update driven by the pop version alone, and an update
 * whose zip download fails.
 */
package com.lorrelin.jinsha.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import com.lorrelin.jinsha.asynctask.GetGamePlayDataAsynctask;
import com.lorrelin.jinsha.network.TestServer;
import com.lorrelin.jinsha.network.TestServer.Result;
import com.lorrelin.jinsha.object.ArGame;
import com.lorrelin.jinsha.object.GameDownloadObject;
import com.lorrelin.jinsha.object.StagePlayObject;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.utility.Constant;
import com.lorrelin.jinsha.utility.StaticVarRestore;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import stubserver.JinshaServer;

/**
 * Guide install and update: the version check (GameListDownloadThread), the download and parse
 * (DownloadAllGameStageDataThread) and the game built from the tables (GetGamePlayDataAsynctask),
 * against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideDownloadTest {
    static JinshaServer server;
    Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // A running Activity gives the threads a context; setup() takes it through create, start
        // and resume.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clears guide 5210 left by an earlier test, so each install here starts from no installed
        // copy.
        CallDBSQLMethod.DeleteGameData(activity, 5210, true);
    }

    /**
     * The url pair names the endpoint. The ArGame comes back through game::set, and await waits
     * for that callback.
     */
    ArGame fetchGuide() throws Exception {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("url", "https://project.example/jinsha/api/check/guide/version"));
        params.add(new BasicNameValuePair("guide_id", "5210"));
        params.add(new BasicNameValuePair("user_id", "-1"));
        Result<ArGame> game = new Result<>();
        GameListDownloadThread.getGameInformationThread(activity, params, game::set);
        return game.await();
    }

    /**
     * With update false this is a first install; with true it takes the update path. Returns the
     * GameDownloadObject's status, which the tests compare with 2 and 3.
     */
    int install(ArGame game, boolean update) throws Exception {
        Result<GameDownloadObject> done = new Result<>();
        new DownloadAllGameStageDataThread(activity).createNewThread(null, activity, game, done::set, 0, update);
        return done.await().getDownloadStatus();
    }

    /**
     * Reads the first column of the first row as text, so a count comes back as a string such as
     * "6"; it returns null when there is no row.
     */
    String query(String sql) {
        try (Cursor c = CallDBSQLMethod.getDBHelperInstance(activity).getReadableDatabase().rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Counts logged requests whose path ends with the suffix; for example, "guide_5210.zip"
     * matches each download of the guide's zip.
     */
    int requests(String path) {
        int n = 0;
        for (String r : server.requests()) if (r.endsWith(path)) n++;
        return n;
    }

    @Test
    public void installsTheGuideAndBuildsItsGame() throws Exception {
        // A fresh install gives status 2, then six stages, six markers over maps 52101 and 52102,
        // six stamps, and a cropped map tile on disk.
        assertEquals(2, install(fetchGuide(), false));
        assertEquals("6", query("select count(*) from game_stage_data where game_id = 5210"));
        assertEquals("6", query("select count(*) from map_marker where map_id in (52101, 52102)"));
        assertEquals("6", query("select count(*) from stamp where guide_id = 5210"));
        assertTrue(new File(Constant.IMAGE_FOLDER_PATH + "5210/map/52101/crop/1000/0_0.jpg").isFile());

        // Stage 521001 is tagged general and 521004 travel; each built stage should carry its tag
        // back as its source.
        HashMap<Integer, String> sources = new HashMap<>();
        sources.put(521001, "general");
        sources.put(521004, "travel");
        Result<String> built = new Result<>();
        // The callback cancels the task's dialog and hands gameData to built, whose await then
        // expects "success".
        new GetGamePlayDataAsynctask(activity, 5210, (gameData, dialog) -> { dialog.cancel(); built.set(gameData); },
                new ArrayList<>(Arrays.asList(521001, 521004)), new ArrayList<>(), "integrated", "集滿印章換徽章", sources);
        assertEquals("success", built.await());
        // Only the two requested stages are built, out of the six installed.
        assertEquals(2, StaticVarRestore.gamePlayO.getStageList().size());
        assertEquals(2, StaticVarRestore.gamePlayO.getMapArray().size());
        assertEquals(2, StaticVarRestore.gamePlayO.getMapArray().get(0).getMapMarkerList().size());
        StagePlayObject travel = StaticVarRestore.gamePlayO.getStageByKeyId(521004);
        assertEquals("travel", travel.getSource());
        assertEquals(52101, travel.getPuzzleItem().getPuzzleId());
        StagePlayObject general = StaticVarRestore.gamePlayO.getStageByKeyId(521001);
        assertEquals("general", general.getSource());
        assertEquals(5210001, general.getStampId());
        assertEquals("集滿印章換徽章", StaticVarRestore.gamePlayO.getActivityList().get(0).getDesRule());
    }

    @Test
    public void aNewerPopVersionUpdatesOnlyThePopData() throws Exception {
        // Installs, then fakes an outdated install: it deletes the guide image, sets the stored
        // pop version to 2 and renames a stage, so the update has something to restore.
        ArGame game = fetchGuide();
        assertEquals(2, install(game, false));
        File image = new File(Constant.IMAGE_FOLDER_PATH + "5210/guideImage.jpg");
        assertTrue(image.delete());
        CallDBSQLMethod.getDBHelperInstance(activity).getWritableDatabase().execSQL("update game_data set guide_pop_version = 2 where game_id = 5210");
        CallDBSQLMethod.getDBHelperInstance(activity).getWritableDatabase().execSQL("update game_stage_data set stage_name = '舊名' where spot_key_id = 521001");
        // These are the request counts before the update, so the checks below look only at what
        // the update adds.
        int zips = requests("guide_5210.zip"), pops = requests("5210/pop.json");

        // The update must not fetch the zip again, must fetch pop.json once, must leave the guide
        // image deleted, must bring the stage name back and must store pop version 3.
        assertEquals(2, install(game, true));
        assertEquals(zips, requests("guide_5210.zip"));
        assertEquals(pops + 1, requests("5210/pop.json"));
        assertFalse(image.exists());
        assertEquals("沙美風獅爺", query("select stage_name from game_stage_data where spot_key_id = 521001"));
        assertEquals("3", query("select guide_pop_version from game_data where game_id = 5210"));
    }

    @Test
    public void aFailedDownloadLeavesTheInstalledGuide() throws Exception {
        ArGame game = fetchGuide();
        assertEquals(2, install(game, false));
        // Raising zipVersion makes an update due, and pointing guideZipUrl at guide_1 makes its
        // download fail.
        game.zipVersion++;
        game.guideZipUrl = game.guideZipUrl.replace("guide_5210", "guide_1");

        // The failed update reports status 3, while the first install's six stages, pop.json and
        // guide image remain.
        assertEquals(3, install(game, true));
        assertEquals("6", query("select count(*) from game_stage_data where game_id = 5210"));
        assertTrue(new File(Constant.IMAGE_FOLDER_PATH + "5210/pop.json").isFile());
        assertTrue(new File(Constant.IMAGE_FOLDER_PATH + "5210/guideImage.jpg").isFile());
    }
}
