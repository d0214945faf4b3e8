/*
 * Drives the app's stamp, point and prize screens under Robolectric against a stub server started
 * once for the class; each test first signs up, so each starts from a fresh account. Helpers build
 * screens the way the app opens them, feed scanned text straight into the scanner's callback, and
 * wait with settleUntil for server answers. Results are read from dialogs, toasts, views, the
 * local database and the server's own records. setUp binds the GPS service before any map opens,
 * and the after-hook stops it and the map's timer so no thread outlives a test.
 */
package com.lorrelin.jinsha.jinsha;

import static com.lorrelin.jinsha.jinsha.Screens.reach;
import static com.lorrelin.jinsha.jinsha.Screens.settleUntil;
import static com.lorrelin.jinsha.jinsha.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.gps.GPSServiceNew;
import com.lorrelin.jinsha.map.GuideMap;
import com.lorrelin.jinsha.map.MapActivity;
import com.lorrelin.jinsha.map.TravelMap;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.network.TestServer;
import com.lorrelin.jinsha.object.StagePlayObject;
import com.lorrelin.jinsha.utility.StaticVarRestore;
import com.lorrelin.jinsha.zxing.ScannerActivity;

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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.JinshaServer;

/**
 * What follows from the stamps, through the app's screens against the stub server: the annual
 * stamp's points, the stamp book, points and prizes, redeeming a prize with a staff code, a
 * store's bonus scan and the QR scanner; then the refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class StampsAndPrizesTest {
    static JinshaServer server;
    /**
     * Counts sign-ups across the class so that each gets its own phone number; it is static
     * because JUnit creates a new instance for each test.
     */
    static int phones = 0;
    Context context;
    GPSServiceNew gps;
    Activity home;
    /**
     * Set only by arrive; it stays null in tests that never open a map, and the after-hook checks
     * for that.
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
        gps = Screens.bindGps();
    }

    @After
    public void stopThreads() {
        // Sends the service its stop action, so its work ends with the test.
        gps.onStartCommand(new Intent(GPSServiceNew.STOP_SERVICE), 0, 0);
        // The map's userTimer is private, so it is read by reflection and cancelled to keep its
        // thread from running into the next test.
        java.util.Timer pulse = map == null ? null : ReflectionHelpers.getField(map, "userTimer");
        if (pulse != null) pulse.cancel();
    }

    /** A new phone account, signed up on the launcher's screen, at HomeActivity. */
    void signUp() {
        Activity login = start();
        login.findViewById(R.id.signUpButton).performClick();
        type(login, R.id.nameInput, "小明");
        // %05d pads the incremented counter: the first sign-up gets a number ending 00001, the
        // second 00002, so no two sign-ups in one run share a phone number.
        type(login, R.id.singUpPhone, String.format("09220%05d", ++phones));
        type(login, R.id.signUpPassword, "abc123");
        type(login, R.id.signUpPasswordConfirm, "abc123");
        login.findViewById(R.id.signUpConfirm).performClick();
        // Follows whatever screens the app starts after sign-up until HomeActivity runs; arrive
        // depends on home being set here.
        home = reach(login, HomeActivity.class);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    long user() {
        return StaticVarRestore.getUser(context).getUserId();
    }

    /** The annual map as the hub opens it, and the phone's position at one of its spots. */
    void arriveOnTheAnnualMap(int spotKeyId) {
        arrive(MapActivity.class, spotKeyId);
        // Waits until the server lists this spot among the user's "collection" stamps, which
        // follows the move to the spot's position.
        settleUntil(map, () -> server.collected(user(), "collection").contains(spotKeyId));
    }

    /** The hub's annual or travel entry (yes to the guide's download), and the phone's position at one of the map's spots. */
    void arrive(Class<? extends GuideMap> screen, int spotKeyId) {
        // Pausing the choreographer keeps Robolectric from running frame callbacks by itself while
        // the looper is idled.
        ShadowChoreographer.setPaused(true);
        home.findViewById(R.id.toolbarGameBtn).performClick();
        Activity hub = reach(home, GameHomeActivity.class);
        // Cleared so that shown() sees only the dialog this entry raises, not one left from an
        // earlier screen.
        ShadowAlertDialog.reset();
        // entry2 opens the annual MapActivity; any other screen class goes through entry3.
        hub.findViewById(screen == MapActivity.class ? R.id.entry2 : R.id.entry3).performClick();
        settleUntil(hub, () -> shown() != null);
        // The map screen is reached only after this yes to the download question.
        confirm();
        map = (GuideMap) reach(hub, screen);
        // The spot's coordinates come from the game data held in StaticVarRestore; moving there
        // places the phone at that spot.
        StagePlayObject stage = StaticVarRestore.gamePlayO.getStageByKeyId(spotKeyId);
        Screens.moveTo(stage.getGpsLat(), stage.getGpsLong());
    }

    /** The camera decodes a QR code: its text reaches the scanner screen's BarcodeCallback, as the library hands it. */
    static void scan(Activity scanner, String text) {
        DecoratedBarcodeView view = scanner.findViewById(R.id.barcode_scanner);
        // The scanner view keeps its callback in a private field; calling it directly leaves out
        // the camera and the decoder.
        BarcodeCallback callback = ReflectionHelpers.getField(view.getBarcodeView(), "callback");
        // Only the text and the QR format are filled in; the raw bytes, result points and source
        // image stay null.
        callback.barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
    }

    /** The store-bonus scanner as InfoActivity's scan handler opens it (no type), after one scan. */
    Activity scanStore(String code) {
        // Built with no extras, as the store-bonus path opens it. The redeem form's scan passes
        // the intent it started instead.
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, new Intent(context, CaptureActivity.class)).setup().get();
        ShadowAlertDialog.reset();
        scan(capture, code);
        settleUntil(capture, () -> shown() != null);
        return capture;
    }

    /** The screen's latest message dialog (the progress dialog aside). */
    static AlertDialog shown() {
        // A progress dialog is also an AlertDialog, so while a request is running the latest
        // dialog can be a spinner; that counts as no answer yet.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog instanceof ProgressDialog ? null : dialog;
    }

    static String dialogText() {
        AlertDialog dialog = shown();
        // Title and message are joined by a space and trimmed, so a blank title leaves just the
        // message.
        return (shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage()).trim();
    }

    static void confirm() {
        shown().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the click's handlers run before the caller checks what they did.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** RedeemActivity as the hub's redeem entry opens it, once its pages are filled. */
    Activity redeem() {
        Activity redeem = Robolectric.buildActivity(RedeemActivity.class, new Intent(context, RedeemActivity.class)).setup().get();
        ViewPager pager = redeem.findViewById(R.id.pager);
        // Ready once the pager has an adapter and three page views, since page() searches those
        // views for its lists.
        settleUntil(redeem, () -> pager.getAdapter() != null && pager.getChildCount() == 3);
        return redeem;
    }

    /** The rows of one of RedeemActivity's list pages (1 prizes, 2 history). */
    static RecyclerView page(Activity redeem, int page) {
        ViewPager pager = redeem.findViewById(R.id.pager);
        for (int k = 0; k < pager.getChildCount(); k++) {
            RecyclerView list = pager.getChildAt(k).findViewById(R.id.recyclerView);
            // Pages are told apart by adapter type. Page 1 takes the first list backed by
            // SouvenirAdapter; any other number takes the first recycler list with a different
            // adapter.
            if (list != null && (page == 1) == (list.getAdapter() instanceof RedeemActivity.SouvenirAdapter)) return list;
        }
        throw new AssertionError("no page " + page);
    }

    /** Scrolls to a prize row, taps it and waits for RedeemInfoActivity, then opens its redeem form. */
    Activity openPrize(Activity redeem, int position, String name) {
        RecyclerView prizes = page(redeem, 1);
        // Scrolling makes the RecyclerView lay out the row; findViewHolderForAdapterPosition
        // returns it only after it is bound.
        prizes.scrollToPosition(position);
        settleUntil(redeem, () -> prizes.findViewHolderForAdapterPosition(position) != null);
        View row = prizes.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(name, text(row, R.id.name));
        row.performClick();
        Activity info = reach(redeem, RedeemInfoActivity.class);
        info.findViewById(R.id.redeemBtn).performClick();
        // The redeem button has to reveal the code form; the test stops here if it does not.
        assertTrue(info.findViewById(R.id.redeemCheckFrame).isShown());
        return info;
    }

    /** The staff code typed into the redeem form and sent; the toast or dialog the screen shows. */
    static void sendCode(Activity info, String code) {
        // Both resets let the wait below see only what this send produces.
        ShadowToast.reset();
        ShadowAlertDialog.reset();
        type(info, R.id.redeemCodeEdit, code);
        info.findViewById(R.id.redeemSend).performClick();
        // The screen answers either with a toast or with a dialog, so the wait ends on whichever
        // comes first.
        settleUntil(info, () -> ShadowToast.getTextOfLatestToast() != null || shown() != null);
    }

    /** The Taiwan ID saved on the profile screen (RedeemInfoActivity's idEdit opens it). */
    void saveId(String id) {
        Activity edit = Robolectric.buildActivity(UserEditActivity.class, new Intent(context, UserEditActivity.class)).setup().get();
        type(edit, R.id.idNumberInput, id);
        edit.findViewById(R.id.toolbar_text_btn).performClick();
        // The profile screen finishes after saving, so waiting for that covers the save's request.
        settleUntil(edit, edit::isFinishing);
    }

    @Test
    public void anAnnualStampCountsInThePointsTheServerReports() {
        signUp();
        arriveOnTheAnnualMap(521001);
        map.updatePointInfo();
        // The annual stamp is expected to give 10 sorghum points and no taro points, read from the
        // static fields updatePointInfo fills.
        settleUntil(map, () -> "10".equals(StaticVarRestore.sorghumPoint));
        assertEquals("0", StaticVarRestore.taroPoint);
    }

    /** The travel map's arrival record, kept until the next stamp upload. */
    boolean arrivalRecorded(int spotKeyId) {
        // Queries the local spot_visit_record table on every poll; try-with-resources closes each
        // cursor.
        try (Cursor c = CallDBSQLMethod.getDBHelperInstance(context).getReadableDatabase()
                .rawQuery("select count(*) from spot_visit_record where spot_key_id = ?", new String[]{String.valueOf(spotKeyId)})) {
            // count(*) always returns one row, so this amounts to a count above zero.
            return c.moveToFirst() && c.getInt(0) > 0;
        }
    }

    @Test
    public void aReachedLotteryTargetOffersTheDrawFormAndThePrizePage() {
        signUp();
        arrive(TravelMap.class, 521004);
        settleUntil(map, () -> arrivalRecorded(521004));
        // The map's prize tab as it reopens after the draw form: the stamps upload, then the lottery info.
        shadowOf(map).callOnActivityResult(301, Activity.RESULT_OK, null);
        // The lotteryBtn is enabled only once the lottery info arrives after the upload.
        settleUntil(map, () -> map.findViewById(R.id.lotteryBtn).isEnabled());
        // One of one travel stamps collected, which reaches the lottery target.
        assertEquals("1/1", text(map, R.id.collection1));
        assertEquals(map.getString(R.string.go_stamp_prize_valid), text(map, R.id.lotteryBtnText));

        map.findViewById(R.id.lotteryBtn).performClick();
        Activity form = reach(map, LotteryActivity.class);
        type(form, R.id.nameEdit, "王小明");
        type(form, R.id.phoneEdit, "0912345678");
        // Name and phone alone leave send disabled; the address completes the form.
        assertFalse(form.findViewById(R.id.sendBtn).isEnabled());
        type(form, R.id.addressEdit, "金門縣金沙鎮");
        form.findViewById(R.id.sendBtn).performClick();
        settleUntil(form, form::isFinishing);
        assertEquals("已完成抽獎登記，中獎名單將另行公布", ShadowToast.getTextOfLatestToast());
        // Hands the form's result back to the map, as the system would after the form finishes.
        shadowOf(map).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), null);
        settleUntil(map, () -> text(map, R.id.lotteryBtnText).equals(map.getString(R.string.go_stamp_prize_done)));

        map.findViewById(R.id.prizeInfoBtn).performClick();
        assertEquals("金門兩天一夜住宿券", text(reach(map, PrizeInfoActivity.class), R.id.name));
    }

    @Test
    public void theStampBookShowsTheStampsTheServerHolds() {
        signUp();
        arriveOnTheAnnualMap(521002);
        Activity book = Robolectric.buildActivity(GeneralCollection.class, new Intent(context, GeneralCollection.class)).setup().get();
        settleUntil(book, () -> text(book, R.id.normalStatusMsg).length() > 0);
        assertEquals(book.getString(R.string.collect_title) + " 1/3", text(book, R.id.normalStatusMsg));
        assertEquals(book.getString(R.string.collect_title) + " 0/2", text(book, R.id.travelStatusMsgNormal));
        assertEquals(book.getString(R.string.collect_title_lieyu) + " 0/1", text(book, R.id.travelStatusMsgLieyu));
        ViewGroup firstRow = (ViewGroup) ((ViewGroup) book.findViewById(R.id.normalStickerPanel)).getChildAt(0);
        // Collected state is read from view tags: in the first row, the second sticker's tag is
        // empty (held) and the first is tagged grayed.
        assertEquals("", ((ViewGroup) firstRow.getChildAt(1)).getChildAt(1).getTag());
        assertEquals("grayed", ((ViewGroup) firstRow.getChildAt(0)).getChildAt(1).getTag());
        // The stamp book stores the collection version it was given, 2 here, in the default
        // preferences.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(context).getInt("collection_version", 0));
    }

    @Test
    public void pointsAndPrizesListTheServersPrizesAndTheUsersHistory() {
        signUp();
        // STORE-LIEYU gives 40 taro points, which the history then lists as its only row.
        scanStore("STORE-LIEYU");
        Activity redeem = redeem();
        assertEquals("40", text(redeem, R.id.taroPointView));
        assertTrue(text(redeem, R.id.redeemRule).startsWith("集章與掃描合作店家"));
        RecyclerView history = page(redeem, 2);
        settleUntil(redeem, () -> history.getChildCount() == 1);
        // Each row shows the name, then the signed point change: +40 for this store's bonus.
        assertEquals("烈嶼芋頭冰店 +40", text(history.getChildAt(0), R.id.name) + " " + text(history.getChildAt(0), R.id.pointValue));
        Activity info = openPrize(redeem, 2, "芋頭酥");
        // The prize at position 2 costs 80, twice the 40 points held.
        assertEquals("80", text(info, R.id.pointCostValue));
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void aStaffCodeRedeemsAPrizeForItsPoints() {
        signUp();
        saveId("A123456789");
        // The SHAMEI scan gives 60 sorghum points for the badge to spend.
        scanStore("STORE-SHAMEI");
        Activity redeem = redeem();
        Activity info = openPrize(redeem, 0, "風獅爺徽章");
        // The test uses STAFF-2021 as the accepted staff code; a success dialog is expected.
        sendCode(info, "STAFF-2021");
        assertEquals(info.getString(R.string.helpful_tips) + " " + info.getString(R.string.redeem_souvenir_success), dialogText());
        confirm();
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        shadowOf(redeem).receiveResult(info.getIntent(), Activity.RESULT_OK, null);
        // 60 from the store scan minus the badge's 10 leaves 50, which matches the -10 history
        // row.
        settleUntil(redeem, () -> "50".equals(text(redeem, R.id.sorghumPointView)));
        RecyclerView history = page(redeem, 2);
        settleUntil(redeem, () -> history.getChildCount() == 2);
        // The newest entry comes first: the redemption sits above the store's +60.
        assertEquals("風獅爺徽章 -10", text(history.getChildAt(0), R.id.name) + " " + text(history.getChildAt(0), R.id.pointValue));
    }

    @Test
    public void aStoreCodeScannedAddsTheStoresBonusPoints() {
        signUp();
        Activity capture = scanStore("STORE-SHAMEI");
        assertEquals(capture.getString(R.string.obtain_redeem_point) + " 60", dialogText());
        confirm();
        // The scanner finishes with code 101 and update_status true in its data bundle, so the
        // caller can refresh.
        assertEquals(101, shadowOf(capture).getResultCode());
        assertTrue(shadowOf(capture).getResultIntent().getBundleExtra("data").getBoolean("update_status"));
        assertEquals("60", redeemPoints());
    }

    String redeemPoints() {
        return text(redeem(), R.id.sorghumPointView);
    }

    @Test
    public void theQrScannerReturnsTheSpotOfTheScannedCodeAndBackCancels() {
        signUp();
        arriveOnTheAnnualMap(521001);
        Activity scanner = Robolectric.buildActivity(ScannerActivity.class, new Intent(context, ScannerActivity.class)).setup().get();
        // The scanned text JS5210-03 is expected back as spot key 521003.
        scan(scanner, "JS5210-03");
        settleUntil(scanner, scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals(521003, shadowOf(scanner).getResultIntent().getIntExtra("spot_key_id", -1));

        Activity again = Robolectric.buildActivity(ScannerActivity.class, new Intent(context, ScannerActivity.class)).setup().get();
        // Back on a fresh scanner ends it with RESULT_CANCELED and no spot.
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }

    @Test
    public void aRedeemIsRefusedForABadIdAWrongStaffCodeTooFewPointsOrNoStock() {
        signUp();
        Activity redeem = redeem();
        Activity info = openPrize(redeem, 0, "風獅爺徽章");
        // Records how many requests the server has seen, so that only the ones sent after this
        // point are checked.
        int requests = server.requests().size();
        sendCode(info, "STAFF-2021");
        assertEquals(info.getString(R.string.invalid_id_empty), ShadowToast.getTextOfLatestToast());
        // With no ID saved, the screen refuses before prize/redeem is ever called.
        assertTrue(server.requests().subList(requests, server.requests().size()).stream().noneMatch(r -> r.contains("prize/redeem")));

        saveId("A123456789");
        // The old info screen is finished and a new one opened, so that it reads the newly saved
        // ID.
        info.finish();
        info = openPrize(redeem, 0, "風獅爺徽章");
        info.findViewById(R.id.redeemQRScan).performClick();
        Intent scanIntent = shadowOf(info).getNextStartedActivity();
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, scanIntent).setup().get();
        scan(capture, "STAFF-9999");
        settleUntil(capture, capture::isFinishing);
        ShadowToast.reset();
        // Delivers the scanner's result to the info screen as the system would; the server refuses
        // STAFF-9999.
        shadowOf(info).receiveResult(scanIntent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        settleUntil(info, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("兌換碼錯誤，請洽服務人員", ShadowToast.getTextOfLatestToast());

        sendCode(info, "STAFF-2021");
        // The right code now fails on points, because this account has scanned no store.
        assertEquals("點數不足，無法兌換", ShadowToast.getTextOfLatestToast());
        info.finish();
        // The prize at position 3 is expected to be out of stock.
        sendCode(openPrize(redeem, 3, "限量明信片"), "STAFF-2021");
        assertEquals("獎品已兌換完畢", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStoreScanIsRefusedForAnUnknownCodeAndASecondScanTheSameDay() {
        signUp();
        Activity capture = scanStore("STORE-NOWHERE");
        assertEquals(capture.getString(R.string.qrcode_not_valid), dialogText());
        scanStore("STORE-SHAMEI");
        // A second SHAMEI scan on the same day is refused, so points stay at the first scan's 60.
        capture = scanStore("STORE-SHAMEI");
        assertEquals(capture.getString(R.string.qrcode_not_valid), dialogText());
        assertEquals("60", redeemPoints());
    }
}
