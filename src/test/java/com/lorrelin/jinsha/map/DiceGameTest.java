/*
 * Plays the dice game end to end under Robolectric against a stub server that the class shares.
 * Most tests go through enter, which signs up a new phone account or enters as a guest, goes from
 * Home to the game hub, confirms the download prompt and waits for the dice map. They then drive
 * clicks, dialogs and fake GPS positions through moveTo, waiting with settleUntil and reach. setUp
 * resets the static state the app keeps between tests and binds the GPS service, and stopThreads
 * stops that service and the map's timer. The assertions read screen texts, toasts, preferences
 * and what the server recorded.
 */
package com.lorrelin.jinsha.map;

import static com.lorrelin.jinsha.jinsha.Screens.moveTo;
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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.gps.GPSServiceNew;
import com.lorrelin.jinsha.jinsha.GameHomeActivity;
import com.lorrelin.jinsha.jinsha.HomeActivity;
import com.lorrelin.jinsha.jinsha.MapsActivity;
import com.lorrelin.jinsha.jinsha.ReportActivity;
import com.lorrelin.jinsha.jinsha.Screens;
import com.lorrelin.jinsha.jinsha_dice.DiceAllRecordActivity;
import com.lorrelin.jinsha.jinsha_dice.DiceArenaActivity;
import com.lorrelin.jinsha.jinsha_dice.DiceArenaRecordActivity;
import com.lorrelin.jinsha.jinsha_dice.DiceGameActivity;
import com.lorrelin.jinsha.jinsha_dice.DiceRecordActivity;
import com.lorrelin.jinsha.network.TestServer;
import com.lorrelin.jinsha.object.StagePlayObject;
import com.lorrelin.jinsha.utility.StaticVarRestore;
import com.lorrelin.jinsha.web.WebViewActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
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
    /**
     * Started once before all tests and stopped once after them.
     */
    static JinshaServer server;
    /**
     * Counts sign-ups across the whole class so that every sign-up gets a new phone number; it is
     * static because JUnit makes a new instance for each test.
     */
    static int phones;
    Context context;
    /**
     * Bound in setUp; stopThreads stops it after each test.
     */
    GPSServiceNew gps;
    /**
     * Set by enter; it stays null in tests that never open the map.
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

    @Before
    public void setUp() throws Exception {
        context = Screens.context();
        // With frames paused, frame callbacks run only when a test unpauses the choreographer, as
        // the search test does.
        ShadowChoreographer.setPaused(true);
        // The map remembers the last stage it triggered in a static field, and LocalBroadcastManager
        // keeps the earlier tests' maps as receivers in its static instance: both outlive a test.
        GuideMap.lastStage = -1;
        // Resets the static temporary user id for this test.
        StaticVarRestore.tempUserId = 0;
        // Nulls the private singleton by reflection, so the next getInstance builds a fresh
        // manager without receivers left from earlier tests.
        java.lang.reflect.Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        gps = Screens.bindGps();
    }

    @After
    public void stopThreads() {
        // Sends the service its stop action directly, so its reporting stops before the next test
        // binds a new one.
        gps.onStartCommand(new Intent(GPSServiceNew.STOP_SERVICE), 0, 0);
        // Both checks are needed: map is null when a test never entered it, and its timer may not
        // have been created.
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
        // The hub counts as loaded only once its point view shows text.
        GameHomeActivity hub = (GameHomeActivity) reach(home, GameHomeActivity.class);
        TextView sorghum = hub.findViewById(R.id.sorghumPointView);
        settleUntil(hub, () -> sorghum.getText().length() > 0);
        return hub;
    }

    /** The hub's enter button: the download prompt, yes, DataVersionCheck installs guide 5210, GuideMap. */
    GuideMap enter(boolean guest) {
        GameHomeActivity hub = hub(guest);
        hub.findViewById(R.id.diceGameEnterBtn).performClick();
        // The map opens only after the download prompt's positive button is clicked.
        yes(hub, R.string.guide_download_hint);
        map = (GuideMap) reach(hub, GuideMap.class);
        return map;
    }

    /** Waits for the screen's prompt with the message. */
    AlertDialog prompt(Activity screen, int message) {
        String text = screen.getString(message);
        // A one-element array, because the lambda can only capture effectively final locals.
        AlertDialog[] shown = {null};
        settleUntil(screen, () -> {
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                // Only a showing AlertDialog whose base context is this screen and whose message
                // equals the text matches, so dialogs left on other screens are ignored; if
                // several match, the last one wins.
                if (d instanceof AlertDialog && d.isShowing() && ((android.content.ContextWrapper) d.getContext()).getBaseContext() == screen
                        && text.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) shown[0] = (AlertDialog) d;
            }
            return shown[0] != null;
        });
        return shown[0];
    }

    void yes(Activity screen, int message) {
        prompt(screen, message).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so that work posted by the click runs before the caller continues.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    long user() {
        // The stored user's id, which is the key for the server's collected records.
        return StaticVarRestore.getUser(context).getUserId();
    }

    void arriveAt(int spotKeyId) {
        // Looks the stage up in the static game data and moves the fake GPS onto its coordinates.
        StagePlayObject stage = StaticVarRestore.gamePlayO.getStageByKeyId(spotKeyId);
        moveTo(stage.getGpsLat(), stage.getGpsLong());
        // Waits until the map has recorded the spot as the last triggered stage and the stage is
        // marked arrived.
        settleUntil(map, () -> GuideMap.lastStage == spotKeyId && stage.getIsArrived() == 1);
    }

    /** From the arrived spot's preview, the dice game. */
    DiceGameActivity rollScreen() {
        map.findViewById(R.id.gameEntry).performClick();
        return (DiceGameActivity) reach(map, DiceGameActivity.class);
    }

    /** Taps play and waits for the answer's toast or the result panel. */
    void roll(Activity game) {
        // Counts the toasts shown so far, so that only a new toast ends the wait.
        int toasts = ShadowToast.shownToastCount();
        TextView total = game.findViewById(R.id.scoreTotal);
        // Clears the total so that a value left from an earlier roll cannot end the wait.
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
    public void theHubShowsTheServersPointsRankAndTutorialAndAsksAFacebookUserForAPassword() throws Exception {
        // A canned Facebook account, so the Facebook button logs in with it.
        LoginManager.account = new AccessToken("fb-token", new JSONObject("{\"id\":\"fb1001\",\"name\":\"阿華\",\"picture\":{\"data\":{\"url\":\"\"}}}"));
        Activity login = start();
        login.findViewById(R.id.fbLoginButton).performClick();
        Activity home = reach(login, HomeActivity.class);
        home.findViewById(R.id.gameBtn).performClick();
        GameHomeActivity hub = (GameHomeActivity) reach(home, GameHomeActivity.class);
        String prompt = hub.getString(R.string.set_password_hint);
        // The same match as prompt, written inline: waits for the set-password prompt on the hub.
        settleUntil(hub, () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog && d.isShowing()
                && ((android.content.ContextWrapper) d.getContext()).getBaseContext() == hub && prompt.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))));
        assertEquals("0", text(hub, R.id.sorghumPointView));
        assertEquals("尚未上榜", text(hub, R.id.diceGameRankView));
        assertEquals("走訪金沙的風獅爺，擲骰贏得高粱點數。", text(hub, R.id.activityLionIntroView));
        // For this fresh account the entry buttons start disabled.
        assertFalse(hub.findViewById(R.id.entry1).isEnabled());
        assertFalse(hub.findViewById(R.id.entryGame1).isEnabled());
        assertFalse(hub.findViewById(R.id.entryGame2).isEnabled());
        // Clicking through all four tutorial images hides the last one and stores the tutorial
        // preference checked below.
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
        // Reads the drawer header's own point view, not the hub's.
        TextView sorghum = map.findViewById(R.id.header).findViewById(R.id.sorghumPointView);
        settleUntil(map, () -> "0".equals(sorghum.getText().toString()));
        assertEquals("訪客", text(map, R.id.userName));
        map.findViewById(R.id.userImg).performClick();
        // A guest who taps the avatar gets the register prompt; dismissing it leaves the map open.
        prompt(map, R.string.register_hint).dismiss();
        ListView rows = map.findViewById(R.id.left_drawer);
        // Row 5 of the drawer list, passed as both position and id, leads back to the hub.
        rows.performItemClick(null, 5, 5);
        reach(map, GameHomeActivity.class);
    }

    @Test
    public void arrivingAtASpotShowsItsDialogAndUploadsTheArrival() {
        enter(false);
        arriveAt(521001);
        assertTrue(map.talkDialog.getDialogShowStatus());
        // The arrival upload happens in the background, so the test waits until the server's
        // collected list for this user holds the spot.
        settleUntil(map, () -> server.collected(user(), "dicegame").contains(521001));
    }

    @Test
    public void aRollAtTheArrivedSpotIsScoredByTheServerAndListedInTheSpotRecord() {
        enter(false);
        arriveAt(521001);
        DiceGameActivity game = rollScreen();
        roll(game);
        String point = text(game, R.id.resultPointInfo);
        // The assertion accepts either result text, and the failure message shows what was
        // displayed.
        assertTrue(point, point.equals("再接再厲") || point.equals("裸穗點 + 10"));
        game.findViewById(R.id.diceRecordButton).performClick();
        DiceRecordActivity record = (DiceRecordActivity) reach(game, DiceRecordActivity.class);
        ListView rows = record.findViewById(R.id.recordListView);
        // A single roll gives exactly one record row.
        settleUntil(record, () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
    }

    @Test
    public void spotSearchFindsASpotByNameAndNavigateOpensGoogleMapsWithIt() {
        enter(false);
        // The toolbar's menu is built on a frame.
        ShadowChoreographer.setPaused(false);
        // One second of frames builds the menu, and the choreographer is paused again at once.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        ShadowChoreographer.setPaused(true);
        // The search view is expanded before the query is set, so the spot list filters.
        map.searchView.setIconified(false);
        map.searchView.setQuery("劉澳", false);
        ListView found = map.findViewById(R.id.spotListView);
        // Exactly one spot matches the query.
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(null, 0, 0);
        // The switch item opens MapsActivity with the chosen spot as its mapSpot extra.
        shadowOf(map).clickMenuItem(R.id.menu_switch);
        Intent maps = shadowOf(map).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), maps.getComponent().getClassName());
        assertEquals("劉澳風獅爺", ((com.lorrelin.jinsha.jinsha.MapSpot) maps.getSerializableExtra("mapSpot")).getName());
    }

    @Test
    public void myRecordsListTheArrivalsTheServerHoldsAndOpenACollectedSpot() {
        enter(false);
        arriveAt(521001);
        map.findViewById(R.id.recordBtn).performClick();
        DiceAllRecordActivity records = (DiceAllRecordActivity) reach(map, DiceAllRecordActivity.class);
        // The summary shows one of six spots opened after a single arrival.
        settleUntil(records, () -> text(records, R.id.nameView).equals("骰禮已開啟：1/6"));
        ListView spots = records.findViewById(R.id.spotSummaryListView);
        // Builds the first row straight from the adapter and clicks its check button, without
        // waiting for layout.
        spots.getAdapter().getView(0, null, spots).findViewById(R.id.checkButton).performClick();
        DiceRecordActivity spot = (DiceRecordActivity) reach(records, DiceRecordActivity.class);
        // The record screen opens for the collected spot's key id.
        assertEquals(521001, spot.getIntent().getIntExtra("spot_key_id", -1));
    }

    DiceArenaActivity arena() {
        Intent open = new Intent(context, DiceArenaActivity.class);
        // Built directly rather than through the map; it counts as loaded once contentValue1 reads
        // 45.
        DiceArenaActivity arena = Robolectric.buildActivity(DiceArenaActivity.class, open).setup().get();
        TextView target = arena.findViewById(R.id.contentValue1);
        settleUntil(arena, () -> target.getText().toString().equals("45"));
        return arena;
    }

    /** Play, then the start dialog's yes. */
    void arenaRoll(DiceArenaActivity arena) {
        int toasts = ShadowToast.shownToastCount();
        TextView total = arena.findViewById(R.id.scoreTotal);
        total.setText("");
        arena.findViewById(R.id.dicePlayButton).performClick();
        // The play click shows a start dialog, and its positive button is clicked at once as the
        // latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
        settleUntil(arena, () -> total.getText().length() > 0 || ShadowToast.shownToastCount() > toasts);
    }

    @Test
    public void theArenaRollsTenDiceOnceAndItsRecordListsTheRoll() {
        enter(false);
        map.findViewById(R.id.arenaBtn).performClick();
        DiceArenaActivity arena = (DiceArenaActivity) reach(map, DiceArenaActivity.class);
        TextView target = arena.findViewById(R.id.contentValue1);
        settleUntil(arena, () -> target.getText().toString().equals("45"));
        arenaRoll(arena);
        // Ten dice of at least 1 each give a total of at least 10 × 1 = 10.
        assertTrue(Integer.parseInt(text(arena, R.id.scoreTotal)) >= 10);
        arena.findViewById(R.id.diceRecordButton).performClick();
        DiceArenaRecordActivity record = (DiceArenaRecordActivity) reach(arena, DiceArenaRecordActivity.class);
        ListView rows = record.findViewById(R.id.recordListView);
        settleUntil(record, () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
    }

    /** Taps the screen's leaderboard button and returns the URL the web screen loaded. */
    String leaderboard(Activity from, int button) {
        from.findViewById(button).performClick();
        WebViewActivity page = (WebViewActivity) reach(from, WebViewActivity.class);
        return shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void theLeaderboardsLoadTheServersPages() {
        enter(false);
        // Each leaderboard URL carries the stored user's token as a query parameter.
        String token = "user_token=" + StaticVarRestore.getUser(context).getUserToken();
        assertEquals("https://game.example/activity/dicegame/point/leaderboard?" + token + "&data_type=point_all", leaderboard(map, R.id.rankBtn));
        // Built directly with a spot key extra, so no arrival is needed.
        DiceGameActivity game = Robolectric.buildActivity(DiceGameActivity.class, new Intent(context, DiceGameActivity.class).putExtra("spot_key_id", 521001)).setup().get();
        assertEquals("https://project.example/jinsha/activity/dicegame/point/leaderboard?" + token + "&data_type=point_spot&spot_key_id=521001", leaderboard(game, R.id.diceRankButton));
        // The three buttons load different pages: all points, one spot's points with its key id,
        // and the arena.
        assertEquals("https://app.example/activity/dicegame/arena/leaderboard?" + token, leaderboard(arena(), R.id.diceRankButton));
    }

    @Test
    public void aReportFromTheSpotMenuReachesTheServerAndAnEmptyOneIsNotSent() {
        enter(false);
        arriveAt(521001);
        DiceGameActivity game = rollScreen();
        game.findViewById(R.id.menuButton).performClick();
        shadowOf((Application) context).getLatestPopupWindow().getContentView().findViewById(R.id.menu_report).performClick();
        ReportActivity report = (ReportActivity) reach(game, ReportActivity.class);
        report.findViewById(R.id.positiveBtn).performClick();
        // An empty report leaves the report screen open.
        assertFalse(report.isFinishing());
        ((EditText) report.findViewById(R.id.editView)).setText("骰子圖片沒有顯示");
        report.findViewById(R.id.positiveBtn).performClick();
        // The report screen finishing marks the report as sent.
        settleUntil(report, report::isFinishing);
        // The last report the server recorded.
        java.util.Map<String, Object> sent = server.reports().get(server.reports().size() - 1);
        assertEquals("dicegame_spot", sent.get("type"));
        // Compared as a long, since the server stores the key id as a long.
        assertEquals(521001L, sent.get("spot_key_id"));
        assertEquals("骰子圖片沒有顯示", sent.get("content"));
    }

    // ------------------------------------------------------------------ rule branches

    @Test
    public void aPositionOutsideKinmenOrAtAnImpossibleSpeedIsIgnored() {
        enter(false);
        arriveAt(521001);
        ShadowToast.reset();
        // The GPS service reports every 1.5 s and the map times fixes by the wall clock: a few reports in Taipei.
        moveTo(25.03, 121.56);
        // At one report every 1.5 s, four seconds give two or three Taipei fixes.
        long later = System.currentTimeMillis() + 4000;
        settleUntil(map, () -> System.currentTimeMillis() > later);
        // lastLat still holds the spot's latitude, so the Taipei fixes were not accepted, and no
        // toast was shown for them.
        assertEquals(24.4905f, PreferenceManager.getDefaultSharedPreferences(context).getFloat("lastLat", -1), 0.0001);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // Lieyu, 19 km from the last accepted position, seconds later: the app's hint
        moveTo(24.435, 118.243);
        // Waits for the app's speed hint toast.
        settleUntil(map, () -> "移動速度異常，這次定位不採用".equals(ShadowToast.getTextOfLatestToast()));
        // The rejected fix leaves lastLat unchanged.
        assertEquals(24.4905f, PreferenceManager.getDefaultSharedPreferences(context).getFloat("lastLat", -1), 0.0001);
        // The rejected fix triggered no arrival at this other spot.
        assertEquals(0, StaticVarRestore.gamePlayO.getStageByKeyId(521006).getIsArrived());
    }

    @Test
    public void aRollWithNoneLeftIsRefusedWithTheServersMessage() {
        enter(false);
        arriveAt(521001);
        DiceGameActivity game = rollScreen();
        // A second screen opened now still counts the two rolls (one normal, one extra on arrival).
        DiceGameActivity stale = Robolectric.buildActivity(DiceGameActivity.class, game.getIntent()).setup().get();
        roll(game);
        // The first screen uses one roll and a fresh screen uses the other; the stale screen's
        // third roll is then refused by the server.
        roll(Robolectric.buildActivity(DiceGameActivity.class, game.getIntent()).setup().get());
        roll(stale);
        assertEquals("今日的擲骰次數已用完", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondArenaRollIsRefused() {
        enter(false);
        // Both arena screens load before either one rolls.
        DiceArenaActivity first = arena(), second = arena();
        arenaRoll(first);
        arenaRoll(second);
        assertEquals("你已參加過擂台賽，每人限擲一次", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDayChangeClosesTheDiceGameBackToTheHub() {
        enter(false);
        arriveAt(521001);
        // An older enter date, so opening the dice game sees a day change.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("enter_dicegame_date", "2020-01-01 10:00:00").commit();
        DiceGameActivity game = rollScreen();
        // Confirms the latest alert, after which the dice game finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settleUntil(game, game::isFinishing);
        // The game closes with result code 11.
        assertEquals(11, shadowOf(game).getResultCode());
        // Hands the result to the map by hand, so the map's result handling runs and leads to the
        // hub.
        shadowOf(map).receiveResult(game.getIntent(), 11, null);
        reach(map, GameHomeActivity.class);
    }
}
