/*
 * Signs in through Facebook, Google or a phone-and-password sign-up form and stores the account
 * the server returns. Each route POSTs a JSON body through the shared Volley queue to one sync
 * endpoint. A worker thread parses the reply and, on success or fail_exist, saves id_number to
 * shared preferences and a row to user_data, unless fail_exist meets a cached user with is_valid
 * 1. Any parsed reply other than fail then reaches getNewUserData on the UI thread, which on
 * success sets the static user, broadcasts update_drawer and finishes. onActivityResult sends
 * request code 101 to Google and all other codes to Facebook.
 */
package com.lorrelin.jinsha.jinsha;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.text.HtmlCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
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
import com.lorrelin.jinsha.bitmap.BitmapUtils;
import com.lorrelin.jinsha.file.FilesMkdir;
import com.lorrelin.jinsha.network.MySingleton;
import com.lorrelin.jinsha.network.NetworkUtils;
import com.lorrelin.jinsha.object.UserObject;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.utility.Constant;
import com.lorrelin.jinsha.utility.StaticVarRestore;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login and sign-up screen; every sign-in route ends in the same server sync and the same
 * getNewUserData handling, so a change to the reply format has to be made in all three response
 * handlers.
 */
public class UserRegister extends ImmersiveActivity {
    /**
     * Created in onCreate and registered with LoginManager there; onActivityResult forwards every
     * non-Google result to it, which is how the Facebook onSuccess, onCancel and onError callbacks
     * get invoked.
     */
    CallbackManager callbackManager;
    final String TAG = "UserRegister";
    /**
     * True until the first onResume clears it, so it marks only the pass that follows activity
     * creation.
     */
    boolean isOnCreate;
    /**
     * Set to true when a Facebook login starts and to false when a Google or sign-up sync starts,
     * so it reflects the route most recently begun.
     */
    boolean fbLogin;
    /**
     * Cleared at the end of every sync reply, error and parse failure in the three request
     * handlers, so it is false once any request has finished by any path.
     */
    boolean isGettingUserData;
    /**
     * Built in the constructor, so it posts to the looper of the thread that creates the activity;
     * proceedActivity uses it to finish the activity.
     */
    Handler postHandler;
    EditText phoneInput;
    EditText passwordInput;
    View phoneLoginBtn;
    View phoneLoginView;
    View phoneLoginConfirm;
    View phoneLoginViewClose;
    View skipLoginBtn;
    View fbLoginBtn;
    View googleLoginBtn;
    View signUpButton;
    View close;
    View signUpView;
    View signUpViewClose;
    View signUpConfirm;
    EditText signUpPhone;
    EditText signUpPassword;
    EditText signUpPasswordConfirm;
    EditText signUpName;
    /**
     * Built at the end of onCreate with the default sign-in options plus email;
     * sendGoogleSignInRequest reads it, so it must not be used before onCreate has run.
     */
    GoogleSignInClient mGoogleSignInClient;
    TextView loginPrivacy;
    RelativeLayout lorreLinLogoView;

    /**
     * Sets the starting flags before onCreate runs; postHandler is made here rather than in
     * onCreate so it exists for the whole life of the instance.
     */
    public UserRegister() {
        this.isOnCreate = true;
        this.fbLogin = false;
        this.isGettingUserData = false;
        this.postHandler = new Handler();
    }

