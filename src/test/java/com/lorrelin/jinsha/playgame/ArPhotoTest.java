/*
 * Plays the AR photo flow at spot 521004 as a guest, with PhoneCamera standing in for the device
 * camera. Each test installs guide 5210 through DataVersionCheck, then opens ARActivity as the map
 * does. It waits for recognition and the overlay, and shoots. The preview intent then carries the
 * saved image. Results are passed back by hand from the preview to ARActivity and from ARActivity
 * to the map; the server must record both visit types. The other tests check the saved MediaStore
 * entry and the share intent, and that ARActivity closes with a toast when there is no camera or
 * no storage permission.
 */
package com.lorrelin.jinsha.playgame;

import static com.lorrelin.jinsha.jinsha.Screens.settleUntil;
import static com.lorrelin.jinsha.jinsha.Screens.enterAsGuest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.gps.GPSServiceNew;
import com.lorrelin.jinsha.jinsha.DataVersionCheck;
import com.lorrelin.jinsha.jinsha.PhoneCamera;
import com.lorrelin.jinsha.jinsha.Screens;
import com.lorrelin.jinsha.map.GuideMap;
import com.lorrelin.jinsha.map.TravelMap;
import com.lorrelin.jinsha.network.TestServer;
import com.lorrelin.jinsha.utility.StaticVarRestore;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.JinshaServer;

