/*
 * Each call owns a fresh player, freed when playback ends.
 */
package com.lorrelin.jinsha.utility;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundUtils {

    /**
     * Plays a sound from res/raw once.
     */
    public static void play(Context context, int rawId) {
        MediaPlayer player = MediaPlayer.create(context, rawId);
        // create gives null when the sound can't be prepared, and then nothing plays.
        if (player == null) return;
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }
}
