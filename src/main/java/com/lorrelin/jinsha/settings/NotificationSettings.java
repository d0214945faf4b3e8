/*
 * Reads a boolean setting from the passed preferences, giving defaultValue when the key has no
 * stored value.
 */
package com.lorrelin.jinsha.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class NotificationSettings {

    public static boolean getBooleanPreferenceSettings(Context context, SharedPreferences preferences, String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }
}
