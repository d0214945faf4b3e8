package com.lorrelin.jinsha.utility;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permissions. When everything is already held the listener runs at once; otherwise the
 * missing ones are requested under requestCode and the activity's onRequestPermissionsResult
 * carries on.
 */
public class PermissionUtils {

    public interface PermissionListener {
        void onPermissionGranted();
    }

    public static boolean isPermissionGranted(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public static void checkPermission(Activity activity, String[] permissions, PermissionListener listener, int requestCode) {
        if (isPermissionGranted(activity, permissions)) {
            listener.onPermissionGranted();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    /**
     * As checkPermission, first showing rationale when the user has refused before.
     */
    public static void requestPermission(Activity activity, String[] permissions, String rationale, int requestCode, PermissionListener listener) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                Toast.makeText(activity, rationale, Toast.LENGTH_LONG).show();
                break;
            }
        }
        checkPermission(activity, permissions, listener, requestCode);
    }
}
