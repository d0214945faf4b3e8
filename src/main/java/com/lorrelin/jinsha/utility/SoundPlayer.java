package com.lorrelin.jinsha.utility;

import android.content.Context;

/**
 * Short sounds of the map screens, played from res/raw once init has been called.
 */
public class SoundPlayer {
    private static Context context;

    public static void init(Context context) {
        SoundPlayer.context = context.getApplicationContext();
    }

    public static void playSound(int rawId) {
        if (context != null) SoundUtils.play(context, rawId);
    }
}
