/*
 * Runs the app's entry screen, which checks the app version, prepares storage and then logs the
 * user in. On creation it asks the server whether this app version may run. It then requests
 * storage permissions, moves data from the old shared-storage folder into the app's own external
 * files folder when needed, and only then seeds default preferences, builds the views and tries an
 * automatic login from a stored token. If no stored token works, the user can log in with
 * Facebook, Google or a phone number with an optional password step, or can sign up or skip login;
 * each of these posts a JSON body through the shared Volley queue. A successful response is parsed
 * on a worker thread, stored as a user_data row and turned into the in-memory user, and
 * proceedActivity then opens DataVersionCheck and finishes this screen.
 */
package com.lorrelin.jinsha.jinsha;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.asynctask.DBCheckGetUserTokenAsynctask;
import com.lorrelin.jinsha.bitmap.BitmapUtils;
import com.lorrelin.jinsha.dialog.SystemDialog;
import com.lorrelin.jinsha.file.FilesFolderDelete;
import com.lorrelin.jinsha.file.FilesMkdir;
import com.lorrelin.jinsha.file.FilesMove;
import com.lorrelin.jinsha.network.ApiConnection;
import com.lorrelin.jinsha.network.MySingleton;
import com.lorrelin.jinsha.network.NetworkUtils;
import com.lorrelin.jinsha.object.UserObject;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.utility.Constant;
import com.lorrelin.jinsha.utility.PermissionUtils;
import com.lorrelin.jinsha.utility.StaticVarRestore;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deprecation warnings are silenced for the whole class, which uses PreferenceManager,
 * FacebookSdk.sdkInitialize and PackageInfo.versionCode.
 */
@SuppressWarnings("deprecation")
public class UserLogin extends ImmersiveActivity {
    //Non Class Variables
    final String TAG = "UserLogin";
    /**
     * customDialog holds the forced-update notice; permissionDialog holds the permission-denied
     * prompt, and it is dismissed before a new one is built so that at most one is showing.
     */
    Dialog customDialog, permissionDialog;
    /**
     * This Handler is created with the activity on the main thread, so it is bound to the main
     * looper. Runnables posted to it, as proceedActivity does, run on the UI thread even when they
     * are posted from a worker thread.
     */
    Handler postHandler = new Handler();
    //Login Values
    boolean isOnCreate = true, isTokenLoginStart = true, fbLogin = false, isGettingUserData = false;
    //fb
    CallbackManager callbackManager;
    //google
    GoogleSignInClient mGoogleSignInClient;
    //Views
    RelativeLayout lorreLinLogoView;
    /**
     * Each view is looked up in initialViews, and each stays null until initialActivity has run;
     * onBackPressed checks for null because of this.
     */
    View loginFrame, googleLoginBtn, phoneLoginBtn, phoneLoginView, phoneLoginViewClose, signUpButton, signUpView, signUpViewClose, signUpConfirm, signUpFrame, fbLoginBtn, skipLoginBtn;
    TextView loginPrivacy, forgetPassword;
    Button phoneLoginConfirm;
    EditText phoneInput, passwordInput, signUpName, signUpPhone, signUpPassword, signUpPasswordConfirm;
    /**
     * Only the background thread that builds the version-check request; the request itself runs on
     * the Volley queue.
     */
    Thread checkApk;
    /**
     * Worker thread that copies the old storage folder, so the UI thread stays free to show the
     * progress text.
     */
    Thread moveThread;

