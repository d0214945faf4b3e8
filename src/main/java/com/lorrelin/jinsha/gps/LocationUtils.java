package com.lorrelin.jinsha.gps;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;

import java.util.Locale;

/**
 * Location provider checks and the language setting. Languages are numbered 0 Traditional
 * Chinese, 1 English, 3 Japanese.
 */
public class LocationUtils {

    public static boolean checkGpsStatus(Activity activity) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean checkNetworkStatus(Activity activity) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The device language's number, as a string.
     */
    public static String getLocaleSetting() {
        String language = Locale.getDefault().getLanguage();
        if (language.equals("en")) return "1";
        if (language.equals("ja")) return "3";
        return "0";
    }

    /**
     * Stores the language number in the "setting" preferences under "language".
     */
    public static void setLanguageFilter(Context context, String language) {
        SharedPreferences.Editor editor = context.getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
        editor.putInt("language", Integer.valueOf(language));
        editor.apply();
    }
}
