package com.lorrelin.jinsha.map;

import static com.lorrelin.jinsha.jinsha.Screens.reach;
import static com.lorrelin.jinsha.jinsha.Screens.settleUntil;
import static com.lorrelin.jinsha.jinsha.Screens.enterAsGuest;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.gps.GPSServiceNew;
import com.lorrelin.jinsha.jinsha.DataVersionCheck;
import com.lorrelin.jinsha.jinsha.GameHomeActivity;
import com.lorrelin.jinsha.jinsha.HomeActivity;
import com.lorrelin.jinsha.jinsha.Screens;
import com.lorrelin.jinsha.network.TestServer;
import com.lorrelin.jinsha.object.StagePlayObject;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.utility.StaticVarRestore;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.JinshaServer;

/**
 * The annual, monthly and travel maps as a guest opens them: the game hub's entry asks to download
 * guide 5210, DataVersionCheck installs it from the stub server and opens the screen with the
 * activity's spots only; a position reported by the GPS service on the screen's broadcast reaches
 * the screen. Bitmaps decode as on a phone (a drawable that is no image decodes to null).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapScreensTest {
    static JinshaServer server;
    Context context;
    GPSServiceNew gps;
    Activity home;
    GuideMap map;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        context = Screens.context();
        // Frames wait for the clock: the map's marker pulse repeats without end.
        ShadowChoreographer.setPaused(true);
        // The system hands a binding screen this service's binder.
        gps = Screens.bindGps();
        home = enterAsGuest();
    }

    /** The service's ticks and the map's marker pulse run on threads of their own. */
    @After
    public void stopThreads() {
        gps.onStartCommand(new Intent(GPSServiceNew.STOP_SERVICE), 0, 0);
        if (map != null && map.userTimer != null) map.userTimer.cancel();
    }

    /** The hub's entry (its location permission held) asks to download the guide; yes opens DataVersionCheck. */
    void open(int entry, Class<? extends GuideMap> screen) {
        home.findViewById(R.id.toolbarGameBtn).performClick();
        Activity hub = reach(home, GameHomeActivity.class);
        hub.findViewById(entry).performClick();
        settleUntil(hub, () -> yes() != null);
        yes().performClick();
        map = (GuideMap) reach(hub, screen);
    }

    /** The shown dialog's yes button (the progress dialogs have none). */
    Button yes() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Button yes = dialog != null && dialog.isShowing() ? dialog.getButton(AlertDialog.BUTTON_POSITIVE) : null;
        return yes != null && yes.getVisibility() == View.VISIBLE ? yes : null;
    }

    List<Integer> spots() {
        List<Integer> keys = new ArrayList<>();
        for (StagePlayObject stage : StaticVarRestore.gamePlayO.getStageList()) keys.add(stage.getSpotKeyId());
        return keys;
    }

    /** The phone's network position moves to the spot; the GPS service reports it on its ticks. */
    void arriveAt(int spotKeyId) {
        StagePlayObject stage = StaticVarRestore.gamePlayO.getStageByKeyId(spotKeyId);
        Screens.moveTo(stage.getGpsLat(), stage.getGpsLong());
    }

    /** The travel visits recorded at the spot. */
    String travelVisits(int spotKeyId) {
        try (Cursor c = CallDBSQLMethod.getDBHelperInstance(context).getReadableDatabase()
                .rawQuery("select group_concat(type) from spot_visit_record where bcn_battery_level = 2 and spot_key_id = " + spotKeyId, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void theAnnualMapCollectsTheStampOfAnAnnualSpot() {
        open(R.id.entry2, MapActivity.class);
        assertEquals(Arrays.asList(521001, 521002, 521003), spots());

        arriveAt(521001);
        long user = StaticVarRestore.getUser(context).getUserId();
        settleUntil(map, () -> server.collected(user, "collection").contains(521001));
        // The preview at the bottom names the spot (not the arrival dialog's views of the same ids).
        settleUntil(map, () -> map.previewFrame.isShown());
        TextView type = map.previewFrame.findViewById(R.id.stageType), name = map.previewFrame.findViewById(R.id.stageName);
        assertEquals("年度尋找風獅爺 Shamei Wind Lion", type.getText() + " " + name.getText());
    }

    @Test
    public void theMonthlyMapOpensTheStageOfAMonthSpot() {
        // The hub's month entry is closed (disabled); DataVersionCheck opens the month map as
        // doMonthApi's download dialog does.
        Intent intent = new Intent(context, DataVersionCheck.class).putExtra("type", "month");
        map = (GuideMap) reach(Robolectric.buildActivity(DataVersionCheck.class, intent).setup().get(), MonthlyMap.class);
        assertEquals(Arrays.asList(521002, 521005), spots());

        arriveAt(521002);
        settleUntil(map, () -> map.talkDialog.getDialogShowStatus());
        assertEquals("東珩風獅爺", map.mToolbarTitle.getText().toString());
    }

    @Test
    public void theTravelMapRecordsTheArrivalAtATravelSpot() {
        open(R.id.entry3, TravelMap.class);
        assertEquals(Arrays.asList(521004, 521005, 521006), spots());

        arriveAt(521004);
        settleUntil(map, () -> travelVisits(521004) != null);
        assertEquals("location_arrived", travelVisits(521004));
    }
}