    /**
     * Startup chain: version check, then permission check, then an optional file move, then
     * initialActivity. Each step starts the next one from its callback, so the screen stays idle
     * until the server has answered or the check has failed.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The Facebook SDK is set up with the application context before super.onCreate. The
        // LoginManager and CallbackManager that initialActivity uses later depend on this.
        FacebookSdk.sdkInitialize(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        // Both ranking caches are cleared each time this screen is created, so a later screen
        // loads them again rather than reusing data from a previous session.
        StaticVarRestore.ranking = null;
        StaticVarRestore.rankingPR = null;
        // Only a parsed RtnCode of "F" blocks startup. A null response from the error path or an
        // unparsable body lands in the catch, where checkFirstPermission is still true, so the app
        // carries on as if the check had passed.
        checkApkUpdate(new DataMatchingMethod() {
            @Override
            public void onDataResponse(String response) {
                // This flag decides whether startup continues. It is cleared only in the "F"
                // branch, where the update dialog takes over and finishes the activity.
                boolean checkFirstPermission = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String rtCode = jsonObject.getString("RtnCode");
                    // The condition is true for every code except "F". For example, "S", "X" or an
                    // empty string all skip the dialog, and only "F" reaches the else branch.
                    if ("S".equals(rtCode) ||
                            !"F".equals(rtCode)) {

                    } else {
                        // On "F" the reply must hold RtnData with both message and url. If either
                        // key is missing, getString throws before the dialog is built, and the
                        // catch still sees checkFirstPermission as false, so nothing further
                        // happens on this screen.
                        checkFirstPermission = false;
                        JSONObject rtData = jsonObject.getJSONObject("RtnData");
                        final String message = rtData.getString("message");
                        final String url = rtData.getString("url");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog has only a confirm button (the negative slot is given
                                // null and -1), and it is made non-cancelable, so the user's only
                                // way out is to open the given address.
                                customDialog = SystemDialog.systemMessageDialog(UserLogin.this, getString(R.string.notice), message, getString(R.string.confirm), R.color.gray14, new SystemDialog.SystemDialogMethod() {
                                    @Override
                                    public void systemDialogOnClick() {
                                        Uri uri = Uri.parse(url);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(intent);
                                        // After the viewer intent is sent, this screen finishes,
                                        // so the user cannot continue with the blocked version.
                                        finish();
                                    }
                                }, null, -1, null);
                                customDialog.setCancelable(false);
                                if (customDialog != null) {
                                    customDialog.show();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                // This runs on whichever thread delivered the response: the Volley main-thread
                // callback, or the worker thread when building the request threw.
                if (checkFirstPermission) {
                    checkFirstPermission();
                }
            }
        });
    }

    /**
     * Builds a GET query with user_id, version, lang and client_os, and sends it through the
     * shared Volley queue. Every outcome reports back through dataMatchingMethod exactly once: the
     * raw body on success, and null on a network error or any exception while building the
     * request.
     */
    private void checkApkUpdate(final DataMatchingMethod dataMatchingMethod) {
        checkApk = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    // The cached id is used first. If it is zero or negative, the database helper
                    // is called and the static field is read again, because that call is expected
                    // to fill StaticVarRestore.tempUserId.
                    long userId = StaticVarRestore.tempUserId;
                    if (userId <= 0) {
                        CallDBSQLMethod.getUserTokenData(UserLogin.this);
                        userId = StaticVarRestore.tempUserId;
                    }
                    // A missing id is always sent as -1. For example, a cached 0 that stays 0
                    // after the database read becomes user_id=-1 in the query string.
                    if (userId <= 0) {
                        userId = -1;
                    }
                    nameValuePairs.add(new BasicNameValuePair("user_id", Long.toString(userId)));
                    // versionCode is the integer build number from the manifest. PackageManager
                    // lookups of the app's own package can throw NameNotFoundException, which the
                    // outer catch turns into a null response.
                    int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                    nameValuePairs.add(new BasicNameValuePair("version", Integer.toString(versionCode)));
                    // This is only the ISO language part of the default locale. For example, a
                    // zh_TW device sends "zh" and an en_US device sends "en".
                    String lang = Locale.getDefault().getLanguage();
                    nameValuePairs.add(new BasicNameValuePair("lang", lang));
                    nameValuePairs.add(new BasicNameValuePair("client_os", "android"));
                    String url = "https://portal.example/jinsha/api/app/version/check";
                    // ApiConnection appends the name/value pairs to the base address as GET
                    // parameters; this happens before the request object is built.
                    url = ApiConnection.addGetDataToUrl(url, nameValuePairs);
                    // Volley delivers both listeners on the main thread, so the callback from this
                    // request runs there even though the request was built on checkApk.
                    StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (dataMatchingMethod != null) {
                                dataMatchingMethod.onDataResponse(response);
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network failure is reported as null, which the caller treats the
                            // same as a passing check.
                            if (dataMatchingMethod != null) {
                                dataMatchingMethod.onDataResponse(null);
                            }
                        }
                    });
                    // Adding the request to the queue ends this thread's work; the thread does not
                    // wait for the reply.
                    MySingleton.getInstance(UserLogin.this).addToRequestQueue(stringRequest);
                } catch (Exception e) {
                    e.printStackTrace();
                    // On this path the callback runs on the checkApk worker thread, not on the
                    // main thread.
                    if (dataMatchingMethod != null) {
                        dataMatchingMethod.onDataResponse(null);
                    }
                }
            }
        });
        checkApk.start();
    }

    /**
     * Requests read and write access to external storage through PermissionUtils with request code
     * 0. Code 0 is the case that onRequestPermissionsResult handles when the user answers a system
     * prompt.
     */
    private void checkFirstPermission() {
        String[] needPermissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // When the permissions are already held, onPermissionGranted is the way forward. The work
        // is posted to the UI thread because checkFiles may read views later and moveFiles touches
        // a TextView directly.
        PermissionUtils.checkPermission(UserLogin.this, needPermissions, new PermissionUtils.PermissionListener() {
            @Override
            public void onPermissionGranted() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When the old folder still has data, initialActivity waits until the move
                        // has finished or failed. moveFiles calls onMoved from its worker thread,
                        // which is why that call is wrapped in runOnUiThread again.
                        if (checkFiles()) {
                            moveFiles(new MoveFilesListener() {
                                @Override
                                public void onMoved() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            initialActivity();
                                        }
                                    });
                                }
                            });
                        } else {
                            initialActivity();
                        }
                    }
                });
            }
        }, 0);
    }

    /**
     * Sets up the Facebook login callback, checks that this activity is the task root, binds the
     * views, prepares Google sign-in and, on the first call only, starts the token login. This
     * method can run from the permission-granted path in checkFirstPermission or from
     * onRequestPermissionsResult.
     */
    private void initialActivity() {
        SharedPreferences appData = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A default AppIntro JSON document is written only when the key is absent, so a value
        // saved earlier is never overwritten by this default.
        String appIntroString = appData.getString("AppIntro", null);
        if (appIntroString == null) {
            SharedPreferences.Editor editor = appData.edit();
            editor.putString("AppIntro", "{\"id\":\"1\",\"introTv\":\"\\u91d1\\u9580\\u91d1\\u6c99\\u93ae\\uff0c\\u4f4d\\u65bc\\u91d1\\u9580\\u5cf6\\u7684\\u6771\\u5317\\u89d2\\uff0c\\u662f\\u4e00\\u500b\\u5145\\u6eff\\u53e4\\u6a38\\u8207\\u6b77\\u53f2\\u6c1b\\u570d\\u7684\\u6240\\u5728\\u3002\\u6f2b\\u6b65\\u65bc\\u5176\\u4e2d\\uff0c\\u611f\\u53d7\\u8457\\u7dbf\\u5ef6\\u7684\\u9ea5\\u7530\\u8207\\u6eab\\u6696\\u7684\\u967d\\u5149\\uff0c\\u7368\\u81ea\\u4e00\\u4eba\\u4e5f\\u80fd\\u63a5\\u6536\\u5230\\u4f86\\u81ea\\u5927\\u81ea\\u7136\\u7684\\u79ae\\u8b9a\\uff1b\\u6216\\u8005\\u727d\\u8457\\u6200\\u4eba\\u7684\\u624b\\u8d70\\u904e\\u795e\\u79d8\\u5e7d\\u7f8e\\u7684\\u7345\\u5c71\\u6d77\\u7058\\uff1b\\u4e5f\\u53ef\\u80fd\\u651c\\u5bb6\\u5e36\\u7737\\uff0c\\u89c0\\u8cde\\u8ecd\\u65c5\\u6642\\u671f\\u7559\\u4e0b\\u7684\\u8c50\\u5bcc\\u6587\\u5316\\u907a\\u7522\\u3002\\n\\u800c\\u6563\\u843d\\u65bc\\u91d1\\u6c99\\u93ae\\u5404\\u5730\\u7684\\u98a8\\u7345\\u723a\\uff0c\\u5916\\u578b\\u500b\\u500b\\u8a0e\\u559c\\u6709\\u7279\\u8272\\uff0c\\u6bcf\\u5c0a\\u98a8\\u7345\\u723a\\u4e5f\\u90fd\\u6709\\u5c6c\\u65bc\\u5b83\\u5011\\u7368\\u7279\\u7684\\u5c0f\\u6545\\u4e8b\\uff0c\\u5728\\u9019\\u88e1\\uff0c\\u6642\\u5149\\u65c5\\u8005\\u6709\\u5c01\\u4fe1\\u8981\\u7d66\\u4f86\\u5230\\u6b64\\u8655\\u7684\\u670b\\u53cb\\uff1a\\n\\n\\u89aa\\u611b\\u7684\\u670b\\u53cb\\uff0c\\u6211\\u662f\\u6642\\u5149\\u65c5\\u8005\\uff0c\\u7a7f\\u68ad\\u65bc\\u6642\\u9593\\u53ca\\u7a7a\\u9593\\u4e4b\\u4e2d\\uff0c\\u5b88\\u8b77\\u8457\\u6240\\u6709\\u8207\\u571f\\u5730\\u53ca\\u4eba\\u60c5\\u9023\\u7d50\\u4e4b\\u7269\\u3002\\n\\u5e7e\\u767e\\u5e74\\u4f86\\u98a8\\u7345\\u723a\\u93ae\\u5b88\\u5728\\u91d1\\u9580\\u7684\\u571f\\u5730\\u4e0a\\uff0c\\u62b5\\u64cb\\u98a8\\u715e\\u3001\\u7834\\u89e3\\u6751\\u843d\\u6c96\\u72af\\uff0c\\u6b77\\u7d93\\u6642\\u9593\\u7684\\u6d41\\u901d\\u53ca\\u6d77\\u98a8\\u7684\\u4fb5\\u8755\\uff0c\\u9700\\u8981\\u7d30\\u5fc3\\u5730\\u4fee\\u5fa9\\u3002\\u9019\\u6b21\\u6211\\u5c07\\u501f\\u52a9\\u4f60\\u7684\\u529b\\u91cf\\uff0c\\u6062\\u5fa9\\u98a8\\u7345\\u723a\\u6614\\u65e5\\u610f\\u6c23\\u98a8\\u767c\\u7684\\u6a21\\u6a23\\uff01\\n\\u73fe\\u5728\\u5c31\\u5229\\u7528\\u4f60\\u624b\\u4e0a\\u7684\\u884c\\u52d5\\u88dd\\u7f6e\\u4ee5\\u53caGPS\\u5b9a\\u4f4d\\u7cfb\\u7d71\\uff0c\\u5c0b\\u627e\\u9019\\u4e9b\\u6563\\u4f48\\u5728\\u91d1\\u6c99\\u93ae\\u5404\\u500b\\u6751\\u843d\\u7684\\u98a8\\u7345\\u723a\\uff0c\\u5c07\\u6bcf\\u500b\\u98a8\\u7345\\u723a\\u6536\\u5165\\u81f3\\u5716\\u9451\\u4e4b\\u4e2d\\uff01\\n\\n\\n\\n\\uff0d\\n\\u8cc7\\u6599\\u53c3\\u8003\\uff1a\\u91d1\\u9580\\u89c0\\u5149\\u65c5\\u904a\\u7db2\\u3001\\u91d1\\u9580\\u7e23\\u653f\\u5e9c\\u5168\\u7403\\u8cc7\\u8a0a\\u7db2\\u3001\\u81fa\\u7063\\u597d\\u884c\\u7db2\",\"image_count\":\"7\",\"image_url\":\"https:\\/\\/s3-ap-northeast-1.amazonaws.com\\/sample-media-bucket\\/projectImage\\/jinsha\\/about\\/images\\/aboutImage_15262847561.jpg\",\"image_array\":\"https:\\/\\/s3-ap-northeast-1.amazonaws.com\\/sample-media-bucket\\/projectImage\\/jinsha\\/about\\/images\\/aboutImage_15262847561.jpg,https:\\/\\/s3-ap-northeast-1.amazonaws.com\\/sample-media-bucket\\/projectImage\\/jinsha\\/about\\/images\\/aboutImage_15262847562.jpg,https:\\/\\/s3-ap-northeast-1.amazonaws.com\\/sample-media-bucket\\/projectImage\\/jinsha\\/about\\/images\\/aboutImage_15262847573.jpg,https:\\/\\/s3-ap-northeast-1.amazonaws.com\\/sample-media-bucket\\/projectImage\\/jinsha\\/about\\/images\\/aboutImage_15262847574.jpg,https:\\/\\/s3-ap-northeast-1.amazonaws.com\\/sample-media-bucket\\/projectImage\\/jinsha\\/about\\/images\\/aboutImage_15262847585.jpg\",\"image_name_array\":\"aboutImage_15262847561.jpg,aboutImage_15262847562.jpg,aboutImage_15262847573.jpg,aboutImage_15262847574.jpg,aboutImage_15262847585.jpg\",\"voice_url\":\"https:\\/\\/s3-ap-northeast-1.amazonaws.com\\/sample-media-bucket\\/projectImage\\/jinsha\\/about\\/about_voice.mp3?1526442986\",\"update_time\":\"2018-05-17 16:09\"}");
            editor.apply();
        }

        // The callback manager must exist before the Facebook login starts. onActivityResult
        // forwards any result whose code is not 101 to it, and skips this if it is still null.
        callbackManager = CallbackManager.Factory.create();
        // Callback registration
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("Success", "Login");
                final AccessToken accessToken = loginResult.getAccessToken();
                // After Facebook login succeeds, a Graph "me" request fetches the fields listed in
                // the parameters below. That request runs asynchronously, and its onCompleted
                // builds the server login body.
                GraphRequest request = GraphRequest.newMeRequest(
                        accessToken,
                        new GraphRequest.GraphJSONObjectCallback() {

                            @Override
                            public void onCompleted(
                                    JSONObject object,
                                    GraphResponse response) {
                                // A null object means the Graph request failed. That case only
                                // shows a toast and closes the progress dialog, and no server call
                                // is made.
                                if (object != null) {
                                    final JSONObject jsonObject = new JSONObject();
                                    try {
                                        // The loading dialog opened here is closed on every later
                                        // path: by the worker thread's finally-style call, by the
                                        // Volley error listener or by the JSONException catch.
                                        popLoadingDialog(UserLogin.this);
                                        final String email = object.optString("email");
                                        String username = object.optString("name");
                                        String fbId = object.optString("id");
                                        // The picture URL is read from the nested picture.data.url
                                        // object that the type(large) field in the parameters
                                        // below asks for.
                                        String profilePic = object.optJSONObject("picture").getJSONObject("data").getString("url");
                                        jsonObject.put("facebook_id", fbId);
                                        jsonObject.put("facebook_login_token", accessToken.getToken());
                                        jsonObject.put("user_name", username);
                                        jsonObject.put("profile_pic", profilePic);
                                        jsonObject.put("email", email);
                                        jsonObject.put("login_type", "facebook");
                                        jsonObject.put("client_os", "android");
                                        // The Facebook login body is posted to the same login_v2
                                        // endpoint used by the Google and phone logins, and
                                        // login_type tells the server which id fields to expect.
                                        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://portal.example/jinsha/api/user/login_v2", new com.android.volley.Response.Listener<String>() {
                                            @Override
                                            public void onResponse(final String response) {
                                                /*
                                                 * Handle the login response, then page to main menu
                                                 * */
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Parsing and file work run on a new thread because
                                                        // the profile image may be downloaded. Any missing
                                                        // key or failed parse drops to the catch and shows
                                                        // the network message.
                                                        try {
                                                            JSONObject responseObject = new JSONObject(response);
                                                            final String result = responseObject.getString("result");
                                                            // Any result other than "success" only shows the
                                                            // generic error toast; the Facebook path does not
                                                            // tell failure codes apart.
                                                            if (result.equals("success")) {
                                                                String userImage = responseObject.getString("user_image");
                                                                String userImagePath = Constant.USER_FOLDER_PATH + "userImage.png";
                                                                if (!FilesMkdir.checkFileExist(userImagePath)) {
                                                                    //File not exist
                                                                    if (NetworkUtils.checkConnectivityStatus(UserLogin.this)) {
                                                                        userImagePath = FilesMkdir.mkdirsImageUrlPathFile(UserLogin.this, userImage, Constant.USER_FOLDER_PATH, "userImage.png");
                                                                    }
                                                                } else {
                                                                    userImagePath = "file://" + userImagePath;
                                                                }
                                                                // The server's id_number is kept in default shared
                                                                // preferences, separately from the user_data row
                                                                // inserted below.
                                                                String phoneToken = responseObject.getString("id_number");
                                                                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(UserLogin.this);
                                                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                                                editor.putString("id_number", phoneToken);
                                                                editor.apply();
                                                                ContentValues contentValues = new ContentValues();
                                                                contentValues.put("user_token", responseObject.getString("user_token"));
                                                                contentValues.put("user_name", responseObject.getString("user_name"));
                                                                contentValues.put("user_intro", responseObject.getString("user_intro"));
                                                                contentValues.put("user_image_uri", userImagePath);
                                                                contentValues.put("gap_version", 0);
                                                                contentValues.put("user_image", userImage);
                                                                contentValues.put("email", responseObject.getString("email"));
                                                                contentValues.put("user_nickname", responseObject.getString("user_nickname"));
                                                                contentValues.put("user_gender", responseObject.getInt("user_gender"));
                                                                contentValues.put("user_birth", responseObject.getString("user_birth"));
                                                                contentValues.put("user_auth", responseObject.getString("user_auth"));
                                                                contentValues.put("account", responseObject.getString("account"));
                                                                contentValues.put("fb_id", responseObject.getString("fb_id"));
                                                                // These flags are stored as 1 only when the key is
                                                                // present, not null and equal to 1. A missing key, a
                                                                // JSON null or a value such as 2 becomes 0;
                                                                // JSONObject.isNull is true both for missing keys
                                                                // and for null values.
                                                                contentValues.put("user_information_email_receive", (!responseObject.isNull("user_information_email_receive") && responseObject.getInt("user_information_email_receive") == 1) ? 1 : 0);
                                                                contentValues.put("is_valid", (!responseObject.isNull("is_valid") && responseObject.getInt("is_valid") == 1) ? 1 : 0);
                                                                CallDBSQLMethod.InsertDataBaseData(UserLogin.this, "user_data", contentValues);
                                                                // fbLogin is true on this path, so getNewUserData
                                                                // only builds and stores the user object and leaves
                                                                // navigation to the proceedActivity call below.
                                                                getNewUserData(response, 0);
                                                                // The true argument makes proceedActivity close the
                                                                // progress dialog as it starts DataVersionCheck.
                                                                // Because the call posts through postHandler, it is
                                                                // allowed from this worker thread.
                                                                Intent intent = new Intent(UserLogin.this, DataVersionCheck.class);
                                                                intent.setAction("com.lorrelin.intent.login_menu_entrance");
                                                                proceedActivity(intent, true, 0);
                                                            } else {
                                                                UserLogin.this.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        Toast.makeText(getApplicationContext(), R.string.error_msg, Toast.LENGTH_SHORT).show();
                                                                    }
                                                                });
                                                            }
                                                        } catch (Exception e) {
                                                            UserLogin.this.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Toast.makeText(getApplicationContext(), R.string.network_message, Toast.LENGTH_SHORT).show();
                                                                }
                                                            });
                                                        }
                                                        // Both of these steps run after success, after a
                                                        // failure result and after an exception, so the
                                                        // loading dialog is closed on every response path.
                                                        closeLoadingDialog(UserLogin.this);
                                                        isGettingUserData = false;
                                                    }
                                                }).start();
                                            }
                                        }, new com.android.volley.Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                /*
                                                 * 登入錯誤
                                                 * */
                                                ImmersiveActivity.closeLoadingDialog(UserLogin.this);
                                                // On a network error the response thread is never
                                                // started, so this listener does the same cleanup
                                                // itself on the main thread.
                                                isGettingUserData = false;
                                                Toast.makeText(getApplicationContext(), R.string.network_message, Toast.LENGTH_SHORT).show();
                                            }
                                        }) {
                                            @Override
                                            public byte[] getBody() throws AuthFailureError {
                                                // The JSON text is sent as the raw body.
                                                // String.getBytes uses the platform default charset,
                                                // which is UTF-8 on Android.
                                                return jsonObject.toString().getBytes();
                                            }

                                            @Override
                                            public String getBodyContentType() {
                                                // Overriding the content type keeps Volley from
                                                // labelling the body as form-encoded, its default
                                                // for requests with a body.
                                                return "application/json";
                                            }
                                        };
                                        MySingleton.getInstance(UserLogin.this).addToRequestQueue(stringRequest);

                                    } catch (JSONException e) {
                                        Log.e(TAG, e.toString());
                                        Toast.makeText(UserLogin.this, getString(R.string.network_message), Toast.LENGTH_SHORT).show();
                                        isGettingUserData = false;
                                        ImmersiveActivity.closeLoadingDialog(UserLogin.this);

                                    }
                                } else {
                                    // The null-object branch calls closeProgressDialog rather than
                                    // closeLoadingDialog, because popLoadingDialog runs only
                                    // inside the non-null branch.
                                    Toast.makeText(UserLogin.this, getString(R.string.network_message), Toast.LENGTH_SHORT).show();
                                    closeProgressDialog();
                                }
                            }
                        });

                Bundle parameters = new Bundle();
                // Asks for the four fields read in onCompleted; picture.type(large) makes the
                // picture field come back as a nested object.
                parameters.putString("fields", "id,name,email,picture.type(large)");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // A cancelled Facebook login only closes the progress dialog and leaves the login
                // buttons available.
                closeProgressDialog();
            }

            @Override
            public void onError(FacebookException exception) {
                Log.e(TAG, exception.getMessage());
                closeProgressDialog();
                Toast.makeText(getApplicationContext(), R.string.network_message, Toast.LENGTH_LONG).show();
            }
        });
        // Sizes for the grid layouts are worked out from this activity once, before any later
        // screen needs them.
        BitmapUtils.getGridItemSize(this);
        // If the launcher starts this activity while the app already has a task, this extra
        // instance finishes before any views are bound, and the existing task is shown instead.
        // The Facebook callback registered above has already been set up by then.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            return;
        }
        // Views must be bound before Google sign-in and token login, since executeTokenLogin later
        // hides lorreLinLogoView.
        initialViews();
        /* Google Sign In */
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // The client asks for the basic profile plus email; handleGoogleLogin reads id, display
        // name, email and photo from the account it returns.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // initialActivity can run more than once, but this flag lets the token login start only on
        // the first run.
        if (isOnCreate) {
            isOnCreate = false;
            loginActions();
        }
    }

    /* Whether old data in shared storage still has to be moved to the app folder. */
    private boolean checkFiles() {
        // Once a move has finished, the transfer flag in default preferences is true, and this
        // method returns false from then on without touching storage.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean targetIsTransferred = sharedPreferences.getBoolean("target_29_file_space_transfer_record", false);
        if (!targetIsTransferred) {
            // The old location is a hidden .Jinsha folder at the root of shared external storage,
            // and its existence alone decides whether a move is needed.
            String oldPath = Environment.getExternalStorageDirectory() + "/.Jinsha/";
            return FilesMkdir.checkFileExist(oldPath);
        } else {
            return false;
        }
    }

    /**
     * Callback that moveFiles calls once, from its worker thread, whether the move worked or
     * failed.
     */
    interface MoveFilesListener {
        void onMoved();
    }

    /**
     * Moves the old shared-storage folder into the app-specific external files folder and shows
     * the percentage done in the downloadMsg view. The transfer flag is set only after
     * moveDirectory returns. If moveDirectory throws, the flag stays false and the move is tried
     * again on the next launch if the old folder is still there.
     */
    private void moveFiles(final MoveFilesListener moveFilesListener) {
        final TextView loginMsg = findViewById(R.id.downloadMsg);
        // The progress text starts at 0% and stays visible; initialActivity does not hide it
        // later.
        loginMsg.setText(getString(R.string.android_update_handle_hint) + "0%");
        loginMsg.setVisibility(View.VISIBLE);
        moveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String oldPath = Environment.getExternalStorageDirectory() + "/.Jinsha/";
                String newPath = getExternalFilesDir(null) + "/.Jinsha/";
                try {
                    Log.e("MOVE", "START");
                    // The total byte size is measured before copying begins, and every progress
                    // percentage is computed against that total.
                    final long fileSize = FilesMove.dirSize(new File(oldPath));
                    FilesMove.moveDirectory(new File(oldPath), new File(newPath), new FilesMove.ProgressListener() {
                        // The running total lives in the anonymous listener, so each call to
                        // onProgress adds the bytes just reported to everything moved so far.
                        long totalCounter = 0;
                        DecimalFormat decimalFormat = new DecimalFormat("#0");

                        @Override
                        public void onProgress(int counter) {
                            totalCounter += counter;
                            // Percentage equals bytes moved divided by one hundredth of the total,
                            // rounded by the "#0" pattern. For example, a total of 2,000,000 bytes
                            // with 500,000 moved gives 500000 / 20000 = 25, shown as "25%".
                            final String percentage = decimalFormat.format(((double) totalCounter) / (((double) fileSize) / 100));
                            UserLogin.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loginMsg.setText(getString(R.string.android_update_handle_hint) + percentage + "%");
                                }
                            });
                        }
                    });
                    // The flag is written before the old folder is deleted. If the delete then
                    // throws, checkFiles still returns false next time, and the old copy is not
                    // moved again.
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("target_29_file_space_transfer_record", true);
                    editor.apply();
                    Log.e("DELETE", "START");
                    // The old folder is removed only after every file has been copied to the new
                    // location.
                    FilesFolderDelete.deleteDirectory(new File(oldPath));
                    Log.e("MOVE & DELETE", "COMPLETE");
                    moveFilesListener.onMoved();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure still calls onMoved, so the screen goes on to initialActivity
                    // rather than staying on the progress text.
                    moveFilesListener.onMoved();
                }

            }
        });
        moveThread.start();
    }

    /**
     * Handles the system permission prompt for request code 0, the code passed in
     * checkFirstPermission. Codes other than 0 are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // An empty result array means the prompt was interrupted. It gets the same
                // settings-or-quit dialog as a denial.
                if (grantResults.length > 0) {
                    //Test if accept all the permissions
                    boolean acceptAll = true;
                    for (int result : grantResults) {
                        if (result == PackageManager.PERMISSION_DENIED) {
                            acceptAll = false;
                            break;
                        }
                    }
                    // If every permission was granted, this path goes straight to initialActivity;
                    // it does not make the checkFiles and moveFiles step that the already-granted
                    // path in checkFirstPermission makes.
                    if (acceptAll) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initialActivity();
                            }
                        });
                    } else {
                        // A previous permission dialog is dismissed first, so repeated results do
                        // not stack dialogs on top of each other.
                        if (permissionDialog != null) {
                            permissionDialog.dismiss();
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(UserLogin.this);
                        builder.setMessage(R.string.permission_request)
                                .setPositiveButton(R.string.permission_setting, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent();
                                        // Opens the system details page for this package so the
                                        // user can grant storage access by hand; the activity then
                                        // finishes, and a later launch checks the permissions
                                        // again.
                                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                        finish();
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, final int id) {
                                        // Cancelling closes the dialog and finishes the activity,
                                        // because the screen cannot go on without storage access.
                                        permissionDialog.dismiss();
                                        finish();
                                    }
                                });
                        // Create and show the dialog
                        permissionDialog = builder.create();
                        permissionDialog.show();
                    }
                } else {
                    // This dialog is the same as the denied case above. The user can either go to
                    // settings or quit.
                    if (permissionDialog != null) {
                        permissionDialog.dismiss();
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(UserLogin.this);
                    builder.setMessage(R.string.permission_request)
                            .setPositiveButton(R.string.permission_setting, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent();
                                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                    finish();
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, final int id) {
                                    permissionDialog.dismiss();
                                    finish();
                                }
                            });
                    // Create and show the dialog
                    permissionDialog = builder.create();
                    permissionDialog.show();

                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back steps down the panels in order: sign-up returns to the phone login panel, phone
        // login returns to the button list, and only then does the system default apply.
        if (signUpView != null && signUpView.getVisibility() == View.VISIBLE) {
            signUpView.setVisibility(View.GONE);
            phoneLoginView.setVisibility(View.VISIBLE);
        } else if (phoneLoginView != null && phoneLoginView.getVisibility() == View.VISIBLE) {
            phoneLoginView.setVisibility(View.GONE);
        } else {
            super. onBackPressed();
        }
    }

    /**
     * Looks up every view and wires its click listener. Listeners read the EditText fields when
     * clicked, so the sign-up inputs can be assigned further down, after the listeners that use
     * them are created.
     */
    private void initialViews() {
        /* Pop World Logo View */
        lorreLinLogoView = findViewById(R.id.lorreLinLogoView);
        /* Login buttons */
        /* fb */
        fbLoginBtn = findViewById(R.id.fbLoginButton);
        // initialFBLogin sets fbLogin before starting the Facebook flow, and getNewUserData uses
        // that flag to skip its own navigation.
        fbLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initialFBLogin();
            }
        });
        /* google */
        googleLoginBtn = findViewById(R.id.googleLoginButton);
        googleLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendGoogleSignInRequest();
            }
        });

        /* phone */
        phoneLoginView = findViewById(R.id.phoneLoginView);
        phoneInput = findViewById(R.id.phoneInput);
        passwordInput = findViewById(R.id.passwordInput);
        phoneLoginBtn = findViewById(R.id.phoneLoginButton);
        // Opening the phone panel always resets it to the number-only step: number visible,
        // password and forgot-password hidden, and the button labelled continue. This happens even
        // if a previous attempt had reached the password step.
        phoneLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneInput.setVisibility(View.VISIBLE);
                forgetPassword.setVisibility(View.GONE);
                passwordInput.setVisibility(View.GONE);
                phoneLoginConfirm.setText(R.string.continue_string);
                phoneLoginView.setVisibility(View.VISIBLE);
                hideSoftKeyboard();
            }
        });
        phoneLoginConfirm = findViewById(R.id.phoneLoginConfirm);
        // The confirm button serves both steps. On the first step it sends the number alone; after
        // the server replies need_password, the hidden number input still holds its text and is
        // sent again together with the password.
        phoneLoginConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* Check valid or not */
                boolean isValid = false;
                if (phoneInput != null && phoneInput.getText() != null) {
                    String phoneNumber = phoneInput.getText().toString();
                    // A number is valid only if it is exactly 10 characters and starts with "09".
                    // For example, "0912345678" passes, while "912345678" (9 characters) and
                    // "0812345678" both fail. Other characters are not checked.
                    if (phoneNumber != null && phoneNumber.length() == 10) {
                        if (phoneNumber.charAt(0) == '0' &&
                                phoneNumber.charAt(1) == '9') {
                            isValid = true;
                        }
                    }
                }
                String password = null;
                // A password is sent only while its field is visible. On the first step it stays
                // null, so sendPhoneLoginRequest leaves the user_password key out of the body.
                if (passwordInput != null && passwordInput.getVisibility() == View.VISIBLE && passwordInput.getText() != null) {
                    password = passwordInput.getText().toString();
                }
                if (isValid) {
                    // The number is read again from the input here rather than reusing
                    // phoneNumber, which is scoped inside the validation block.
                    sendPhoneLoginRequest(phoneInput.getText().toString(),password);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.phone_form_not_match, Toast.LENGTH_SHORT).show();
                }
                hideSoftKeyboard();
            }
        });
        phoneLoginViewClose = findViewById(R.id.phoneLoginViewClose);
        phoneLoginViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneLoginView.setVisibility(View.GONE);
                hideSoftKeyboard();
            }
        });
        skipLoginBtn = findViewById(R.id.skipLoginButton);
        skipLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSkipLoginClick();
            }
        });

        signUpButton = findViewById(R.id.signUpButton);
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-up replaces the phone panel; closing sign-up or pressing back brings the
                // phone panel back.
                phoneLoginView.setVisibility(View.GONE);
                signUpView.setVisibility(View.VISIBLE);
                hideSoftKeyboard();
            }
        });

        /* Sign Up View */
        signUpView = findViewById(R.id.signUpView);
        signUpViewClose = findViewById(R.id.signUpViewClose);
        signUpViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUpView.setVisibility(View.GONE);
                phoneLoginView.setVisibility(View.VISIBLE);
                hideSoftKeyboard();
            }
        });

        // Sign-up checks the phone number first and the passwords second, so when both are wrong
        // only the phone-format toast appears. The name is optional and is passed as null if its
        // field is missing.
        signUpConfirm = findViewById(R.id.signUpConfirm);
        signUpConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = null;
                String signUpPasswordString = null;
                String signUpPasswordConfirmString = null;
                String signUpNameString = null;
                boolean isPhoneValid = false;
                boolean isPasswordValid = false;
                // The phone rule is the same as for login: 10 characters starting with "09".
                if (signUpPhone != null && signUpPhone.getText() != null) {
                    phoneNumber = signUpPhone.getText().toString();
                    if (phoneNumber != null && phoneNumber.length() == 10) {
                        if (phoneNumber.charAt(0) == '0' &&
                                phoneNumber.charAt(1) == '9') {
                            isPhoneValid = true;
                        }
                    }
                }
                if (signUpPassword != null && signUpPassword.getText() != null) {
                    signUpPasswordString = signUpPassword.getText().toString();
                }
                if (signUpPasswordConfirm != null && signUpPasswordConfirm.getText() != null) {
                    signUpPasswordConfirmString = signUpPasswordConfirm.getText().toString();
                }
                // Both password fields must be non-empty and equal. For example, "abc" and "abc"
                // pass, "abc" and "abd" fail, and two empty fields fail as well.
                if (signUpPasswordString != null &&
                        signUpPasswordString.length() > 0 &&
                        signUpPasswordConfirmString != null &&
                        signUpPasswordConfirmString.length() > 0) {
                    if (signUpPasswordString.equals(signUpPasswordConfirmString)) {
                        isPasswordValid = true;
                    }
                }
                if (signUpName != null && signUpName.getText() != null) {
                    signUpNameString = signUpName.getText().toString();
                }
                if (!isPhoneValid) {
                    Toast.makeText(getApplicationContext(), R.string.phone_form_not_match, Toast.LENGTH_SHORT).show();
                } else {
                    if (!isPasswordValid) {
                        Toast.makeText(getApplicationContext(), R.string.password_signup_alert, Toast.LENGTH_SHORT).show();
                    } else {
                        sendSignUpRequest(phoneNumber, signUpPasswordString, signUpNameString);
                    }
                }
                hideSoftKeyboard();
            }
        });

        /* Sign up page inputs */
        signUpName = findViewById(R.id.nameInput);
        signUpPhone = findViewById(R.id.singUpPhone);
        signUpPassword = findViewById(R.id.signUpPassword);
        signUpPasswordConfirm = findViewById(R.id.signUpPasswordConfirm);

        forgetPassword = findViewById(R.id.forgetPassword);
        // The link text comes from an HTML string resource, and the legacy mode keeps the
        // paragraph spacing of the older Html.fromHtml.
        forgetPassword.setText(HtmlCompat.fromHtml(getString(R.string.forget_password), HtmlCompat.FROM_HTML_MODE_LEGACY));
        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the browser is wrapped in a try, so a device with no app for ACTION_VIEW
                // only logs the exception and the screen stays as it is.
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/jinsha/password/forget"));
                    startActivity(browserIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        loginPrivacy = findViewById(R.id.loginPrivacy);
        loginPrivacy.setText(HtmlCompat.fromHtml(getString(R.string.login_privacy), HtmlCompat.FROM_HTML_MODE_LEGACY));
        loginPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent privacyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/jinsha/privacy"));
                    startActivity(privacyIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Token login runs only while isTokenLoginStart is true. executeTokenLogin clears that flag at
     * once, so a second call does nothing.
     */
    public void loginActions() {
        if (isTokenLoginStart) {
            executeTokenLogin();
        }
    }

    private void executeTokenLogin() {
        // The flag is cleared before the async task starts, so a repeated call during the lookup
        // cannot start a second one.
        isTokenLoginStart = false;
        new DBCheckGetUserTokenAsynctask(UserLogin.this, new DBCheckGetUserTokenAsynctask.CheckGetUserTokenMethod() {
            @Override
            public void afterCheckGetUserToken(String response) {
                // Any response other than the literal "fail" counts as a valid stored login, and
                // the screen moves to DataVersionCheck without showing the login buttons.
                if (!response.equals("fail")) {
                    Intent intent = new Intent(UserLogin.this, DataVersionCheck.class);
                    intent.setAction("com.lorrelin.intent.login_menu_entrance");
                    // The one-second delay leaves the logo view on screen before the next activity
                    // opens. Passing false means no progress dialog is closed, because none was
                    // opened for token login.
                    proceedActivity(intent, false, 1000);
                } else {
                    //Remove cached user files
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // After a failed token check, the cached user folder, including
                                // userImage.png, is deleted off the main thread, so the next login
                                // downloads a fresh profile image.
                                FilesFolderDelete.delete(Constant.USER_FOLDER_PATH);
                            } catch (Exception e) {
                                Log.d(TAG, e.toString());
                            }
                        }
                    }).start();
                    // After the same one-second delay, the logo view is hidden and the login
                    // controls under it can be used.
                    postHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (lorreLinLogoView != null) {
                                lorreLinLogoView.setVisibility(View.GONE);
                            }
                        }
                    }, 1000);
                }
            }
        });
    }

    /*
     * FB Login methods
     *
     * */
    private void initialFBLogin() {
        // fbLogin stays true until another login path resets it, and it tells getNewUserData not
        // to navigate, because the Facebook response handler does that itself.
        fbLogin = true;
        /* Facebook Login */
        LoginManager.getInstance().logInWithReadPermissions(UserLogin.this, Arrays.asList("email"));
    }

    /**
     * Builds a UserObject from a login or sign-up response and stores it through
     * StaticVarRestore.setUser, then navigates according to type: 0 for login, 1 for sign-up, and
     * 2 for a login variant that behaves like 0. Any required key that is missing or has the wrong
     * type sends control to the catch, where the toast shown depends on type.
     */
    public void getNewUserData(String response, int type) {
        try {
            JSONObject userData = new JSONObject(response);
            long fbId = -1;
            // fb_id is optional here. If it is missing or cannot be read as a number, fbId stays
            // -1, and the rest of the parse goes on.
            try {
                fbId = userData.getLong("fb_id");
            } catch (Exception e) {
                Log.e(TAG, "No FB id exist.");
            }
            UserObject user = new UserObject(
                    userData.getString("email"),
                    userData.getString("account"),
                    userData.getString("user_token"),
                    userData.getString("user_nickname"),
                    0,
                    fbId,
                    userData.getInt("user_traveler_status"),
                    "file://" + Constant.USER_FOLDER_PATH + "userImage.png",
                    userData.getString("user_image"),
                    userData.getInt("user_auth"),
                    userData.getInt("guide_create_num"),
                    userData.getInt("guide_recommend_num"),
                    userData.getString("user_intro"),
                    userData.getInt("is_valid"),
                    this
            );
            // user_id is required. Without it, the user is never stored and control goes to the
            // catch.
            user.setUserId(userData.getLong("user_id"));
            StaticVarRestore.setUser(user);
            // For type 0, navigation happens only when fbLogin is false. The Google, phone and
            // skip paths reset the flag, so they navigate here, and the Facebook path calls
            // proceedActivity itself.
            if (type == 0) {
                /* 登入成功 */
                if (!fbLogin) {
                    Intent intent = new Intent(this, DataVersionCheck.class);
                    intent.setAction("com.lorrelin.intent.login_menu_entrance");
                    proceedActivity(intent, false, 0);
                }
            } else {
                // Sign-up always navigates after its success toast, whatever fbLogin is, since
                // sendSignUpRequest resets the flag anyway.
                if (type == 1) {
                    /* 註冊成功 */
                    Toast.makeText(this, getString(R.string.signup_success), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(this, DataVersionCheck.class);
                    intent.setAction("com.lorrelin.intent.login_menu_entrance");
                    proceedActivity(intent, false, 0);
                } else if (type == 2) {
                    if (!fbLogin) {
                        Intent intent = new Intent(this, DataVersionCheck.class);
                        intent.setAction("com.lorrelin.intent.login_menu_entrance");
                        proceedActivity(intent, false, 0);
                    }
                }
            }
            Log.i(TAG, userData.getString("user_name"));
        } catch (Exception e) {
            // On failure a login shows the account or password error and a sign-up shows the
            // duplicate-account message; any other type only logs the exception.
            if (type == 0) {
                /* 登入失敗 */
                Toast.makeText(this, getString(R.string.account_password_error), Toast.LENGTH_SHORT).show();
            } else {
                if (type == 1) {
                    /* 註冊失敗 */
                    Toast.makeText(this, getString(R.string.duplicate_account), Toast.LENGTH_SHORT).show();
                }
            }
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Returns true when every string in subset is in superset. An empty subset always returns
     * true. For example, ["email"] against ["email","public_profile"] gives true, and ["email"]
     * against [] gives false.
     */
    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /* Google sign-in result, otherwise pass on to Facebook */
        if (requestCode == 101) {
            // Request code 101 matches startActivityForResult in sendGoogleSignInRequest.
            // GoogleSignIn pulls the account, or the failure, out of the returned intent.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else {
            // Any other result is handed to Facebook's callback manager, which invokes the
            // callback registered in initialActivity; before initialActivity runs the manager is
            // null and the result is dropped.
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /*
     * Google Sign in
     * */
    private void sendGoogleSignInRequest() {
        // The Google sign-in screen is started with code 101, and onActivityResult uses that code
        // to tell this result apart from Facebook results.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, 101);
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in fails or is cancelled. That case only
            // logs the status code, and since no loading dialog has been opened yet, there is
            // nothing to close.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            handleGoogleLogin(account);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.w("UserLogin", "signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * Posts the Google account details to login_v2 with login_type google. On success it stores
     * the user the same way as the Facebook path, but it leaves navigation to getNewUserData.
     */
    private void handleGoogleLogin(GoogleSignInAccount account) {
        popLoadingDialog(this);
        // Clearing fbLogin here makes getNewUserData start DataVersionCheck after a successful
        // Google login.
        fbLogin = false;
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("google_id", account.getId());
            jsonObject.put("user_name", account.getDisplayName());
            jsonObject.put("email", account.getEmail());
            // getPhotoUrl returns a Uri or null. org.json's put drops the key when the value is
            // null, so an account without a photo sends no profile_pic field.
            jsonObject.put("profile_pic", account.getPhotoUrl());
            jsonObject.put("login_type", "google");
            jsonObject.put("client_os", "android");
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
        // The request is queued even if building the body threw a JSONException; the body then
        // holds whatever keys were set before the failure.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://portal.example/jinsha/api/user/login_v2", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                /*
                 * Handle the login response
                 * */
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            final String result = responseObject.getString("result");
                            // Success handling matches the Facebook path: the image is cached,
                            // id_number is saved, and a user_data row is inserted with
                            // 0/1-normalised flags.
                            if (result.equals("success")) {
                                String userImage = responseObject.getString("user_image");
                                String userImagePath = Constant.USER_FOLDER_PATH + "userImage.png";
                                if (!FilesMkdir.checkFileExist(userImagePath)) {
                                    //File not exist
                                    if (NetworkUtils.checkConnectivityStatus(UserLogin.this)) {
                                        userImagePath = FilesMkdir.mkdirsImageUrlPathFile(UserLogin.this, userImage, Constant.USER_FOLDER_PATH, "userImage.png");
                                    }
                                } else {
                                    userImagePath = "file://" + userImagePath;
                                }
                                String phoneToken = responseObject.getString("id_number");
                                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(UserLogin.this);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("id_number", phoneToken);
                                editor.apply();
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("user_token", responseObject.getString("user_token"));
                                contentValues.put("user_name", responseObject.getString("user_name"));
                                contentValues.put("user_intro", responseObject.getString("user_intro"));
                                contentValues.put("user_image_uri", userImagePath);
                                contentValues.put("gap_version", 0);
                                contentValues.put("user_image", userImage);
                                contentValues.put("email", responseObject.getString("email"));
                                contentValues.put("user_nickname", responseObject.getString("user_nickname"));
                                contentValues.put("user_gender", responseObject.getInt("user_gender"));
                                contentValues.put("user_birth", responseObject.getString("user_birth"));
                                contentValues.put("user_auth", responseObject.getString("user_auth"));
                                contentValues.put("account", responseObject.getString("account"));
                                contentValues.put("fb_id", responseObject.getString("fb_id"));
                                contentValues.put("user_information_email_receive", (!responseObject.isNull("user_information_email_receive") && responseObject.getInt("user_information_email_receive") == 1) ? 1 : 0);
                                contentValues.put("is_valid", (!responseObject.isNull("is_valid") && responseObject.getInt("is_valid") == 1) ? 1 : 0);
                                CallDBSQLMethod.InsertDataBaseData(UserLogin.this, "user_data", contentValues);
                                // fbLogin is false on this path, so this call also starts
                                // DataVersionCheck through proceedActivity.
                                getNewUserData(response, 0);
                            } else {
                                UserLogin.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), R.string.error_msg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            UserLogin.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), R.string.network_message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        closeLoadingDialog(UserLogin.this);
                        isGettingUserData = false;
                    }
                }).start();
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                /*
                 * 登入錯誤
                 * */
                closeLoadingDialog(UserLogin.this);
                // isGettingUserData is reset to false on every completion path of every request in
                // this class, whether it succeeded or not.
                isGettingUserData = false;
                Toast.makeText(getApplicationContext(), R.string.network_message, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                return jsonObject.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Skip login asks the sign-up endpoint for an account with login_type login_skip. The reply is
     * handled like a normal login, except that no id_number is saved and is_valid is always stored
     * as 0.
     */
    public void onSkipLoginClick() {
        popLoadingDialog(this);
        fbLogin = false;
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("login_type", "login_skip");
            jsonObject.put("client_os", "android");
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
        // Skip login uses the sign_v2 endpoint rather than login_v2, because the server creates
        // the account it returns.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://portal.example/jinsha/api/user/sign_v2", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                /*
                 * Handle the login response
                 * */
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            final String result = responseObject.getString("result");
                            // A "fail" result shows a long error toast. A result that is neither
                            // "fail" nor "success" shows nothing, and only the loading dialog
                            // closes.
                            if (result.equals("fail")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(UserLogin.this, getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                                    }
                                });
                            } else if (result.equals("success")) {
                                // The image caching rule is the same as in the other paths: use
                                // the cached file, download it when online, or store the bare
                                // path.
                                String userImage = responseObject.getString("user_image");
                                String userImagePath = Constant.USER_FOLDER_PATH + "userImage.png";
                                if (!FilesMkdir.checkFileExist(userImagePath)) {
                                    //File not exist
                                    if (NetworkUtils.checkConnectivityStatus(UserLogin.this)) {
                                        userImagePath = FilesMkdir.mkdirsImageUrlPathFile(UserLogin.this, userImage, Constant.USER_FOLDER_PATH, "userImage.png");
                                    }
                                } else {
                                    userImagePath = "file://" + userImagePath;
                                }
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("user_token", responseObject.getString("user_token"));
                                contentValues.put("user_name", responseObject.getString("user_name"));
                                contentValues.put("user_intro", responseObject.getString("user_intro"));
                                contentValues.put("user_image_uri", userImagePath);
                                contentValues.put("gap_version", 0);
                                contentValues.put("user_image", userImage);
                                contentValues.put("email", responseObject.getString("email"));
                                contentValues.put("user_nickname", responseObject.getString("user_nickname"));
                                contentValues.put("user_gender", responseObject.getInt("user_gender"));
                                contentValues.put("user_birth", responseObject.getString("user_birth"));
                                contentValues.put("user_auth", responseObject.getString("user_auth"));
                                contentValues.put("account", responseObject.getString("account"));
                                contentValues.put("fb_id", responseObject.getString("fb_id"));
                                contentValues.put("user_information_email_receive", (!responseObject.isNull("user_information_email_receive") && responseObject.getInt("user_information_email_receive") == 1) ? 1 : 0);
                                // is_valid is stored as 0 here whatever the server sent, while
                                // getNewUserData still reads is_valid from the response for the
                                // in-memory user.
                                contentValues.put("is_valid", 0);
                                CallDBSQLMethod.InsertDataBaseData(UserLogin.this, "user_data", contentValues);
                                // Type 0 with fbLogin false means a successful skip goes straight
                                // to DataVersionCheck.
                                getNewUserData(response, 0);
                            }
                        } catch (Exception e) {
                            UserLogin.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Any parse error or missing key on this path shows the
                                    // no-network message rather than a login error.
                                    Toast.makeText(UserLogin.this, getString(R.string.NoNetwork), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        closeLoadingDialog(UserLogin.this);
                        isGettingUserData = false;
                    }
                }).start();
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                /*
                 * 登入錯誤
                 * */
                closeLoadingDialog(UserLogin.this);
                Toast.makeText(UserLogin.this, getString(R.string.NoNetwork), Toast.LENGTH_LONG).show();
                isGettingUserData = false;
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                return jsonObject.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Sends a phone login. The number alone asks the server whether a password is needed, and the
     * number plus a password completes the login. The result code decides the next step: store and
     * navigate, show a specific error toast, or switch the panel to the password step.
     */
    private void sendPhoneLoginRequest(final String phoneNumber, final String password) {
        popLoadingDialog(this);
        fbLogin = false;
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_account", phoneNumber);
            jsonObject.put("login_type", "account");
            // A null password means the first step, so the key is left out and the server can
            // answer need_password.
            if (password != null) {
                jsonObject.put("user_password", password);
            }
            jsonObject.put("client_os", "android");
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
        // All parsing of the response happens on a worker thread, and every UI change goes through
        // runOnUiThread.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://portal.example/jinsha/api/user/login_v2", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                /*
                 * Handle the login response
                 * */
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            final String result = responseObject.getString("result");
                            // On success the stored fields are the same as in the Google path, and
                            // getNewUserData then navigates because fbLogin is false.
                            if (result.equals("success")) {
                                String userImage = responseObject.getString("user_image");
                                String userImagePath = Constant.USER_FOLDER_PATH + "userImage.png";
                                if (!FilesMkdir.checkFileExist(userImagePath)) {
                                    //File not exist
                                    if (NetworkUtils.checkConnectivityStatus(UserLogin.this)) {
                                        userImagePath = FilesMkdir.mkdirsImageUrlPathFile(UserLogin.this, userImage, Constant.USER_FOLDER_PATH, "userImage.png");
                                    }
                                } else {
                                    userImagePath = "file://" + userImagePath;
                                }
                                String phoneToken = responseObject.getString("id_number");
                                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(UserLogin.this);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("id_number", phoneToken);
                                editor.apply();
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("user_token", responseObject.getString("user_token"));
                                contentValues.put("user_name", responseObject.getString("user_name"));
                                contentValues.put("user_intro", responseObject.getString("user_intro"));
                                contentValues.put("user_image_uri", userImagePath);
                                contentValues.put("gap_version", 0);
                                contentValues.put("user_image", userImage);
                                contentValues.put("email", responseObject.getString("email"));
                                contentValues.put("user_nickname", responseObject.getString("user_nickname"));
                                contentValues.put("user_gender", responseObject.getInt("user_gender"));
                                contentValues.put("user_birth", responseObject.getString("user_birth"));
                                contentValues.put("user_auth", responseObject.getString("user_auth"));
                                contentValues.put("account", responseObject.getString("account"));
                                contentValues.put("fb_id", responseObject.getString("fb_id"));
                                contentValues.put("user_information_email_receive", (!responseObject.isNull("user_information_email_receive") && responseObject.getInt("user_information_email_receive") == 1) ? 1 : 0);
                                contentValues.put("is_valid", (!responseObject.isNull("is_valid") && responseObject.getInt("is_valid") == 1) ? 1 : 0);
                                CallDBSQLMethod.InsertDataBaseData(UserLogin.this, "user_data", contentValues);
                                getNewUserData(response, 0);
                            } else if (result.equals("fail")) {
                                UserLogin.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), R.string.phone_password_error, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else if (result.equals("no_account")) {
                                // An unknown number gets this toast, and the panel stays on the
                                // number-only step.
                                UserLogin.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), R.string.phone_number_error, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else if (result.equals("need_password")) {
                                /*
                                 * Ask for the password
                                 * */
                                UserLogin.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Switching to the password step hides the number field
                                        // but keeps its text, so the next confirm sends the same
                                        // number together with the typed password.
                                        phoneInput.setVisibility(View.GONE);
                                        passwordInput.setVisibility(View.VISIBLE);
                                        forgetPassword.setVisibility(View.VISIBLE);
                                        phoneLoginConfirm.setText(R.string.login);
                                    }
                                });
                            } else {
                                // Any other result code shows the generic error toast and leaves
                                // the panel as it was.
                                UserLogin.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), R.string.error_msg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            UserLogin.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), R.string.network_message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        closeLoadingDialog(UserLogin.this);
                        isGettingUserData = false;
                    }
                }).start();
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                /*
                 * 登入錯誤
                 * */
                closeLoadingDialog(UserLogin.this);
                isGettingUserData = false;
                Toast.makeText(getApplicationContext(), R.string.network_message, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                return jsonObject.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Registers a new account on sign_v2. On success it stores the returned user like a login and
     * then hands off to getNewUserData with type 1, which shows the success toast and navigates.
     */
    private void sendSignUpRequest(final String phoneNumber, final String password, final String userName) {
        popLoadingDialog(this);
        fbLogin = false;
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_account", phoneNumber);
            // The name is sent only when its field was found. An empty string still counts as
            // non-null and is sent as an empty name.
            if (userName != null) {
                jsonObject.put("user_name", userName);
            }
            jsonObject.put("user_password", password);
            jsonObject.put("client_os", "android");
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
        // The body has no login_type key. This is how the server request differs from the
        // skip-login call to the same endpoint.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://portal.example/jinsha/api/user/sign_v2", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                /*
                 * Handle the sign-up response
                 * */
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            final String result = responseObject.getString("result");
                            // "fail_value_invalid" means the server rejected a field value; it is
                            // shown as the generic error.
                            if (result.equals("fail_value_invalid")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(UserLogin.this, getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                                    }
                                });
                            } else if (result.equals("fail")) {
                                // A plain "fail" on sign-up means the phone number is already
                                // registered.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(UserLogin.this, getString(R.string.duplicate_phone), Toast.LENGTH_LONG).show();
                                    }
                                });
                            } else if (result.equals("success")) {
                                // The stored user_data row on this path has no is_valid column,
                                // and no id_number is saved to preferences.
                                String userImage = responseObject.getString("user_image");
                                String userImagePath = Constant.USER_FOLDER_PATH + "userImage.png";
                                if (!FilesMkdir.checkFileExist(userImagePath)) {
                                    //File not exist
                                    if (NetworkUtils.checkConnectivityStatus(UserLogin.this)) {
                                        userImagePath = FilesMkdir.mkdirsImageUrlPathFile(UserLogin.this, userImage, Constant.USER_FOLDER_PATH, "userImage.png");
                                    }
                                } else {
                                    userImagePath = "file://" + userImagePath;
                                }
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("user_token", responseObject.getString("user_token"));
                                contentValues.put("user_name", responseObject.getString("user_name"));
                                contentValues.put("user_intro", responseObject.getString("user_intro"));
                                contentValues.put("user_image_uri", userImagePath);
                                contentValues.put("gap_version", 0);
                                contentValues.put("user_image", userImage);
                                contentValues.put("email", responseObject.getString("email"));
                                contentValues.put("user_nickname", responseObject.getString("user_nickname"));
                                contentValues.put("user_gender", responseObject.getInt("user_gender"));
                                contentValues.put("user_birth", responseObject.getString("user_birth"));
                                contentValues.put("account", responseObject.getString("account"));
                                contentValues.put("user_auth", responseObject.getString("user_auth"));
                                contentValues.put("fb_id", responseObject.getString("fb_id"));
                                contentValues.put("user_information_email_receive", (!responseObject.isNull("user_information_email_receive") && responseObject.getInt("user_information_email_receive") == 1) ? 1 : 0);
                                CallDBSQLMethod.InsertDataBaseData(UserLogin.this, "user_data", contentValues);
                                // getNewUserData is posted to the UI thread here because type 1
                                // shows a Toast, which needs a thread with a looper.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getNewUserData(response, 1);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            UserLogin.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(UserLogin.this, getString(R.string.NoNetwork), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        closeLoadingDialog(UserLogin.this);
                        isGettingUserData = false;
                    }
                }).start();
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                /*
                 * 註冊錯誤
                 * */
                Toast.makeText(UserLogin.this, getString(R.string.NoNetwork), Toast.LENGTH_LONG).show();
                // Unlike the login error listeners, this one shows the toast before closing the
                // dialog, and it uses the no-network message.
                closeLoadingDialog(UserLogin.this);
                isGettingUserData = false;
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                return jsonObject.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Opens nextIntent after waiting milliseconds and then finishes this screen, optionally
     * closing the progress dialog first. Posting through postHandler lets worker threads call this
     * method; for example, the Facebook path calls it with waiting 0 and token login with 1000.
     */
    private void proceedActivity(final Intent nextIntent, final boolean closeProgressDialog,
                                 int waiting) {
        postHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The next activity starts before this one finishes, so the task always has an
                // activity on top during the switch.
                startActivity(nextIntent);
                if (closeProgressDialog) {
                    closeProgressDialog();
                }
                finish();
                // Passing 0 for both animations shows the next screen without any transition after
                // finish.
                overridePendingTransition(0, 0);
            }
        }, waiting);
    }
}
