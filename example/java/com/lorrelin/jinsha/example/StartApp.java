package com.lorrelin.jinsha.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.SourceData;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.lorrelin.jinsha.gps.GPSServiceNew;
import com.lorrelin.jinsha.jinsha.PushMessagingService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import stubserver.JinshaServer;

/**
 * The start: does a phone's part for the app, with Robolectric as its host; not a test. It starts
 * the server replacement, launches the manifest's MAIN/LAUNCHER activity and performs the taps given
 * in -Dtaps in turn (an id name or a visible text clicks that view, name=text types text into the
 * EditText with that id name). It follows each activity started and each result set, and prints
 * every screen (activity, visible texts, the URL a web view loaded) and saves it as target/screens/NN-Activity.png.
 * The phone's own inputs: the back key (tap "back"), its position (-Dlocation, tap location=LAT,LNG),
 * cameras (-Dcamera), a QR code before them (-Dqr), the accounts picked in the Facebook and Google
 * sign-in sheets (-Dfacebook, -Dgoogle), a screen or service opened by name (-Dopen, -Dextra.*), its clock
 * (-Dtime, tap time=) with the alarms set on it, and a pushed message (tap push=ID).
 * The app's classes are instrumented so that the time they read is the phone's clock; the start's own are not.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = StartApp.PhoneCamera.class, instrumentedPackages = "com.lorrelin.jinsha.")
@DoNotInstrument
public class StartApp {

    /** The phone's camera: as Robolectric's, but its shutter hands over a photo (a grey 640x480 JPEG), not an empty one. */
    @Implements(Camera.class)
    @DoNotInstrument
    public static class PhoneCamera extends ShadowCamera {
        @RealObject private Camera camera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream photo = new ByteArrayOutputStream();
            Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            shot.eraseColor(0xFF808080);
            shot.compress(Bitmap.CompressFormat.JPEG, 90, photo);
            if (shutter != null) shutter.onShutter();
            if (raw != null) raw.onPictureTaken(null, camera);
            if (jpeg != null) jpeg.onPictureTaken(photo.toByteArray(), camera);
        }
    }

    /** An activity on the back stack, with the caller and request code its result goes to. */
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Entry caller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Entry caller, int requestCode) {
            this.controller = controller; this.caller = caller; this.requestCode = requestCode;
        }
    }

    private final Deque<Entry> stack = new ArrayDeque<>();
    private final Set<Thread> threadsBefore = new HashSet<>();
    private final File screens = new File("target/screens");
    private Activity last;
    private int shots, toasts;
    private GPSServiceNew gps;
    private final Set<Notification> notified = new HashSet<>();
    private double[] position;
    private long delivered;
    private Bitmap frame;
    private Canvas display;
    private final Set<Activity> scanned = new HashSet<>();

    @Test
    public void start() throws Exception {
        JinshaServer server = JinshaServer.start(Paths.get("stubs/server/data"),
                Paths.get("target/stub-server.p12"), "changeit".toCharArray(), 443);
        try {
            threadsBefore.addAll(Thread.getAllStackTraces().keySet());
            // Frames wait for the clock, as on a phone (the map's marker pulse repeats without end).
            ShadowChoreographer.setPaused(true);
            // View animations step as the phone's display draws the windows (settle draws them), so an animation's
            // end reaches its view as on a phone (SwipeRefreshLayout's refresh starts there).
            ShadowView.setUseRealViewAnimations(true);
            // The phone's user allows what the app asks for.
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions);
            // The phone's media player plays each sound the app hands it (Robolectric's knows none by itself).
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
            // The phone binds GPSServiceNew, the one service the app binds (the maps), to the service's own binder.
            // It hands the service each start request the app makes (deliverStarts).
            gps = Robolectric.buildService(GPSServiceNew.class).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GPSServiceNew.class), gps.onBind(new Intent()));
            // The app's messaging service, bound as Firebase's broadcast processor binds it for a message.
            PushMessagingService messaging = Robolectric.buildService(PushMessagingService.class).create().get();
            Intent messagingEvent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(messagingEvent,
                    new ComponentName(app, PushMessagingService.class), messaging.onBind(messagingEvent));
            // The phone's clock: -Dtime or now; the system fires each alarm the app set once the clock reaches it.
            setTime(System.getProperty("time"));
            ShadowAlarmManager.setAutoSchedule(true);
            // The phone's media store (the photos the app saves to DCIM).
            Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
            // The phone's user picks these accounts in the Facebook and Google sign-in sheets (none: cancelled).
            String[] fb = System.getProperty("facebook", "").split(":", 2), g = System.getProperty("google", "").split(":", 3);
            if (fb.length == 2) LoginManager.account = new AccessToken("fb-token-" + fb[0], new JSONObject().put("id", fb[0]).put("name", fb[1])
                    .put("picture", new JSONObject().put("data", new JSONObject().put("url", "https://s3.example/avatars/" + fb[0] + ".png"))));
            if (g.length == 3) GoogleSignIn.account = new GoogleSignInAccount(g[0], g[1], g[2], null);
            // The phone's back and front cameras.
            if (System.getProperty("camera") != null) {
                for (int id = 0; id < 2; id++) {
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    info.facing = id;
                    info.orientation = 90;
                    ShadowCamera.addCameraInfo(id, info);
                }
            }
            if (System.getProperty("location") != null) moveTo(System.getProperty("location"));
            screens.mkdirs();
            for (File old : screens.listFiles()) old.delete();
            // -Dopen: a manifest activity (its class relative to the app's package) opened by another app or the
            // shell instead of the launcher, with the -Dextra.* extras; a service is started after the taps.
            // With an `open` tap, the launcher starts as usual and the screen or service opens at that tap.
            String open = System.getProperty("open"), taps = System.getProperty("taps", "");
            List<String> tapList = taps.isEmpty() ? new ArrayList<>() : Arrays.asList(taps.split(",(?!-?[\\d.]+(,|$))")); // location=LAT,LNG is one tap
            Intent opened = open == null ? null : extras(new Intent().setClassName(app, app.getPackageName() + "." + open));
            boolean service = opened != null && app.getPackageManager().resolveService(opened, 0) != null, atTap = tapList.contains("open");
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            if (!launch(opened == null || service || atTap ? main : opened, null, -1)) throw new AssertionError("no such activity in the manifest");
            follow();
            for (String tap : tapList) {
                if (stack.isEmpty()) break;
                System.out.println("> " + tap);
                if (!tap.equals("open")) tap(tap);
                else if (service) startService(opened);
                else launch(opened, stack.peek(), -1);
                follow();
            }
            if (service && !atTap) startService(opened);
        } finally {
            server.stop();
        }
    }

    /** Settles, launches each activity started, drops each finished one (its result to its caller), shows the screens. */
    private void follow() throws Exception {
        int step = shots;
        while (!stack.isEmpty()) {
            settle();
            deliverStarts();
            if (stack.peek().controller.get() != last) show();
            if (scan()) { last = null; continue; } // the screen again, after the code it read
            IntentForResult next = shadowOf(stack.peek().controller.get()).getNextStartedActivityForResult();
            if (next != null) launch(next.intent, stack.peek(), next.requestCode);
            else if (!dropFinished()) break;
        }
        if (stack.isEmpty()) System.out.println("== (no activity left)" + (ShadowToast.shownToastCount() > toasts ? "\n   toast: " + ShadowToast.getTextOfLatestToast() : ""));
        else if (shots == step || reporting()) show(); // and again after the GPS service's ticks
    }

    private boolean launch(Intent intent, Entry caller, int requestCode) throws Exception {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null && caller != null && "com.google.android.gms.auth.api.signin.SIGN_IN".equals(intent.getAction())) {
            // The Google sign-in sheet: the phone's user picks -Dgoogle's account, or cancels it.
            boolean picked = GoogleSignIn.account != null;
            shadowOf(caller.controller.get()).callOnActivityResult(requestCode,
                    picked ? Activity.RESULT_OK : Activity.RESULT_CANCELED, picked ? new Intent() : null);
            return false;
        }
        if (info == null && caller != null && Intent.ACTION_PICK.equals(intent.getAction()) && System.getProperty("gallery") != null) {
            // The gallery app: the phone's user picks -Dgallery's picture, handed back as its file uri.
            Uri picked = Uri.fromFile(new File(System.getProperty("gallery")).getAbsoluteFile());
            System.out.println("   (gallery: " + picked + " picked)");
            shadowOf(caller.controller.get()).callOnActivityResult(requestCode, Activity.RESULT_OK, new Intent().setData(picked));
            return false;
        }
        if (info == null) {
            Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT); // a chooser's, the share
            System.out.println("   (not an activity of this app: " + intent + (inner == null ? "" : " for " + inner + " " + inner.getExtras()) + ")");
            return false;
        }
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (Entry e : stack) {
                if (e.controller.get().getClass() != type) continue;
                // CLEAR_TOP | SINGLE_TOP: the screens above it close and it comes back with the intent.
                while (stack.peek() != e) stack.pop().controller.pause().stop().destroy();
                e.controller.newIntent(intent).restart().resume();
                return true;
            }
        }
        // NEW_TASK | CLEAR_TASK: the app's screens close and this one is the task's first.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) while (!stack.isEmpty()) stack.pop().controller.pause().stop().destroy();
        if (caller != null) stack.peek().controller.pause().stop();
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).create();
        deliverStarts();
        stack.push(new Entry(screen.start().postCreate(null).resume().visible(), caller, requestCode));
        // With cameras, the phone's display creates the surface of each SurfaceView shown (the camera previews).
        for (View v : System.getProperty("camera") == null ? Collections.<View>emptyList() : views()) {
            if (!(v instanceof SurfaceView)) continue;
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(v)).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) c.surfaceCreated(holder);
            holder.emitSurfaceChanged(PixelFormat.RGBA_8888, v.getWidth(), v.getHeight());
        }
        return true;
    }

    /** The -Dextra.NAME=VALUE extras (int when VALUE parses as one); NAME data.KEY goes into the Bundle extra "data". */
    private static Intent extras(Intent intent) {
        Bundle all = new Bundle(), data = new Bundle();
        for (String name : System.getProperties().stringPropertyNames()) {
            if (!name.startsWith("extra.")) continue;
            String key = name.substring(6), value = System.getProperty(name);
            Bundle into = key.startsWith("data.") ? data : all;
            if (into == data) key = key.substring(5);
            try {
                into.putInt(key, Integer.parseInt(value));
            } catch (NumberFormatException e) {
                into.putString(key, value);
            }
        }
        if (!data.isEmpty()) all.putBundle("data", data);
        return intent.putExtras(all);
    }

    /** Starts a manifest service as the shell would, and prints the locations it reports on its first ticks (1.5 s each). */
    private void startService(Intent intent) throws Exception {
        Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        System.out.println("== " + type.getName() + " (service started)");
        ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
        Field lat = type.getField("temp_latitude"), lng = type.getField("temp_longitude");
        String reported = null;
        for (long end = System.currentTimeMillis() + 8_000; System.currentTimeMillis() < end; ) {
            report();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            Object at = lat.get(service.get()), along = lng.get(service.get());
            String now = at == null || along == null || (Double) at == 0 && (Double) along == 0 ? null : at + "," + along;
            if (now != null && !now.equals(reported)) System.out.println("   location: " + now);
            if (now != null) reported = now;
        }
        if (reported == null) System.out.println("   (no location reported)");
        service.destroy();
    }

    /** Sets the phone's clock (what the app reads as the time) to "yyyy-MM-dd HH:mm:ss", or to now; it only goes forward. */
    private void setTime(String time) throws Exception {
        long at = time == null ? System.currentTimeMillis() : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        if (!SystemClock.setCurrentTimeMillis(at)) throw new AssertionError("the phone's clock is past " + time);
    }

    /**
     * Firebase delivers the server's message with that id (stubs/server/data/messages.json, as instantMessage/list
     * serves it; an id not there comes with no title or text) as a data message, through the library's broadcast
     * processor (what its FirebaseInstanceIdReceiver does with Google Play services' broadcast) to the app's service.
     */
    private void push(String id) throws Exception {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("from", "jinsha").putExtra("google.message_id", "0:" + System.nanoTime()).putExtra("id", id);
        JSONArray list = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/data/messages.json")), StandardCharsets.UTF_8));
        for (int i = 0; i < list.length(); i++) {
            JSONObject m = list.getJSONObject(i);
            if (id.equals(m.optString("id"))) message.putExtra("title", m.getString("title")).putExtra("content", m.getString("content"));
        }
        new FcmBroadcastProcessor(RuntimeEnvironment.getApplication()).process(message);
    }

    /** The phone moves to LAT,LNG; its GPS and network providers report it from now on. */
    private void moveTo(String latLng) {
        String[] p = latLng.split(",");
        position = new double[] {Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        delivered = 0;
        report();
    }

    /** The GPS and network providers report the phone's position, once a second as on a phone (LocationManager, so the fused stand-in too). */
    private void report() {
        if (position == null || System.currentTimeMillis() - delivered < 1000) return;
        delivered = System.currentTimeMillis();
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location here = new Location(provider);
            here.setLatitude(position[0]);
            here.setLongitude(position[1]);
            here.setTime(ShadowSystem.currentTimeMillis());
            here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(here);
        }
    }

    /**
     * -Dqr: the QR code the phone's camera sees, for a screen with a barcode view. zxing's QRCodeWriter draws it
     * into a camera frame (NV21) and the screen's own decoder (its BarcodeView's DecoderFactory) reads it, as
     * the library's DecoderThread does. The library's camera path (CameraInstance's preview frames, on its own
     * thread) can't run under Robolectric, so the start hands the BarcodeResult to the callback the screen gave
     * its BarcodeView (decodeContinuous/decodeSingle), on the main thread, as the library's result handler would.
     */
    private boolean scan() throws Exception {
        Activity a = stack.peek().controller.get();
        BarcodeView view = null;
        for (View v : System.getProperty("qr") == null || scanned.contains(a) ? Collections.<View>emptyList() : views()) {
            if (v instanceof BarcodeView) view = (BarcodeView) v;
        }
        if (view == null) return false;
        scanned.add(a);
        int size = 400;
        BitMatrix code = new QRCodeWriter().encode(System.getProperty("qr"), BarcodeFormat.QR_CODE, size, size,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        byte[] frame = new byte[size * size * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size; y++) for (int x = 0; x < size; x++) frame[y * size + x] = (byte) (code.get(x, y) ? 16 : 235);
        SourceData source = new SourceData(frame, size, size, ImageFormat.NV21, 0);
        source.setCropRect(new Rect(0, 0, size, size));
        Result result = view.getDecoderFactory().createDecoder(new HashMap<>()).decode(source.createSource());
        if (result == null) throw new AssertionError("the screen's decoder read no QR code");
        System.out.println("   (QR code read: " + result.getText() + ")");
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(view)).barcodeResult(new BarcodeResult(result, source));
        Thread.sleep(1200); // the scanner screens handle a code on a Timer, a second later
        return true;
    }

    /** The phone hands GPSServiceNew the start requests the app made, before a binding connects. */
    private void deliverStarts() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent() != null && GPSServiceNew.class.getName().equals(started.getComponent().getClassName())) gps.onStartCommand(started, 0, 0);
        }
    }

    /** The notifications shown: the app's own and the GPS service's while it is in the foreground. */
    private List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = new ArrayList<>(shadowOf(manager).getAllNotifications());
        Notification service = shadowOf(gps).getLastForegroundNotification();
        if (service != null && gps.isForegroundService && !all.contains(service)) all.add(service);
        return all;
    }

    private boolean dropFinished() {
        for (Entry e : stack) {
            Activity a = e.controller.get();
            if (!a.isFinishing()) continue;
            boolean top = e == stack.peek();
            stack.remove(e);
            if (top) e.controller.pause().stop();
            e.controller.destroy();
            Intent result = shadowOf(a).getResultIntent();
            if (result != null) System.out.println("   result " + shadowOf(a).getResultCode() + " " + (result.getExtras() == null ? "" : result.getExtras().toString()));
            if (e.requestCode >= 0 && stack.contains(e.caller)) {
                shadowOf(e.caller.controller.get()).callOnActivityResult(e.requestCode,
                        shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            }
            if (top && !stack.isEmpty()) stack.peek().controller.restart().resume();
            return true;
        }
        return false;
    }

    /** Runs the main looper (clock included) until it and the app's threads have been quiet for 2 s of its clock. */
    private void settle() throws Exception {
        long start = System.currentTimeMillis(), end = start + 30_000;
        // While the app's GPS service runs at a position, a screen lasts a few of its ticks (1.5 s, the first at 4.5 s).
        long least = reporting() ? 8_000 : 0;
        for (int quiet = 0; (quiet < 20 || System.currentTimeMillis() < start + least) && System.currentTimeMillis() < end; ) {
            report();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            draw();
            Thread.sleep(10);
            quiet = busy() ? 0 : quiet + 1;
        }
    }

    /** The phone's display draws the windows on screen at the clock's time, into one frame kept for the largest window. */
    private void draw() throws Exception {
        if (stack.isEmpty()) return;
        Field attachInfo = View.class.getDeclaredField("mAttachInfo");
        attachInfo.setAccessible(true);
        for (View root : windows()) {
            Object info = attachInfo.get(root);
            if (info == null || root.getWidth() == 0 || root.getHeight() == 0) continue;
            Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
            drawingTime.setAccessible(true);
            drawingTime.setLong(info, SystemClock.uptimeMillis());
            if (frame == null || frame.getWidth() < root.getWidth() || frame.getHeight() < root.getHeight()) {
                int width = Math.max(root.getWidth(), frame == null ? 0 : frame.getWidth()), height = Math.max(root.getHeight(), frame == null ? 0 : frame.getHeight());
                if (frame != null) frame.recycle();
                frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                display = new Canvas(frame);
            }
            root.draw(display);
        }
    }

    private boolean reporting() {
        return position != null && gps.lm != null;
    }

    /** A thread the app started is running Java code (RenderThread and the like run none). */
    private boolean busy() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            Thread th = t.getKey();
            if (!threadsBefore.contains(th) && th.getState() == Thread.State.RUNNABLE && t.getValue().length > 0) return true;
        }
        return false;
    }

    private void tap(String tap) throws Exception {
        reportTask();
        if (tap.equals("notification")) {
            // The phone's user taps the newest notification.
            List<Notification> shown = notifications();
            if (shown.isEmpty()) throw new AssertionError("no notification shown");
            PendingIntent open = shown.get(shown.size() - 1).contentIntent;
            open.send();
            Intent sent = shadowOf(open).getSavedIntent();
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            shadowOf(stack.peek().controller.get()).getNextStartedActivityForResult();
            launch(sent, null, -1);
            return;
        }
        if (tap.startsWith("drag=")) {
            // drag=ID:X1,Y1,X2,Y2: a finger drawn across the view with that id name (its pixels).
            String[] at = tap.substring(5).split("[:,]");
            View v = null;
            for (View each : views()) if (at[0].equals(idName(each))) v = each;
            if (v == null) throw new AssertionError("no view with the id name \"" + at[0] + "\" on " + last.getClass().getName());
            long t = SystemClock.uptimeMillis();
            float x1 = Float.parseFloat(at[1]), y1 = Float.parseFloat(at[2]), x2 = Float.parseFloat(at[3]), y2 = Float.parseFloat(at[4]);
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x2, y2, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
            return;
        }
        if (tap.startsWith("hold=")) {
            // hold=ID: a long press on the view with that id name.
            for (View each : views()) {
                if (tap.substring(5).equals(idName(each))) {
                    each.performLongClick();
                    return;
                }
            }
            throw new AssertionError("no view with the id name \"" + tap.substring(5) + "\" on " + last.getClass().getName());
        }
        if (tap.equals("back")) {
            stack.peek().controller.get().onBackPressed();
            return;
        }
        if (tap.startsWith("location=")) {
            moveTo(tap.substring(9));
            return;
        }
        if (tap.startsWith("time=")) {
            setTime(tap.substring(5));
            return;
        }
        if (tap.startsWith("push=")) {
            push(tap.substring(5));
            return;
        }
        int eq = tap.indexOf('=');
        String key = eq < 0 ? tap : tap.substring(0, eq);
        View v = null;
        // The phone's user waits up to 10 s for the view to show (a camera's shutter, say).
        for (long end = System.currentTimeMillis() + 10_000; v == null && System.currentTimeMillis() < end; settle()) {
            for (View each : views()) {
                if (key.equals(idName(each)) || each instanceof TextView && key.equals(((TextView) each).getText().toString())) {
                    v = each;
                    break;
                }
            }
        }
        if (v == null) throw new AssertionError("no view with the id name or text \"" + key + "\" on " + last.getClass().getName());
        if (eq >= 0 && v instanceof Spinner) {
            // On a spinner: chooses the item that shows the text.
            Spinner spinner = (Spinner) v;
            for (int i = 0; i < spinner.getCount(); i++) {
                List<View> item = new ArrayList<>();
                collect(spinner.getAdapter().getView(i, null, spinner), item, false);
                for (View t : item) if (t instanceof TextView && ((TextView) t).getText().toString().equals(tap.substring(eq + 1))) spinner.setSelection(i);
            }
            return;
        }
        if (eq >= 0) {
            ((EditText) v).setText(tap.substring(eq + 1));
            return;
        }
        // A pager: the page it shows.
        for (int i = 0; v instanceof ViewPager && i < ((ViewPager) v).getChildCount(); i++) {
            if (((ViewPager) v).getChildAt(i).getLeft() == v.getScrollX()) v = ((ViewPager) v).getChildAt(i);
        }
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int at = list.getPositionForView(v);
            list.performItemClick(v, at, list.getItemIdAtPosition(at));
        } else {
            v.performClick();
        }
    }

    /** The windows on screen, topmost first: the popup window and the dialog showing, if any, then the activity's. */
    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) roots.add(popup.getContentView().getRootView());
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) roots.add(d.getWindow().getDecorView());
        roots.add(stack.peek().controller.get().getWindow().getDecorView());
        return roots;
    }

    /** Every shown view of those windows, in that order. */
    private List<View> views() {
        List<View> all = new ArrayList<>();
        for (View root : windows()) collect(root, all, true);
        return all;
    }

    private static void collect(View v, List<View> into, boolean shownOnly) {
        if (shownOnly && !v.isShown()) return;
        into.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), into, shownOnly);
    }

    /** Prints the activity, its texts (hints in brackets) and clickable views with ids, and saves the screen as a PNG. */
    private void show() throws Exception {
        last = stack.peek().controller.get();
        System.out.println("== " + last.getClass().getName());
        for (View v : views()) {
            if (v instanceof TextView) {
                TextView t = (TextView) v;
                String hint = t.getText().length() == 0 && t.getHint() != null ? "(" + t.getHint() + ")" : "";
                System.out.println("   " + v.getClass().getSimpleName() + " " + idName(v) + " " + t.getText() + hint);
            } else if (v instanceof WebView) {
                System.out.println("   WebView " + idName(v) + " loaded " + shadowOf((WebView) v).getLastLoadedUrl());
            } else if (v.isClickable() && !idName(v).isEmpty()) {
                System.out.println("   " + v.getClass().getSimpleName() + " " + idName(v));
            }
        }
        if (ShadowToast.shownToastCount() > toasts) System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        for (Notification n : notifications()) {
            if (notified.add(n)) System.out.println("   notification: " + n.extras.getString(Notification.EXTRA_TITLE) + " / "
                    + n.extras.getString(Notification.EXTRA_TEXT) + " (opens " + shadowOf(n.contentIntent).getSavedIntent().getComponent().getShortClassName() + ")");
        }
        toasts = ShadowToast.shownToastCount();
        List<View> roots = windows();
        View decor = roots.get(roots.size() - 1);
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            canvas.save();
            canvas.translate((decor.getWidth() - root.getWidth()) / 2f, (decor.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
        }
        File png = new File(screens, String.format("%02d-%s.png", ++shots, last.getClass().getSimpleName()));
        try (OutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + png);
    }

    private static String idName(View v) {
        try {
            return v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    /** The phone's running task, as ActivityManager reports it: the app's first screen still open at its base, the top one on top. */
    private void reportTask() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = stack.peekLast().controller.get().getComponentName();
        task.topActivity = stack.peek().controller.get().getComponentName();
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }
}
