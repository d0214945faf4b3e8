package com.lorrelin.jinsha.jinsha;

import static com.lorrelin.jinsha.jinsha.Screens.reach;
import static com.lorrelin.jinsha.jinsha.Screens.settleUntil;
import static com.lorrelin.jinsha.jinsha.Screens.start;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.network.TestServer;
import com.lorrelin.jinsha.utility.StaticVarRestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.JinshaServer;

/** The home screen sends the phone's push token to fcmToken/update for the user who entered. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {

    @Test
    public void theHomeScreenSendsThePushTokenTheServerKeepsForTheUser() throws Exception {
        JinshaServer server = TestServer.start();
        try {
            Context context = Screens.context();
            Activity login = start();
            login.findViewById(R.id.skipLoginButton).performClick();
            Activity home = reach(login, HomeActivity.class);
            long user = StaticVarRestore.getUser(context).getUserId();
            String token = FirebaseInstanceId.getInstance().getToken();
            settleUntil(home, () -> server.deviceTokens(user).contains(token));
        } finally {
            server.stop();
        }
    }
}
