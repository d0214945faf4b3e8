package com.lorrelin.jinsha.map;

import static com.lorrelin.jinsha.jinsha.Screens.reach;
import static com.lorrelin.jinsha.jinsha.Screens.settleUntil;
import static com.lorrelin.jinsha.jinsha.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.gps.GPSServiceNew;
import com.lorrelin.jinsha.jinsha.GameHomeActivity;
import com.lorrelin.jinsha.jinsha.HomeActivity;
import com.lorrelin.jinsha.jinsha.MapsActivity;
import com.lorrelin.jinsha.jinsha.ReportActivity;
import com.lorrelin.jinsha.jinsha.Screens;
import com.lorrelin.jinsha.jinsha.UserRegister;
import com.lorrelin.jinsha.jinsha_dice.DiceAllRecordActivity;
import com.lorrelin.jinsha.jinsha_dice.DiceArenaActivity;
import com.lorrelin.jinsha.jinsha_dice.DiceArenaRecordActivity;
import com.lorrelin.jinsha.jinsha_dice.DiceGameActivity;
import com.lorrelin.jinsha.jinsha_dice.DiceRecordActivity;
import com.lorrelin.jinsha.network.TestServer;
import com.lorrelin.jinsha.object.StagePlayObject;
import com.lorrelin.jinsha.utility.StaticVarRestore;
import com.lorrelin.jinsha.web.WebViewActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.JinshaServer;

/**
 * The wind-lion dice game as a signed-up user plays it: the game hub, the drawer, the dice map
 * (guide 5210) with arrival at a spot, the spot roll, the records, the arena, the leaderboards and
 * the problem report, each answered by the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class DiceGameTest {
    static JinshaServer server;
    static int phones;
    Context context;
    GPSServiceNew gps;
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
        ShadowChoreographer.setPaused(true);
        gps = Robolectric.buildService(GPSServiceNew.class).create().get();
        shadowOf((Application) context).setComponentNameAndServiceForBindService(new ComponentName(context, GPSServiceNew.class), gps.onBind(null));
    }

    @After
    public void stopThreads() {
        gps.onStartCommand(new Intent(GPSServiceNew.STOP_SERVICE), 0, 0);
        if (map != null && map.userTimer != null) map.userTimer.cancel();
    }

    /** Signs up a phone account (or enters as a guest) and taps Home's game button. */
    GameHomeActivity hub(boolean guest) {
        Activity login = start();
        if (guest) {
            login.findViewById(R.id.skipLoginButton).performClick();
        } else {
            login.findViewById(R.id.signUpButton).performClick();
            ((EditText) login.findViewById(R.id.nameInput)).setText("小明");
            ((EditText) login.findViewById(R.id.singUpPhone)).setText(String.format("09220000%02d", ++phones));
            ((EditText) login.findViewById(R.id.signUpPassword)).setText("abc123");
            ((EditText) login.findViewById(R.id.signUpPasswordConfirm)).setText("abc123");
            login.findViewById(R.id.signUpConfirm).performClick();
        }
        Activity home = reach(login, HomeActivity.class);
        home.findViewById(R.id.gameBtn).performClick();
        GameHomeActivity hub = (GameHomeActivity) reach(home, GameHomeActivity.class);
        TextView sorghum = hub.findViewById(R.id.sorghumPointView);
        settleUntil(hub, () -> sorghum.getText().length() > 0);
        return hub;
    }

    /** The hub's enter button: the download prompt, yes, DataVersionCheck installs guide 5210, GuideMap. */
    GuideMap enter(boolean guest) {
        GameHomeActivity hub = hub(guest);
        hub.findViewById(R.id.diceGameEnterBtn).performClick();
        String prompt = hub.getString(R.string.guide_download_hint);
        settleUntil(hub, () -> ShadowAlertDialog.getLatestAlertDialog() != null && prompt.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        map = (GuideMap) reach(hub, GuideMap.class);
        return map;
    }

    long user() {
        return StaticVarRestore.getUser(context).getUserId();
    }

    void moveTo(double lat, double lng) {
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    void arriveAt(int spotKeyId) {
        StagePlayObject stage = StaticVarRestore.gamePlayO.getStageByKeyId(spotKeyId);
        moveTo(stage.getGpsLat(), stage.getGpsLong());
        settleUntil(map, () -> map.talkDialog != null && map.talkDialog.getDialogShowStatus());
    }

    /** From the arrived spot's preview, the dice game. */
    DiceGameActivity rollScreen() {
        map.findViewById(R.id.gameEntry).performClick();
        return (DiceGameActivity) reach(map, DiceGameActivity.class);
    }

    /** Taps play and waits for the answer's toast or the result panel. */
    void roll(Activity game) {
        int toasts = ShadowToast.shownToastCount();
        TextView total = game.findViewById(R.id.scoreTotal);
        total.setText("");
        game.findViewById(R.id.dicePlayButton).performClick();
        settleUntil(game, () -> total.getText().length() > 0 || ShadowToast.shownToastCount() > toasts);
        // the roll animation and the counters' refresh
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
    }

    String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theHubShowsTheServersPointsRankAndTutorial() {
        GameHomeActivity hub = hub(false);
        assertEquals("0", text(hub, R.id.sorghumPointView));
        assertEquals("尚未上榜", text(hub, R.id.diceGameRankView));
        assertEquals("走訪金沙的風獅爺，擲骰贏得高粱點數。", text(hub, R.id.activityLionIntroView));
        assertFalse(hub.findViewById(R.id.entry1).isEnabled());
        assertFalse(hub.findViewById(R.id.entryGame1).isEnabled());
        assertFalse(hub.findViewById(R.id.entryGame2).isEnabled());
        for (int id : new int[]{R.id.tutorialImageView1, R.id.tutorialImageView2, R.id.tutorialImageView3, R.id.tutorialImageView4}) hub.findViewById(id).performClick();
        assertEquals(View.GONE, hub.findViewById(R.id.tutorialImageView4).getVisibility());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("tutorial_check_game_home", false));
        hub.findViewById(R.id.sorghumPointDescriptionIcon).performClick();
        assertEquals("點數說明", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.titleView)).getText().toString());
    }

    @Test
    public void theDrawerShowsAGuestsTotalsAndLeadsBackToTheHub() {
        enter(true);
        ((DrawerLayout) map.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        TextView sorghum = map.findViewById(R.id.header).findViewById(R.id.sorghumPointView);
        settleUntil(map, () -> "0".equals(sorghum.getText().toString()));
        assertEquals("訪客", text(map, R.id.userName));
        map.findViewById(R.id.userImg).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(UserRegister.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        ListView rows = map.findViewById(R.id.left_drawer);
        rows.performItemClick(null, 5, 5);
        reach(map, GameHomeActivity.class);
    }

    @Test
    public void arrivingAtASpotShowsItsDialogAndUploadsTheArrival() {
        enter(false);
        arriveAt(521001);
        settleUntil(map, () -> server.collected(user(), "dicegame").contains(521001));
    }

    @Test
    public void aRollAtTheArrivedSpotIsScoredByTheServerAndListedInTheSpotRecord() {
        enter(false);
        arriveAt(521001);
        DiceGameActivity game = rollScreen();
        roll(game);
        String point = text(game, R.id.resultPointInfo);
        assertTrue(point, point.equals("再接再厲") || point.equals("裸穗點 + 10"));
        game.findViewById(R.id.diceRecordButton).performClick();
        DiceRecordActivity record = (DiceRecordActivity) reach(game, DiceRecordActivity.class);
        ListView rows = record.findViewById(R.id.recordListView);
        settleUntil(record, () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
    }
}
