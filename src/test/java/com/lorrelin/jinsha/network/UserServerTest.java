/*
 * Exercises sign-up, login and avatar upload against the stub server through the app's Volley
 * queue and its upload thread. post queues a StringRequest with a JSON body and blocks in
 * Result.await, which idles the main looper until the success or error listener sets the answer.
 * The avatar test writes the signed-up token into user_data, runs the upload thread, and asks the
 * server whether an image arrived for the id decoded from that token.
 */
package com.lorrelin.jinsha.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.lorrelin.jinsha.network.TestServer.Result;
import com.lorrelin.jinsha.object.UserObject;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.thread.UpdateUserImageThread;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.JinshaServer;

/**
 * Sign-up, login and avatar upload through the app's network layer against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class UserServerTest {
    /**
     * Started once for the class and stopped after its last test.
     */
    static JinshaServer server;
    /**
     * A fresh activity for each test serves as the Context for the request queue, the database and
     * the cache directory.
     */
    Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Posts a JSON body the way UserLogin does and returns the parsed answer. */
    JSONObject post(String url, final JSONObject body) throws Exception {
        final Result<String> answer = new Result<>();
        // The error listener sets null, and new JSONObject on null throws, so a failed request
        // fails the test instead of returning.
        MySingleton.getInstance(activity).addToRequestQueue(new StringRequest(Request.Method.POST, url, answer::set, error -> answer.set(null)) {
            @Override
            public byte[] getBody() {
                // String.getBytes uses the platform's default charset for the JSON text.
                return body.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        });
        return new JSONObject(answer.await());
    }

    JSONObject signUp(String phone, String password) throws Exception {
        return post("https://portal.example/jinsha/api/user/sign_v2", new JSONObject()
                .put("user_account", phone).put("user_password", password).put("client_os", "android"));
    }

    @Test
    public void signUpThenLoginChecksThePassword() throws Exception {
        JSONObject user = signUp("0912345678", "lion2021");
        assertEquals("success", user.getString("result"));

        // One object is reused: each put of user_password replaces the last, so the wrong and the
        // right try differ only in that field.
        JSONObject login = new JSONObject().put("login_type", "account").put("user_account", "0912345678").put("client_os", "android");
        String url = "https://portal.example/jinsha/api/user/login_v2";
        assertEquals("fail", post(url, login.put("user_password", "wrong")).getString("result"));
        JSONObject right = post(url, login.put("user_password", "lion2021"));
        assertEquals("success", right.getString("result"));
        // Logging in must return the same token that sign-up issued.
        assertEquals(user.getString("user_token"), right.getString("user_token"));
    }

    @Test
    public void anAvatarUploadReachesTheServer() throws Exception {
        JSONObject user = signUp("0987654321", "sand2021");
        ContentValues row = new ContentValues();
        row.put("user_token", user.getString("user_token"));
        row.put("user_name", user.getString("user_name"));
        row.put("is_valid", 1);
        // Clearing the table first leaves this as the only user_data row, marked valid.
        CallDBSQLMethod.clearTableData(activity, "user_data");
        CallDBSQLMethod.InsertDataBaseData(activity, "user_data", row);
        // The user id is taken from the token and is the key the server's stored avatar is looked
        // up by.
        long userId = UserObject.decodeUserId(user.getString("user_token"));

        File picture = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // createBitmap starts with all pixels zero, so this writes a fully transparent 40 by
            // 40 PNG.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Result<String> result = new Result<>();
        // The thread reports through the callback; await idles the main looper until it does and
        // fails after 60 seconds.
        UpdateUserImageThread.createNewThread(activity, result::set, Uri.fromFile(picture));

        assertEquals("success", result.await());
        assertNotNull(server.avatar(userId));
    }
}
