/*
 * Drives a guest from the launcher to the home screen and on to the news, intro, travel list,
 * spot, map and timetable screens, against a stub server started once for the class. Helpers open
 * a screen by tapping and then following started activities with reach, tap text as a finger
 * would, and gather the text of every shown view, so tests check what a user sees. Maps are
 * checked through the GoogleMap's markers and polylines. The Facebook-login test sets
 * LoginManager.account, and the after-hook clears it.
 */
package com.lorrelin.jinsha.jinsha;

import static com.lorrelin.jinsha.jinsha.Screens.reach;
import static com.lorrelin.jinsha.jinsha.Screens.settleUntil;
import static com.lorrelin.jinsha.jinsha.Screens.enterAsGuest;
import static com.lorrelin.jinsha.jinsha.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.bitmap.ImagePagerActivity;
import com.lorrelin.jinsha.network.TestServer;
import com.lorrelin.jinsha.utility.StaticVarRestore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.JinshaServer;

/**
 * The home screen and the travel-information screens it opens, as a guest reaches them, with
 * their data from the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class TravelInfoScreensTest {
    static JinshaServer server;
    Context context;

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
    }

    @After
    public void noFacebookAccount() {
        // Cleared after each test, so an account set by one test cannot log in the next.
        LoginManager.account = null;
    }

    HomeActivity home() {
        HomeActivity home = (HomeActivity) enterAsGuest();
        // Home counts as ready once a served spot name shows, meaning the server's list has
        // arrived.
        settleUntil(home, () -> texts(home).contains("九宮坑道"));
        return home;
    }

    /** Taps the view, then follows the screens started until one of the type runs. */
    static <T extends Activity> T open(Activity from, View tap, Class<T> type) {
        tap.performClick();
        return type.cast(reach(from, type));
    }

    /** Taps the shown text as a finger would: its clickable view, or its row. */
    static void tap(Activity activity, String text) {
        ArrayList<View> all = new ArrayList<>();
        // Collects views whose text contains the string, ignoring case. The first match is the one
        // tapped, and an empty result throws.
        activity.getWindow().getDecorView().findViewsWithText(all, text, View.FIND_VIEWS_WITH_TEXT);
        // The climb stops at a list row, a view whose parent is an AdapterView; otherwise it stops
        // at the first clickable ancestor.
        View v = all.get(0);
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof android.widget.AdapterView)) v = (View) v.getParent();
        // Rows are tapped through performItemClick, because a list handles item taps itself rather
        // than through the row's click.
        if (v.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
            list.performItemClick(v, list.getPositionForView(v), 0);
        } else {
            v.performClick();
        }
    }

    static List<String> texts(Activity activity) {
        List<String> all = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), all);
        return all;
    }

    static void collect(View v, List<String> into) {
        // Hidden views and everything under them are skipped, so only text a user could see is
        // collected.
        if (!v.isShown()) return;
        if (v instanceof TextView) into.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), into);
    }

    static List<String> listed(ListView list, int textId) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built from the adapter rather than read from the list's children, so rows
            // scrolled out of view are included.
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return names;
    }

    @Test
    public void homeShowsTheServedBannersAndSpotRowsAndALinkBannerOpensItsLink() {
        HomeActivity home = home();
        assertTrue(texts(home).containsAll(Arrays.asList("沙美老街", "馬山觀測站", "九宮坑道")));
        // Two banners are served, and the wait below holds until the pager moves to item 1 on its
        // own.
        assertEquals(2, home.bannerAdapter.getCount());
        assertFalse(texts(home).contains(home.getString(R.string.set_password_hint)));
        settleUntil(home, () -> home.imagePager.getCurrentItem() == 1);

        // Child 0 is expected to be the link banner; its tap starts an ACTION_VIEW intent carrying
        // the banner's link.
        home.imagePager.getChildAt(0).performClick();
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://kinmen.travel/zh-tw/event/jinsha", link.getDataString());

        // Only the started intent is read; the timetable screen itself is not launched here.
        home.findViewById(R.id.trafficBtn2).performClick();
        Intent traffic = shadowOf(home).getNextStartedActivity();
        assertEquals(TrafficActivity.class.getName(), traffic.getComponent().getClassName());
        assertEquals("lieyu", traffic.getStringExtra("region"));
    }

    @Test
    public void theAppIntroPagesThroughItsImagesWithTheirDots() {
        HomeActivity home = home();
        AppIntro intro = open(home, home.findViewById(R.id.aboutBtn2), AppIntro.class);
        ViewPager pages = intro.findViewById(R.id.view_pager);
        ViewGroup dots = intro.findViewById(R.id.imageSelectionFrame);
        // Five pages, with one dot for each page.
        assertEquals(5, pages.getAdapter().getCount());
        assertEquals(5, dots.getChildCount());
        // Dot images load asynchronously, so the wait holds until dots 0 and 1 both have bitmaps
        // and those bitmaps differ, marking lit and unlit.
        settleUntil(intro, () -> dot(dots, 0) != null && dot(dots, 1) != null && dot(dots, 0) != dot(dots, 1));
        Object lit = dot(dots, 0), unlit = dot(dots, 1);

        pages.setCurrentItem(2, true);
        // Moving to page 2 has to light dot 2 and dim dot 0, compared by identity with the bitmaps
        // captured above.
        settleUntil(intro, () -> dot(dots, 2) == lit && dot(dots, 0) == unlit);
    }

    /** The image a page dot shows (Picasso's cache hands every dot of one state the same one). */
    static Object dot(ViewGroup dots, int i) {
        Object d = ((ImageView) dots.getChildAt(i)).getDrawable();
        // Null until the image has loaded into a BitmapDrawable.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    @Test
    public void theNewsListOpensAnItemAndItsImage() {
        HomeActivity home = home();
        NewsActivity news = open(home, home.findViewById(R.id.newsBtn), NewsActivity.class);
        settleUntil(news, () -> texts(news).contains("烈嶼渡輪班次調整"));

        // tap finds the title in the list and performs an item click on its row.
        tap(news, "風獅爺擲骰趣開跑");
        NewsContentActivity item = (NewsContentActivity) reach(news, NewsContentActivity.class);
        settleUntil(item, () -> texts(item).contains("風獅爺擲骰趣開跑"));
        assertTrue(texts(item).containsAll(Arrays.asList("金沙鎮公所", "2021-03-01 10:00:00", "走訪金沙風獅爺，擲骰贏高粱點數，活動即日起開跑。")));

        ViewPager images = item.findViewById(R.id.view_pager);
        assertEquals(2, images.getAdapter().getCount());
        // Moved without animation so that child 1 is in place at once; its click has to pass index
        // 1 to the viewer.
        images.setCurrentItem(1, false);
        images.getChildAt(1).performClick();
        Intent viewer = shadowOf(item).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("selected", -1));
        // The viewer receives every image URL; the second one ends with this item's second image
        // path.
        assertTrue(viewer.getStringArrayExtra("img")[1].endsWith("/news/news_1_2.jpg"));
    }

    SpotListActivity travelList(HomeActivity home) {
        SpotListActivity travel = open(home, home.findViewById(R.id.travelBtn), SpotListActivity.class);
        // The list screen sets both fields after loading, and the filter and tab tests need both.
        settleUntil(travel, () -> travel.mSpotAdapter != null && travel.searchView != null);
        return travel;
    }

    @Test
    public void eachTravelTabListsOnlyItsTypeAndTheMapShowsTheList() {
        SpotListActivity travel = travelList(home());
        ListView list = travel.findViewById(R.id.spotListView);
        List<List<String>> tabs = new ArrayList<>();
        // Each of the five tabs is selected in turn, and the list is read from its adapter after
        // each one.
        for (int tab = 0; tab < 5; tab++) {
            travel.tabs.getTabAt(tab).select();
            tabs.add(listed(list, R.id.spotName));
        }
        assertEquals(Arrays.asList(Arrays.asList("沙美老街", "馬山觀測站"), Arrays.asList("老街蚵仔麵線"), Arrays.asList("沙美民宿"),
                Arrays.asList("沙美萬安堂"), Arrays.asList("金沙貢糖標章店")), tabs);

        MapsActivity map = open(travel, travel.findViewById(R.id.menu_switch), MapsActivity.class);
        // The map receives 8 spots, more than the 2+1+1+1+1 = 6 the tabs list together.
        assertEquals(8, map.spotList.size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pullingTheTravelListDownLoadsItAgain() throws Exception {
        SpotListActivity travel = travelList(home());
        SwipeRefreshLayout swipe = travel.findViewById(R.id.swipeLayout);
        settleUntil(travel, swipe::isEnabled);
        // Counts the list loads so far; the wait below needs one more than this.
        long loads = server.requests().stream().filter(r -> r.endsWith("/travelInfo/list")).count();
        // The spinner's animation starts the refresh when it ends, as the phone's display draws it (each frame, at its time).
        ShadowView.setUseRealViewAnimations(true);
        // Restored in finally, so later tests return to Robolectric's default of no real
        // animations.
        try {
            long t = SystemClock.uptimeMillis();
            // A downward drag from y 10 to y 400 over 100 ms, ended by ACTION_UP, asks the layout
            // to refresh.
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
            View decor = travel.getWindow().getDecorView();
            // The decor's private attach info holds the drawing time that animations read, so
            // reflection is used to set it.
            Field attachInfo = View.class.getDeclaredField("mAttachInfo");
            attachInfo.setAccessible(true);
            Field drawingTime = attachInfo.getType().getDeclaredField("mDrawingTime");
            drawingTime.setAccessible(true);
            Canvas screen = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
            settleUntil(travel, () -> {
                try {
                    // Setting the drawing time to now before each draw lets each frame see the
                    // current time, so the animation moves on toward its end.
                    drawingTime.setLong(attachInfo.get(decor), SystemClock.uptimeMillis());
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
                decor.draw(screen);
                return server.requests().stream().filter(r -> r.endsWith("/travelInfo/list")).count() > loads;
            });
        } finally {
            ShadowView.setUseRealViewAnimations(false);
        }
        // After the reload, the list is expected to show the first tab's two spots again.
        settleUntil(travel, () -> !swipe.isRefreshing() && swipe.isEnabled());
        assertEquals(Arrays.asList("沙美老街", "馬山觀測站"), listed(travel.findViewById(R.id.spotListView), R.id.spotName));
    }

    @Test
    public void theRegionChoiceAndTheSearchFilterTheTravelList() {
        SpotListActivity travel = travelList(home());
        ListView list = travel.findViewById(R.id.spotListView);
        travel.findViewById(R.id.regionFilterFrame).performClick();
        settleUntil(travel, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // region2 is the lieyu choice: only 九宮坑道 remains, and the header shows that region's name.
        ShadowDialog.getLatestDialog().findViewById(R.id.region2).performClick();
        assertEquals(Arrays.asList("九宮坑道"), listed(list, R.id.spotName));
        assertEquals("小金門烈嶼鄉", ((TextView) travel.findViewById(R.id.filterRegionNameView)).getText().toString());

        travel.searchView.setIconified(false);
        // The result includes spots outside the chosen region, so the query is not limited to it.
        travel.searchView.setQuery("沙美", false);
        assertEquals(Arrays.asList("沙美老街", "沙美民宿", "沙美萬安堂"), listed(list, R.id.spotName));
        travel.searchView.setQuery("無此地", false);
        // An unmatched query empties the adapter, and the no-data view appears.
        settleUntil(travel, () -> travel.findViewById(R.id.noDataFrame).isShown());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void theSpotPagePlaysItsAudioGuideAndNavigatesOnTheMap() {
        // Every media source reports a length of 1000 ms, so the player can prepare any file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The app intro (id 1) may have left its voice as 1.mp3 in this JVM's audio folder, without the stored URL a phone keeps.
        new java.io.File(com.lorrelin.jinsha.utility.Constant.AUDIO_FOLDER_PATH + "1.mp3").delete();
        HomeActivity home = home();
        // The first Jinsha row is the spot with a voice guide; its player shows once the voice
        // file has been fetched.
        InfoActivity withVoice = open(home, home.recyclerViewJinsha.getChildAt(0).findViewById(R.id.itemFrame), InfoActivity.class);
        settleUntil(withVoice, () -> withVoice.findViewById(R.id.playerFrame).isShown());
        assertTrue(server.requests().stream().anyMatch(r -> r.endsWith("/travelinfo/voice_1.mp3")));
        assertTrue(texts(withVoice).containsAll(Arrays.asList("沙美老街", "全天開放", "082-352-000", "金門縣金沙鎮沙美老街", "拱廊式街屋林立的百年老街。")));
        assertEquals(2, withVoice.imagePager.getAdapter().getCount());

        MapsActivity map = open(withVoice, withVoice.findViewById(R.id.mapGuideBtn), MapsActivity.class);
        assertEquals("沙美老街", map.spot.getName());

        InfoActivity without = open(home, home.recyclerViewJinsha.getChildAt(1).findViewById(R.id.itemFrame), InfoActivity.class);
        assertEquals("馬山觀測站", without.spot.getName());
        // The second spot has no audio, so its player stays hidden.
        assertFalse(without.findViewById(R.id.playerFrame).isShown());
    }

    GoogleMap googleMap(MapsActivity screen) {
        GoogleMap[] map = {null};
        // getMapAsync hands the map to a callback, and the array holds it for the wait.
        screen.mapView.getMapAsync(m -> map[0] = m);
        settleUntil(screen, () -> map[0] != null);
        return map[0];
    }

    @Test
    public void theSpotMapShowsDistancesOpensASpotOnASecondTapAndDrawsTheRoute() {
        // From this position, the map is expected to show one distance of 1.8-something km.
        Screens.moveTo(24.4800, 118.4000);
        SpotListActivity travel = travelList(home());
        MapsActivity map = open(travel, travel.findViewById(R.id.menu_switch), MapsActivity.class);
        GoogleMap markers = googleMap(map);
        settleUntil(map, () -> texts(map).stream().anyMatch(t -> t.matches("距離 1\\.8\\d 公里")));
        settleUntil(map, () -> markers.markers.size() == 8);

        Marker second = markers.markers.stream().filter(m -> (int) m.getTag() == 1).findFirst().get();
        // The first tap only selects the marker. The same marker is then found again after the
        // markers settle, and the second tap opens its spot.
        markers.markerClickListener.onMarkerClick(second);
        settleUntil(map, () -> markers.markers.size() == 8);
        markers.markerClickListener.onMarkerClick(markers.markers.stream().filter(m -> (int) m.getTag() == 1).findFirst().get());
        InfoActivity info = (InfoActivity) reach(map, InfoActivity.class);
        assertEquals("馬山觀測站", info.spot.getName());

        MapsActivity route = open(info, info.findViewById(R.id.mapGuideBtn), MapsActivity.class);
        GoogleMap line = googleMap(route);
        settleUntil(route, () -> !line.polylines.isEmpty());
        List<LatLng> points = line.polylines.get(0).points;
        // Five points, from the phone at latitude 24.48 to the spot at 24.519, 118.406.
        assertEquals(5, points.size());
        assertEquals(24.48, points.get(0).latitude, 1e-5);
        assertEquals(24.519, points.get(4).latitude, 1e-5);
        assertEquals(118.406, points.get(4).longitude, 1e-5);
    }

    @Test
    public void theTimetableShowsTheStopsOfTheChosenTrip() {
        HomeActivity home = home();
        TrafficActivity traffic = open(home, home.findViewById(R.id.trafficBtn), TrafficActivity.class);
        settleUntil(traffic, () -> texts(traffic).contains("抵達 09:40"));
        Spinner trips = traffic.findViewById(R.id.infoSpinner);
        assertEquals(2, trips.getAdapter().getCount());

        // The second trip's stops and times replace the first trip's, so 馬山站 no longer shows.
        trips.setSelection(1);
        settleUntil(traffic, () -> texts(traffic).containsAll(Arrays.asList("山后民俗文化村", "抵達 13:50", "發車 15:00")));
        assertFalse(texts(traffic).contains("馬山站"));
    }

    @Test
    public void anAccountWithNoPasswordIsAskedToSetOneOnTheHomeScreen() throws Exception {
        // A stub Facebook account for the login button to use; the after-hook clears it.
        LoginManager.account = new AccessToken("fb-token", new JSONObject(
                "{\"id\":\"fb7001\",\"name\":\"阿明\",\"email\":\"a@example.com\",\"picture\":{\"data\":{\"url\":\"\"}}}"));
        Activity login = start();
        login.findViewById(R.id.fbLoginButton).performClick();
        HomeActivity home = (HomeActivity) reach(login, HomeActivity.class);
        settleUntil(home, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        List<String> shown = new ArrayList<>();
        collect(prompt.getWindow().getDecorView(), shown);
        assertTrue(shown.contains(home.getString(R.string.set_password_hint)));
        // The account that came in through Facebook is stored with identity 10.
        assertEquals(10, StaticVarRestore.getUser(home).getUserIdentity());

        ((android.app.AlertDialog) prompt).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Accepting the prompt has to lead to UserInfoActivity; reach fails the test after 60
        // seconds if it never runs.
        reach(home, UserInfoActivity.class);
    }
}
