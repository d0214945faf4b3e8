/*
 * Opens the app introduction from the home screen as a guest. It checks that the five pages stored
 * at login are in the pager and that the voice starts playing. Robolectric's media player is told
 * to accept any source, so the downloaded audio prepares and plays. Its one-second default length
 * then appears as the total time.
 */
package com.lorrelin.jinsha.jinsha;

import static com.lorrelin.jinsha.jinsha.Screens.reach;
import static com.lorrelin.jinsha.jinsha.Screens.settleUntil;
import static com.lorrelin.jinsha.jinsha.Screens.enterAsGuest;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.network.TestServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubserver.JinshaServer;

/**
 * The app's introduction from the home screen's about button: the pages UserLogin stored, and
 * its voice, downloaded from the S3 bucket, playing (the phone's player plays any sound it gets).
 */
@RunWith(RobolectricTestRunner.class)
public class AppIntroTest {
    static JinshaServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void theIntroShowsItsPagesAndPlaysItsVoice() throws Exception {
        // Called for its set-up of the app state; the returned context is not needed here.
        Screens.context();
        // Gives every source the default media info, so any downloaded sound prepares and plays
        // for one second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Activity home = enterAsGuest();
        home.findViewById(R.id.aboutBtn).performClick();
        Activity intro = reach(home, AppIntro.class);
        // Five pages came from what the login screen stored.
        assertEquals(5, ((ViewPager) intro.findViewById(R.id.view_pager)).getAdapter().getCount());

        // The play button is hidden once playback starts, with pause shown in its place.
        settleUntil(intro, () -> intro.findViewById(R.id.play).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, intro.findViewById(R.id.pause).getVisibility());
        // The one-second length formats as 00:01.
        assertEquals("00:01", ((TextView) intro.findViewById(R.id.totalTime)).getText().toString());
    }
}
