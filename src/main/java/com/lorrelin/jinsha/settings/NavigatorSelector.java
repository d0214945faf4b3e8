package com.lorrelin.jinsha.settings;

import android.content.Context;

import com.lorrelin.jinsha.R;

/**
 * The guide character of the conversation dialogs. The dialogs treat index 0 as the player
 * speaking; the app has one guide character, index 1.
 */
public class NavigatorSelector {
    public int currentNavIndex = 1;
    private final Context context;

    public NavigatorSelector(Context context) {
        this.context = context;
    }

    /**
     * The character's pictures as uri strings: {round portrait, stage information portrait}.
     */
    public String[] getNavigator() {
        String uri = "android.resource://" + context.getPackageName() + "/" + R.drawable.navigator;
        return new String[]{uri, uri};
    }

    public String getNavigatorName() {
        return context.getString(R.string.navigator_name);
    }
}
