/*
 * Walks a guest from the home screen through the game hub's dice entry and the guide download
 * dialog to GuideMap, then checks the two alarms the map schedules. Each alarm is found by the
 * action of the intent its PendingIntent saved. Its trigger time is compared with a fixed local
 * time, and firing it through the shadow AlarmManager must bring up the ad dialog or a schedule
 * toast. The GPS service and the map's userTimer are stopped at the end.
 */
package com.lorrelin.jinsha.map;

import static com.lorrelin.jinsha.jinsha.Screens.reach;
import static com.lorrelin.jinsha.jinsha.Screens.settleUntil;
import static com.lorrelin.jinsha.jinsha.Screens.enterAsGuest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;

import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.gps.GPSServiceNew;
import com.lorrelin.jinsha.jinsha.GameHomeActivity;
import com.lorrelin.jinsha.jinsha.HomeActivity;
import com.lorrelin.jinsha.jinsha.Screens;
import com.lorrelin.jinsha.network.TestServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

import stubserver.JinshaServer;

/** The timed ad and the schedule of guide 5210 on the dice map (GuideMap), as their alarms fire. */
@RunWith(RobolectricTestRunner.class)
public class InGuideAdsTest {
    /**
     * Started once for the class and stopped after its last test.
     */
    static JinshaServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Returns the first scheduled alarm whose saved intent carries the given action, or null when
     * none matches.
     */
    ShadowAlarmManager.ScheduledAlarm alarm(ShadowAlarmManager alarms, String action) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) return a;
        return null;
    }

    @Test
    public void theGuidesTimedAdShowsWhenItsAlarmIsDueAndTheScheduleReminds() throws Exception {
        Context context = Screens.context();
        // Frame callbacks wait for the clock, so repeating frames cannot keep the main looper from
        // settling.
        ShadowChoreographer.setPaused(true);
        GPSServiceNew gps = Screens.bindGps();
        Activity home = enterAsGuest();
        home.findViewById(R.id.gameBtn).performClick();
        GameHomeActivity hub = (GameHomeActivity) reach(home, GameHomeActivity.class);
        hub.findViewById(R.id.diceGameEnterBtn).performClick();
        String hint = hub.getString(R.string.guide_download_hint);
        // Waits until the latest dialog is an AlertDialog whose message is the download hint; the
        // cast inside runs only after instanceof has passed.
        settleUntil(hub, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && hint.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GuideMap map = (GuideMap) reach(hub, GuideMap.class);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) map.getSystemService(Context.ALARM_SERVICE));
        // SimpleDateFormat parses in the default time zone, so the expected trigger times are
        // local wall-clock times turned into epoch milliseconds.
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ShadowAlarmManager.ScheduledAlarm ad = alarm(alarms, "TimerAdvertisement");
        assertEquals(time.parse("2030-01-01 10:00:00").getTime(), ad.getTriggerAtMs());
        // fireAlarm sends the alarm's PendingIntent; the wait that follows idles until the map
        // shows its ad dialog.
        alarms.fireAlarm(ad);
        settleUntil(map, () -> map.adDialog != null && map.adDialog.isShowing());
        // The title must match the ad's title as the stub server's guide data gives it.
        assertEquals("風獅爺市集", String.valueOf(shadowOf((AlertDialog) map.adDialog).getTitle()));

        ShadowAlarmManager.ScheduledAlarm schedule = alarm(alarms, "ScheduleEvent");
        assertEquals(time.parse("2030-01-01 13:50:00").getTime(), schedule.getTriggerAtMs());
        alarms.fireAlarm(schedule);
        // Any toast ends the wait; its text is then checked for its opening words and a name it
        // contains.
        settleUntil(map, () -> ShadowToast.shownToastCount() > 0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("風獅爺文化季 風獅爺祈福"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("沙美老街"));
        // Stopped here by hand, since this class has no @After method to do it.
        gps.onStartCommand(new Intent(GPSServiceNew.STOP_SERVICE), 0, 0);
        if (map.userTimer != null) map.userTimer.cancel();
    }
}
