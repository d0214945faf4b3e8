/*
 * listen seeds lastRotation and registers a display listener that reports each change against it.
 * It also registers a lifecycle callback that removes both when the given activity is destroyed.
 */
package com.lorrelin.jinsha.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.view.Display;

/**
 * Reports display rotation changes, including the 90 to 270 degree flips that do not recreate
 * the activity. Listening ends once the activity is destroyed.
 */
public class RotationListenerHelper {

    public interface rotationCallbackFn {
        void onRotationChanged(int lastRotation, int newRotation);
    }

    /**
     * Every listen call on this instance shares this field, and a second call reseeds it.
     */
    private int lastRotation;

    public void listen(final Activity activity, final rotationCallbackFn callback) {
        final Display display = activity.getWindowManager().getDefaultDisplay();
        final DisplayManager manager = (DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE);
        // Seeded here so that the first report compares against the rotation at the time listen
        // ran.
        lastRotation = display.getRotation();
        final DisplayManager.DisplayListener listener = new DisplayManager.DisplayListener() {
            @Override
            public void onDisplayChanged(int displayId) {
                int rotation = display.getRotation();
                // onDisplayChanged fires for any display change, not only rotation, so equal
                // rotations are dropped; a flip from ROTATION_90 (1) to ROTATION_270 (3) calls
                // onRotationChanged(1, 3).
                if (rotation != lastRotation) {
                    // lastRotation is read before it is overwritten, so the callback gets the old
                    // value.
                    int last = lastRotation;
                    lastRotation = rotation;
                    callback.onRotationChanged(last, rotation);
                }
            }

            @Override
            public void onDisplayAdded(int displayId) {
            }

            @Override
            public void onDisplayRemoved(int displayId) {
            }
        };
        // A null handler delivers the changes on the calling thread's looper.
        manager.registerDisplayListener(listener, null);
        final Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity destroyed) {
                // The destruction of any other activity is ignored.
                if (destroyed == activity) {
                    manager.unregisterDisplayListener(listener);
                    // The callback removes itself too, so nothing stays registered with the
                    // application.
                    application.unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
    }
}
