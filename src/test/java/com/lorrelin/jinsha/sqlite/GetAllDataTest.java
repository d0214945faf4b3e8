/*
 * Builds guide 7 in memory with CallDBSQLMethod.GetAllData and checks the GamePlayObject it leaves
 * in StaticVarRestore.gamePlayO. The object holds stages with finish state and game step, maps
 * with markers and neighbour routes, and activities with stamps. Rows are inserted out of order so
 * that ordering and renumbering are tested. A spot filter must keep only the stages, markers and
 * stamps of the spots it lists.
 */
package com.lorrelin.jinsha.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorrelin.jinsha.object.GamePlayObject;
import com.lorrelin.jinsha.object.MapMarkerObject;
import com.lorrelin.jinsha.object.StagePlayObject;
import com.lorrelin.jinsha.object.StampObject;
import com.lorrelin.jinsha.parser.ContentValuesParser;
import com.lorrelin.jinsha.utility.StaticVarRestore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Guide 7, played in order, on indoor map 3: stage_id 20 (spot 200, marker 32) and stage_id 10
 * (spot 100, marker 31, finished); marker 31 leads to 32; activity 5 has a stamp for each spot.
 */
@RunWith(RobolectricTestRunner.class)
public class GetAllDataTest {

    private Context con;

    @Before
    public void setUp() throws Exception {
        con = TestDb.context();
        // GetAllData reads the language from these settings.
        con.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("language", 0).commit();
        // stage_squence 1 and indoor map 3 set the ordered indoor guide the class comment
        // describes.
        TestDb.insert(con, "game_data", "game_id", 7, "game_name", "金沙導覽", "stage_squence", 1, "game_indoor_or_outdoor", 1,
                "map_id", "3", "language_id", 0, "guide_mode", "general");
        // Stage 20 is inserted before stage 10. The test expects stage 10 first, so order does not
        // follow insertion.
        TestDb.insert(con, "game_stage_data", "game_id", 7, "stage_id", 20, "spot_key_id", 200, "marker_id", 32, "stage_name", "祭祀區");
        TestDb.insert(con, "game_stage_data", "game_id", 7, "stage_id", 10, "spot_key_id", 100, "marker_id", 31, "stage_name", "遺跡館");
        for (int[] spot : new int[][]{{100, 10}, {200, 20}}) {
            JSONObject item = new JSONObject().put("spot_key_id", spot[0]).put("spot_id", spot[1]);
            // Progress rows are made by the same parser the app uses, one for each spot.
            assertTrue(CallDBSQLMethod.InsertDataBaseData(con, "user_game_stage_record", ContentValuesParser.userGameStageRecordParser(con, item, 7)));
        }
        // Marks spot 100 finished, which makes its stage finished and the game step 1.
        CallDBSQLMethod.updateGameStepRecord(con, 7, 100);
        TestDb.insert(con, "map", "map_id", 3, "map_name", "園區", "map_type", 1);
        // The neighbour JSON becomes a route to marker 32 at distance 12.
        TestDb.insert(con, "map_marker", "marker_id", 31, "map_id", 3, "marker_detect_type", 1, "marker_neighbor", "[{\"marker_id\":32,\"distance\":12}]");
        TestDb.insert(con, "map_marker", "marker_id", 32, "map_id", 3, "marker_detect_type", 1);
        TestDb.insert(con, "activity", "activity_id", 5, "guide_id", 7, "activity_name", "集章");
        // Stamps are also inserted out of order; spot 100's stamp must come first.
        TestDb.insert(con, "stamp", "activity_id", 5, "guide_id", 7, "spot_key_id", 200, "spot_id", 9);
        TestDb.insert(con, "stamp", "activity_id", 5, "guide_id", 7, "spot_key_id", 100, "spot_id", 8);
    }

    @Test
    public void buildsTheGuideWithStagesMapsMarkersAndStamps() {
        // "success" means gamePlayO now holds the built guide.
        assertEquals("success", CallDBSQLMethod.GetAllData(con, 7, null, null, "general"));
        GamePlayObject game = StaticVarRestore.gamePlayO;
        assertEquals(7, game.getGameId());
        assertEquals("金沙導覽", game.getGameName());

        List<StagePlayObject> stages = game.getStageList();
        assertEquals(2, stages.size());
        assertEquals("遺跡館", stages.get(0).getStageName());
        assertEquals(100, stages.get(0).getSpotKeyId());
        // Stage ids are renumbered 0 and 1 by position, not kept as 10 and 20.
        assertEquals(0, stages.get(0).getStageId());
        assertEquals(1, stages.get(1).getStageId());
        assertTrue(stages.get(0).getStageFinish());
        assertFalse(stages.get(1).getStageFinish());
        assertEquals(1, game.getGameStep());

        assertEquals(1, game.getMapArray().size());
        assertEquals(3, game.getMap(0).getMapId());
        assertEquals(2, game.getMap(0).getMapMarkerList().size());
        MapMarkerObject marker = game.getMap(0).getMarkerObject(31);
        // The route holds the neighbour marker object itself, resolved from its id.
        assertEquals(32, marker.mRoute[0].target.getMarkerId());
        assertEquals(12, marker.mRoute[0].distance);

        assertEquals(1, game.getActivityList().size());
        ArrayList<StampObject> stamps = game.getActivityList().get(0).getStampList();
        assertEquals(2, stamps.size());
        assertEquals(100, stamps.get(0).getSpotKeyId());
        assertEquals(8, stamps.get(0).getSpotId());
    }

    @Test
    public void spotFilterKeepsOnlyItsStagesMarkersAndStamps() {
        // Only spot 200 is kept.
        assertEquals("success", CallDBSQLMethod.GetAllData(con, 7, new ArrayList<>(Arrays.asList(200)), null, "general"));
        GamePlayObject game = StaticVarRestore.gamePlayO;
        assertEquals(1, game.getStageList().size());
        assertEquals(200, game.getStageList().get(0).getSpotKeyId());
        // The finished spot 100 is filtered out, so the step falls to 0.
        assertEquals(0, game.getGameStep());

        // Marker 31 belongs to the removed stage, so only marker 32 remains.
        assertEquals(1, game.getMap(0).getMapMarkerList().size());
        assertEquals(32, game.getMap(0).getMapMarkerList().get(0).getMarkerId());

        ArrayList<StampObject> stamps = game.getActivityList().get(0).getStampList();
        assertEquals(1, stamps.size());
        assertEquals(200, stamps.get(0).getSpotKeyId());
        // The filtered stamp reports spot id 0, not the 9 stored in its row.
        assertEquals(0, stamps.get(0).getSpotId());
    }
}
