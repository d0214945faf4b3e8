/*
 * Drives the app's launcher start under Robolectric against one stub server, which the whole class
 * shares and which starts once before all tests and stops after them. Each test opens the login
 * screen through Screens, fills inputs by view id and clicks, then waits with reach or settleUntil
 * for the next screen or state. The assertions read toasts, the local user_data table's token and
 * the server's request log. Each test that signs up uses its own phone number.
 */
package com.lorrelin.jinsha.jinsha;

import static com.lorrelin.jinsha.jinsha.Screens.reach;
import static com.lorrelin.jinsha.jinsha.Screens.settleUntil;
import static com.lorrelin.jinsha.jinsha.Screens.enterAsGuest;
import static com.lorrelin.jinsha.jinsha.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.network.TestServer;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.JinshaServer;

/**
 * The app's start as the launcher opens it, against the stub server: login screen, sign-up and
 * login, guest entry and token login, each through DataVersionCheck to HomeActivity, and a wrong
 * password refused.
 */
@RunWith(RobolectricTestRunner.class)
public class UserLoginTest {
    static JinshaServer server;
    Context context;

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
        // A fresh context each test, used to read string resources and the local token table.
        context = Screens.context();
    }

    /**
     * Casts the view to EditText, so an id of another view type throws ClassCastException.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Opens the sign-up form, types the same password into both password fields so the
     * confirmation matches, submits, and returns only once HomeActivity has been reached.
     */
    Activity signUp(String phone, String password) {
        Activity login = start();
        login.findViewById(R.id.signUpButton).performClick();
        type(login, R.id.nameInput, "小明");
        type(login, R.id.singUpPhone, phone);
        type(login, R.id.signUpPassword, password);
        type(login, R.id.signUpPasswordConfirm, password);
        login.findViewById(R.id.signUpConfirm).performClick();
        return reach(login, HomeActivity.class);
    }

    /** Logs in by phone; the server asks for the password after the number. */
    Activity phoneLogin(String phone, String password) {
        // Unlike signUp, this returns the login screen without waiting for Home, so a caller can
        // also check a refused login there.
        Activity login = start();
        login.findViewById(R.id.phoneLoginButton).performClick();
        type(login, R.id.phoneInput, phone);
        login.findViewById(R.id.phoneLoginConfirm).performClick();
        EditText passwordInput = login.findViewById(R.id.passwordInput);
        // The same confirm button is clicked twice: first for the number, then, once the password
        // field is shown, for the password.
        settleUntil(login, () -> passwordInput.isShown());
        type(login, R.id.passwordInput, password);
        login.findViewById(R.id.phoneLoginConfirm).performClick();
        return login;
    }

    @Test
    public void startsAtTheLoginScreenAfterTheVersionCheck() {
        Activity login = start();
        // The failure message is the whole request log, so a failing run shows which requests were
        // made.
        assertTrue(server.requests().toString(), server.requests().stream().anyMatch(r -> r.contains("app/version/check")));
        assertTrue(login.findViewById(R.id.skipLoginButton).isShown());
        // The login screen must stay open rather than finish.
        assertFalse(login.isFinishing());
    }

    @Test
    public void signUpAndLoginReachHome() {
        signUp("0911000001", "abc123");
        assertEquals(context.getString(R.string.signup_success), ShadowToast.getTextOfLatestToast());
        // Clearing user_data drops the token that sign-up stored, so the login below has to get
        // its own.
        CallDBSQLMethod.clearTableData(context, "user_data");
        reach(phoneLogin("0911000001", "abc123"), HomeActivity.class);
        // The tests treat "fail" from getUserTokenData as "no token stored".
        assertFalse(CallDBSQLMethod.getUserTokenData(context).equals("fail"));
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheAppsMessage() {
        signUp("0911000002", "abc123");
        // Clears the sign-up success toast so it cannot satisfy the wait for the refusal toast.
        ShadowToast.reset();
        CallDBSQLMethod.clearTableData(context, "user_data");
        Activity login = phoneLogin("0911000002", "wrong");
        settleUntil(login, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getString(R.string.phone_password_error), ShadowToast.getTextOfLatestToast());
        // A refused login stores no token.
        assertTrue(CallDBSQLMethod.getUserTokenData(context).equals("fail"));
    }

    @Test
    public void aGuestEntersWithoutAnAccount() {
        enterAsGuest();
        assertFalse(CallDBSQLMethod.getUserTokenData(context).equals("fail"));
    }

    @Test
    public void theStoredTokenLogsInOnTheNextStart() {
        signUp("0911000003", "abc123");
        // Only requests made after this count are checked below.
        int before = server.requests().size();
        reach(start(), HomeActivity.class);
        // No request containing "login" after the restart means Home was reached with the stored
        // token alone.
        assertTrue(server.requests().subList(before, server.requests().size()).stream().noneMatch(r -> r.contains("login")));
    }
}
