package com.lorrelin.jinsha.jinsha;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/**
 * The permission helper the guide screens name; it adds the single-permission request of the map
 * screens to the shared one.
 */
public class PermissionUtils extends com.lorrelin.jinsha.utility.PermissionUtils {

    /**
     * Requests one permission under requestId. The callers' onRequestPermissionsResult handles a
     * refusal, so finishActivity is not used here.
     */
    public static void requestPermission(Activity activity, int requestId, String permission, boolean finishActivity) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestId);
    }
}
