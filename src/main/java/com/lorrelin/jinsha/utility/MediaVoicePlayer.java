package com.lorrelin.jinsha.utility;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Plays one narration file. Once stopped it plays no more; a new instance is made for the next.
 */
public class MediaVoicePlayer {
    private MediaPlayer player;

    public MediaVoicePlayer(String voiceUri, Context context) {
        player = MediaPlayer.create(context, Uri.parse(voiceUri));
    }

    public void startPlay() {
        if (player != null) player.start();
    }

    public void pausePlay() {
        if (player != null && player.isPlaying()) player.pause();
    }

    public void stopPlay() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    public void setFinishHandler(MediaPlayer.OnCompletionListener listener) {
        if (player != null) player.setOnCompletionListener(listener);
    }
}