/**
 * The AR photo at a travel spot of guide 5210 as a guest takes it: ARActivity opened as the map
 * opens it (spot_key_id, request 1) on the phone's back camera, the shot combined with the spot's
 * overlay and saved to DCIM/Jinsha, ImagePreviewActivity, and the result back on the map.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhoneCamera.class, qualifiers = "w360dp-h640dp-xhdpi")
public class ArPhotoTest {
    static final int SPOT = 521004;
    static JinshaServer server;
    Context context;
    /**
     * A bound GPS service, stopped after each test along with the map's timer and autofocus.
     */
    GPSServiceNew gps;
    GuideMap map;
    ARActivity ar;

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
        // Sets up the shadow camera as present; the last test switches it to absent to reach the
        // no-camera branch.
        PhoneCamera.install(true);
        ShadowChoreographer.setPaused(true);
        gps = Screens.bindGps();
    }

    @After
    public void stopThreads() throws Exception {
        gps.onStartCommand(new Intent(GPSServiceNew.STOP_SERVICE), 0, 0);
        // userTimer is private in GuideMap, so it is read by reflection and cancelled. Otherwise
        // its thread outlives the test.
        java.lang.reflect.Field pulse = GuideMap.class.getDeclaredField("userTimer");
        pulse.setAccessible(true);
        if (map != null && pulse.get(map) != null) ((java.util.Timer) pulse.get(map)).cancel();
        if (ar != null) ar.stopAutoFocus();
    }

    /** A guest opens the travel map: DataVersionCheck installs the guide and starts the map; its intent. */
    Intent travelMap() {
        enterAsGuest();
        Activity check = Robolectric.buildActivity(DataVersionCheck.class, new Intent(context, DataVersionCheck.class).putExtra("type", "travel")).setup().get();
        // A one-element array lets the lambda keep the intent it found.
        Intent[] next = {null};
        settleUntil(check, () -> (next[0] = shadowOf(check).getNextStartedActivity()) != null && next[0].getComponent().getClassName().equals(TravelMap.class.getName()));
        return next[0];
    }

    /** ARActivity as the map opens it; the screen shows its camera surface. */
    ARActivity openAr() {
        ar = Robolectric.buildActivity(ARActivity.class, new Intent(context, ARActivity.class).putExtra("spot_key_id", SPOT)).setup().get();
        // Shows the camera surface only if the activity is still open; the no-camera and
        // no-permission cases finish it in onCreate.
        if (!ar.isFinishing()) PhoneCamera.showSurface(ar.arCameraSurfaceView);
        return ar;
    }

    /** Waits for the overlay, shoots, and returns the preview the shot opened. */
    Intent shoot() {
        // The shot is taken only after recognition succeeded and the overlay frame is visible, so
        // it is combined with the overlay.
        settleUntil(ar, () -> ar.recognizeSuccess && ar.arResultFrame.getVisibility() == View.VISIBLE);
        ar.arCameraShotBtn.performClick();
        Intent[] next = {null};
        settleUntil(ar, () -> (next[0] = shadowOf(ar).getNextStartedActivity()) != null && next[0].getComponent().getClassName().equals(ImagePreviewActivity.class.getName()));
        return next[0];
    }

    @Test
    public void theArPhotoAtASpotIsCombinedPreviewedAndRecordedOnTheMap() {
        map = Robolectric.buildActivity(TravelMap.class, travelMap()).setup().get();
        // What the spot's AR button does on the map.
        Intent toAr = new Intent(map, ARActivity.class).putExtra("spot_key_id", SPOT);
        // Robolectric does not launch the started activity, so ARActivity is built next by
        // openAr() while the map holds request 1.
        map.startActivityForResult(toAr, 1);
        openAr();
        // The first camera opened is camera 0; the switch button must then open camera 1.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        settleUntil(ar, () -> ar.previewing);
        settleUntil(ar, () -> ar.arResultFrame.getVisibility() == View.VISIBLE);
        assertNotNull(ar.arResultImageView.getDrawable());

        ar.switchCameraButton.performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // Read before the shot, because the preview bitmap must have this width.
        int frameWidth = ar.arCameraFrame.getWidth();
        Intent preview = shoot();
        ImagePreviewActivity shown = Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get();
        // The shot scaled to the AR frame with the overlay drawn over it.
        ImageView photo = shown.findViewById(R.id.resultPreviewImg);
        assertEquals(frameWidth, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

        shown.findViewById(R.id.previewFinish).performClick();
        // The preview's result is handed to ARActivity, which finishes. ARActivity's own result is
        // then handed to the map.
        shadowOf(ar).receiveResult(preview, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
        assertTrue(ar.isFinishing());
        shadowOf(map).receiveResult(toAr, shadowOf(ar).getResultCode(), shadowOf(ar).getResultIntent());
        // Both visits are recorded and uploaded: the AR photo and the travel stamp.
        long user = StaticVarRestore.getUser(context).getUserId();
        // Both visits are recorded on the stub server once the map has processed the result.
        settleUntil(map, () -> server.visitTypes(user, SPOT).containsAll(Arrays.asList("ar_photo", "stamp_collect")));
    }

    @Test
    public void thePreviewShowsThePhotoSavedForTheSpotAndSharesIt() {
        travelMap();
        openAr();
        Intent preview = shoot();
        // The preview's data bundle holds the saved photo's content uri as a string.
        Uri saved = Uri.parse(preview.getBundleExtra("data").getString("image"));
        try (Cursor c = context.getContentResolver().query(saved, new String[]{MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.RELATIVE_PATH}, null, null, null)) {
            assertTrue(c.moveToFirst());
            // The display name is the assert message, so a failure shows the actual name.
            assertTrue(c.getString(0), c.getString(0).startsWith(SPOT + "_"));
            assertEquals("DCIM/Jinsha/", c.getString(1));
        }

        ImagePreviewActivity shown = Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get();
        shown.findViewById(R.id.resultPreviewConfirm).performClick();
        Intent chooser = shadowOf(shown).getNextStartedActivity();
        // The share is wrapped in a chooser; the inner ACTION_SEND intent sits in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println("share: " + share + " " + share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(saved, share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** The branches the camera's start rests on: no camera, storage permission refused. */
    @Test
    public void withoutACameraOrTheStoragePermissionTheArScreenCloses() {
        travelMap();
        // With no camera, ARActivity finishes and toasts camera_not_available.
        PhoneCamera.install(false);
        openAr();
        assertTrue(ar.isFinishing());
        assertEquals(context.getString(R.string.camera_not_available), ShadowToast.getTextOfLatestToast());

        PhoneCamera.install(true);
        // With the camera back but storage permission denied, it finishes with
        // camera_permission_request instead.
        shadowOf((Application) context).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openAr();
        assertTrue(ar.isFinishing());
        assertEquals(context.getString(R.string.camera_permission_request), ShadowToast.getTextOfLatestToast());
    }
}
