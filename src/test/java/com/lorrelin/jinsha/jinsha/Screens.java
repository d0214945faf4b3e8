package com.lorrelin.jinsha.jinsha;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.widget.TextView;

import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.gps.GPSServiceNew;
import com.lorrelin.jinsha.sqlite.TestDb;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;

import java.time.Duration;

/**
 * Walks the app's screens as a user would: the launcher's start, and the screens each one starts,
 * idling the main looper while the server answers.
 */
public final class Screens {

    /** TestDb.context(), with the app's permissions granted as the phone's user would, and the phone's media store. */
    public static Context context() throws Exception {
        Application app = (Application) TestDb.context();
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        return app;
    }

    /** A started GPSServiceNew, whose binder the system hands each screen that binds it (the maps). */
    public static GPSServiceNew bindGps() {
        Application app = RuntimeEnvironment.getApplication();
        GPSServiceNew gps = Robolectric.buildService(GPSServiceNew.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GPSServiceNew.class), gps.onBind(null));
        return gps;
    }

    /** The phone's network position moves there; the location manager hands it on as a fix newer than the last. */
    public static void moveTo(double lat, double lng) {
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    /** Opens UserLogin as the launcher does and waits until its views are ready. */
    public static Activity start() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity login = Robolectric.buildActivity(UserLogin.class, main).setup().get();
        TextView privacy = login.findViewById(R.id.loginPrivacy);
        settleUntil(login, () -> privacy.getText().length() > 0);
        return login;
    }

    /** A guest enters: the launcher's UserLogin, its skip button, and the home screen it leads to. */
    public static Activity enterAsGuest() {
        Activity login = start();
        login.findViewById(R.id.skipLoginButton).performClick();
        return reach(login, HomeActivity.class);
    }

    /** Idles the main looper and launches what each activity starts, until one of the type runs. */
    public static Activity reach(Activity from, Class<? extends Activity> type) {
        Activity[] current = {from};
        settleUntil(from, () -> {
            Intent next = shadowOf(current[0]).getNextStartedActivity();
            if (next != null) {
                try {
                    current[0] = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
            return type.isInstance(current[0]);
        });
        return current[0];
    }

    public static void settleUntil(Activity activity, java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("still at " + activity);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
