package com.lorrelin.jinsha.view;

import android.app.Activity;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

/**
 * Reports display rotation changes, including the 90 to 270 degree flips that do not recreate
 * the activity. Listening ends once the activity is destroyed.
 */
public class RotationListenerHelper {

    public interface rotationCallbackFn {
        void onRotationChanged(int lastRotation, int newRotation);
    }

    private int lastRotation;

    public void listen(final Activity activity, final rotationCallbackFn callback) {
        final Display display = activity.getWindowManager().getDefaultDisplay();
        final DisplayManager manager = (DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE);
        lastRotation = display.getRotation();
        manager.registerDisplayListener(new DisplayManager.DisplayListener() {
            @Override
            public void onDisplayChanged(int displayId) {
                if (activity.isDestroyed()) {
                    manager.unregisterDisplayListener(this);
                    return;
                }
                int rotation = display.getRotation();
                if (rotation != lastRotation) {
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
        }, null);
    }
}
