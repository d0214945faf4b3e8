/*
 * Runs the app under Robolectric against a stub server that is started once for the class, and
 * enters as a guest before each test. One test reads the signed-in user's id and the Firebase
 * token, then idles the home screen until the server's token list for that user contains the
 * token. The other feeds the messaging service a receive intent carrying id, title and content
 * extras, idles the main looper, then checks the posted notification, the screen its tap opens,
 * the home badge and the stored flag.
 */
package com.lorrelin.jinsha.jinsha;

import static com.lorrelin.jinsha.jinsha.Screens.settleUntil;
import static com.lorrelin.jinsha.jinsha.Screens.enterAsGuest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.network.TestServer;
import com.lorrelin.jinsha.utility.StaticVarRestore;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.JinshaServer;

/**
 * The home screen sends the phone's push token to fcmToken/update for the user who entered, and a
 * message pushed to the app's messaging service is notified and turns the new-message badges on.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {
    /**
     * Static so that the class-level hooks can start it once before the first test and stop it
     * after the last.
     */
    static JinshaServer server;
    Context context;
    Activity home;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        context = Screens.context();
        // A fresh guest entry for each test; both tests work from the home screen it reaches.
        home = enterAsGuest();
    }

    @Test
    public void theHomeScreenSendsThePushTokenTheServerKeepsForTheUser() {
        long user = StaticVarRestore.getUser(context).getUserId();
        String token = FirebaseInstanceId.getInstance().getToken();
        // Each pass idles the main looper 100 ms so that the home screen's request can complete;
        // settleUntil fails the test if the token is still absent after 60 seconds of real time.
        settleUntil(home, () -> server.deviceTokens(user).contains(token));
    }

    @Test
    public void aPushedMessageIsNotifiedToOpenItsContentAndTurnsTheBadgesOn() {
        // As Firebase's library hands the service a data message.
        Robolectric.buildService(PushMessagingService.class).create().get().handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("google.message_id", "0:1").putExtra("id", "3").putExtra("title", "嘉年華即將開始").putExtra("content", "歡迎組隊參加。"));
        // The service's work is posted to the main looper, so the notification and the badge below
        // only exist after it runs.
        shadowOf(Looper.getMainLooper()).idle();
        // The notification is expected under id 3, the same number as the string extra "3" in the
        // intent.
        Notification shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3);
        assertEquals("嘉年華即將開始 / 歡迎組隊參加。", shown.extras.getString(Notification.EXTRA_TITLE) + " / " + shown.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent unwraps the PendingIntent, so its target class and int id extra can be
        // checked; -1 would mark a missing extra.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(PushNotificationContent.class.getName() + " 3", opens.getComponent().getClassName() + " " + opens.getIntExtra("id", -1));
        // The home screen is already open when the message arrives, so its badge has to turn on in
        // place.
        assertEquals(View.VISIBLE, home.findViewById(R.id.notificationNewImage).getVisibility());
        // The screens opened later show the badge too.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("news", false));
    }
}