    // Facebook login
    protected void onCreate(final Bundle savedInstanceState) {
        // The SDK is set up first so that the CallbackManager and LoginManager calls below find it
        // ready.
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_user_login);
        // The same instance is registered with LoginManager and later fed by onActivityResult;
        // replacing it after registration would stop Facebook results from reaching the callbacks
        // below.
        this.callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(this.callbackManager, new FacebookCallback<LoginResult>() {
            // Reached after LoginManager has processed the activity result; it only holds the
            // token, so the profile is fetched with a Graph "me" request whose fields are set
            // further down before it runs asynchronously.
            public void onSuccess(final LoginResult loginResult) {
                Log.d("Success", "Login");
                final AccessToken accessToken = loginResult.getAccessToken();
                final GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                    public void onCompleted(JSONObject object, final GraphResponse graphResponse) {
                        // A null profile object means the Graph request produced no data, and the
                        // user gets the network message with the progress dialog closed instead of
                        // a sync.
                        if (object != null) {
                            final JSONObject jsonObject = new JSONObject();
                            try {
                                // When a user is already cached, its id goes into the body next to
                                // the Facebook identity; with no cached user the key is simply
                                // absent.
                                final UserObject userObject = StaticVarRestore.getUser(UserRegister.this);
                                if (userObject != null) {
                                    jsonObject.put("user_id", userObject.getUserId());
                                }
                                final String e_mail = object.optString("email");
                                final String name = object.optString("name");
                                final String id = object.optString("id");
                                // The picture URL sits at picture.data.url, the shape that the
                                // picture.type(large) field asked for below produces.
                                final String pictureUrl = object.optJSONObject("picture").getJSONObject("data").getString("url");
                                jsonObject.put("facebook_id", id);
                                jsonObject.put("facebook_login_token", accessToken.getToken());
                                jsonObject.put("user_name", name);
                                jsonObject.put("profile_pic", pictureUrl);
                                jsonObject.put("email", e_mail);
                                jsonObject.put("sync_type", "facebook");
                                jsonObject.put("client_os", "android");
                                // The dialog opened here is closed by the success, error and
                                // exception paths of the request that follows.
                                showProgressDialog();
                                // The JSON body is sent by overriding getBody and
                                // getBodyContentType on this StringRequest, since StringRequest
                                // itself carries no body.
                                final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app.example/api/user/sync", new Response.Listener<String>() {
                                    public void onResponse(final String response) {
                                        // Volley delivers the reply on the main thread, so
                                        // parsing, the image path lookup, preference writes and
                                        // the database update run on a fresh thread and only UI
                                        // work is posted back.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    final JSONObject jsonObject = new JSONObject(response);
                                                    final String result = jsonObject.getString("result");
                                                    final UserObject userObject = StaticVarRestore.getUser(UserRegister.this);
                                                    // Defaults to 0 with no cached user, so a fail_exist
                                                    // reply in that case falls through to the branch
                                                    // that stores the server data.
                                                    int is_valid = 0;
                                                    if (userObject != null) {
                                                        is_valid = userObject.getIsValid();
                                                    }
                                                    // Example: reply fail_exist with a cached user whose
                                                    // is_valid is 1 stores nothing; fail_exist with no
                                                    // cached user or is_valid 0 stores the server row
                                                    // just as success does; any other result stores
                                                    // nothing.
                                                    if (result.equals("fail_exist") && is_valid == 1) {
                                                        // existing valid user: keep the stored data
                                                    } else if (result.equals("success") || result.equals("fail_exist")) {
                                                        final String userImage = jsonObject.getString("user_image");
                                                        // Starts as the fixed local file name and is
                                                        // replaced by what FilesMkdir.mkdirsImageUrlPathFile
                                                        // returns for the remote image only when the device
                                                        // reports connectivity.
                                                        String imagePath = Constant.USER_FOLDER_PATH + "userImage.png";
                                                        if (NetworkUtils.checkConnectivityStatus(UserRegister.this)) {
                                                            imagePath = FilesMkdir.mkdirsImageUrlPathFile(UserRegister.this, userImage, Constant.USER_FOLDER_PATH, "userImage.png");
                                                        }
                                                        final String idNumber = jsonObject.getString("id_number");
                                                        // apply writes the preference asynchronously, so the
                                                        // value is in memory at once but may reach disk
                                                        // later.
                                                        final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(UserRegister.this).edit();
                                                        edit.putString("id_number", idNumber);
                                                        edit.apply();
                                                        // Every getString and getInt below throws when its
                                                        // key is missing, which sends the whole reply to the
                                                        // catch block and skips the database write and
                                                        // getNewUserData.
                                                        final ContentValues contentValues = new ContentValues();
                                                        contentValues.put("user_token", jsonObject.getString("user_token"));
                                                        contentValues.put("user_name", jsonObject.getString("user_name"));
                                                        contentValues.put("user_intro", jsonObject.getString("user_intro"));
                                                        contentValues.put("user_image_uri", imagePath);
                                                        // gap_version is always written as 0 here, whatever
                                                        // the server sends.
                                                        contentValues.put("gap_version", 0);
                                                        contentValues.put("user_image", userImage);
                                                        contentValues.put("email", jsonObject.getString("email"));
                                                        contentValues.put("user_nickname", jsonObject.getString("user_nickname"));
                                                        contentValues.put("user_gender", jsonObject.getInt("user_gender"));
                                                        contentValues.put("user_birth", jsonObject.getString("user_birth"));
                                                        contentValues.put("user_auth", jsonObject.getString("user_auth"));
                                                        contentValues.put("account", jsonObject.getString("account"));
                                                        contentValues.put("fb_id", jsonObject.getString("fb_id"));
                                                        // isNull is true both for a missing key and for JSON
                                                        // null. Example: null or absent gives 0, 1 gives 1,
                                                        // and any other number such as 2 also gives 0.
                                                        final boolean isNull = jsonObject.isNull("user_information_email_receive");
                                                        int value = 0;
                                                        if (!isNull && jsonObject.getInt("user_information_email_receive") == 1) {
                                                            value = 1;
                                                        }
                                                        contentValues.put("user_information_email_receive", value);
                                                        contentValues.put("is_valid", jsonObject.getInt("is_valid"));
                                                        CallDBSQLMethod.UpdateDataBaseData(UserRegister.this, contentValues, "user_data", null);
                                                    }
                                                    // Any result other than the exact string fail,
                                                    // including unknown ones, reaches getNewUserData,
                                                    // which itself acts only on success and fail_exist;
                                                    // for fail nothing is shown on this route.
                                                    if (!result.equals("fail")) {
                                                        UserRegister.this.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // The raw reply text is passed on and parsed again
                                                                // there, because getNewUserData builds its
                                                                // UserObject from the same keys.
                                                                getNewUserData(response, 0);
                                                                closeProgressDialog();
                                                            }
                                                        });
                                                    }
                                                    UserRegister.this.isGettingUserData = false;
                                                } catch (Exception ex) {
                                                    Log.e("UserRegister", ex.toString());
                                                    UserRegister.this.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(UserRegister.this, UserRegister.this.getString(R.string.network_message), Toast.LENGTH_SHORT).show();
                                                            closeProgressDialog();
                                                        }
                                                    });
                                                    UserRegister.this.isGettingUserData = false;
                                                }
                                            }
                                        }).start();
                                    }
                                }, new Response.ErrorListener() {
                                    // Runs on the main thread for HTTP or network errors, so no
                                    // reply is stored and the dialog is closed.
                                    public void onErrorResponse(final VolleyError volleyError) {
                                        UserRegister.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(UserRegister.this, UserRegister.this.getString(R.string.network_message), Toast.LENGTH_SHORT).show();
                                                closeProgressDialog();
                                            }
                                        });
                                        UserRegister.this.isGettingUserData = false;
                                    }
                                }) {
                                    // Returns the body built above, encoded with the platform
                                    // default charset; the anonymous subclass captures jsonObject,
                                    // so it must stay unchanged once the request is queued.
                                    public byte[] getBody() throws AuthFailureError {
                                        return jsonObject.toString().getBytes();
                                    }

                                    public String getBodyContentType() {
                                        return "application/json";
                                    }
                                };
                                // The request goes onto the queue held by MySingleton, so it is
                                // not tied to this activity's lifetime.
                                MySingleton.getInstance(UserRegister.this).addToRequestQueue(stringRequest);
                            } catch (JSONException ex) {
                                Log.e("UserRegister", ex.toString());
                                Toast.makeText(UserRegister.this, UserRegister.this.getString(R.string.network_message), Toast.LENGTH_SHORT).show();
                                UserRegister.this.isGettingUserData = false;
                                UserRegister.this.closeProgressDialog();
                            }
                        } else {
                            Toast.makeText(UserRegister.this, UserRegister.this.getString(R.string.network_message), Toast.LENGTH_SHORT).show();
                            UserRegister.this.closeProgressDialog();
                        }
                    }
                });
                // The fields list decides which keys the profile callback above can read; email is
                // only present when the user granted the email permission asked for in
                // initialFBLogin.
                final Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email,picture.type(large)");
                request.setParameters(parameters);
                request.executeAsync();
            }

            // A cancelled Facebook login shows nothing and just closes the dialog.
            public void onCancel() {
                UserRegister.this.closeProgressDialog();
            }

            public void onError(final FacebookException ex) {
                Log.e("UserRegister", ex.getMessage());
                UserRegister.this.closeProgressDialog();
                Toast.makeText(UserRegister.this.getApplicationContext(), R.string.network_message, Toast.LENGTH_LONG).show();
            }
        });
        // Called before the views are bound, for its effect on BitmapUtils.
        BitmapUtils.getGridItemSize(this);
        // Must follow setContentView, since every findViewById in initialViews depends on the
        // inflated layout.
        this.initialViews();
        this.mGoogleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build());
    }

    /**
     * Only clears isOnCreate on the first resume; later resumes leave it false.
     */
    protected void onResume() {
        super.onResume();
        if (this.isOnCreate) {
            this.isOnCreate = false;
        }
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back first closes the sign-up panel and brings the close button back; only when that panel
     * is not showing does it fall through to the default behaviour, which ends the activity.
     */
    public void onBackPressed() {
        if (signUpView != null && signUpView.getVisibility() == View.VISIBLE) {
            signUpView.setVisibility(View.GONE);
            close.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Binds the views and sets their listeners. Some listeners read fields assigned later in this
     * method, such as signUpView and the sign-up inputs; that works because the fields are read at
     * click time, after this method has completed.
     */
    private void initialViews() {
        lorreLinLogoView = findViewById(R.id.lorreLinLogoView);
        // The logo and the skip button are hidden on this screen; the close button is the only way
        // out other than back.
        lorreLinLogoView.setVisibility(View.GONE);
        close = findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        close.setVisibility(View.VISIBLE);
        fbLoginBtn = findViewById(R.id.fbLoginButton);
        fbLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initialFBLogin();
            }
        });
        googleLoginBtn = findViewById(R.id.googleLoginButton);
        googleLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendGoogleSignInRequest();
            }
        });
        phoneLoginView = findViewById(R.id.phoneLoginView);
        phoneInput = findViewById(R.id.phoneInput);
        passwordInput = findViewById(R.id.passwordInput);
        phoneLoginBtn = findViewById(R.id.phoneLoginButton);
        // Hides the close button and shows the sign-up panel, the same panel the sign-up button
        // opens.
        phoneLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close.setVisibility(View.GONE);
                signUpView.setVisibility(View.VISIBLE);
            }
        });
        phoneLoginConfirm = findViewById(R.id.phoneLoginConfirm);
        phoneLoginViewClose = findViewById(R.id.phoneLoginViewClose);
        phoneLoginViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneLoginView.setVisibility(View.GONE);
            }
        });
        skipLoginBtn = findViewById(R.id.skipLoginButton);
        // Bound but hidden, and given no click listener here.
        skipLoginBtn.setVisibility(View.GONE);


        // Hides the phone login panel before showing the sign-up panel so only one form is
        // visible, and hides close so that the panel's own close button or back is used.
        signUpButton = findViewById(R.id.signUpButton);
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneLoginView.setVisibility(View.GONE);
                close.setVisibility(View.GONE);
                signUpView.setVisibility(View.VISIBLE);
            }
        });

        signUpView = findViewById(R.id.signUpView);
        signUpViewClose = findViewById(R.id.signUpViewClose);
        // Restores the close button that opening the sign-up panel hid, keeping the two in step
        // with onBackPressed.
        signUpViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signUpView.setVisibility(View.GONE);
                close.setVisibility(View.VISIBLE);
            }
        });
        signUpConfirm = findViewById(R.id.signUpConfirm);
        signUpConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validates phone and passwords before any request; the name is optional and sent
                // as typed.
                boolean phoneFormat = false;
                String signUp_phone = null;
                if (signUpPhone != null && signUpPhone.getText() != null) {
                    signUp_phone = signUpPhone.getText().toString();
                    // Only length and the first two characters are checked. Example: 0912345678
                    // passes; 912345678 (nine characters) and 0812345678 fail.
                    if (signUp_phone != null && signUp_phone.length() == 10 && signUp_phone.charAt(0) == '0' && signUp_phone.charAt(1) == '9') {
                        phoneFormat = true;
                    }
                }

                String signUp_password = null;
                String signUp_passwordConfirm = null;
                if (signUpPassword != null && signUpPassword.getText() != null) {
                    signUp_password = signUpPassword.getText().toString();
                }
                if (signUpPasswordConfirm != null && signUpPasswordConfirm.getText() != null) {
                    signUp_passwordConfirm = signUpPasswordConfirm.getText().toString();
                }

                boolean signUp_passwordMatch = false;
                // Both passwords must be non-empty and equal. Example: abc and abc pass; empty and
                // empty fail; abc and abd fail.
                if (signUp_password != null && signUp_password.length() > 0 && signUp_passwordConfirm != null && signUp_passwordConfirm.length() > 0 && signUp_password.equals(signUp_passwordConfirm)) {
                    signUp_passwordMatch = true;
                }

                String signUp_name = null;
                if (signUpName != null && signUpName.getText() != null) {
                    // An empty name field gives an empty string, not null, so sendSignUpRequest
                    // still sends user_name with an empty value.
                    signUp_name = signUpName.getText().toString();
                }

                // The phone check runs first, so with both a bad phone and mismatched passwords
                // only the phone message appears.
                if (!phoneFormat) {
                    Toast.makeText(getApplicationContext(), R.string.phone_form_not_match, Toast.LENGTH_SHORT).show();
                } // do alert to enter phone num
                else if (!signUp_passwordMatch) {
                    Toast.makeText(getApplicationContext(), R.string.password_signup_alert, Toast.LENGTH_SHORT).show();
                } // do alert to enter password, password must not be empty and must be same
                else {
                    sendSignUpRequest(signUp_phone, signUp_password, signUp_name);
                }
            }
        });
        signUpName = findViewById(R.id.nameInput);
        signUpPhone = findViewById(R.id.singUpPhone);
        signUpPassword = findViewById(R.id.signUpPassword);
        signUpPasswordConfirm = findViewById(R.id.signUpPasswordConfirm);

        loginPrivacy = findViewById(R.id.loginPrivacy);
        // The privacy string resource holds HTML and is rendered with legacy mode so its markup
        // shows as styled text.
        loginPrivacy.setText(HtmlCompat.fromHtml(getString(R.string.login_privacy), HtmlCompat.FROM_HTML_MODE_LEGACY));
        loginPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // startActivity throws when no installed app can handle the view intent; the catch
                // keeps that from ending the activity.
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/privacy"));
                    startActivity(browserIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * The flag is set before the login starts; its result comes back through onActivityResult to
     * callbackManager and then to the onSuccess registered in onCreate. The email permission is
     * what lets the Graph request return an email.
     */
    private void initialFBLogin() {
        fbLogin = true;
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email"));
    }

    /**
     * Parses the sync reply again on the UI thread. success builds the user, stores it statically,
     * broadcasts update_drawer, shows the login message and finishes; fail_exist shows the
     * duplicate-account message and signs the Google client out; any other result does nothing. A
     * parse or missing-key error shows the network message instead.
     */
    public void getNewUserData(String json, final int image_class) {
        try {
            JSONObject myobj = new JSONObject(json);
            String result = myobj.getString("result");
            switch (result) {
                case "success": {
                    // Stays -1 when fb_id is missing or cannot be read as a long, which is the
                    // case for accounts without a Facebook link.
                    long fb_id = -1;
                    try {
                        fb_id = myobj.getLong("fb_id");
                    } catch (Exception e) {
                        Log.e(TAG, "No FB id exist.");
                    }
                    UserObject user = new UserObject(
                            myobj.getString("email"),
                            myobj.getString("account"),
                            myobj.getString("user_token"),
                            myobj.getString("user_nickname"),
                            0,
                            fb_id,
                            myobj.getInt("user_traveler_status"),
                            "file://" + Constant.USER_FOLDER_PATH + "userImage.png",
                            myobj.getString("user_image"),
                            myobj.getInt("user_auth"),
                            myobj.getInt("guide_create_num"),
                            myobj.getInt("guide_recommend_num"),
                            myobj.getString("user_intro"),
                            myobj.getInt("is_valid"),
                            this);
                    user.setUserId(myobj.getLong("user_id"));
                    // Once set, StaticVarRestore.getUser returns this user, so later sync requests
                    // from this screen send its user_id.
                    StaticVarRestore.setUser(user);
                    // A local broadcast, so only receivers registered in this app through
                    // LocalBroadcastManager see update_drawer.
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("update_drawer"));
                    Toast.makeText(this, getString(R.string.login_success), Toast.LENGTH_SHORT).show();

                    // With delay 0 the finish is posted rather than run at once, so this method
                    // completes before the activity is finished.
                    proceedActivity(false, 0);
                    Log.i(TAG, myobj.getString("user_name"));
                    break;
                }
                case "fail_exist": {
                    Toast.makeText(this, getString(R.string.duplicate_account), Toast.LENGTH_SHORT).show();
                    try {
                        // A fresh client is built here instead of reusing the field; signing out
                        // drops the cached Google account for this app whichever route led to the
                        // duplicate reply.
                        GoogleSignInOptions gso =
                                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                        .requestEmail()
                                        .build();
                        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
                        mGoogleSignInClient.signOut();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.network_message), Toast.LENGTH_SHORT).show();
            Log.e(TAG, e.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code passed in sendGoogleSignInRequest; any other code, such as one
        // from the Facebook login, goes to callbackManager.
        if (requestCode == 101) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else {
            if (this.callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Starts the Google account picker; its result is routed back through onActivityResult under
     * the same code.
     */
    private void sendGoogleSignInRequest() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, 101);
    }

    /**
     * getResult throws ApiException when sign-in failed or was cancelled; that case is only
     * logged, and since the loading dialog is opened later, in handleGoogleLogin, none is left
     * open.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            handleGoogleLogin(account);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * Same sync flow as the Facebook route, but with the loading dialog from ImmersiveActivity. A
     * fail reply shows the no-network message here, and the dialog is closed before the reply is
     * handled.
     */
    private void handleGoogleLogin(final GoogleSignInAccount account) {
        popLoadingDialog(this);
        // Resets the route flag so it no longer reports Facebook once a Google sync has begun.
        fbLogin = false;
        JSONObject jsonObject = new JSONObject();
        try {
            final UserObject userObject = StaticVarRestore.getUser(UserRegister.this);
            if (userObject != null) {
                jsonObject.put("user_id", userObject.getUserId());
            }
            jsonObject.put("google_id", account.getId());
            jsonObject.put("user_name", account.getDisplayName());
            jsonObject.put("email", account.getEmail());
            // getPhotoUrl may be null, and putting null removes the key, so profile_pic is then
            // left out; otherwise the Uri is written in its string form.
            jsonObject.put("profile_pic", account.getPhotoUrl());
            jsonObject.put("sync_type", "google");
            jsonObject.put("client_os", "android");
        } catch (JSONException ex) {
            Log.e(TAG, ex.toString());
        }


        final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app.example/api/user/sync", new Response.Listener<String>() {
            public void onResponse(final String response) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // This parse shadows the request body of the same name; from here on
                            // jsonObject means the server reply.
                            final JSONObject jsonObject = new JSONObject(response);
                            final String result = jsonObject.getString("result");
                            final UserObject userObject = StaticVarRestore.getUser(UserRegister.this);
                            int is_valid = 0;
                            if (userObject != null) {
                                is_valid = userObject.getIsValid();
                            }
                            // Same storage rule as the Facebook route: fail_exist with a cached
                            // is_valid of 1 keeps the local row unchanged.
                            if (result.equals("fail_exist") && is_valid == 1) {
                                // existing valid user: keep the stored data
                            } else if (result.equals("success") || result.equals("fail_exist")) {
                                final String userImage = jsonObject.getString("user_image");
                                String imagePath = Constant.USER_FOLDER_PATH + "userImage.png";
                                if (NetworkUtils.checkConnectivityStatus(UserRegister.this)) {
                                    imagePath = FilesMkdir.mkdirsImageUrlPathFile(UserRegister.this, userImage, Constant.USER_FOLDER_PATH, "userImage.png");
                                }
                                final String idNumber = jsonObject.getString("id_number");
                                final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(UserRegister.this).edit();
                                edit.putString("id_number", idNumber);
                                edit.apply();
                                final ContentValues contentValues = new ContentValues();
                                contentValues.put("user_token", jsonObject.getString("user_token"));
                                contentValues.put("user_name", jsonObject.getString("user_name"));
                                contentValues.put("user_intro", jsonObject.getString("user_intro"));
                                contentValues.put("user_image_uri", imagePath);
                                contentValues.put("gap_version", 0);
                                contentValues.put("user_image", userImage);
                                contentValues.put("email", jsonObject.getString("email"));
                                contentValues.put("user_nickname", jsonObject.getString("user_nickname"));
                                contentValues.put("user_gender", jsonObject.getInt("user_gender"));
                                contentValues.put("user_birth", jsonObject.getString("user_birth"));
                                contentValues.put("user_auth", jsonObject.getString("user_auth"));
                                contentValues.put("account", jsonObject.getString("account"));
                                contentValues.put("fb_id", jsonObject.getString("fb_id"));
                                final boolean isNull = jsonObject.isNull("user_information_email_receive");
                                int value = 0;
                                if (!isNull && jsonObject.getInt("user_information_email_receive") == 1) {
                                    value = 1;
                                }
                                contentValues.put("user_information_email_receive", value);
                                contentValues.put("is_valid", jsonObject.getInt("is_valid"));
                                CallDBSQLMethod.UpdateDataBaseData(UserRegister.this, contentValues, "user_data", null);
                            }
                            ImmersiveActivity.closeLoadingDialog(UserRegister.this);
                            // Only the exact result fail shows the message; every other result,
                            // even an unknown one, is handed to getNewUserData.
                            if (result.equals("fail")) {
                                UserRegister.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(UserRegister.this, getString(R.string.NoNetwork), Toast.LENGTH_LONG).show();
                                    }
                                });
                            } else {
                                UserRegister.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getNewUserData(response, 0);
                                    }
                                });
                            }
                            UserRegister.this.isGettingUserData = false;
                        } catch (Exception ex) {
                            UserRegister.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ImmersiveActivity.closeLoadingDialog(UserRegister.this);
                                    Toast.makeText(UserRegister.this, getString(R.string.NoNetwork), Toast.LENGTH_LONG).show();
                                    UserRegister.this.isGettingUserData = false;
                                }
                            });

                        }
                    }
                }).start();
            }
        }, new Response.ErrorListener() {
            // Called on the main thread by Volley, so the dialog and message are handled directly
            // here without posting.
            public void onErrorResponse(final VolleyError volleyError) {
                ImmersiveActivity.closeLoadingDialog(UserRegister.this);
                Toast.makeText(UserRegister.this, getString(R.string.NoNetwork), Toast.LENGTH_LONG).show();
                UserRegister.this.isGettingUserData = false;
            }
        }) {
            public byte[] getBody() throws AuthFailureError {
                return jsonObject.toString().getBytes();
            }

            public String getBodyContentType() {
                return "application/json";
            }
        };
        MySingleton.getInstance(UserRegister.this).addToRequestQueue(stringRequest);
    }

    /**
     * Sends the sign-up through the same endpoint with sync_type account; the phone number goes in
     * as user_account, and the reply is handled like the Google route, including the message on
     * fail.
     */
    private void sendSignUpRequest(final String phoneNumber, final String password, final String name) {
        popLoadingDialog(this);
        fbLogin = false;
        JSONObject jsonObject = new JSONObject();
        try {
            final UserObject userObject = StaticVarRestore.getUser(UserRegister.this);
            if (userObject != null) {
                jsonObject.put("user_id", userObject.getUserId());
            }
            jsonObject.put("user_account", phoneNumber);
            // Only a null name is left out; the form passes the field text, which is never null
            // once read, so an empty name is sent as an empty string.
            if (name != null) {
                jsonObject.put("user_name", name);
            }
            // The password is sent as typed, in the JSON body of the POST.
            jsonObject.put("user_password", password);
            jsonObject.put("sync_type", "account");
            jsonObject.put("client_os", "android");
        } catch (JSONException ex) {
            Log.e(TAG, ex.toString());
        }
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app.example/api/user/sync", new Response.Listener<String>() {
            public void onResponse(final String response) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final JSONObject jsonObject = new JSONObject(response);
                            final String result = jsonObject.getString("result");
                            final UserObject userObject = StaticVarRestore.getUser(UserRegister.this);
                            int is_valid = 0;
                            if (userObject != null) {
                                is_valid = userObject.getIsValid();
                            }
                            // Same storage rule as the other routes: fail_exist with a cached
                            // is_valid of 1 keeps the local row unchanged.
                            if (result.equals("fail_exist") && is_valid == 1) {
                                // existing valid user: keep the stored data
                            } else if (result.equals("success") || result.equals("fail_exist")) {
                                final String userImage = jsonObject.getString("user_image");
                                String imagePath = Constant.USER_FOLDER_PATH + "userImage.png";
                                if (NetworkUtils.checkConnectivityStatus(UserRegister.this)) {
                                    imagePath = FilesMkdir.mkdirsImageUrlPathFile(UserRegister.this, userImage, Constant.USER_FOLDER_PATH, "userImage.png");
                                }
                                final String idNumber = jsonObject.getString("id_number");
                                final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(UserRegister.this).edit();
                                edit.putString("id_number", idNumber);
                                edit.apply();
                                final ContentValues contentValues = new ContentValues();
                                contentValues.put("user_token", jsonObject.getString("user_token"));
                                contentValues.put("user_name", jsonObject.getString("user_name"));
                                contentValues.put("user_intro", jsonObject.getString("user_intro"));
                                contentValues.put("user_image_uri", imagePath);
                                contentValues.put("gap_version", 0);
                                contentValues.put("user_image", userImage);
                                contentValues.put("email", jsonObject.getString("email"));
                                contentValues.put("user_nickname", jsonObject.getString("user_nickname"));
                                contentValues.put("user_gender", jsonObject.getInt("user_gender"));
                                contentValues.put("user_birth", jsonObject.getString("user_birth"));
                                contentValues.put("user_auth", jsonObject.getString("user_auth"));
                                contentValues.put("account", jsonObject.getString("account"));
                                contentValues.put("fb_id", jsonObject.getString("fb_id"));
                                final boolean isNull = jsonObject.isNull("user_information_email_receive");
                                int value = 0;
                                if (!isNull && jsonObject.getInt("user_information_email_receive") == 1) {
                                    value = 1;
                                }
                                contentValues.put("user_information_email_receive", value);
                                contentValues.put("is_valid", jsonObject.getInt("is_valid"));
                                CallDBSQLMethod.UpdateDataBaseData(UserRegister.this, contentValues, "user_data", null);
                            }
                            ImmersiveActivity.closeLoadingDialog(UserRegister.this);
                            // Only the exact result fail shows the message; every other result
                            // goes on to getNewUserData.
                            if (result.equals("fail")) {
                                UserRegister.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(UserRegister.this, getString(R.string.NoNetwork), Toast.LENGTH_LONG).show();
                                    }
                                });
                            } else {
                                UserRegister.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getNewUserData(response, 0);
                                    }
                                });
                            }
                            UserRegister.this.isGettingUserData = false;
                        } catch (Exception ex) {
                            // A parse or missing-key failure posts both the dialog close and the
                            // message to the UI thread.
                            UserRegister.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ImmersiveActivity.closeLoadingDialog(UserRegister.this);
                                    Toast.makeText(UserRegister.this, getString(R.string.NoNetwork), Toast.LENGTH_LONG).show();
                                    UserRegister.this.isGettingUserData = false;
                                }
                            });
                        }
                    }
                }).start();
            }
        }, new Response.ErrorListener() {
            // Network or HTTP errors reach here on the main thread with nothing stored.
            public void onErrorResponse(final VolleyError volleyError) {
                ImmersiveActivity.closeLoadingDialog(UserRegister.this);
                Toast.makeText(UserRegister.this, getString(R.string.NoNetwork), Toast.LENGTH_LONG).show();
                UserRegister.this.isGettingUserData = false;
            }
        }) {
            public byte[] getBody() throws AuthFailureError {
                return jsonObject.toString().getBytes();
            }

            public String getBodyContentType() {
                return "application/json";
            }
        };
        MySingleton.getInstance(UserRegister.this).addToRequestQueue(stringRequest);
    }

    /**
     * Posts finish through postHandler after delay milliseconds; closeDialog is not read in the
     * method body. With delay 0 the finish runs on the next pass of the looper.
     */
    private void proceedActivity(final boolean closeDialog, final int delay) {
        this.postHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UserRegister.this.finish();
            }
        }, delay);
    }
}
