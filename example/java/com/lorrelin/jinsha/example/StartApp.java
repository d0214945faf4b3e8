package com.lorrelin.jinsha.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrelin.jinsha.gps.GPSServiceNew;
import com.lorrelin.jinsha.jinsha.PhoneCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubserver.JinshaServer;

/**
 * The start: does a phone's part for the app, with Robolectric as its host; not a test. It starts
 * the server replacement, launches the manifest's MAIN/LAUNCHER activity and performs the taps given
 * in -Dtaps in turn (an id name or a visible text clicks that view, name=text types text into the
 * EditText with that id name). It follows each activity started and each result set, and prints
 * every screen (activity, visible texts) and saves it as target/screens/NN-Activity.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhoneCamera.class, qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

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

    @Test
    public void start() throws Exception {
        JinshaServer server = JinshaServer.start(Paths.get("stubs/server/data"),
                Paths.get("target/stub-server.p12"), "changeit".toCharArray(), 443);
        try {
            threadsBefore.addAll(Thread.getAllStackTraces().keySet());
            // The phone's user allows what the app asks for.
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions);
            // The phone binds GPSServiceNew, the one service the app binds (the maps), to the service's own binder.
            // It hands the service each start request the app makes (deliverStarts).
            gps = Robolectric.buildService(GPSServiceNew.class).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GPSServiceNew.class), gps.onBind(new Intent()));
            // The phone's media store (the photos the app saves to DCIM) and its cameras (PhoneCamera).
            Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
            // The phone's media player plays each sound the app hands it (Robolectric's knows none by itself).
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
            screens.mkdirs();
            for (File old : screens.listFiles()) old.delete();
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            if (!launch(main, null, -1)) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
            follow();
            String taps = System.getProperty("taps", "");
            for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
                System.out.println("> " + tap);
                tap(tap);
                follow();
            }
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
            IntentForResult next = shadowOf(stack.peek().controller.get()).getNextStartedActivityForResult();
            if (next != null) launch(next.intent, stack.peek(), next.requestCode);
            else if (!dropFinished()) break;
        }
        if (stack.isEmpty()) System.out.println("== (no activity left)");
        else if (shots == step) show();
    }

    private boolean launch(Intent intent, Entry caller, int requestCode) throws Exception {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            System.out.println("   (not an activity of this app: " + intent + ")");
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
        if (caller != null) stack.peek().controller.pause().stop();
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).create();
        deliverStarts();
        stack.push(new Entry(screen.start().postCreate(null).resume().visible(), caller, requestCode));
        return true;
    }

    /** The phone hands GPSServiceNew the start requests the app made, before a binding connects. */
    private void deliverStarts() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (GPSServiceNew.class.getName().equals(started.getComponent().getClassName())) gps.onStartCommand(started, 0, 0);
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
    private void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        for (int quiet = 0; quiet < 20 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            quiet = busy() ? 0 : quiet + 1;
        }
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
        if (eq >= 0) {
            ((EditText) v).setText(tap.substring(eq + 1));
            return;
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

    /** The windows on screen, topmost first: the dialog showing, if any, then the activity's. */
    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) roots.add(d.getWindow().getDecorView());
        roots.add(stack.peek().controller.get().getWindow().getDecorView());
        return roots;
    }

    /** Every shown view of those windows, in that order. */
    private List<View> views() {
        List<View> all = new ArrayList<>();
        for (View root : windows()) collect(root, all);
        return all;
    }

    private static void collect(View v, List<View> into) {
        if (!v.isShown()) return;
        into.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), into);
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
}
