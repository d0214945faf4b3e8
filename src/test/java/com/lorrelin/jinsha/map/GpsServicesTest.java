/*
 * Drives the app's two GPS services under Robolectric against the stub server, with the travel
 * guide installed before each test. setUp pauses frames, binds GPSServiceNew and waits until
 * DataVersionCheck starts TravelMap, keeping that intent in mapIntent. Each test then moves the
 * phone's network position onto spot 521004 and waits with settleUntil for the effect: either a
 * travel visit row in the database or a broadcast from the older service. stopThreads stops the
 * bound service, cancels the map's userTimer and destroys the older service, so no background work
 * outlives a test.
 */
package com.lorrelin.jinsha.map;

import static com.lorrelin.jinsha.jinsha.Screens.settleUntil;
import static com.lorrelin.jinsha.jinsha.Screens.enterAsGuest;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.gps.GPSService;
import com.lorrelin.jinsha.gps.GPSServiceNew;
import com.lorrelin.jinsha.jinsha.DataVersionCheck;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;

import stubserver.JinshaServer;

/**
 * The GPS services with guide 5210's travel spots loaded: GPSServiceNew keeps a map screen's
 * position in the background, GPSService (which no screen starts) reports positions on its own.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsServicesTest {
    /**
     * Key id of the travel spot both tests move to; arriveAt takes its coordinates from the loaded
     * guide and travelVisits reads its rows.
     */
    static final int SPOT = 521004;
    /**
     * Shared by every test of the class: started once before them and stopped after the last.
     */
    static JinshaServer server;
    Context context;
    GPSServiceNew gps;
    /**
     * Set only by the older-service test, so stopThreads destroys it only when that test built it.
     */
    ServiceController<GPSService> old;
    /**
     * The TravelMap intent DataVersionCheck started, caught in setUp and reused to build the map
     * screen.
     */
    Intent mapIntent;
    /**
     * Assigned only in the background test and null otherwise, hence the null check in
     * stopThreads.
     */
    GuideMap map;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A guest opens the travel map: DataVersionCheck loads the guide and starts the map. */
    @Before
    public void setUp() throws Exception {
        context = Screens.context();
        // Frame callbacks now wait for the clock, so a repeating animation cannot keep the main
        // looper busy while settleUntil idles it.
        ShadowChoreographer.setPaused(true);
        gps = Screens.bindGps();
        enterAsGuest();
        // The "type" extra selects the travel guide; setup runs create, start and resume so the
        // check screen begins loading.
        Activity check = Robolectric.buildActivity(DataVersionCheck.class, new Intent(context, DataVersionCheck.class).putExtra("type", "travel")).setup().get();
        // The condition assigns mapIntent as a side effect: each poll consumes the next started
        // activity, so screens started earlier are skipped until one names TravelMap.
        settleUntil(check, () -> (mapIntent = shadowOf(check).getNextStartedActivity()) != null && mapIntent.getComponent().getClassName().equals(TravelMap.class.getName()));
    }

    @After
    public void stopThreads() {
        // STOP_SERVICE sent through onStartCommand ends the bound service's ticks, which would
        // otherwise keep running into the next test.
        gps.onStartCommand(new Intent(GPSServiceNew.STOP_SERVICE), 0, 0);
        if (map != null && map.userTimer != null) map.userTimer.cancel();
        if (old != null) old.destroy();
    }

    /** The phone's network position moves to the spot. */
    void arriveAt(int spotKeyId) {
        StagePlayObject stage = StaticVarRestore.gamePlayO.getStageByKeyId(spotKeyId);
        // The coordinates come from the guide's own stage, so the reported position lies exactly
        // on the spot.
        Screens.moveTo(stage.getGpsLat(), stage.getGpsLong());
    }

    /**
     * Returns the comma-joined types of the spot's visit rows with bcn_battery_level 2, or null
     * when there are none, because group_concat over no rows yields NULL.
     */
    String travelVisits() {
        try (Cursor c = CallDBSQLMethod.getDBHelperInstance(context).getReadableDatabase()
                .rawQuery("select group_concat(type) from spot_visit_record where bcn_battery_level = 2 and spot_key_id = ?", new String[]{"" + SPOT})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void inTheBackgroundTheMapsNotificationShowsAndItsTapBringsTheMapBackToTheArrival() throws Exception {
        // Only created here, so the queued service starts can be handed to the service before the
        // rest of the lifecycle runs.
        ActivityController<TravelMap> screen = Robolectric.buildActivity(TravelMap.class, mapIntent).create();
        map = screen.get();
        // The phone hands the service what the map started it with, before the binding connects.
        for (Intent started; (started = shadowOf((Application) context).getNextStartedService()) != null; ) gps.onStartCommand(started, 0, 0);
        // Running the lifecycle through stop puts the map in the background before the
        // notification is read.
        screen.start().postCreate(null).resume().visible().pause().stop();

        Notification shown = shadowOf(gps).getLastForegroundNotification();
        assertEquals(context.getString(R.string.guide_in_progress), shown.extras.getString(Notification.EXTRA_TITLE));
        // The position moves only after backgrounding, so the arrival happens while no map screen
        // is resumed.
        arriveAt(SPOT);

        // Sending the notification's PendingIntent does what a tap does; Robolectric records the
        // activity it starts.
        shown.contentIntent.send();
        Intent tap = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(TravelMap.class.getName(), tap.getComponent().getClassName());
        // Handing the tap's intent to the same screen and resuming it is what the wait below
        // expects to produce the visit row.
        screen.newIntent(tap).restart().resume();
        settleUntil(map, () -> travelVisits() != null);
        // A single expected row means the joined types equal one location_arrived.
        assertEquals("location_arrived", travelVisits());
    }

    @Test
    public void theOlderServiceReportsThePhonesPositionChanges() {
        Bundle[] reported = {null};
        // This static field of the older service is set before the service is created.
        GPSService.service_type = 7;
        // The receiver keeps only the latest bundle; reported is an array so the anonymous class
        // can write to it.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                reported[0] = intent.getBundleExtra("data");
            }
        }, new IntentFilter("travelFilter"));
        // create followed by startCommand with start id 1 runs the service as a startService call
        // would.
        old = Robolectric.buildService(GPSService.class, new Intent(context, GPSService.class)).create().startCommand(0, 1);
        arriveAt(SPOT);
        StagePlayObject stage = StaticVarRestore.gamePlayO.getStageByKeyId(SPOT);
        // A throwaway activity gives settleUntil a screen to idle; reports whose result is -1 are
        // passed over until one carries the spot's marker id.
        settleUntil(Robolectric.buildActivity(Activity.class).get(), () -> reported[0] != null && reported[0].getInt("result") != -1);
        assertEquals(stage.getMarkerId(), reported[0].getInt("result"));
        // Compared within 1e-9, since the bundle should carry the same latitude arriveAt set.
        assertEquals(stage.getGpsLat(), reported[0].getDouble("Lat"), 1e-9);
    }
}
