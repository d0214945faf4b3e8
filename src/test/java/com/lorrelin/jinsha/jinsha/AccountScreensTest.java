/*
 * Walks the notification, settings and account screens through real clicks, against a JinshaServer
 * started once for the whole class. Helpers build on each other: start() opens the login screen,
 * home, signedUpHome and guestHome take it to HomeActivity, and tap and reach wait for the next
 * screen. Dialogs and toasts are read through Robolectric's shadows, and settleUntil waits on
 * answers from the server. The accounts that LoginManager.account and GoogleSignIn.account hand
 * back are static, and the local user_data table is shared. So tests clear both before relying on
 * a fresh login.
 */
package com.lorrelin.jinsha.jinsha;

import static com.lorrelin.jinsha.jinsha.Screens.reach;
import static com.lorrelin.jinsha.jinsha.Screens.settleUntil;
import static com.lorrelin.jinsha.jinsha.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.network.TestServer;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.utility.StaticVarRestore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.JinshaServer;

/**
 * Notifications, settings and the account as a user reaches them from the home screen's bottom bar
 * and the login screen, against the stub server: messages, the settings rows, staff point
 * redemption, password, profile and avatar, guest to account, social login, logout; then the
 * refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /** The seeded account of stubs/server/data/users.json (120 taro points) and the staff password of staff.json. */
    static final String SEEDED = "0911222333", STAFF = "8899";
    /**
     * Shared by every test: started once in startServer and stopped in stopServer, so accounts
     * created by one test stay on the server for the next.
     */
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
        context = Screens.context();
    }

    /**
     * The picked Facebook and Google accounts are static, so they are reset after each test to
     * keep one test's sign-in from leaking into the next.
     */
    @After
    public void noAccountsPicked() {
        LoginManager.account = null;
        GoogleSignIn.account = null;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Clicks the view, then waits until an activity of type to is started from a and returns it.
     */
    static Activity tap(Activity a, int id, Class<? extends Activity> to) {
        a.findViewById(id).performClick();
        return reach(a, to);
    }

    /**
     * Phone login takes two rounds: the password field appears only after the phone number is
     * checked, which is why there is a wait between the two confirm clicks.
     */
    Activity home(String phone, String password) {
        Activity login = start();
        login.findViewById(R.id.phoneLoginButton).performClick();
        type(login, R.id.phoneInput, phone);
        login.findViewById(R.id.phoneLoginConfirm).performClick();
        settleUntil(login, () -> login.findViewById(R.id.passwordInput).isShown());
        type(login, R.id.passwordInput, password);
        login.findViewById(R.id.phoneLoginConfirm).performClick();
        return reach(login, HomeActivity.class);
    }

    /**
     * Every account made here has the password abc123, which the later home(phone, "abc123")
     * logins depend on.
     */
    Activity signedUpHome(String phone) {
        Activity login = start();
        login.findViewById(R.id.signUpButton).performClick();
        type(login, R.id.nameInput, "小明");
        type(login, R.id.singUpPhone, phone);
        type(login, R.id.signUpPassword, "abc123");
        type(login, R.id.signUpPasswordConfirm, "abc123");
        login.findViewById(R.id.signUpConfirm).performClick();
        return reach(login, HomeActivity.class);
    }

    Activity guestHome() {
        return tap(start(), R.id.skipLoginButton, HomeActivity.class);
    }

    /** The account the phone's user picks in the Facebook sheet. */
    static AccessToken facebook(String id, String name) throws Exception {
        // Carries id, name, email and a picture URL, and the token string is built from the id, so
        // the same id means the same account each time.
        return new AccessToken("token-" + id, new JSONObject().put("id", id).put("name", name).put("email", id + "@mail.example")
                .put("picture", new JSONObject().put("data", new JSONObject().put("url", "https://s3-ap-northeast-1.amazonaws.com/fb/" + id + ".png"))));
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Resets first so a toast left from an earlier step is not mistaken for the answer, then waits
     * until a new one appears.
     */
    static String toastAfter(Activity a, Runnable action) {
        ShadowToast.reset();
        action.run();
        settleUntil(a, () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Staff steps: password, then amount, then confirm; returns the message the screen shows. */
    static String redeem(Activity settings, String password, String points) {
        settings.findViewById(R.id.settingsPoint).performClick();
        Dialog step = dialog();
        ((EditText) step.findViewById(R.id.editView)).setText(password);
        step.findViewById(R.id.positiveBtn).performClick();
        // Waits until the server's answer to the staff password replaces the first dialog.
        settleUntil(settings, () -> dialog() != step);
        // A wrong staff password produces a message with no input field, so the amount and confirm
        // steps run only when the next dialog asks for a number.
        if (dialog().findViewById(R.id.editView) != null) {
            Dialog amount = dialog();
            ((EditText) amount.findViewById(R.id.editView)).setText(points);
            amount.findViewById(R.id.positiveBtn).performClick();
            Dialog confirm = dialog();
            confirm.findViewById(R.id.positiveBtn).performClick();
            settleUntil(settings, () -> dialog() != confirm);
        }
        TextView shown = dialog().findViewById(R.id.sysMsgContent);
        // The answer is either a custom dialog with sysMsgContent or a plain AlertDialog, so both
        // places are tried.
        return (shown != null ? shown : (TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void notificationsListNewMessagesByThePushIdAndOpenOne() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A push message arrived (the app's messaging service sets these); message 1 was read before.
        prefs.edit().putBoolean("news", true).putInt("push_id", 1).commit();
        Activity home = guestHome();
        // The stored news flag makes the home screen show the new-message marker.
        assertEquals(View.VISIBLE, home.findViewById(R.id.notificationNewImage).getVisibility());
        Activity list = tap(home, R.id.toolbarNotificationBtn, PushNotificationActivity.class);
        ListView rows = list.findViewById(R.id.messageListView);
        // Waits until the three messages from the server are on screen.
        settleUntil(list, () -> rows.getChildCount() == 3);
        for (int i = 0; i < 3; i++) {
            // With push_id 1 stored, the first row's new marker is hidden and the other two are
            // shown.
            assertEquals(i == 0 ? View.GONE : View.VISIBLE, rows.getChildAt(i).findViewById(R.id.news).getVisibility());
        }
        // Opening the list moves the stored push_id to 3.
        assertEquals(3, prefs.getInt("push_id", -1));
        rows.getChildAt(1).findViewById(R.id.basedFrame).performClick();
        Activity content = reach(list, PushNotificationContent.class);
        TextView title = content.findViewById(R.id.title);
        settleUntil(content, () -> title.getText().length() > 0);
        assertEquals("擲骰次數已更新", title.getText().toString());
        // The phone reports its task: the home screen under the list and this message.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(context, HomeActivity.class);
        // Makes the system report HomeActivity as the task's base, which is the case onBackPressed
        // is tested under.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        content.onBackPressed();
        assertTrue(content.isFinishing());
        Activity game = tap(list, R.id.toolbarGameBtn, GameHomeActivity.class);
        // Once the list has been opened, the game home screen no longer shows the new-message
        // marker.
        assertEquals(View.GONE, game.findViewById(R.id.notificationNewImage).getVisibility());
    }

    @Test
    public void settingsStoreTheNotifySwitchShowTheVersionAndOpenContactAndPrivacy() {
        Activity home = guestHome();
        Activity settings = tap(home, R.id.toolbarSettingBtn, SettingsActivity.class);
        // Tapping the row flips the switch and stores the choice under notify_switch.
        settings.findViewById(R.id.settingsNotifySwitch).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notify_switch", false));
        // reopened, the switch shows the stored choice
        assertTrue(((Switch) tap(home, R.id.toolbarSettingBtn, SettingsActivity.class).findViewById(R.id.notifySwitch)).isChecked());
        assertEquals("版本 1.0", ((TextView) settings.findViewById(R.id.settingsVersion)).getText().toString());
        settings.findViewById(R.id.settingsPrivacy).performClick();
        // Privacy is an outside page, so it goes out as an intent carrying the URL rather than an
        // app screen.
        Intent privacy = shadowOf(settings).getNextStartedActivity();
        assertEquals(Uri.parse("https://app.vendor.example/site/privacy"), privacy.getData());
        tap(settings, R.id.settingsContact, ContactActivity.class);
    }

    @Test
    public void staffRedeemTakesTheUsersTaroPoints() {
        Activity settings = tap(home(SEEDED, "abc123"), R.id.toolbarSettingBtn, SettingsActivity.class);
        // The seeded 120 points minus 30 redeemed leaves 90, both of which the message states.
        assertEquals("兌換成功，已扣除芋頭點 30 點，剩餘 90 點", redeem(settings, STAFF, "30"));
    }

    @Test
    public void aFirstPasswordAndAChangedOneLogIn() throws Exception {
        // A Facebook account has none: the home screen's prompt opens the password screen without the old field.
        LoginManager.account = facebook("fb55", "臉書阿志");
        Activity home = tap(start(), R.id.fbLoginButton, HomeActivity.class);
        settleUntil(home, () -> dialog() != null && dialog().isShowing()
                && home.getString(R.string.set_password_hint).equals(((TextView) dialog().findViewById(android.R.id.message)).getText().toString()));
        // button1 is the AlertDialog's positive button, which opens the password screen.
        dialog().findViewById(android.R.id.button1).performClick();
        Activity first = reach(home, UserInfoActivity.class);
        assertEquals(View.GONE, first.findViewById(R.id.oldPasswordInput).getVisibility());
        type(first, R.id.passwordInput, "pw55");
        type(first, R.id.passwordConfirmInput, "pw55");
        assertEquals(first.getString(R.string.success), toastAfter(first, () -> first.findViewById(R.id.submit).performClick()));
        // A phone account changes its password, and the new one logs in. Its identity, 0 here, is
        // looked up first, and the lookup's progress dialog closes.
        CallDBSQLMethod.clearTableData(context, "user_data");
        Activity settings = tap(signedUpHome("0912000004"), R.id.toolbarSettingBtn, SettingsActivity.class);
        // Clears the identity so the wait below proves the password screen fetches it again,
        // getting 1.
        StaticVarRestore.getUser(context).setUserIdentity(0);
        Activity info = tap(settings, R.id.passwordEdit, UserInfoActivity.class);
        settleUntil(info, () -> StaticVarRestore.getUser(context).getUserIdentity() == 1);
        assertFalse(ImmersiveActivity.progressDialog.isShowing());
        type(info, R.id.oldPasswordInput, "abc123");
        type(info, R.id.passwordInput, "new456");
        type(info, R.id.passwordConfirmInput, "new456");
        assertEquals(info.getString(R.string.success), toastAfter(info, () -> info.findViewById(R.id.submit).performClick()));
        // A successful change closes the password screen.
        assertTrue(info.isFinishing());
        CallDBSQLMethod.clearTableData(context, "user_data");
        // Reaching the home screen with new456 shows the new password works on the server.
        home("0912000004", "new456");
    }

    @Test
    public void aProfileIsSavedOnTheServerAndAPickedAvatarShows() throws Exception {
        Activity settings = tap(signedUpHome("0912000005"), R.id.toolbarSettingBtn, SettingsActivity.class);
        // Taken before editing, since the server's record of the uploaded avatar is looked up by
        // this id.
        long id = StaticVarRestore.getUser(context).getUserId();
        Activity edit = tap(settings, R.id.idNumberEdit, UserEditActivity.class);
        type(edit, R.id.nameInput, "阿華");
        type(edit, R.id.idNumberInput, "A123456789");
        type(edit, R.id.phoneInput, "0912000005");
        // toolbar_text_btn saves the name, ID number and phone, and the server's reply gives the
        // success toast.
        assertEquals(edit.getString(R.string.success), toastAfter(edit, () -> edit.findViewById(R.id.toolbar_text_btn).performClick()));
        // The gallery app hands back the picked picture.
        edit.findViewById(R.id.userImg).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(context.getCacheDir(), "picked.png");
        // A solid red picture, so any pixel read back proves the picked image is the one shown.
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands the pick back as if the gallery had answered, with the file's Uri as the data.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Waits until the server has stored an avatar for this user.
        settleUntil(edit, () -> server.avatar(id) != null);
        ImageView avatar = settings.findViewById(R.id.userImageView);
        // The settings screen behind shows the new avatar: pixel (5, 5) of its bitmap is red.
        settleUntil(settings, () -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(5, 5) == Color.RED);
        CallDBSQLMethod.clearTableData(context, "user_data");
        // Logging in again after the local table was cleared proves the name and ID number come
        // back from the server.
        home("0912000005", "abc123");
        assertEquals("阿華", StaticVarRestore.getUser(context).getUserName());
        assertEquals("A123456789", PreferenceManager.getDefaultSharedPreferences(context).getString("id_number", null));
    }

    /** A guest's Settings row answers with the register prompt; yes opens UserRegister, where the phone sign-up is filled in. */
    Activity register(Activity settings, String phone) {
        settings.findViewById(R.id.idNumberEdit).performClick();
        dialog().findViewById(android.R.id.button1).performClick();
        Activity register = reach(settings, UserRegister.class);
        register.findViewById(R.id.signUpButton).performClick();
        type(register, R.id.nameInput, "小華");
        type(register, R.id.singUpPhone, phone);
        type(register, R.id.signUpPassword, "abc123");
        type(register, R.id.signUpPasswordConfirm, "abc123");
        return register;
    }

    @Test
    public void aGuestSignsUpFromTheRegisterPrompt() {
        Activity settings = tap(guestHome(), R.id.toolbarSettingBtn, SettingsActivity.class);
        Activity register = register(settings, "0912000006");
        register.findViewById(R.id.signUpConfirm).performClick();
        // Success closes the register screen and leaves the guest's settings screen updated in
        // place.
        settleUntil(register, register::isFinishing);
        assertEquals("小華", ((TextView) settings.findViewById(R.id.userNameView)).getText().toString());
        // A valid value of 1 marks the guest as turned into a real account.
        assertEquals(1, StaticVarRestore.getUser(context).getIsValid());
    }

    @Test
    public void facebookAndGoogleLoginsCreateAnAccountOnceAndFindItAfter() throws Exception {
        LoginManager.account = facebook("fb77", "臉書小美");
        tap(start(), R.id.fbLoginButton, HomeActivity.class);
        // The id the server gave the first Facebook login.
        long first = StaticVarRestore.getUser(context).getUserId();
        CallDBSQLMethod.clearTableData(context, "user_data");
        tap(start(), R.id.fbLoginButton, HomeActivity.class);
        // The same Facebook id logs into the same account, not a new one.
        assertEquals(first, StaticVarRestore.getUser(context).getUserId());
        CallDBSQLMethod.clearTableData(context, "user_data");
        GoogleSignIn.account = new GoogleSignInAccount("g88", "谷歌小強", "chiang@example.com", null);
        Activity login = start();
        login.findViewById(R.id.googleLoginButton).performClick();
        // Answers the Google sign-in screen with an empty result, and GoogleSignIn.account
        // supplies the account.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        reach(login, HomeActivity.class);
        // A Google account is a separate user from the Facebook one, with the Google name.
        assertNotEquals(first, StaticVarRestore.getUser(context).getUserId());
        assertEquals("谷歌小強", StaticVarRestore.getUser(context).getUserName());
    }

    @Test
    public void logoutClearsTheUserAndTheNextStartStaysAtLogin() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("form_name", "王小明").commit();
        Activity settings = tap(signedUpHome("0912000008"), R.id.toolbarSettingBtn, SettingsActivity.class);
        settings.findViewById(R.id.settingsLogout).performClick();
        // Confirms the logout prompt through its positive button.
        dialog().findViewById(android.R.id.button1).performClick();
        Activity login = reach(settings, UserLogin.class);
        // With the user cleared, the token lookup answers "fail".
        assertEquals("fail", CallDBSQLMethod.getUserTokenData(context));
        // Logout also removes form_name, set just before.
        assertTrue(!PreferenceManager.getDefaultSharedPreferences(context).contains("form_name"));
        Activity next = start();
        // After logout, start() opens no other screen: it stays on login with the skip button
        // showing.
        assertEquals(null, shadowOf(next).getNextStartedActivity());
        assertTrue(next.findViewById(R.id.skipLoginButton).isShown());
    }

    @Test
    public void refusals() throws Exception {
        // Staff redemption: a wrong staff password, then more points than the user has.
        Activity settings = tap(home(SEEDED, "abc123"), R.id.toolbarSettingBtn, SettingsActivity.class);
        assertEquals("兌換密碼錯誤，請洽工作人員", redeem(settings, "0000", "10"));
        // 100000 is far over the seeded 120 points.
        assertTrue(redeem(settings, STAFF, "100000").startsWith("芋頭點不足"));
        // A wrong old password.
        Activity info = tap(settings, R.id.passwordEdit, UserInfoActivity.class);
        type(info, R.id.oldPasswordInput, "nope");
        type(info, R.id.passwordInput, "x1");
        type(info, R.id.passwordConfirmInput, "x1");
        assertEquals(info.getString(R.string.wrong_old_password), toastAfter(info, () -> info.findViewById(R.id.submit).performClick()));
        // A bad Taiwan ID.
        Activity edit = tap(settings, R.id.idNumberEdit, UserEditActivity.class);
        // Differs from the accepted A123456789 only in the check digit, so the ID check rejects
        // it.
        type(edit, R.id.idNumberInput, "A123456788");
        assertEquals(edit.getString(R.string.invalid_id_number), toastAfter(edit, () -> edit.findViewById(R.id.toolbar_text_btn).performClick()));
        // A guest taking a phone number that already has an account stays a guest.
        CallDBSQLMethod.clearTableData(context, "user_data");
        Activity register = register(tap(guestHome(), R.id.toolbarSettingBtn, SettingsActivity.class), SEEDED);
        // SEEDED already has an account, so the sign-up is refused as a duplicate.
        assertEquals(register.getString(R.string.duplicate_account), toastAfter(register, () -> register.findViewById(R.id.signUpConfirm).performClick()));
        // A valid value still at 0 shows the guest was not turned into an account.
        assertEquals(0, StaticVarRestore.getUser(context).getIsValid());
    }
}
