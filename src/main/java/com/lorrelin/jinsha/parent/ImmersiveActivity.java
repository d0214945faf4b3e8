/*
 * Provides shared activity behaviour for the app's screens: a left navigation drawer with a user
 * header and point totals, a small audio player, positioning warnings, GPS service start and bind
 * calls, permission-result handling, and the flows that open each game map. Every map entry
 * follows one chain: a location permission request from the drawer, uploadStampRecord posting
 * pending visit records, a check...Version request, local SQLite and preference updates built from
 * the JSON reply, then GetGamePlayDataAsynctask, whose callback starts the map activity and
 * finishes this one. Each network method starts a thread that only queues a Volley request and
 * hands the raw reply, or null on error, to a DataMatchingMethod. State that crosses activities
 * lives in StaticVarRestore and in the static progressDialog. onCreate sets no layout, so views
 * are found by id in whatever layout the running screen set, and initialDrawerLayout must run
 * before setupDrawerList.
 */
package com.lorrelin.jinsha.parent;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.asynctask.GetGamePlayDataAsynctask;
import com.lorrelin.jinsha.bitmap.BitmapUtils;
import com.lorrelin.jinsha.bitmap.GetRecyclableBitmap;
import com.lorrelin.jinsha.dialog.SystemDialog;
import com.lorrelin.jinsha.file.FilesMkdir;
import com.lorrelin.jinsha.gps.GPSServiceNew;
import com.lorrelin.jinsha.jinsha.DataVersionCheck;
import com.lorrelin.jinsha.jinsha.GameHomeActivity;
import com.lorrelin.jinsha.jinsha.GeneralCollection;
import com.lorrelin.jinsha.jinsha.PermissionUtils;
import com.lorrelin.jinsha.jinsha.RedeemActivity;
import com.lorrelin.jinsha.jinsha.UserEditActivity;
import com.lorrelin.jinsha.jinsha.UserRegister;
import com.lorrelin.jinsha.map.GuideMap;
import com.lorrelin.jinsha.map.MapActivity;
import com.lorrelin.jinsha.map.MonthlyMap;
import com.lorrelin.jinsha.map.TravelMap;
import com.lorrelin.jinsha.network.ApiConnection;
import com.lorrelin.jinsha.network.MySingleton;
import com.lorrelin.jinsha.network.NetworkUtils;
import com.lorrelin.jinsha.object.ArGame;
import com.lorrelin.jinsha.object.UserObject;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.thread.ServerUpdateStageVisitCountThread;
import com.lorrelin.jinsha.utility.Constant;
import com.lorrelin.jinsha.utility.StaticVarRestore;
import com.lorrelin.jinsha.view.CustomCircleView;
import com.lorrelin.jinsha.web.OnlineGroupMatch;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * onCreate only calls super and sets no content view, so every findViewById below relies on the
 * layout chosen by the screen actually running. Calling the drawer, player or warning methods
 * before that layout is set gives null views.
 */
@SuppressLint("Registered")
@SuppressWarnings("unused")
public class ImmersiveActivity extends AppCompatActivity {

    /**
     * Drawer row positions in sidebarItems order: 0 dice game, 1 annual, 2 travel, 3 collection, 4
     * redeem, 5 exit. They are final int fields with constant initializers, which makes them
     * constant variables, and that is what lets the drawer click switch use them as case labels.
     * The negative values name flows with no row in the six-entry list. initialDrawerLayout
     * indexes sidebarItems with its argument, so only 0 to 5 may be passed there.
     */
    public final int INDEX_DICE_GAME = 0,
            INDEX_MONTHLY = -1,
            INDEX_ANNUAL = 1,
            INDEX_TRAVEL = 2,
            INDEX_COLLECTION = 3,
            INDEX_GAME_ZOO = -2,
            INDEX_GAME_JINSHA = -3,
            INDEX_REDEEM = 4,
            INDEX_EXIT = 5;
    /**
     * Static, so every instance, popLoadingDialog and closeLoadingDialog share one dialog slot.
     * showProgressDialog and popLoadingDialog overwrite it without dismissing the previous dialog.
     * closeProgressDialog cancels it but keeps the reference. onPause dismisses and nulls it,
     * which also closes a dialog that was opened through another activity.
     */
    public static ProgressDialog progressDialog;
    public EventListener eventListener;
    public ActionBarDrawerToggle mDrawerToggle;
    public View locationWarning;
    /**
     * otherActivity becomes true when a drawer row starts another screen and false again in
     * onResume; openMap becomes true right before a game-data callback starts a map activity.
     */
    public boolean otherActivity = false, openMap = false;
    public NotificationManager mNotificationManager;
    public Notification.Builder mBuilder;
    /**
     * Permission listeners keyed by request code. setupDrawerList stores the chosen map flow under
     * code 1, and onRequestPermissionsResult runs the entry for the returned code once every
     * permission was granted. The map is created on the first drawer tap that needs it.
     */
    public HashMap<Integer, PermissionUtils.PermissionListener> permissionListenerHashMap;
    /**
     * One slot shared by the disabled, download and update dialogs of all map flows. Each flow
     * dismisses the dialog already in the slot before building a new one, so only one of them
     * shows at a time.
     */
    public Dialog settingDialog;
    protected CircleImageView userMarkerImageView;
    protected FrameLayout userMarkerFrame;
    protected ImageView userFrame;
    protected ImageView markerEffect;
    public TextView locationText;
    DrawerListAdapter drawerAdapter;
    View headerView;
    TextView userName, sorghumPointView, taroPointView;
    /**
     * Last game-data task started by a map flow; onDestroy asks it to dismiss its dialog so that
     * dialog does not outlive this window.
     */
    GetGamePlayDataAsynctask gamePlayDataAsynctask;
    Button play, pause;
    Dialog registerDialog;
    ListView drawerList;
    GPSServiceNew mService;
    /**
     * Only released in onDestroy, through the application context, with any failure ignored.
     */
    ServiceConnection killNotificationService;
    /**
     * Player shared by the play, pause, seek and completion listeners. startMediaPlay releases the
     * old one before creating a new one on a worker thread. It is stopped, released and nulled in
     * onDestroy and before any map activity starts, and each listener checks it for null.
     */
    MediaPlayer mp;
    SeekBar sb;
    TextView currentTime, totalTime, mediaName;
    /**
     * Track length in milliseconds, read in onPrepared and used as the seek bar maximum, so seek
     * bar progress values are milliseconds too.
     */
    int Duration;
    Dialog bgPermissionDialog;
    /**
     * secondLayer is set by setupDrawerList and makes Back open GameHomeActivity instead of the
     * default back action. onPause mirrors the lifecycle state for startMediaPlay's autoplay
     * check. pausePlay remembers that onPause interrupted playback so onResume can restart it.
     */
    boolean secondLayer = false, onPause = false, pausePlay = false;
    /**
     * Stays -1 until initialDrawerLayout stores the current row; drawerReceiver ignores broadcasts
     * while it is -1 because there is no drawer to rebuild.
     */
    private int drawerIndex = -1;
    private ListView mDrawerList;
    private DrawerLayout mDrawerLayout;
    public Toolbar mToolbar;
    private TextView mToolbarTitle;
    private String[][] sidebarItems;
    private RelativeLayout contentFrame;
    /**
     * Start offset of the next zero-length TranslateAnimation on old platform versions, since each
     * one must begin where the previous one left the content frame.
     */
    private float lastTranslate = 0.0f;
    /**
     * Settings-redirect dialog shown when a permission is refused; it is replaced on every
     * refusal.
     */
    Dialog permissionDialog;
    /**
     * Handles the local "update_drawer" broadcast registered in onResume. When a drawer exists, it
     * rebuilds the toolbar title and the list at the same row, which also reloads the avatar, the
     * user name and the points. A "user" extra first clears the stored user with setUser(null), so
     * the rebuild reads the user again.
     */
    BroadcastReceiver drawerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (drawerIndex > -1) {
                        if (intent.hasExtra("user")) {
                            StaticVarRestore.setUser(null);
                        }
                        initialDrawerLayout(drawerIndex);
                        setupDrawerList(drawerIndex);
                    }
                }
            });
        }
    };

    /**
     * Created while the activity instance is constructed, which happens on the main thread. The
     * player runnables posted to it therefore run on the UI thread and may touch the seek bar and
     * buttons.
     */
    Handler handler = new Handler();
    /**
     * isPrepared becomes true only in onPrepared and gates every player call from the buttons.
     * sbPressed is true while a finger is down on the seek bar. end is true when the user released
     * the bar exactly at the track's duration. updatesb leaves the bar alone while either of the
     * last two is true.
     */
    boolean isPrepared = false, sbPressed = false, end = false;
    /**
     * Position where the user just released the bar, or -1. updatesb shows this value once instead
     * of reading the player, so the bar does not snap back to the old position while seekTo is
     * still completing. It is then reset to -1.
     */
    int mPosition = -1;
    /**
     * Play button: posts start and swaps the buttons at once; start itself does nothing until the
     * player is prepared.
     */
    private OnClickListener playlis = new OnClickListener() {
        @Override
        public void onClick(View v) {
            handler.post(start);
            play.setVisibility(View.GONE);
            pause.setVisibility(View.VISIBLE);

        }
    };
    /**
     * Starts playback only on a non-null, prepared player, then begins the progress loop. Each
     * call posts a fresh updatesb, which keeps rescheduling itself while the player is playing.
     */
    Runnable start = new Runnable() {
        @Override
        public void run() {
            if (mp != null && isPrepared) {
                mp.start();
                handler.post(updatesb);
            }
        }
    };
    /**
     * Progress loop that runs every 300 ms while the player reports it is playing. Once playback
     * is paused or completed, or the player is released, the isPlaying check fails and nothing is
     * reposted. The loop then ends until start posts it again.
     */
    Runnable updatesb = new Runnable() {
        @Override
        public void run() {
            if (mp != null && mp.isPlaying()) {
                if (!sbPressed && !end) {
                    // Example: the user drops the bar at 90000 ms. The next tick shows 90000 and
                    // clears mPosition, and later ticks read getCurrentPosition again.
                    if (mPosition >= 0) {
                        sb.setProgress(mPosition);
                        mPosition = -1;
                    } else {
                        mp.getCurrentPosition();
                        sb.setProgress(mp.getCurrentPosition());
                    }
                }
                handler.postDelayed(updatesb, 300);
            }
        }
    };
    /**
     * Pause button: pauses only a prepared player. The progress loop stops on its next tick
     * because isPlaying is then false.
     */
    private OnClickListener pauselis = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mp != null && isPrepared) {
                mp.pause();
                pause.setVisibility(View.GONE);
                play.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Installed in onPrepared, after the player and Duration exist.
     */
    private SeekBar.OnSeekBarChangeListener sbLis = new OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Formats the millisecond progress as minutes and leftover seconds. Example: 125000 ms
            // gives toMinutes 2 and toSeconds 125 minus 120, so the label reads 02:05. Minutes are
            // not folded into hours, so 6000000 ms shows as 100:00. fromUser is not checked, so
            // this runs both for drags and for updatesb ticks.
            String s = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(progress), TimeUnit.MILLISECONDS.toSeconds(progress) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                    .toMinutes(progress)));
            currentTime.setText(s);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // On release, seeks to the dropped position and records it in mPosition for the next
        // progress tick. end is set only on an exact match with getDuration. Example: dropping at
        // 215000 on a 215000 ms track sets it and freezes the bar, while any smaller value clears
        // it.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mp != null) {
                int cp = seekBar.getProgress();
                Log.e("ReleaseSeekBar", Integer.toString(cp));
                int dr = mp.getDuration();
                if (cp == dr) {
                    end = true;
                } else {
                    end = false;
                }
                mPosition = cp;
                mp.seekTo(seekBar.getProgress());
            }
        }
    };
    /**
     * When the track ends, rewinds the player to 0, resets the bar and shows Play, so the next
     * Play starts from the top. mPosition and end are cleared so that the next tick reads the
     * player again.
     */
    private MediaPlayer.OnCompletionListener compLis = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mp != null) {
                mp.seekTo(0);
                if (sb != null) {
                    sb.setProgress(0);
                }
                pause.setVisibility(View.GONE);
                play.setVisibility(View.VISIBLE);
                mPosition = -1;
                if (end)
                    end = false;
            }
        }
    };
    /**
     * Which positioning message locationText shows: -1 none, 0 the text from showLocationWarning
     * or showGameLocationWarning, 1 the text from showPositioningWarning. The show methods return
     * early when the requested type is already showing, so repeated location updates do not
     * restart the fade. The first two share 0, so switching between them keeps whichever text came
     * first.
     */
    int warningType = -1;
    /**
     * Handles Constant.ACTION_PUSH_NOTIFICATION_UPDATE. It flags the drawer adapter's notification
     * badge, then stores "news" as true in the default preferences so the flag is kept after this
     * screen is gone.
     */
    BroadcastReceiver pushNotificationUpdateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            updatePushNotificationNews();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("news", true);
            editor.apply();
        }
    };
    /**
     * Guard so that opening the drawer repeatedly runs at most one upload-then-fetch point refresh
     * at a time; updatePointInfo clears it on each exit path.
     */
    boolean pointInfoProcessing = false;
    /**
     * Tracks whether connection is bound, so unbindWithGPSService only unbinds a live binding.
     */
    boolean mBound = false;
    /**
     * Binding to GPSServiceNew made by bindWithGPSService. On connect it keeps the service
     * instance from the local binder and asks it to go foreground. On an unexpected disconnect
     * only the bound flag is cleared, and mService keeps its old reference.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.e("GPS", "onServiceConnected");
            GPSServiceNew.LocalBinder localBinder = (GPSServiceNew.LocalBinder) service;
            mService = localBinder.getService();
            mBound = true;
            bringGPSServiceToForeground();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Log.e("GPS", "onServiceDisconnected");
            mBound = false;
        }
    };

    /**
     * Sets no content view; the screen built on this class must set its own layout before using
     * the drawer, player or location methods.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Registers both local receivers each time the screen resumes; they are unregistered only in
     * onDestroy. It also restarts audio that onPause interrupted. pausePlay is only set after
     * startMediaPlay found the play and pause buttons, so those buttons are non-null here.
     */
    @Override
    protected void onResume() {
        onPause = false;
        otherActivity = false;
        LocalBroadcastManager.getInstance(this).registerReceiver(drawerReceiver, new IntentFilter("update_drawer"));
        LocalBroadcastManager.getInstance(this).registerReceiver(pushNotificationUpdateReceiver, new IntentFilter(Constant.ACTION_PUSH_NOTIFICATION_UPDATE));
        if (pausePlay) {
            handler.post(start);
            play.setVisibility(View.GONE);
            pause.setVisibility(View.VISIBLE);
            pausePlay = false;
        }
        super.onResume();
    }

    /**
     * Cleanup after super: the game-data task's dialog is dismissed, the receivers are
     * unregistered with exceptions ignored, the kill-notification binding is released, and the
     * player is stopped and freed so its native resources and listeners do not outlive the
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (gamePlayDataAsynctask != null) {
            gamePlayDataAsynctask.dismissDialog();
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(drawerReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(pushNotificationUpdateReceiver);
        } catch (Exception e) {
        }
        if (killNotificationService != null) {
            try {
                getApplicationContext().unbindService(killNotificationService);
            } catch (Exception e) {
            }
        }
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }
    }

    /**
     * Back first closes an open drawer and stops there. Once a drawer list has been set up, Back
     * replaces this screen with GameHomeActivity with no transition. Otherwise the default back
     * action runs.
     */
    @Override
    public void onBackPressed() {

        if (mDrawerLayout != null) {
            if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                mDrawerLayout.closeDrawers();
                return;
            }
        }
        if (secondLayer) {
            Intent intent = new Intent(this, GameHomeActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Walks the view tree depth first. It detaches each background drawable's callback so the
     * drawable stops referencing its view, then empties each group. Children are cleared before
     * their parent is emptied. removeAllViews is wrapped because AdapterView subclasses such as
     * ListView throw UnsupportedOperationException from it.
     */
    public void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            try {
                ((ViewGroup) view).removeAllViews();
            } catch (Exception e) {
            }
        }
    }

    /**
     * @param context Context
     * @return 目前語系
     */
    public static String getRealTimeLocale(Context context) {
        // Locale.equals compares language, country, variant and script, so only exact matches
        // count. zh_TW, zh_CN and plain zh return "zh". zh_HK matches none of the listed locales
        // and returns "en", as does any other language. On API 21 and above, a zh-Hant-TW locale
        // also maps to "zh"; it differs from Locale.TAIWAN only by its script.
        Configuration config = context.getResources().getConfiguration();
        String lang;
        if (config.locale.equals(Locale.TAIWAN) || config.locale.equals(Locale.CHINA) || config.locale.equals(Locale.CHINESE) ||
                config.locale.equals(Locale.SIMPLIFIED_CHINESE) || config.locale.equals(Locale.TRADITIONAL_CHINESE) ||
                (Build.VERSION.SDK_INT >= 21 && Locale.forLanguageTag("zh-Hant-TW").equals(config.locale)))
            lang = "zh";
        else
            lang = "en";
        return lang;
    }

    /**
     * Hands StaticVarRestore.tempUserId to the shared ServerUpdateStageVisitCountThread's
     * startOnPauseUpdateThread, creating that object on first use. The shared progress dialog is
     * dismissed and dropped so it does not stay attached to a window that has left the foreground.
     * Playing audio is paused and remembered in pausePlay so onResume can continue it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        onPause = true;
        if (StaticVarRestore.recordUploadService == null) {
            StaticVarRestore.recordUploadService = new ServerUpdateStageVisitCountThread(this);
        }
        if (StaticVarRestore.recordUploadService != null) {
            StaticVarRestore.recordUploadService.startOnPauseUpdateThread(StaticVarRestore.tempUserId);
        }
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        progressDialog = null;

        if (mp != null && isPrepared) {
            if (mp.isPlaying()) {
                pausePlay = true;
                mp.pause();
                pause.setVisibility(View.GONE);
                play.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the shared non-cancellable loading dialog with the custom progress view, keeping the
     * activity's immersive system-bar state. It does nothing once the activity is destroyed,
     * because showing a dialog on a dead window fails.
     */
    public void showProgressDialog() {
        if (isDestroyed())
            return;
        // Overwrites the static slot; a dialog still showing from an earlier call is not dismissed
        // here.
        progressDialog = new ProgressDialog(this, R.style.ProgressDialogStyle);
        showFullScreenDialog(progressDialog);
        // showFullScreenDialog has already shown the dialog, so this call finds it showing and has
        // no further effect.
        progressDialog.show();
        progressDialog.setCancelable(false);
        // Comes after show because ProgressDialog builds its own layout the first time it is
        // shown, and the custom view must replace that layout.
        progressDialog.setContentView(R.layout.view_progress);
    }

    /**
     * Cancels the shared dialog if it is showing. The field keeps the reference, so a later
     * showProgressDialog simply replaces it. The call is skipped after destruction.
     */
    public void closeProgressDialog() {
        if (isDestroyed())
            return;
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.cancel();
        }
    }

    /**
     * Hiding the keyboard needs the focused view's window token. With nothing focused there is no
     * token, so the method does nothing.
     */
    public void hideSoftKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Registers this device for push messages. On a worker thread it reads the Firebase token, the
     * current user id (-1 when there is no user) and a device id, then queues a form-encoded POST.
     * The reply or the failure is only logged, so callers get no result and nothing is retried.
     */
    public void sendUserToken() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token = FirebaseInstanceId.getInstance().getToken();
                long userId = -1;
                UserObject userObject = StaticVarRestore.getUser(ImmersiveActivity.this);
                if (userObject != null) {
                    userId = userObject.getUserId();
                }
                // The user id string is the last fallback for the device id, so a device with
                // neither serial nor Wi-Fi address and no user sends "-1".
                String deviceId = getUniqueID(Long.toString(userId));
                ArrayList<NameValuePair> postData = new ArrayList<>();
                postData.add(new BasicNameValuePair("user_id", Long.toString(userId)));
                postData.add(new BasicNameValuePair("device_token", token));
                postData.add(new BasicNameValuePair("device_id", deviceId));
                postData.add(new BasicNameValuePair("client_os", "android"));
                final String reqBody = ApiConnection.convertPostData(postData);
                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.server.example/jinsha/api/fcmToken/update",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.e("Token Update", response);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Token Update", "fail");
                    }
                }) {
                    // StringRequest sends no body by default, so the encoded form string is
                    // supplied here. Volley's default content type for a request is the
                    // URL-encoded form type, which matches this body.
                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        return reqBody.getBytes();
                    }
                };
                MySingleton.getInstance(ImmersiveActivity.this).addToRequestQueue(stringRequest);
            }
        }).start();
    }

    // Prefers the serial number, then the Wi-Fi MAC, then the given user id.
    public String getUniqueID(String userID) {
        // The "unknown" check matches Build.UNKNOWN, the value Android reports when the serial is
        // unavailable. Example: with an unknown serial and no wlan0 interface, a user id of 42
        // yields "42".
        String uniqueID = getSerialNumber();
        if (uniqueID != null && !"unknown".equals(uniqueID)) {
            return uniqueID;
        }
        uniqueID = getWifiMAC();
        if (uniqueID != null) {
            return uniqueID;
        }
        return userID;
    }

    /**
     * The catch turns any failure reading Build.SERIAL into null, which getUniqueID treats like a
     * missing serial.
     */
    public String getSerialNumber() {
        try {
            return Build.SERIAL;
        } catch (Exception ignored) { return null; }
    }

    /**
     * Looks only at the interface named wlan0, ignoring case, and formats its hardware address as
     * colon-separated two-digit uppercase hex. Returns null when no such interface exists, when it
     * has no hardware address, or when listing the interfaces throws.
     */
    public String getWifiMAC() {
        String mac = null;
        String interfaceName = "wlan0";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase(interfaceName)) {
                    continue;
                }
                byte[] buf = intf.getHardwareAddress();
                if (buf == null) {
                    return null;
                }
                StringBuilder res1 = new StringBuilder();
                for (byte bit : buf) {
                    // %02X on a byte prints its unsigned value, so byte -1 becomes FF and byte 10
                    // becomes 0A. Each pair gets a trailing colon; bytes 10 and -1 build "0A:FF:"
                    // before the final colon is removed.
                    res1.append(String.format("%02X:", bit));
                }

                // The length check covers an empty address array, which yields an empty string
                // instead of failing on deleteCharAt.
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
            return mac;
        }
        return mac;
    }

    /**
     * Returns false at the first permission that is not granted, and true only when every listed
     * permission is granted. An empty array returns true.
     */
    public boolean checkIfAlreadyhavePermission(final String[] PERMISSIONS) {
        int result = -1;
        for (String PMS : PERMISSIONS) {
            result = ActivityCompat.checkSelfPermission(this, PMS);
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * LOCK_MODE_LOCKED_CLOSED closes the drawer and blocks swiping it open. The method does
     * nothing before initialDrawerLayout has found the layout.
     */
    public void setDrawerEnabled(boolean enabled) {
        if (mDrawerLayout != null) {
            if (enabled) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            } else {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }
    }

    /**
     * Builds the toolbar and the drawer toggle for the row given by index and records that row for
     * drawerReceiver. It must run before setupDrawerList, which reuses sidebarItems and
     * mDrawerLayout, and in onCreate so that onPostCreate can sync the toggle. index must be 0 to
     * 5 because it selects the toolbar title from the six-row sidebarItems.
     */
    public void initialDrawerLayout(final int index) {
        drawerIndex = index;

        // One row per drawer entry, each holding only a title, so DrawerListAdapter hides every
        // subtitle. The first and last titles are fixed literals rather than string resources, so
        // they read the same in every locale.
        sidebarItems = new String[][]{
                {"風獅爺侯骰禮"},
                {getString(R.string.sidebar_annual)},
                {getString(R.string.sidebar_travel_map)},
                {getString(R.string.sidebar_map)},
                {getString(R.string.sidebar_souvenir)},
                {"離開遊戲"}
        };

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        contentFrame = (RelativeLayout) findViewById(R.id.content_frame);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        // The default title is blanked so that only the custom toolbar_title view shows the row
        // name.
        mToolbar.setTitle("");
        mToolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        mToolbarTitle.setText(sidebarItems[index][0]);

        // Consumes every toolbar menu click without acting on it; onCreateOptionsMenu adds no
        // items here.
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return true;
            }
        });
        setSupportActionBar(mToolbar);

        // setSupportActionBar has just installed the toolbar, so getSupportActionBar is non-null.
        // The up-arrow slot is where the drawer toggle draws its icon.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Besides the standard icon handling, the toggle slides the content frame along with the
        // drawer. moveFactor is the drawer width times the slide offset; a 300 px drawer half open
        // moves the content by 150 px.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.open, R.string.close) {

            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                float moveFactor = (mDrawerList.getWidth() * slideOffset);

                // setTranslationX exists from API 11 on. Below that, the frame is moved with a
                // zero-length TranslateAnimation that starts at the last offset and fills after,
                // and lastTranslate stores the new offset for the next slide event.
                if (Build.VERSION.SDK_INT >= 11) {
                    contentFrame.setTranslationX(moveFactor);
                } else {
                    TranslateAnimation anim = new TranslateAnimation(lastTranslate, moveFactor, 0.0f, 0.0f);
                    anim.setDuration(0);
                    anim.setFillAfter(true);
                    contentFrame.startAnimation(anim);

                    lastTranslate = moveFactor;
                }
            }

            // Hides the keyboard and refreshes the point totals each time the drawer opens;
            // updatePointInfo drops the request if a refresh is already running.
            public void onDrawerOpened(View drawerView) {
                hideSoftKeyboard();
                updatePointInfo();
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);

            }

            public void onDrawerClosed(View drawerView) {
                hideSoftKeyboard();
                super.onDrawerClosed(drawerView);

            }
        };
        // Registers the toggle so slide and open/close events reach the overrides above.
        // onPostCreate and onConfigurationChanged forward to it only when it already exists.
        mDrawerLayout.addDrawerListener(mDrawerToggle);
    }

    /**
     * Fills the drawer header and list for the current row and wires up navigation. It relies on
     * sidebarItems from initialDrawerLayout, and setting secondLayer changes Back to return to
     * GameHomeActivity. drawerReceiver calls it again with the same row to refresh everything.
     */
    public void setupDrawerList(final int index) {
        secondLayer = true;
        drawerList = (ListView) findViewById(R.id.left_drawer);

        headerView = findViewById(R.id.header);

        ImageView userImg = headerView.findViewById(R.id.userImg);
        updateUserIconView(userImg);
        // A user whose getIsValid is non-zero goes to the edit screen. With no user, or an invalid
        // one, a yes/no dialog offers registration instead.
        userImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserObject userObject = StaticVarRestore.getUser(ImmersiveActivity.this);
                boolean userStatus = false;
                if (userObject != null) {
                    userStatus = userObject.getIsValid() != 0;
                }
                if (userStatus) {
                    Intent intent = new Intent(ImmersiveActivity.this, UserEditActivity.class);
                    startActivity(intent);
                } else {
                    // Cancels an earlier registration dialog first, so repeated taps on the avatar
                    // do not stack dialogs.
                    if (registerDialog != null) {
                        if (registerDialog.isShowing()) {
                            registerDialog.cancel();
                        }
                    }
                    registerDialog = SystemDialog.systemMessageDialog(ImmersiveActivity.this, getString(R.string.helpful_tips),
                            getString(R.string.register_hint), getString(R.string.yes), R.color.orange, new SystemDialog.SystemDialogMethod() {
                                @Override
                                public void systemDialogOnClick() {
                                    if (registerDialog != null) {
                                        registerDialog.cancel();
                                    }
                                    startActivity(new Intent(ImmersiveActivity.this, UserRegister.class));
                                }
                            }, getString(R.string.no), R.color.gray14, new SystemDialog.SystemDialogMethod() {
                                @Override
                                public void systemDialogOnClick() {
                                    if (registerDialog != null) {
                                        registerDialog.cancel();
                                    }
                                }
                            });
                    // systemMessageDialog's result is null-checked before show, as every dialog
                    // from it is in this class.
                    if (registerDialog != null) {
                        registerDialog.show();
                    }
                }
            }
        });
        userName = headerView.findViewById(R.id.userName);
        sorghumPointView = headerView.findViewById(R.id.sorghumPointView);
        taroPointView = headerView.findViewById(R.id.taroPointView);
        UserObject userObject = StaticVarRestore.getUser(this);
        if (userObject != null)
            userName.setText(userObject.getUserName());
        // Fills the point fields from cached values right away; fresh values arrive later through
        // updatePointInfo when the drawer opens.
        updateSidebarInfo();


        // Icons come in the same order as sidebarItems, six each. getView looks both up by
        // position, so the two arrays must keep the same length and order.
        drawerAdapter = new DrawerListAdapter(this, sidebarItems,
                new int[]{R.drawable.icon_game_wlgdice, R.drawable.icon_game_annualsearch, R.drawable.icon_game_travelwindlion, R.drawable.icon_game_generalbook, R.drawable.icon_game_redeem, R.drawable.icon_sidebar_exit}, index);
        // The "travel" flag defaults to true, so the travel row shows an N badge on other screens
        // until the travel screen's own drawer is built. Building it there stores false and leaves
        // that adapter's badge off.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean travelMapNews = preferences.getBoolean("travel", true);
        if (index == INDEX_TRAVEL) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("travel", false);
            editor.apply();
        } else {
            drawerAdapter.setTravelMapNew(travelMapNews);
        }
        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Tapping the current row does nothing. Map rows ask for fine location with request
            // code 1 and pass the flow's listener to PermissionUtils. The same listener is stored
            // under code 1 so that onRequestPermissionsResult can run it after the system prompt.
            // Collection, redeem and exit start their screen directly and finish this one with no
            // transition.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == index)
                    return;
                PermissionUtils.PermissionListener listener;
                // request code 1: location permission
                switch (position) {
                    case INDEX_DICE_GAME:
                        listener = new PermissionUtils.PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                doIntegratedApi(false);
                            }
                        };
                        if(permissionListenerHashMap==null) {
                            permissionListenerHashMap = new HashMap<>();
                        }
                        // Storing under key 1 replaces any earlier choice, so after a grant only
                        // the row tapped last is opened.
                        permissionListenerHashMap.put(1, listener);
                        PermissionUtils.requestPermission(ImmersiveActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                getString(R.string.permission_request_guide),
                                1, listener);
                        break;
                    case INDEX_MONTHLY:
                        listener = new PermissionUtils.PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                doMonthApi(false);
                            }
                        };
                        if(permissionListenerHashMap==null) {
                            permissionListenerHashMap = new HashMap<>();
                        }
                        permissionListenerHashMap.put(1, listener);
                        PermissionUtils.requestPermission(ImmersiveActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                getString(R.string.permission_request_guide),
                                1, listener);
                        break;
                    case INDEX_ANNUAL:
                        listener = new PermissionUtils.PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                doAnnualApi(false);
                            }
                        };
                        if(permissionListenerHashMap==null) {
                            permissionListenerHashMap = new HashMap<>();
                        }
                        permissionListenerHashMap.put(1, listener);
                        PermissionUtils.requestPermission(ImmersiveActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                getString(R.string.permission_request_guide),
                                1, listener);
                        break;
                    case INDEX_TRAVEL:
                        listener = new PermissionUtils.PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                doTravelApi(false);
                            }
                        };
                        if(permissionListenerHashMap==null) {
                            permissionListenerHashMap = new HashMap<>();
                        }
                        permissionListenerHashMap.put(1, listener);
                        PermissionUtils.requestPermission(ImmersiveActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                getString(R.string.permission_request_guide),
                                1, listener);
                        break;
                    case INDEX_COLLECTION:
                        startActivity(new Intent(ImmersiveActivity.this, GeneralCollection.class));
                        finish();
                        overridePendingTransition(0, 0);
                        break;
                    case INDEX_GAME_ZOO:
                        listener = new PermissionUtils.PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                doZooGameApi(false);
                            }
                        };
                        if(permissionListenerHashMap==null) {
                            permissionListenerHashMap = new HashMap<>();
                        }
                        permissionListenerHashMap.put(1, listener);
                        PermissionUtils.requestPermission(ImmersiveActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                getString(R.string.permission_request_guide),
                                1, listener);
                        break;
                    case INDEX_GAME_JINSHA:
                        listener = new PermissionUtils.PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                doFestivalGameApi(false);
                            }
                        };
                        if(permissionListenerHashMap==null) {
                            permissionListenerHashMap = new HashMap<>();
                        }
                        permissionListenerHashMap.put(1, listener);
                        PermissionUtils.requestPermission(ImmersiveActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                getString(R.string.permission_request_guide),
                                1, listener);
                        break;
                    case INDEX_REDEEM:
                        otherActivity = true;
                        startActivity(new Intent(ImmersiveActivity.this, RedeemActivity.class));
                        finish();
                        overridePendingTransition(0, 0);
                        mDrawerLayout.closeDrawers();
                        break;
                    case INDEX_EXIT:
                        startActivity(new Intent(ImmersiveActivity.this, GameHomeActivity.class));
                        finish();
                        overridePendingTransition(0, 0);
                        break;
                }
                // Runs for every row other than the current one, including map rows whose
                // permission prompt or server request may still be pending, so the drawer closes
                // at once.
                mDrawerLayout.closeDrawers();
                otherActivity = true;
            }
        });

    }

    /**
     * Copies StaticVarRestore's cached point strings and the user name into the header, showing
     * "-" for a point value that has not been fetched yet. It returns early until setupDrawerList
     * has found the header views, so earlier calls have no effect.
     */
    protected void updateSidebarInfo() {
        if (userName == null)
            return;
        String sorghum = StaticVarRestore.sorghumPoint != null ? StaticVarRestore.sorghumPoint : "-";
        sorghumPointView.setText(sorghum);
        String taro = StaticVarRestore.taroPoint != null ? StaticVarRestore.taroPoint : "-";
        taroPointView.setText(taro);
        UserObject userObject = StaticVarRestore.getUser(this);
        if (userObject != null) {
            userName.setText(userObject.getUserName());
        }
    }

    /**
     * Last step of the dice game flow, run on the UI thread. It builds the game-data task for
     * guide 5210 with the spot filters, source types and stamp text from the server reply. The
     * task's callback releases the audio player, stores the entry time under enter_dicegame_date
     * in yyyy-MM-dd HH:mm:ss form, starts GuideMap and finishes this screen.
     */
    public void doIntegratedProceed(final boolean recreate, final ArrayList<Integer> spotFilterList, final ArrayList<Integer> puzzleFilterList, final HashMap<Integer, String> sourceMap, final String stampIntro) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gamePlayDataAsynctask = new GetGamePlayDataAsynctask(ImmersiveActivity.this, 5210,
                        new GetGamePlayDataAsynctask.GetGamePlayDataMethod() {
                            @Override
                            public void afterGetGamePlayData(String gameData, final ProgressDialog gameProgressDialog) {
                                if (mp != null) {
                                    mp.stop();
                                    mp.release();
                                    mp = null;
                                }
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                String enterDicegameDate = sdf.format(new Date());
                                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("enter_dicegame_date", enterDicegameDate);
                                editor.apply();
                                openMap = true;
                                // With recreate set, this screen finishes before the map starts;
                                // otherwise the map starts first. Both paths drop the transition
                                // animation.
                                if (recreate) {
                                    finish();
                                    overridePendingTransition(0, 0);
                                    startActivity(new Intent(ImmersiveActivity.this, GuideMap.class));
                                } else {
                                    Intent intent = new Intent(ImmersiveActivity.this, GuideMap.class);
                                    startActivity(intent);
                                    finish();
                                    overridePendingTransition(0, 0);
                                }
                                // The task's progress dialog is cancelled 500 ms later unless this
                                // activity has been destroyed by then, so the dialog covers the
                                // switch to the map.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(!isDestroyed()) {
                                            gameProgressDialog.cancel();
                                        }
                                    }
                                },500);
                            }
                        }, spotFilterList, puzzleFilterList,"integrated", stampIntro, sourceMap);
            }
        });
    }

    /**
     * Dice game entry: shows progress, uploads pending visit records, then on success requests the
     * dice game data and applies it. A failed upload only shows the network toast, and no data
     * request is made.
     */
    public void doIntegratedApi(final boolean recreate) {
        showProgressDialog();
        uploadStampRecord(new AfterRecordUpload() {
            @Override
            public void onUpload(final boolean isSuccess) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeProgressDialog();
                        if (isSuccess) {
                            checkIntegratedVersion(new DataMatchingMethod() {
                                @Override
                                public void onDataResponse(String json) {
                                    closeProgressDialog();
                                    // The error listener passes null, and parsing null throws. The
                                    // catch below turns that, and any missing key, into the
                                    // network toast.
                                    try {
                                        JSONObject jsonObject = new JSONObject(json);

                                        final String RtnCode = jsonObject.getString("RtnCode");

                                        // RtnCode "S" marks success; any other code shows the
                                        // network toast.
                                        if ("S".equals(RtnCode)) {
                                            JSONObject dataObject = jsonObject.getJSONObject("RtnData");
                                            int isMonthDisable = dataObject.getInt("is_disabled");
                                            // is_disabled 1 means the event is switched off. A
                                            // dialog says so and nothing else runs.
                                            if (isMonthDisable == 1) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (settingDialog != null) {
                                                            settingDialog.dismiss();
                                                        }
                                                        settingDialog = SystemDialog.systemMessageDialog(ImmersiveActivity.this,
                                                                getString(R.string.helpful_tips), getString(R.string.annual_map_not_available),
                                                                getString(R.string.close), R.color.gray14, null, null, -1, null);
                                                        if (settingDialog != null) {
                                                            settingDialog.show();
                                                        }
                                                    }
                                                });
                                            } else {
                                                // Looks up guide 5210 among the downloaded games.
                                                // Example: server guide_version 7 with local version
                                                // 6 sets mustUpdate. A local version of 7 or higher
                                                // with server 7 proceeds. With no downloaded 5210,
                                                // isExist stays false and the download prompt
                                                // follows.
                                                int versionCode = dataObject.getInt("guide_version");
                                                boolean isExist = false;
                                                boolean mustUpdate = false;
                                                ArrayList<ArGame> myDownloadGameArray = CallDBSQLMethod.getMyDownloadGameList(ImmersiveActivity.this, -1);
                                                if (myDownloadGameArray != null) {
                                                    for (ArGame agame : myDownloadGameArray) {
                                                        if (agame.id == 5210) {
                                                            isExist = true;
                                                            int version_code2 = agame.version;
                                                            if (versionCode > version_code2) {
                                                                mustUpdate = true;
                                                            }
                                                            break;
                                                        }
                                                    }
                                                }
                                                if (!mustUpdate && isExist) {
                                                    String intro = dataObject.getString("activity_intro");
                                                    String image = dataObject.getString("activity_image");
                                                    String stampIntro = dataObject.getString("stamp_collect_intro");

                                                    int gameInitOn = dataObject.getInt("show_notify");
                                                    String gameInitTitle = dataObject.getString("show_notify_title");
                                                    String gameInitContent = dataObject.getString("show_notify_message");
                                                    // Stores the intro, image and start-notification
                                                    // texts in the default preferences for later
                                                    // screens; apply writes them asynchronously.
                                                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                                    SharedPreferences.Editor editor = preferences.edit();
                                                    editor.putString("integrated_intro", intro);
                                                    editor.putString("integrated_image", image);
                                                    editor.putInt("show_notify", gameInitOn);
                                                    editor.putString("show_notify_title", gameInitTitle);
                                                    editor.putString("show_notify_message", gameInitContent);
                                                    editor.apply();
                                                    // sourceMap keeps every spot's type so that the
                                                    // record loops below can tell general spots from
                                                    // travel spots. spotFilterList receives general and
                                                    // travel spots only; spots of other types appear in
                                                    // sourceMap but not in the filter.
                                                    HashMap<Integer, String> sourceMap = new HashMap<>();

                                                    ArrayList<Integer> spotFilterList = new ArrayList<>();
                                                    ArrayList<Integer> puzzleItemFilterList = new ArrayList<>();
                                                    JSONArray spotsArray = dataObject.getJSONArray("spots");
                                                    for (int i = 0; i < spotsArray.length(); i++) {
                                                        JSONObject spotObject = spotsArray.getJSONObject(i);
                                                        int spot_key_id = spotObject.getInt("spot_key_id");
                                                        String spotType = spotObject.getString("type");
                                                        sourceMap.put(spot_key_id, spotType);
                                                        if ("general".equals(spotType)) {
                                                            spotFilterList.add(spot_key_id);
                                                        } else if ("travel".equals(spotType)) {
                                                            if ("travel".equals(spotType)) {
                                                                String question = spotObject.getString("question");
                                                                String answer = spotObject.getString("answer");
                                                                String location_hint = spotObject.getString("location_hint");

                                                                ContentValues cv = new ContentValues();
                                                                cv.put("guide_id", 5210);
                                                                cv.put("spot_key_id", spot_key_id);
                                                                cv.put("question", question);
                                                                cv.put("answer", answer);
                                                                cv.put("hint_message", location_hint);
                                                                CallDBSQLMethod.clearTableData(ImmersiveActivity.this, "puzzle_item_data", " where guide_id = 5210 and spot_key_id = " + spot_key_id + " and puzzle_id is null");
                                                                CallDBSQLMethod.InsertDataBaseData(ImmersiveActivity.this, "puzzle_item_data", cv);
                                                                spotFilterList.add(spot_key_id);
                                                            }
                                                        }
                                                        // Every spot, whatever its type, refreshes its
                                                        // per-spot game settings in game_stage_data.
                                                        int daily_extra_play_count = spotObject.getInt("daily_extra_play_count");
                                                        int is_high_bonus = spotObject.getInt("is_high_bonus");
                                                        int point = spotObject.getInt("point");
                                                        int score_threshold = spotObject.getInt("score_threshold");
                                                        int dice_count = spotObject.getInt("dice_count");
                                                        String favorites = spotObject.getString("favorites");

                                                        ContentValues cv = new ContentValues();
                                                        cv.put("daily_extra_play_count", daily_extra_play_count);
                                                        cv.put("is_high_bonus", is_high_bonus);
                                                        cv.put("point", point);
                                                        cv.put("score_threshold", score_threshold);
                                                        cv.put("dice_count", dice_count);
                                                        cv.put("favorites", favorites);
                                                        CallDBSQLMethod.UpdateDataBaseData(ImmersiveActivity.this, cv, "game_stage_data",
                                                                "spot_key_id = " + spot_key_id);
                                                    }
                                                    // Clears stage_finish on all guide 5210 rows before
                                                    // the server records are applied, so a spot missing
                                                    // from records ends up 0 instead of keeping an old
                                                    // value.
                                                    ContentValues updateValues = new ContentValues();
                                                    updateValues.put("stage_finish", 0);
                                                    CallDBSQLMethod.UpdateDataBaseData(ImmersiveActivity.this, updateValues, "user_game_stage_record",
                                                            "game_id = 5210");
                                                    // General spots take collect_status as stage_finish,
                                                    // plus the play counters. Records whose spot id did
                                                    // not appear in spots have no type in sourceMap and
                                                    // are skipped.
                                                    JSONArray generalListArray = dataObject.getJSONArray("records");
                                                    for (int i = 0; i < generalListArray.length(); i++) {
                                                        JSONObject dataObject2 = generalListArray.getJSONObject(i);
                                                        int spot_key_id = dataObject2.getInt("spot_key_id");
                                                        String type = sourceMap.get(spot_key_id);
                                                        if ("general".equals(type)) {
                                                            int stageFinish = dataObject2.getInt("collect_status");
                                                            int game_status = dataObject2.getInt("game_status");
                                                            int is_arrived = dataObject2.getInt("is_arrived");
                                                            int remain_count_total = dataObject2.getInt("remain_count_total");
                                                            int remain_count_normal = dataObject2.getInt("remain_count_normal");
                                                            int remain_count_extra = dataObject2.getInt("remain_count_extra");
                                                            ContentValues updateValues2 = new ContentValues();
                                                            updateValues2.put("stage_finish", stageFinish);
                                                            updateValues2.put("game_status", game_status);
                                                            updateValues2.put("is_arrived", is_arrived);
                                                            updateValues2.put("remain_count_total", remain_count_total);
                                                            updateValues2.put("remain_count_normal", remain_count_normal);
                                                            updateValues2.put("remain_count_extra", remain_count_extra);
                                                            CallDBSQLMethod.UpdateDataBaseData(ImmersiveActivity.this, updateValues2, "user_game_stage_record",
                                                                    "spot_key_id = " + spot_key_id);
                                                        }
                                                    }
                                                    // Same reset-then-apply pattern for
                                                    // stage_for_detection, which travel spots use.
                                                    // Example: records hold travel spot 12 with
                                                    // collect_status 1 and nothing for travel spot 13,
                                                    // so spot 12 ends as 1 and spot 13 as 0.
                                                    ContentValues updateValues2 = new ContentValues();
                                                    updateValues2.put("stage_for_detection", 0);
                                                    CallDBSQLMethod.UpdateDataBaseData(ImmersiveActivity.this, updateValues2, "user_game_stage_record",
                                                            "game_id = 5210");

                                                    JSONArray travelListArray = dataObject.getJSONArray("records");
                                                    for (int j = 0; j < travelListArray.length(); j++) {
                                                        JSONObject dataObject2 = travelListArray.getJSONObject(j);
                                                        int spot_key_id = dataObject2.getInt("spot_key_id");
                                                        String type = sourceMap.get(spot_key_id);
                                                        if ("travel".equals(type)) {
                                                            int stageFinish = dataObject2.getInt("collect_status");
                                                            int game_status = dataObject2.getInt("game_status");
                                                            int is_arrived = dataObject2.getInt("is_arrived");
                                                            int remain_count_total = dataObject2.getInt("remain_count_total");
                                                            int remain_count_normal = dataObject2.getInt("remain_count_normal");
                                                            int remain_count_extra = dataObject2.getInt("remain_count_extra");
                                                            ContentValues updateValues3 = new ContentValues();
                                                            updateValues3.put("stage_for_detection", stageFinish);
                                                            updateValues3.put("game_status", game_status);
                                                            updateValues3.put("is_arrived", is_arrived);
                                                            updateValues3.put("remain_count_total", remain_count_total);
                                                            updateValues3.put("remain_count_normal", remain_count_normal);
                                                            updateValues3.put("remain_count_extra", remain_count_extra);
                                                            CallDBSQLMethod.UpdateDataBaseData(ImmersiveActivity.this, updateValues3, "user_game_stage_record",
                                                                    "spot_key_id = " + spot_key_id);
                                                        }
                                                    }
                                                    // puzzleItemFilterList is passed on as an empty list
                                                    // in this flow.
                                                    doIntegratedProceed(recreate, spotFilterList, puzzleItemFilterList, sourceMap, stampIntro);
                                                } else {
                                                    // Missing or outdated guide data: the dialog wording
                                                    // depends on mustUpdate. Yes opens DataVersionCheck
                                                    // with type "integrated" and closes this screen; No
                                                    // only cancels the dialog.
                                                    int resourceId;

                                                    resourceId = mustUpdate ? R.string.guide_update_hint : R.string.guide_download_hint;
                                                    final String finalGuide_hint_string = getString(resourceId);
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (settingDialog != null) {
                                                                settingDialog.dismiss();
                                                            }
                                                            settingDialog = SystemDialog.systemMessageDialog(ImmersiveActivity.this, getString(R.string.helpful_tips), finalGuide_hint_string,
                                                                    getString(R.string.yes), R.color.orange, new SystemDialog.SystemDialogMethod() {
                                                                        @Override
                                                                        public void systemDialogOnClick() {
                                                                            Intent intent = new Intent(ImmersiveActivity.this, DataVersionCheck.class);
                                                                            intent.putExtra("type", "integrated");
                                                                            startActivity(intent);
                                                                            finish();
                                                                            overridePendingTransition(0, 0);
                                                                        }
                                                                    }, getString(R.string.no), R.color.gray14, new SystemDialog.SystemDialogMethod() {
                                                                        @Override
                                                                        public void systemDialogOnClick() {
                                                                            ImmersiveActivity.this.settingDialog.cancel();
                                                                        }
                                                                    });
                                                            if (settingDialog != null) {
                                                                settingDialog.show();
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(getApplicationContext(), R.string.network_message, Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getApplicationContext(), R.string.network_message, Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                }
                            }, 0);
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.network_message, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * The thread only builds the GET URL with the user token and queues the request. The reply
     * string goes to onDataObtain, or null on any Volley error. With no stored user the token is
     * null.
     */
    public void checkIntegratedVersion(final DataMatchingMethod onDataObtain, final int retryTime) {
        Thread integratedVersionThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String userToken;
                UserObject userObject = StaticVarRestore.getUser(ImmersiveActivity.this);
                if (userObject != null) {
                    userToken = userObject.getUserToken();
                } else {
                    userToken = null;
                }
                ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
                postData.add(new BasicNameValuePair("user_token", userToken));
                String uriString = ApiConnection.addGetDataToUrl("https://api.server.example/jinsha/api/activity/dicegame/data", postData);
                StringRequest stringRequest = new StringRequest(Request.Method.GET, uriString,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                onDataObtain.onDataResponse(response);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onDataObtain.onDataResponse(null);
                    }
                });
                MySingleton.getInstance(ImmersiveActivity.this).addToRequestQueue(stringRequest);
            }
        });
        integratedVersionThread.start();
    }

    /**
     * Annual map entry. It runs the same upload, disabled check and version check as the dice
     * game, then stores map_intro and map_image, puts every spot in the filter, rewrites
     * stage_finish from each record's status and opens MapActivity through the game-data task.
     */
    public void doAnnualApi(final boolean recreate) {
        showProgressDialog();
        uploadStampRecord(new AfterRecordUpload() {
            @Override
            public void onUpload(final boolean isSuccess) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeProgressDialog();
                        if (isSuccess) {
                            // Progress is shown again for the data request and closed when its
                            // reply arrives.
                            showProgressDialog();
                            checkAnnualVersion(new DataMatchingMethod() {
                                @Override
                                public void onDataResponse(String json) {
                                    closeProgressDialog();
                                    try {
                                        JSONObject jsonObject = new JSONObject(json);

                                        final String RtnCode = jsonObject.getString("RtnCode");

                                        if ("S".equals(RtnCode)) {
                                            JSONObject dataObject = jsonObject.getJSONObject("RtnData");
                                            int isMonthDisable = dataObject.getInt("is_disabled");
                                            if (isMonthDisable == 1) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (settingDialog != null) {
                                                            settingDialog.dismiss();
                                                        }
                                                        settingDialog = SystemDialog.systemMessageDialog(ImmersiveActivity.this,
                                                                getString(R.string.helpful_tips), getString(R.string.annual_map_not_available),
                                                                getString(R.string.close), R.color.gray14, null, null, -1, null);
                                                        if (settingDialog != null) {
                                                            settingDialog.show();
                                                        }
                                                    }
                                                });
                                            } else {
                                                int versionCode = dataObject.getInt("guide_version");
                                                boolean isExist = false;
                                                boolean mustUpdate = false;
                                                ArrayList<ArGame> myDownloadGameArray = CallDBSQLMethod.getMyDownloadGameList(ImmersiveActivity.this, -1);
                                                if (myDownloadGameArray != null) {
                                                    for (ArGame agame : myDownloadGameArray) {
                                                        if (agame.id == 5210) {
                                                            isExist = true;
                                                            int version_code2 = agame.version;
                                                            if (versionCode > version_code2) {
                                                                mustUpdate = true;
                                                            }
                                                            break;
                                                        }
                                                    }
                                                }
                                                if (!mustUpdate && isExist) {
                                                    String intro = dataObject.getString("activity_intro");
                                                    String image = dataObject.getString("activity_image");
                                                    String stampIntro = dataObject.getString("stamp_collect_intro");
                                                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                                    SharedPreferences.Editor editor = preferences.edit();
                                                    editor.putString("map_intro", intro);
                                                    editor.putString("map_image", image);
                                                    editor.apply();
                                                    ArrayList<Integer> spotFilterList = new ArrayList<>();
                                                    ArrayList<Integer> puzzleItemFilterList = new ArrayList<>();
                                                    JSONArray spotsArray = dataObject.getJSONArray("spots");
                                                    for (int i = 0; i < spotsArray.length(); i++) {
                                                        JSONObject spotObject = spotsArray.getJSONObject(i);
                                                        int spot_key_id = spotObject.getInt("spot_key_id");

                                                        spotFilterList.add(spot_key_id);
                                                    }
                                                    // stage_finish is reset on all guide 5210 rows
                                                    // before the records are applied, so spots absent
                                                    // from records read as unfinished. Example: records
                                                    // with spot 3 at status 1 leave spot 3 at 1 and
                                                    // every other spot at 0.
                                                    ContentValues updateValues = new ContentValues();
                                                    updateValues.put("stage_finish", 0);
                                                    CallDBSQLMethod.UpdateDataBaseData(ImmersiveActivity.this, updateValues, "user_game_stage_record",
                                                            "game_id = 5210");
                                                    JSONArray gameListArray = dataObject.getJSONArray("records");
                                                    for (int i = 0; i < gameListArray.length(); i++) {
                                                        JSONObject dataObject2 = gameListArray.getJSONObject(i);
                                                        int spot_key_id = dataObject2.getInt("spot_key_id");
                                                        int stageFinish = dataObject2.getInt("status");
                                                        ContentValues updateValues2 = new ContentValues();
                                                        updateValues2.put("stage_finish", stageFinish);
                                                        CallDBSQLMethod.UpdateDataBaseData(ImmersiveActivity.this, updateValues2, "user_game_stage_record",
                                                                "spot_key_id = " + spot_key_id);
                                                    }
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            gamePlayDataAsynctask
                                                                    = new GetGamePlayDataAsynctask(ImmersiveActivity.this, 5210,
                                                                    new GetGamePlayDataAsynctask.GetGamePlayDataMethod() {
                                                                        @Override
                                                                        public void afterGetGamePlayData(String gameData,  final ProgressDialog gameProgressDialog) {
                                                                            if (mp != null) {
                                                                                mp.stop();
                                                                                mp.release();
                                                                                mp = null;
                                                                            }
                                                                            openMap = true;
                                                                            if (recreate) {
                                                                                finish();
                                                                                overridePendingTransition(0, 0);
                                                                                startActivity(new Intent(ImmersiveActivity.this, MapActivity.class));
                                                                            } else {
                                                                                Intent intent = new Intent(ImmersiveActivity.this, MapActivity.class);
                                                                                startActivity(intent);
                                                                                finish();
                                                                                overridePendingTransition(0, 0);
                                                                            }
                                                                            handler.postDelayed(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    if(!isDestroyed()) {
                                                                                        gameProgressDialog.cancel();
                                                                                    }
                                                                                }
                                                                            },500);
                                                                        }
                                                                    }, spotFilterList,"annual" ,stampIntro);
                                                        }
                                                    });
                                                } else {
                                                    int resourceId;

                                                    resourceId = mustUpdate ? R.string.guide_update_hint : R.string.guide_download_hint;
                                                    final String finalGuide_hint_string = getString(resourceId);
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (settingDialog != null) {
                                                                settingDialog.dismiss();
                                                            }
                                                            settingDialog = SystemDialog.systemMessageDialog(ImmersiveActivity.this, getString(R.string.helpful_tips), finalGuide_hint_string,
                                                                    getString(R.string.yes), R.color.orange, new SystemDialog.SystemDialogMethod() {
                                                                        @Override
                                                                        public void systemDialogOnClick() {
                                                                            Intent intent = new Intent(ImmersiveActivity.this, DataVersionCheck.class);
                                                                            intent.putExtra("type", "annual");
                                                                            startActivity(intent);
                                                                            finish();
                                                                            overridePendingTransition(0, 0);
                                                                        }
                                                                    }, getString(R.string.no), R.color.gray14, new SystemDialog.SystemDialogMethod() {
                                                                        @Override
                                                                        public void systemDialogOnClick() {
                                                                            ImmersiveActivity.this.settingDialog.cancel();
                                                                        }
                                                                    });
                                                            if (settingDialog != null) {
                                                                settingDialog.show();
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(getApplicationContext(), R.string.network_message, Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getApplicationContext(), R.string.network_message, Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                }
                            }, 0);
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.network_message, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Same request as checkMonthVersion and checkTravelVersion, except that activity_type is
     * general.
     */
    private void checkAnnualVersion(final DataMatchingMethod onDataObtain, final int retryTime) {
        Thread annualVersionThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String userToken;
                UserObject userObject = StaticVarRestore.getUser(ImmersiveActivity.this);
                if (userObject != null) {
                    userToken = userObject.getUserToken();
                } else {
                    userToken = null;
                }
                ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
                postData.add(new BasicNameValuePair("user_token", userToken));
                postData.add(new BasicNameValuePair("activity_type", "general"));
                String uriString = ApiConnection.addGetDataToUrl("https://api.server.example/jinsha/api/activity/lion/data", postData);
                StringRequest stringRequest = new StringRequest(Request.Method.GET, uriString,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                onDataObtain.onDataResponse(response);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onDataObtain.onDataResponse(null);
                    }
                });
                MySingleton.getInstance(ImmersiveActivity.this).addToRequestQueue(stringRequest);
            }
        });
        annualVersionThread.start();
    }

    /**
     * Monthly map entry. Beyond the shared checks, it rewrites each spot's puzzle question and
     * answer, collects the puzzle spots, rebuilds stage_answer_status from the records and opens
     * MonthlyMap. onActivityResult calls it with recreate true after the ranking screen clears
     * records.
     */
    public void doMonthApi(final boolean recreate) {
        showProgressDialog();
        uploadStampRecord(new AfterRecordUpload() {
            @Override
            public void onUpload(final boolean isSuccess) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeProgressDialog();
                        if (isSuccess) {
                            showProgressDialog();
                            checkMonthVersion(new DataMatchingMethod() {
                                @Override
                                public void onDataResponse(String json) {
                                    closeProgressDialog();
                                    try {
                                        JSONObject jsonObject = new JSONObject(json);

                                        final String RtnCode = jsonObject.getString("RtnCode");

                                        if ("S".equals(RtnCode)) {
                                            JSONObject dataObject = jsonObject.getJSONObject("RtnData");
                                            int isMonthDisable = dataObject.getInt("is_disabled");
                                            if (isMonthDisable == 1) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (settingDialog != null) {
                                                            settingDialog.dismiss();
                                                        }
                                                        settingDialog = SystemDialog.systemMessageDialog(ImmersiveActivity.this,
                                                                getString(R.string.helpful_tips), getString(R.string.month_map_not_available),
                                                                getString(R.string.close), R.color.gray14, null, null, -1, null);
                                                        if (settingDialog != null) {
                                                            settingDialog.show();
                                                        }
                                                    }
                                                });
                                            } else {
                                                int versionCode = dataObject.getInt("guide_version");
                                                boolean isExist = false;
                                                boolean mustUpdate = false;
                                                ArrayList<ArGame> myDownloadGameArray = CallDBSQLMethod.getMyDownloadGameList(ImmersiveActivity.this, -1);
                                                if (myDownloadGameArray != null) {
                                                    for (ArGame agame : myDownloadGameArray) {
                                                        if (agame.id == 5210) {
                                                            isExist = true;
                                                            int version_code2 = agame.version;
                                                            if (versionCode > version_code2) {
                                                                mustUpdate = true;
                                                            }
                                                            break;
                                                        }
                                                    }
                                                }
                                                if (!mustUpdate && isExist) {
                                                    String intro = dataObject.getString("activity_intro");
                                                    String image = dataObject.getString("activity_image");
                                                    String stampIntro = dataObject.getString("stamp_collect_intro");
                                                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                                    SharedPreferences.Editor editor = preferences.edit();
                                                    editor.putString("month_intro", intro);
                                                    editor.putString("month_image", image);
                                                    editor.apply();
                                                    ArrayList<Integer> spotFilterList = new ArrayList<>();
                                                    ArrayList<Integer> puzzleItemFilterList = new ArrayList<>();
                                                    JSONArray spotsArray = dataObject.getJSONArray("spots");
                                                    for (int i = 0; i < spotsArray.length(); i++) {
                                                        JSONObject spotObject = spotsArray.getJSONObject(i);
                                                        int spot_key_id = spotObject.getInt("spot_key_id");
                                                        // show_puzzle 1 also adds the spot to
                                                        // puzzleItemFilterList; every spot goes into
                                                        // spotFilterList. Puzzle rows are updated, not
                                                        // inserted, so a spot without an existing
                                                        // puzzle_item_data row gets no question here.
                                                        int showPuzzleType = spotObject.getInt("show_puzzle");
                                                        String question = spotObject.getString("question");
                                                        String answer = spotObject.getString("answer");
                                                        ContentValues cv = new ContentValues();
                                                        cv.put("question", question);
                                                        cv.put("answer", answer);
                                                        CallDBSQLMethod.UpdateDataBaseData(ImmersiveActivity.this, cv, "puzzle_item_data",
                                                                "spot_key_id = " + spot_key_id);
                                                        spotFilterList.add(spot_key_id);
                                                        if (showPuzzleType == 1) {
                                                            puzzleItemFilterList.add(spot_key_id);
                                                        }
                                                    }
                                                    // stage_answer_status is reset for all guide 5210
                                                    // rows and then set from each record's status, so
                                                    // spots missing from records end as 0.
                                                    ContentValues updateValues = new ContentValues();
                                                    updateValues.put("stage_answer_status", 0);
                                                    CallDBSQLMethod.UpdateDataBaseData(ImmersiveActivity.this, updateValues, "user_game_stage_record",
                                                            "game_id = 5210");
                                                    JSONArray gameListArray = dataObject.getJSONArray("records");
                                                    for (int i = 0; i < gameListArray.length(); i++) {
                                                        JSONObject dataObject2 = gameListArray.getJSONObject(i);
                                                        int spot_key_id = dataObject2.getInt("spot_key_id");
                                                        int stageFinish = dataObject2.getInt("status");
                                                        ContentValues updateValues2 = new ContentValues();
                                                        updateValues2.put("stage_answer_status", stageFinish);
                                                        CallDBSQLMethod.UpdateDataBaseData(ImmersiveActivity.this, updateValues2, "user_game_stage_record",
                                                                "spot_key_id = " + spot_key_id);
                                                    }
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            gamePlayDataAsynctask
                                                                    = new GetGamePlayDataAsynctask(ImmersiveActivity.this, 5210,
                                                                    new GetGamePlayDataAsynctask.GetGamePlayDataMethod() {
                                                                        @Override
                                                                        public void afterGetGamePlayData(String gameData,  final ProgressDialog gameProgressDialog) {
                                                                            if (mp != null) {
                                                                                mp.stop();
                                                                                mp.release();
                                                                                mp = null;
                                                                            }
                                                                            openMap = true;
                                                                            if (recreate) {
                                                                                finish();
                                                                                overridePendingTransition(0, 0);
                                                                                startActivity(new Intent(ImmersiveActivity.this, MonthlyMap.class));
                                                                            } else {
                                                                                Intent intent = new Intent(ImmersiveActivity.this, MonthlyMap.class);
                                                                                startActivity(intent);
                                                                                finish();
                                                                                overridePendingTransition(0, 0);
                                                                            }
                                                                            handler.postDelayed(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    if(!isDestroyed()) {
                                                                                        gameProgressDialog.cancel();
                                                                                    }
                                                                                }
                                                                            },500);
                                                                        }
                                                                    }, spotFilterList, puzzleItemFilterList,"month" ,stampIntro);
                                                        }
                                                    });
                                                } else {
                                                    int resourceId;

                                                    resourceId = mustUpdate ? R.string.guide_update_hint : R.string.guide_download_hint;
                                                    final String finalGuide_hint_string = getString(resourceId);
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (settingDialog != null) {
                                                                settingDialog.dismiss();
                                                            }
                                                            settingDialog = SystemDialog.systemMessageDialog(ImmersiveActivity.this, getString(R.string.helpful_tips), finalGuide_hint_string,
                                                                    getString(R.string.yes), R.color.orange, new SystemDialog.SystemDialogMethod() {
                                                                        @Override
                                                                        public void systemDialogOnClick() {
                                                                            Intent intent = new Intent(ImmersiveActivity.this, DataVersionCheck.class);
                                                                            intent.putExtra("type", "month");
                                                                            startActivity(intent);
                                                                            finish();
                                                                            overridePendingTransition(0, 0);
                                                                        }
                                                                    }, getString(R.string.no), R.color.gray14, new SystemDialog.SystemDialogMethod() {
                                                                        @Override
                                                                        public void systemDialogOnClick() {
                                                                            ImmersiveActivity.this.settingDialog.cancel();
                                                                        }
                                                                    });
                                                            if (settingDialog != null) {
                                                                settingDialog.show();
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(getApplicationContext(), R.string.network_message, Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getApplicationContext(), R.string.network_message, Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                }
                            }, 0);
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.network_message, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }


    /**
     * Same request shape as the annual and travel checks, with activity_type month.
     */
    private void checkMonthVersion(final DataMatchingMethod onDataObtain, final int retryTime) {
        Thread monthVersionThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String userToken;
                UserObject userObject = StaticVarRestore.getUser(ImmersiveActivity.this);
                if (userObject != null) {
                    userToken = userObject.getUserToken();
                } else {
                    userToken = null;
                }
                ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
                postData.add(new BasicNameValuePair("user_token", userToken));
                postData.add(new BasicNameValuePair("activity_type", "month"));
                String uriString = ApiConnection.addGetDataToUrl("https://api.server.example/jinsha/api/activity/lion/data", postData);
                StringRequest stringRequest = new StringRequest(Request.Method.GET, uriString,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                onDataObtain.onDataResponse(response);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onDataObtain.onDataResponse(null);
                    }
                });
                MySingleton.getInstance(ImmersiveActivity.this).addToRequestQueue(stringRequest);
            }
        });
        monthVersionThread.start();
    }

    /**
     * Travel map entry. After the shared checks it stores five intro texts, rebuilds all guide
     * 5210 puzzle rows from spots, collects the spots_collection ids, rebuilds stage_for_detection
     * from the records and opens TravelMap with both id lists.
     */
    public void doTravelApi(final boolean recreate) {
        showProgressDialog();
        uploadStampRecord(new AfterRecordUpload() {
            @Override
            public void onUpload(final boolean isSuccess) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeProgressDialog();
                        if (isSuccess) {
                            showProgressDialog();
                            checkTravelVersion(new DataMatchingMethod() {
                                @Override
                                public void onDataResponse(String json) {
                                    closeProgressDialog();
                                    try {
                                        JSONObject jsonObject = new JSONObject(json);
                                        final String RtnCode = jsonObject.getString("RtnCode");

                                        if ("S".equals(RtnCode)) {
                                            JSONObject dataObject = jsonObject.getJSONObject("RtnData");
                                            int isMonthDisable = dataObject.getInt("is_disabled");
                                            if (isMonthDisable == 1) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (settingDialog != null) {
                                                            settingDialog.dismiss();
                                                        }
                                                        settingDialog = SystemDialog.systemMessageDialog(ImmersiveActivity.this,
                                                                getString(R.string.helpful_tips), getString(R.string.travel_map_not_available),
                                                                getString(R.string.close), R.color.gray14, null, null, -1, null);
                                                        if (settingDialog != null) {
                                                            settingDialog.show();
                                                        }
                                                    }
                                                });
                                            } else {
                                                int versionCode = dataObject.getInt("guide_version");
                                                boolean isExist = false;
                                                boolean mustUpdate = false;
                                                ArrayList<ArGame> myDownloadGameArray = CallDBSQLMethod.getMyDownloadGameList(ImmersiveActivity.this, -1);
                                                if (myDownloadGameArray != null) {
                                                    for (ArGame agame : myDownloadGameArray) {
                                                        if (agame.id == 5210) {
                                                            isExist = true;
                                                            int version_code2 = agame.version;
                                                            if (versionCode > version_code2) {
                                                                mustUpdate = true;
                                                            }
                                                            break;
                                                        }
                                                    }
                                                }
                                                if (!mustUpdate && isExist) {
                                                    String intro = dataObject.getString("activity_intro");
                                                    String image = dataObject.getString("activity_image");
                                                    String stampIntro = dataObject.getString("stamp_collect_intro");
                                                    // spots_collection is read here with getString even
                                                    // though it is parsed as an array below. org.json
                                                    // returns the array's JSON text, and that text is
                                                    // what gets stored in preferences.
                                                    String spot_keys_intro= dataObject.getString("spots_collection");
                                                    String sp_intro= dataObject.getString("special_stamp_collect_intro");
                                                    String lie_intro= dataObject.getString("lieyu_stamp_collect_intro");
                                                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                                    SharedPreferences.Editor editor = preferences.edit();
                                                    editor.putString("travel_intro", intro);
                                                    editor.putString("travel_image", image);
                                                    editor.putString("spots_collection", spot_keys_intro);
                                                    editor.putString("special_stamp_collect_intro",sp_intro);
                                                    editor.putString("lieyu_stamp_collect_intro",lie_intro);
                                                    editor.apply();
                                                    // Deletes every guide 5210 puzzle row before the
                                                    // insert loop, so rows for spots the server dropped
                                                    // disappear and each listed spot gets exactly one
                                                    // row.
                                                    CallDBSQLMethod.clearTableData(ImmersiveActivity.this, "puzzle_item_data", " where guide_id = 5210");
                                                    ArrayList<Integer> spotKeyIdArray = new ArrayList<>();
                                                    JSONArray spot_collection_Array = dataObject.getJSONArray("spots_collection");

                                                    for (int i = 0; i <spot_collection_Array.length(); i++) {
                                                        JSONObject dataObject2 = spot_collection_Array.getJSONObject(i);
                                                        int spot_key_id = dataObject2.getInt("spot_key_id");
                                                        spotKeyIdArray.add(spot_key_id);
                                                    }
                                                    ArrayList<Integer> spotFilterList = new ArrayList<>();
                                                    JSONArray spotsArray = dataObject.getJSONArray("spots");
                                                    for (int i = 0; i < spotsArray.length(); i++) {
                                                        JSONObject spotObject = spotsArray.getJSONObject(i);
                                                        int spot_key_id = spotObject.getInt("spot_key_id");
                                                        String question = spotObject.getString("question");
                                                        String answer = spotObject.getString("answer");
                                                        String hint_message = spotObject.getString("location_hint");
                                                        ContentValues cv = new ContentValues();
                                                        cv.put("guide_id", 5210);
                                                        cv.put("spot_key_id", spot_key_id);
                                                        cv.put("question", question);
                                                        cv.put("answer", answer);
                                                        cv.put("hint_message", hint_message);
                                                        CallDBSQLMethod.InsertDataBaseData(ImmersiveActivity.this, "puzzle_item_data", cv);
                                                        spotFilterList.add(spot_key_id);
                                                        Log.e("FILTER_KEY_ID",Integer.toString(spot_key_id));
                                                    }
                                                    // stage_for_detection is reset for all guide 5210
                                                    // rows, then set from each record's status, so spots
                                                    // missing from records end as 0.
                                                    ContentValues updateValues2 = new ContentValues();
                                                    updateValues2.put("stage_for_detection", 0);
                                                    CallDBSQLMethod.UpdateDataBaseData(ImmersiveActivity.this, updateValues2, "user_game_stage_record",
                                                            "game_id = 5210");
                                                    JSONArray gameListArray = dataObject.getJSONArray("records");
                                                    for (int i = 0; i < gameListArray.length(); i++) {
                                                        JSONObject dataObject2 = gameListArray.getJSONObject(i);
                                                        int spot_key_id = dataObject2.getInt("spot_key_id");
                                                        int stageFinish = dataObject2.getInt("status");
                                                        ContentValues updateValues3 = new ContentValues();
                                                        updateValues3.put("stage_for_detection", stageFinish);
                                                        CallDBSQLMethod.UpdateDataBaseData(ImmersiveActivity.this, updateValues3, "user_game_stage_record",
                                                                "spot_key_id = " + spot_key_id);
                                                    }
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            gamePlayDataAsynctask
                                                                    = new GetGamePlayDataAsynctask(ImmersiveActivity.this, 5210,
                                                                    new GetGamePlayDataAsynctask.GetGamePlayDataMethod() {
                                                                        @Override
                                                                        public void afterGetGamePlayData(String gameData,  final ProgressDialog gameProgressDialog) {
                                                                            if (mp != null) {
                                                                                mp.stop();
                                                                                mp.release();
                                                                                mp = null;
                                                                            }
                                                                            openMap = true;
                                                                            if (recreate) {
                                                                                finish();
                                                                                overridePendingTransition(0, 0);
                                                                                startActivity(new Intent(ImmersiveActivity.this, TravelMap.class));
                                                                            } else {
                                                                                Intent intent = new Intent(ImmersiveActivity.this, TravelMap.class);
                                                                                startActivity(intent);
                                                                                finish();
                                                                                overridePendingTransition(0, 0);
                                                                            }
                                                                            handler.postDelayed(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    if(!isDestroyed()) {
                                                                                        gameProgressDialog.cancel();
                                                                                    }
                                                                                }
                                                                            },500);
                                                                        }
                                                                    }, spotFilterList,"travel" ,stampIntro,spotKeyIdArray);
                                                        }
                                                    });
                                                } else {
                                                    int resourceId;
                                                    resourceId = mustUpdate ? R.string.guide_update_hint : R.string.guide_download_hint;
                                                    final String finalGuide_hint_string = getString(resourceId);
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (settingDialog != null) {
                                                                settingDialog.dismiss();
                                                            }
                                                            settingDialog = SystemDialog.systemMessageDialog(ImmersiveActivity.this, getString(R.string.helpful_tips), finalGuide_hint_string,
                                                                    getString(R.string.yes), R.color.orange, new SystemDialog.SystemDialogMethod() {
                                                                        @Override
                                                                        public void systemDialogOnClick() {
                                                                            Intent intent = new Intent(ImmersiveActivity.this, DataVersionCheck.class);
                                                                            intent.putExtra("type", "travel");
                                                                            startActivity(intent);
                                                                            finish();
                                                                            overridePendingTransition(0, 0);
                                                                        }
                                                                    }, getString(R.string.no), R.color.gray14, new SystemDialog.SystemDialogMethod() {
                                                                        @Override
                                                                        public void systemDialogOnClick() {
                                                                            ImmersiveActivity.this.settingDialog.cancel();
                                                                        }
                                                                    });
                                                            if (settingDialog != null) {
                                                                settingDialog.show();
                                                            }
                                                        }
                                                    });
                                                }

                                            }
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(getApplicationContext(), R.string.network_message, Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getApplicationContext(), R.string.network_message, Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                }
                            }, 0);
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.network_message, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Same request shape as the annual and month checks, with activity_type travel.
     */
    private void checkTravelVersion(final DataMatchingMethod onDataObtain, final int retryTime) {
        Thread travelVersionThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String userToken;
                UserObject userObject = StaticVarRestore.getUser(ImmersiveActivity.this);
                if (userObject != null) {
                    userToken = userObject.getUserToken();
                } else {
                    userToken = null;
                }
                ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
                postData.add(new BasicNameValuePair("user_token", userToken));
                postData.add(new BasicNameValuePair("activity_type", "travel"));
                String uriString = ApiConnection.addGetDataToUrl("https://api.server.example/jinsha/api/activity/lion/data", postData);
                StringRequest stringRequest = new StringRequest(Request.Method.GET, uriString,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                onDataObtain.onDataResponse(response);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onDataObtain.onDataResponse(null);
                    }
                });
                MySingleton.getInstance(ImmersiveActivity.this).addToRequestQueue(stringRequest);
            }
        });
        travelVersionThread.start();
    }

    /**
     * Zoo game entry. This reply carries its fields at the top level, with no RtnCode or RtnData,
     * so a reply lacking is_disabled throws and shows the network toast. The version check uses
     * Constant.ZOO_GAME_ID. When the data is current, the opening and closing texts are stored
     * under zoo_ keys and OnlineGroupMatch starts with the user token and guide id.
     */
    public void doZooGameApi(final boolean recreate) {
        showProgressDialog();
        uploadStampRecord(new AfterRecordUpload() {
            @Override
            public void onUpload(final boolean isSuccess) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeProgressDialog();
                        if (isSuccess) {
                            showProgressDialog();
                            checkGameVersion(new DataMatchingMethod() {
                                @Override
                                public void onDataResponse(String json) {
                                    closeProgressDialog();
                                    try {
                                        JSONObject jsonObject = new JSONObject(json);
                                        int isGameDisable = jsonObject.getInt("is_disabled");
                                        if (isGameDisable == 1) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (settingDialog != null) {
                                                        settingDialog.dismiss();
                                                    }
                                                    settingDialog = SystemDialog.systemMessageDialog(ImmersiveActivity.this,
                                                            getString(R.string.helpful_tips), getString(R.string.event_not_available),
                                                            getString(R.string.close), R.color.gray14, null, null, -1, null);
                                                    if (settingDialog != null) {
                                                        settingDialog.show();
                                                    }
                                                }
                                            });
                                        } else {
                                            int versionCode = jsonObject.getInt("guide_version");
                                            boolean isExist = false;
                                            boolean mustUpdate = false;
                                            ArrayList<ArGame> myDownloadGameArray = CallDBSQLMethod.getMyDownloadGameList(ImmersiveActivity.this, -1);
                                            if (myDownloadGameArray != null) {
                                                for (ArGame agame : myDownloadGameArray) {
                                                    if (agame.id == Constant.ZOO_GAME_ID) {
                                                        isExist = true;
                                                        int version_code2 = agame.version;
                                                        if (versionCode > version_code2) {
                                                            mustUpdate = true;
                                                        }
                                                        break;
                                                    }
                                                }
                                            }
                                            if (!mustUpdate && isExist) {
                                                String intro = jsonObject.getString("activity_intro");
                                                String image = jsonObject.getString("activity_image");
                                                String stampIntro = jsonObject.getString("stamp_collect_intro");
                                                String beginning_title = jsonObject.getString("beginning_title");
                                                String beginning_message = jsonObject.getString("beginning_message");
                                                String beginning_image = jsonObject.getString("beginning_image");
                                                String ending_title = jsonObject.getString("ending_title");
                                                String ending_message = jsonObject.getString("ending_message");
                                                String ending_image = jsonObject.getString("ending_image");
                                                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                                SharedPreferences.Editor editor = preferences.edit();
                                                editor.putString("zoo_intro", intro);
                                                editor.putString("zoo_image", image);
                                                editor.putString("zoo_open_title", beginning_title);
                                                editor.putString("zoo_open_content", beginning_message);
                                                editor.putString("zoo_open_image", beginning_image);
                                                editor.putString("zoo_end_title", ending_title);
                                                editor.putString("zoo_end_content", ending_message);
                                                editor.putString("zoo_end_image", ending_image);
                                                editor.apply();
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        gamePlayDataAsynctask
                                                                = new GetGamePlayDataAsynctask(ImmersiveActivity.this, Constant.ZOO_GAME_ID,
                                                                new GetGamePlayDataAsynctask.GetGamePlayDataMethod() {
                                                                    @Override
                                                                    public void afterGetGamePlayData(String gameData,  final ProgressDialog gameProgressDialog) {
                                                                        if (mp != null) {
                                                                            mp.stop();
                                                                            mp.release();
                                                                            mp = null;
                                                                        }
                                                                        openMap = true;
                                                                        UserObject userObject = StaticVarRestore.getUser(ImmersiveActivity.this);

                                                                        String userToken;
                                                                        if (userObject != null) {
                                                                            userToken = userObject.getUserToken();
                                                                        } else {
                                                                            userToken = null;
                                                                        }
                                                                        Intent intent = new Intent(ImmersiveActivity.this, OnlineGroupMatch.class);
                                                                        intent.putExtra("user_token", userToken);
                                                                        intent.putExtra("guide_id", Constant.ZOO_GAME_ID);
                                                                        // FLAG_ACTIVITY_FORWARD_RESULT hands on the role of
                                                                        // result target, so a result set by OnlineGroupMatch
                                                                        // goes to whatever started this activity for a
                                                                        // result.
                                                                        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                                                                        if (recreate) {
                                                                            finish();
                                                                            overridePendingTransition(0, 0);
                                                                            startActivity(intent);
                                                                        } else {
                                                                            startActivity(intent);
                                                                            finish();
                                                                            overridePendingTransition(0, 0);
                                                                        }
                                                                        // A delay of 0 still posts the cancel to a later
                                                                        // pass of the message queue, after the start and
                                                                        // finish calls have returned.
                                                                        handler.postDelayed(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                if(!isDestroyed()) {
                                                                                    gameProgressDialog.cancel();
                                                                                }
                                                                            }
                                                                        },0);
                                                                    }
                                                                }, null,"puzzle" ,stampIntro);
                                                    }
                                                });
                                            } else {
                                                int resourceId;

                                                resourceId = mustUpdate ? R.string.guide_update_hint : R.string.guide_download_hint;
                                                final String finalGuide_hint_string = getString(resourceId);
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (settingDialog != null) {
                                                            settingDialog.dismiss();
                                                        }
                                                        settingDialog = SystemDialog.systemMessageDialog(ImmersiveActivity.this, getString(R.string.helpful_tips), finalGuide_hint_string,
                                                                getString(R.string.yes), R.color.orange, new SystemDialog.SystemDialogMethod() {
                                                                    @Override
                                                                    public void systemDialogOnClick() {
                                                                        Intent intent = new Intent(ImmersiveActivity.this, DataVersionCheck.class);
                                                                        intent.putExtra("type", "zoo");
                                                                        startActivity(intent);
                                                                        finish();
                                                                        overridePendingTransition(0, 0);
                                                                    }
                                                                }, getString(R.string.no), R.color.gray14, new SystemDialog.SystemDialogMethod() {
                                                                    @Override
                                                                    public void systemDialogOnClick() {
                                                                        ImmersiveActivity.this.settingDialog.cancel();
                                                                    }
                                                                });
                                                        if (settingDialog != null) {
                                                            settingDialog.show();
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getApplicationContext(), R.string.network_message, Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                }
                            }, "taipeizoo", 0);
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.network_message, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Same flow as doZooGameApi for Constant.FESTIVAL_GAME_ID, with fes_ preference keys, the game
     * type "jinsha" in the request and "festival" as the download screen's type.
     */
    public void doFestivalGameApi(final boolean recreate) {
        showProgressDialog();
        uploadStampRecord(new AfterRecordUpload() {
            @Override
            public void onUpload(final boolean isSuccess) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeProgressDialog();
                        if (isSuccess) {
                            showProgressDialog();
                            checkGameVersion(new DataMatchingMethod() {
                                @Override
                                public void onDataResponse(String json) {
                                    closeProgressDialog();
                                    try {
                                        JSONObject jsonObject = new JSONObject(json);
                                        int isGameDisable = jsonObject.getInt("is_disabled");
                                        if (isGameDisable == 1) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (settingDialog != null) {
                                                        settingDialog.dismiss();
                                                    }
                                                    settingDialog = SystemDialog.systemMessageDialog(ImmersiveActivity.this,
                                                            getString(R.string.helpful_tips), getString(R.string.event_not_available),
                                                            getString(R.string.close), R.color.gray14, null, null, -1, null);
                                                    if (settingDialog != null) {
                                                        settingDialog.show();
                                                    }
                                                }
                                            });
                                        } else {
                                            int versionCode = jsonObject.getInt("guide_version");
                                            boolean isExist = false;
                                            boolean mustUpdate = false;
                                            ArrayList<ArGame> myDownloadGameArray = CallDBSQLMethod.getMyDownloadGameList(ImmersiveActivity.this, -1);
                                            if (myDownloadGameArray != null) {
                                                for (ArGame agame : myDownloadGameArray) {
                                                    if (agame.id == Constant.FESTIVAL_GAME_ID) {
                                                        isExist = true;
                                                        int version_code2 = agame.version;
                                                        if (versionCode > version_code2) {
                                                            mustUpdate = true;
                                                        }
                                                        break;
                                                    }
                                                }
                                            }
                                            if (!mustUpdate && isExist) {
                                                String intro = jsonObject.getString("activity_intro");
                                                String image = jsonObject.getString("activity_image");
                                                String stampIntro = jsonObject.getString("stamp_collect_intro");
                                                String beginning_title = jsonObject.getString("beginning_title");
                                                String beginning_message = jsonObject.getString("beginning_message");
                                                String beginning_image = jsonObject.getString("beginning_image");
                                                String ending_title = jsonObject.getString("ending_title");
                                                String ending_message = jsonObject.getString("ending_message");
                                                String ending_image = jsonObject.getString("ending_image");
                                                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                                SharedPreferences.Editor editor = preferences.edit();
                                                editor.putString("fes_intro", intro);
                                                editor.putString("fes_image", image);
                                                editor.putString("fes_open_title", beginning_title);
                                                editor.putString("fes_open_content", beginning_message);
                                                editor.putString("fes_open_image", beginning_image);
                                                editor.putString("fes_end_title", ending_title);
                                                editor.putString("fes_end_content", ending_message);
                                                editor.putString("fes_end_image", ending_image);
                                                editor.apply();
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        gamePlayDataAsynctask
                                                                = new GetGamePlayDataAsynctask(ImmersiveActivity.this, Constant.FESTIVAL_GAME_ID,
                                                                new GetGamePlayDataAsynctask.GetGamePlayDataMethod() {
                                                                    @Override
                                                                    public void afterGetGamePlayData(String gameData,  final ProgressDialog gameProgressDialog) {
                                                                        if (mp != null) {
                                                                            mp.stop();
                                                                            mp.release();
                                                                            mp = null;
                                                                        }
                                                                        openMap = true;
                                                                        UserObject userObject = StaticVarRestore.getUser(ImmersiveActivity.this);

                                                                        String userToken;
                                                                        if (userObject != null) {
                                                                            userToken = userObject.getUserToken();
                                                                        } else {
                                                                            userToken = null;
                                                                        }
                                                                        Intent intent = new Intent(ImmersiveActivity.this, OnlineGroupMatch.class);
                                                                        intent.putExtra("user_token", userToken);
                                                                        intent.putExtra("guide_id", Constant.FESTIVAL_GAME_ID);
                                                                        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                                                                        if (recreate) {
                                                                            finish();
                                                                            overridePendingTransition(0, 0);
                                                                            startActivity(intent);
                                                                        } else {
                                                                            startActivity(intent);
                                                                            finish();
                                                                            overridePendingTransition(0, 0);
                                                                        }
                                                                        handler.postDelayed(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                if(!isDestroyed()) {
                                                                                    gameProgressDialog.cancel();
                                                                                }
                                                                            }
                                                                        },0);
                                                                    }
                                                                }, null,"puzzle" ,stampIntro);
                                                    }
                                                });
                                            } else {
                                                int resourceId;

                                                resourceId = mustUpdate ? R.string.guide_update_hint : R.string.guide_download_hint;
                                                final String finalGuide_hint_string = getString(resourceId);
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (settingDialog != null) {
                                                            settingDialog.dismiss();
                                                        }
                                                        settingDialog = SystemDialog.systemMessageDialog(ImmersiveActivity.this, getString(R.string.helpful_tips), finalGuide_hint_string,
                                                                getString(R.string.yes), R.color.orange, new SystemDialog.SystemDialogMethod() {
                                                                    @Override
                                                                    public void systemDialogOnClick() {
                                                                        Intent intent = new Intent(ImmersiveActivity.this, DataVersionCheck.class);
                                                                        intent.putExtra("type", "festival");
                                                                        startActivity(intent);
                                                                        finish();
                                                                        overridePendingTransition(0, 0);
                                                                    }
                                                                }, getString(R.string.no), R.color.gray14, new SystemDialog.SystemDialogMethod() {
                                                                    @Override
                                                                    public void systemDialogOnClick() {
                                                                        ImmersiveActivity.this.settingDialog.cancel();
                                                                    }
                                                                });
                                                        if (settingDialog != null) {
                                                            settingDialog.show();
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getApplicationContext(), R.string.network_message, Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                }
                            }, "jinsha", 0);
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.network_message, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * The query is joined by plain string concatenation without encoding; with no stored user, the
     * text null is sent as the token. gameType selects the game, such as taipeizoo or jinsha from
     * the two callers.
     */
    private void checkGameVersion(final DataMatchingMethod onDataObtain, final String gameType, final int retryTime) {
        Thread gameVersionThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String userToken;
                UserObject userObject = StaticVarRestore.getUser(ImmersiveActivity.this);
                if (userObject != null) {
                    userToken = userObject.getUserToken();
                } else {
                    userToken = null;
                }
                String uriString = "https://api.server.example/jinsha/api/game/data?user_token=" + userToken + "&type=" + gameType;
                StringRequest stringRequest = new StringRequest(Request.Method.GET, uriString,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                onDataObtain.onDataResponse(response);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onDataObtain.onDataResponse(null);
                    }
                });
                MySingleton.getInstance(ImmersiveActivity.this).addToRequestQueue(stringRequest);
            }
        });
        gameVersionThread.start();
    }

    /**
     * Uploads pending spot visit records and reports the outcome through afterRecordUpload, which
     * every map flow and the point refresh wait on. With nothing pending, it reports success at
     * once without a request. On an "S" reply each uploaded row is deleted by spot_visit_id. Any
     * other code, a parse error or a Volley error reports false and keeps the rows for a later
     * attempt.
     */
    public void uploadStampRecord(final AfterRecordUpload afterRecordUpload) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long tempUserId = StaticVarRestore.tempUserId;
                // A non-positive tempUserId means it has not been loaded yet. getUserTokenData is
                // called for its effect on StaticVarRestore, and the id is then read again from
                // there.
                if (StaticVarRestore.tempUserId <= 0) {
                    CallDBSQLMethod.getUserTokenData(ImmersiveActivity.this);
                    tempUserId = StaticVarRestore.tempUserId;
                }
                final JSONObject jsonObject = CallDBSQLMethod.getStageVisitCountData(ImmersiveActivity.this, tempUserId);
                if (jsonObject != null) {
                    try {
                        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.server.example/jinsha/api/user/collect/record/upload",

                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            JSONObject jsonObject2 = new JSONObject(response);
                                            final String RtnCode = jsonObject2.getString("RtnCode");
                                            if (RtnCode.equals("S")) {
                                                Log.i("Immersive", "deleteStampRecord");
                                                // Deletes only the ids contained in the body that
                                                // was sent, so visits recorded while the request was
                                                // in flight stay for the next upload.
                                                JSONArray collectListArray = jsonObject.getJSONArray("data_array");
                                                for (int i = 0; i < collectListArray.length(); i++) {
                                                    JSONObject dataObject = collectListArray.getJSONObject(i);
                                                    int spot_visit_id = dataObject.getInt("spot_visit_id");
                                                    CallDBSQLMethod.clearTableData(ImmersiveActivity.this, "spot_visit_record", " where spot_visit_id = " + spot_visit_id);
                                                }
                                                afterRecordUpload.onUpload(true);
                                            } else {
                                                afterRecordUpload.onUpload(false);
                                            }
                                        } catch (Exception ex) {
                                            Log.e("Immersive", ex.toString());
                                            afterRecordUpload.onUpload(false);
                                        }
                                    }
                                },

                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        afterRecordUpload.onUpload(false);
                                    }
                                }) {

                            // Marks the body as JSON instead of Volley's default form type.
                            @Override
                            public String getBodyContentType() {
                                return "application/json";
                            }

                            @Override
                            public byte[] getBody() throws AuthFailureError {
                                return jsonObject.toString().getBytes();
                            }
                        };
                        MySingleton.getInstance(ImmersiveActivity.this).addToRequestQueue(stringRequest);
                    } catch (Exception ex) {
                        Log.e("Immersive", ex.toString());
                        afterRecordUpload.onUpload(false);
                    }
                } else {
                    // A null result from getStageVisitCountData counts as nothing to send, so
                    // callers proceed as if the upload had succeeded.
                    afterRecordUpload.onUpload(true);
                }
            }
        }).start();
    }

    /**
     * The drawer toggle consumes the home-button tap to open or close the drawer; everything else
     * goes to the default handling. Before initialDrawerLayout runs there is no toggle.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Activate the navigation drawer toggle
        if (mDrawerToggle != null) {
            if (mDrawerToggle.onOptionsItemSelected(item)) {
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * syncState sets the icon to match the drawer's restored open state. Screens must build the
     * toggle in onCreate for this to take effect, since onPostCreate runs right after onCreate.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    /**
     * Forwards configuration changes so the toggle can update its drawable for the new
     * configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Plays the audio for folder from Constant.AUDIO_FOLDER_PATH + folder + ".mp3", downloading it
     * first when needed. The URL last saved for that folder is kept under "audio_" + folder.
     * Example: a stored URL that differs from url forces a new download, a present file with no
     * stored URL is played as is, and a missing file is always downloaded.
     */
    public void initialUrlMediaPlayer(final String folder, final String title, final String url, final boolean playNow) {
        end = false;
        final String path = Constant.AUDIO_FOLDER_PATH + folder + ".mp3";
        boolean isExist = FilesMkdir.checkFileExist(path);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String storedUrl = preferences.getString("audio_" + folder, null);
        boolean mustUpdate = false;
        if (storedUrl != null)
            mustUpdate = !storedUrl.equals(url);
        if (isExist && !mustUpdate) {
            startMediaPlay(title, Uri.parse(path), playNow);
        } else {
            // Only a "success" result with the file present saves the URL and starts playback. On
            // "fail" nothing happens and the player frame stays hidden.
            executeFileDownload(new DataMatchingMethod() {
                @Override
                public void onDataResponse(String json) {
                    if ("success".equals(json)) {
                        if (FilesMkdir.checkFileExist(path)) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("audio_" + folder, url);
                            editor.apply();
                            startMediaPlay(title, Uri.parse(path), playNow);
                        }
                    }
                }
            }, url, path, Constant.AUDIO_FOLDER_PATH);
        }
    }

    /**
     * Binds the player controls from the current layout, releases any previous player and prepares
     * a new one on a worker thread, so reading the file does not block the UI. Nothing happens
     * while the activity is finishing. isPrepared is cleared first, so the buttons ignore taps
     * until the new track is ready.
     */
    private void startMediaPlay(final String title, final Uri uri, final boolean playNow) {
        if (!isFinishing()) {
            isPrepared = false;
            play = (Button) findViewById(R.id.play);
            pause = (Button) findViewById(R.id.pause);
            sb = (SeekBar) findViewById(R.id.sb);
            // Tracks whether a finger is on the seek bar so updatesb does not fight the drag.
            // Returning false lets the SeekBar handle the touch itself.
            sb.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        sbPressed = true;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        sbPressed = false;
                    }
                    return false;
                }
            });
            currentTime = (TextView) findViewById(R.id.currentTime);
            totalTime = (TextView) findViewById(R.id.totalTime);
            mediaName = (TextView) findViewById(R.id.mediaName);
            mediaName.setText(title);

            if (mp != null) {
                mp.release();
                mp = null;
            }
            Thread musicThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // This worker thread has no Looper, so MediaPlayer delivers its callbacks,
                    // including onPrepared, on the main thread. prepare() blocks only this worker.
                    mp = new MediaPlayer();
                    mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer p) {
                            isPrepared = true;
                            if (!isFinishing()) {
                                if (isPrepared) {
                                    play.setOnClickListener(playlis);
                                    pause.setOnClickListener(pauselis);
                                    sb.setOnSeekBarChangeListener(sbLis);
                                    Duration = mp.getDuration();
                                    sb.setMax(Duration);
                                    mp.setOnCompletionListener(compLis);
                                    // Same minutes-and-seconds formatting as the seek bar label;
                                    // 215000 ms gives 03:35.
                                    final String total = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(Duration), TimeUnit.MILLISECONDS.toSeconds(Duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                                            .toMinutes((Duration))));
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            totalTime.setText(total);
                                            // The player frame becomes visible only after
                                            // preparation, so a failed download or prepare leaves
                                            // it hidden.
                                            findViewById(R.id.playerFrame).setVisibility(View.VISIBLE);
                                            // Autoplay is skipped while the screen is paused; the
                                            // track then waits, prepared, with the Play button
                                            // showing.
                                            if (playNow) {
                                                if (!onPause) {
                                                    handler.post(start);
                                                    play.setVisibility(View.GONE);
                                                    pause.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });
                    // A bad path or unreadable file is only logged. onPrepared then does not fire,
                    // so the controls stay unbound.
                    try {
                        mp.setDataSource(ImmersiveActivity.this, uri);
                        mp.prepare();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            musicThread.start();

        }
    }

    /**
     * Builds the map marker for the user inside a circular frame: a blue light ring, then a
     * direction arrow when angle is true or a plain circle otherwise, then the user's photo on top
     * when one is stored. The frame and the photo view start hidden.
     */
    protected void initialUserMarker(boolean angle) {
        userMarkerFrame = new CustomCircleView(this, BitmapUtils.convertPixelToDp(this, 30));
        userMarkerFrame.setBackgroundResource(R.drawable.circle);
        userMarkerFrame.setVisibility(View.GONE);
// Set image effect
        int effectSize = (int) BitmapUtils.convertPixelToDp(this, 25);
        Bitmap effect_bm = GetRecyclableBitmap.img_catch(this, R.drawable.image_light_ring_blue);
        markerEffect = new ImageView(ImmersiveActivity.this);
        markerEffect.setImageBitmap(Bitmap.createScaledBitmap(effect_bm, effectSize, effectSize, false));
        markerEffect.setLayoutParams(new FrameLayout.LayoutParams(effectSize, effectSize, Gravity.CENTER));
        userMarkerFrame.addView(markerEffect);
// Set user frame
        int size = (int) BitmapUtils.convertPixelToDp(this, 61);
        if (angle) {
            Bitmap bm = GetRecyclableBitmap.img_catch(this, R.drawable.marker_with_direction);
            userFrame = new ImageView(ImmersiveActivity.this);
            userFrame.setImageBitmap(Bitmap.createScaledBitmap(bm, size, size, false));
            userFrame.setLayoutParams(new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
            userMarkerFrame.addView(userFrame);
        } else {
            Bitmap frame_bm = GetRecyclableBitmap.img_catch(this, R.drawable.chosen_circle);
            userFrame = new ImageView(ImmersiveActivity.this);
            userFrame.setImageBitmap(Bitmap.createScaledBitmap(frame_bm, size, size, false));
            userFrame.setLayoutParams(new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
            userMarkerFrame.addView(userFrame);
        }
// Set user image
        userMarkerImageView = new CircleImageView(ImmersiveActivity.this);
        userMarkerImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        userMarkerImageView.setVisibility(View.GONE);
        Bitmap accountValue = GetRecyclableBitmap.img_catch(this, Uri.parse(Constant.USER_IMAGE_PATH));
        if (accountValue != null) {
            int width = (int) BitmapUtils.convertPixelToDp(this, 30);
            // wid holds the photo's height and hit its width. The photo is scaled to the target
            // height with its aspect ratio kept; a photo 200 wide and 100 high with a target of 60
            // becomes 120 by 60.
            int wid = accountValue.getHeight();
            int hit = accountValue.getWidth();
            Bitmap bmNew = Bitmap.createScaledBitmap(accountValue, hit * width / wid, width, false);
            userMarkerImageView.setImageBitmap(bmNew);
            userMarkerImageView.setLayoutParams(new FrameLayout.LayoutParams(width, width, Gravity.CENTER));
            userMarkerFrame.addView(userMarkerImageView);
        }
    }

    /**
     * Empty here; it does something only where a subclass overrides it.
     */
    protected void setUserMarker(int markerId) {
    }


    /**
     * Posts an ongoing notification that reopens cls, reusing its existing instance through
     * CLEAR_TOP and SINGLE_TOP. A type of "Puzzle" switches to the game wording. Both branches
     * post under Constant.NOTIFICATION_ID_MAP_GPS, so each call replaces the previous
     * notification.
     */
    protected void pushBeaconOngoingNotification(Class cls, String type) {
        int title = R.string.guide_in_progress;
        int content = R.string.resume_tips;
        if ("Puzzle".equals(type)) {
            title = R.string.game_in_progress;
            content = R.string.resume_tips_puzzle;
        }
        mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // API 26 and above need a channel. Creating a channel whose id already exists only updates
        // its name, and the null sound makes notifications on this channel silent.
        if (Build.VERSION.SDK_INT >= 26) {
            String channelId = "ch_map_bg_ongoing";
            String channelName = getString(title);
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setSound(null, null);
            mNotificationManager.createNotificationChannel(notificationChannel);
            mBuilder = new Notification.Builder(this);
            mBuilder.setContentTitle(getString(title))
                    .setContentText(getString(content))
                    .setSmallIcon(R.drawable.app_icon_white)
                    .setColor(ContextCompat.getColor(this, R.color.app_icon_notification))
                    .setLargeIcon(GetRecyclableBitmap.img_catch(this, R.drawable.app_icon_large)).setChannelId(channelId);
            Intent localIntent = new Intent(this, cls);
            localIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0, so a tap
            // opens the cls given in the latest call.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, localIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setOngoing(true);
            mBuilder.setAutoCancel(true);
            Notification notification = mBuilder.build();
            int id = Constant.NOTIFICATION_ID_MAP_GPS;
            mNotificationManager.notify(id, notification);
        } else {
            mBuilder = new Notification.Builder(this);
            mBuilder.setContentTitle(getString(title)).setContentText(getString(content))
                    .setSmallIcon(R.drawable.app_icon_white)
                    .setLargeIcon(GetRecyclableBitmap.img_catch(this, R.drawable.app_icon_large));
            Intent localIntent = new Intent(this, cls);
            localIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, localIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setOngoing(true);
            mBuilder.setAutoCancel(true);
            Notification notification = mBuilder.build();
            int id = Constant.NOTIFICATION_ID_MAP_GPS;
            mNotificationManager.notify(id, notification);
        }
    }

    /**
     * From API 29 on, background location is a separate permission. Below that, fine location
     * already covers background use, so that is what gets checked.
     */
    public boolean checkBackgroundLocationPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 29) {
            return PermissionUtils.isPermissionGranted(ImmersiveActivity.this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION});
        } else {
            return PermissionUtils.isPermissionGranted(ImmersiveActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
        }
    }

    /**
     * Below API 29, background access needs no separate permission, so the method returns true.
     * Otherwise it returns whether background location is granted right now. When it is not
     * granted, a dialog is also shown, and the user's choice there does not change this return
     * value.
     */
    public boolean checkBackgroundLocationPermission() {
        if (Build.VERSION.SDK_INT < 29)
            return true;
        boolean alreadyHavePermission = PermissionUtils.isPermissionGranted(ImmersiveActivity.this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION});
        if (!alreadyHavePermission) {
            boolean shouldShow = true;
            // From API 30 on, shouldShowRequestPermissionRationale picks the path: true shows a
            // dialog whose button requests the permission with code 3, false shows one that opens
            // the app settings page. On API 29 the request dialog is used.
            if (Build.VERSION.SDK_INT >= 30) {
                shouldShow = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            }

            if (shouldShow) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bgPermissionDialog != null) {
                            bgPermissionDialog.dismiss();
                        }
                        bgPermissionDialog = SystemDialog.systemMessageDialog(ImmersiveActivity.this, getString(R.string.helpful_tips),
                                getString(R.string.permission_request_guide_background_location), getString(R.string.permission_setting),
                                R.color.blue, new SystemDialog.SystemDialogMethod() {
                                    @Override
                                    public void systemDialogOnClick() {
                                        // request code 3: background location permission
                                        ActivityCompat.requestPermissions(ImmersiveActivity.this,
                                                new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                                                3);
                                    }
                                }, getString(R.string.cancel), R.color.gray14, null);
                        if (bgPermissionDialog != null) {
                            bgPermissionDialog.show();
                        }
                    }
                });
            } else {
                // This branch builds and shows the dialog directly rather than through
                // runOnUiThread, so the method must be called on the UI thread whenever it can
                // reach here.
                if (bgPermissionDialog != null) {
                    bgPermissionDialog.dismiss();
                }
                bgPermissionDialog = SystemDialog.systemMessageDialog(ImmersiveActivity.this, getString(R.string.helpful_tips),
                        getString(R.string.permission_request_guide_background_location), getString(R.string.permission_setting),
                        R.color.blue, new SystemDialog.SystemDialogMethod() {
                            @Override
                            public void systemDialogOnClick() {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        }, getString(R.string.cancel), R.color.gray14, null);
                if (bgPermissionDialog != null) {
                    bgPermissionDialog.show();
                }
            }
        }
        return alreadyHavePermission;
    }

    /**
     * Must run before any show...Warning method, because each of them dereferences locationText.
     */
    public void initialLocationWarning() {
        locationText = (TextView) findViewById(R.id.positioningText);
        locationText.setVisibility(View.GONE);
    }

    /**
     * Shows the positioning hint with a fade, or hides it. A call for a message that is already
     * showing returns early, while hiding resets warningType every time.
     */
    public void showLocationWarning(boolean positioning) {
        if (positioning) {
            if (warningType == 0) return;
            warningType = 0;
            locationText.clearAnimation();
            locationText.setVisibility(View.VISIBLE);
            locationText.setText(R.string.positioning_hint2);
            Animation animationFadeIn = AnimationUtils.loadAnimation(ImmersiveActivity.this, R.anim.fadeing_1);
            locationText.startAnimation(animationFadeIn);
        } else {
            warningType = -1;
            locationText.setVisibility(View.GONE);
            locationText.clearAnimation();
        }
    }

    /**
     * Game-screen variant of showLocationWarning with different text but the same warningType
     * value 0.
     */
    public void showGameLocationWarning(boolean positioning) {
        if (positioning) {
            if (warningType == 0) return;
            warningType = 0;
            locationText.clearAnimation();
            locationText.setVisibility(View.VISIBLE);
            locationText.setText(R.string.positioning_hint3);
            Animation animationFadeIn = AnimationUtils.loadAnimation(ImmersiveActivity.this, R.anim.fadeing_1);
            locationText.startAnimation(animationFadeIn);
        } else {
            warningType = -1;
            locationText.setVisibility(View.GONE);
            locationText.clearAnimation();
        }
    }

    /**
     * Variant that uses warningType 1, so it can replace either of the other two messages.
     */
    public void showPositioningWarning(boolean positioning) {
        if (positioning) {
            if (warningType == 1) return;
            warningType = 1;
            locationText.clearAnimation();
            locationText.setVisibility(View.VISIBLE);
            locationText.setText(R.string.positioning_hint);
            Animation animationFadeIn = AnimationUtils.loadAnimation(ImmersiveActivity.this, R.anim.fadeing_1);
            locationText.startAnimation(animationFadeIn);
        } else {
            warningType = -1;
            locationText.setVisibility(View.GONE);
            locationText.clearAnimation();
        }
    }

    /**
     * Does nothing before setupDrawerList has created the adapter; the preference written by the
     * receiver keeps the flag for later.
     */
    private void updatePushNotificationNews() {
        if (drawerAdapter != null) {
            drawerAdapter.setPushNotificationNews(1);
        }
    }

    /**
     * true hides the drawer icon and makes the toolbar navigation button act as Back; false
     * restores the drawer icon and drops that listener. Requires initialDrawerLayout to have
     * created mDrawerToggle.
     */
    public void enableViews(boolean enable) {
        if (enable) {
            mDrawerToggle.setDrawerIndicatorEnabled(false);
            mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        } else {
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            mDrawerToggle.setToolbarNavigationClickListener(null);
        }

    }

    /**
     * Loads the user image from its stored uri; if that fails, uses the local copy
     * or downloads it from the web image url.
     *
     * @param userImg view that shows the user image
     */
    public void updateUserIconView(final ImageView userImg) {
        // Tries the stored image uri first, after calling cleanTempImage on it. If no bitmap comes
        // back and the user has a web image, the local copy under USER_FOLDER_PATH is used, or,
        // when online, it is downloaded on a worker thread and loaded on the UI thread. A missing
        // web image, an unreadable local copy or any exception shows the default photo. With no
        // user the view is untouched, and a user without an image uri leaves it blank.
        final UserObject userObject = StaticVarRestore.getUser(this);
        if (userObject != null) {
            userImg.setImageBitmap(null);
            final String picUri = userObject.getUserImageUri();
            if (picUri != null) {
                try {
                    GetRecyclableBitmap.cleanTempImage(Uri.parse(picUri));
                    Bitmap setImageBitmap = GetRecyclableBitmap.img_catch(this, Uri.parse(picUri));
                    if (setImageBitmap != null) {
                        userImg.setImageBitmap(setImageBitmap);
                    } else {
                        if (userObject.getUserImage() != null) {
                            final String imagePath = Constant.USER_FOLDER_PATH + "userImage.png";
                            boolean isFileExist = FilesMkdir.checkFileExist(imagePath);
                            if (isFileExist) {
                                Bitmap setImageBitmap3 = GetRecyclableBitmap.img_catch(this, Uri.parse(imagePath));
                                if (setImageBitmap3 != null) {
                                    Bitmap circleBitmap = Bitmap.createBitmap(setImageBitmap3.getWidth(), setImageBitmap3.getHeight(), Bitmap.Config.ARGB_8888);
                                    BitmapShader shader = new BitmapShader(setImageBitmap3, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                                    Paint paint = new Paint();
                                    paint.setShader(shader);
                                    Canvas c = new Canvas(circleBitmap);
                                    c.drawCircle(setImageBitmap3.getWidth() / 2, setImageBitmap3.getHeight() / 2, setImageBitmap3.getWidth() / 2, paint);
                                    userImg.setImageBitmap(setImageBitmap3);
                                } else {
                                    userImg.setImageBitmap(GetRecyclableBitmap.img_catch(this, R.drawable.default_man_photo));
                                }
                            } else if (NetworkUtils.checkConnectivityStatus(this)) {
                                (new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        FilesMkdir.mkdirsImageUrlPathFile(ImmersiveActivity.this, userObject.getUserImage(), Constant.USER_FOLDER_PATH, "userImage.png");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Bitmap setImageBitmap2 = GetRecyclableBitmap.img_catch(ImmersiveActivity.this, Uri.parse(picUri));
                                                if (setImageBitmap2 != null) {
                                                    Bitmap circleBitmap = Bitmap.createBitmap(setImageBitmap2.getWidth(), setImageBitmap2.getHeight(), Bitmap.Config.ARGB_8888);
                                                    BitmapShader shader = new BitmapShader(setImageBitmap2, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                                                    Paint paint = new Paint();
                                                    paint.setShader(shader);
                                                    Canvas c = new Canvas(circleBitmap);
                                                    c.drawCircle(setImageBitmap2.getWidth() / 2, setImageBitmap2.getHeight() / 2, setImageBitmap2.getWidth() / 2, paint);
                                                    userImg.setImageBitmap(setImageBitmap2);
                                                } else {
                                                    userImg.setImageBitmap(GetRecyclableBitmap.img_catch(ImmersiveActivity.this, R.drawable.default_man_photo));
                                                }
                                            }
                                        });
                                    }
                                })).start();
                            }
                        } else {
                            userImg.setImageBitmap(GetRecyclableBitmap.img_catch(this, R.drawable.default_man_photo));
                        }
                    }
                } catch (Exception ex) {
                    userImg.setImageBitmap(GetRecyclableBitmap.img_catch(this, R.drawable.default_man_photo));
                    Log.e("updateUserIconView", ex.toString());
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Callback type for code that must continue once positioning resumes.
     */
    public interface PositioningAfterSwitch {
        void onPositioning();
    }

    /**
     * Reports only whether some active network exists; getActiveNetworkInfo returns null when
     * there is none.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * Only one callback is kept. Starting another download replaces it, so an earlier download
     * that finishes later reports to the newest caller.
     */
    DataMatchingMethod onAudioDownload;

    /**
     * Arguments map to DownloadFile's array: index 0 is the source URL, 1 the destination file
     * path, 2 the folder to create.
     */
    private void executeFileDownload(DataMatchingMethod onUpload, String url, String dstName, String folder) {
        onAudioDownload = onUpload;
        new DownloadFile().execute(url, dstName, folder);
    }

    /**
     * Downloads one file to disk in the background and reports "success" or "fail" to
     * onAudioDownload on the UI thread.
     */
    private class DownloadFile extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... sUrl) {
            FileOutputStream fileOutput = null;
            InputStream inputStream = null;
            HttpURLConnection urlConnection = null;
            try {
                File folder = new File(sUrl[2]);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                URL url = new URL(sUrl[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                // Redirects are not followed, so only a 200 response of the given URL itself is
                // saved.
                urlConnection.setInstanceFollowRedirects(false);
                urlConnection.connect();
                // Any status other than 200, including a redirect, ends the download with "fail"
                // before a file is created.
                if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    urlConnection.disconnect();
                    return "fail";
                }
                File file = new File(sUrl[1]);
                fileOutput = new FileOutputStream(file);
                inputStream = urlConnection.getInputStream();
                byte[] buffer = new byte[4096];
                int bufferLength;
                // read returns -1 at the end of the stream, which ends the loop; each chunk is at
                // most 4096 bytes.
                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    fileOutput.write(buffer, 0, bufferLength);
                }
                fileOutput.close();
                inputStream.close();
                urlConnection.disconnect();
                return "success";
            } catch (Exception e) {
                e.printStackTrace();
                closeQuietly(fileOutput);
                closeQuietly(inputStream);
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                // A partly written file is deleted on failure, so initialUrlMediaPlayer's
                // existence check cannot later pick up a truncated track.
                File file = new File(sUrl[1]);
                if (file.exists()) {
                    file.delete();
                }
                return "fail";
            }
        }

        /**
         * Closes a stream on the failure path without letting a second exception hide the first;
         * null streams that were never opened are skipped.
         */
        private void closeQuietly(Closeable closeable) {
            if (closeable == null)
                return;
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }

        /**
         * AsyncTask runs onPostExecute on the UI thread, so the callback can go straight on to
         * startMediaPlay and touch views.
         */
        @Override
        protected void onPostExecute(String result) {
            if (onAudioDownload != null) {
                onAudioDownload.onDataResponse(result);
            }
            super.onPostExecute(result);
        }
    }


    /**
     * Static loading dialog for callers that hold only a Context. A non-Activity context fails the
     * cast, and the exception is swallowed, so nothing shows. The destroyed check is repeated
     * inside the runnable because the activity can be destroyed before it runs. It writes the
     * shared progressDialog slot that closeLoadingDialog and closeProgressDialog cancel.
     */
    public static void popLoadingDialog(final Context context) {
        if(context==null)
            return;
        try {
            final Activity activity = (Activity) context;
            if (activity.isDestroyed()) return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity.isDestroyed()) return;
                    progressDialog = new ProgressDialog(context, R.style.ProgressDialogStyle);
                    progressDialog.show();
                    progressDialog.setCancelable(false);
                    progressDialog.setContentView(R.layout.view_progress);
                }
            });
        }catch (Exception ignored){}
    }

    /**
     * Cancels the shared dialog on the activity's UI thread. Like popLoadingDialog, it ignores
     * null or non-Activity contexts and destroyed activities.
     */
    public static void closeLoadingDialog(final Context context) {
        if(context==null)
            return;
        try {
            final Activity activity = (Activity) context;
            if (activity.isDestroyed()) return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity.isDestroyed()) return;
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }
                    }
                }
            });
        }catch (Exception ignored){}
    }

    /**
     * Request code 3, background location, is ignored here. For the other codes, a refusal, or an
     * empty result array as delivered when the request is interrupted, shows the settings dialog
     * with the message for that code. When every result is granted, the listener stored for that
     * code in permissionListenerHashMap runs; for code 1 that is the map flow chosen in the
     * drawer.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        String fRefuseMsg = null;
        // Code 1 uses the location guide text and code 4 the location status text; any other code
        // leaves the message null.
        switch (requestCode) {
            // location permission
            case 1:
                fRefuseMsg = getString(R.string.permission_request_guide);
                break;
            case 4:
                fRefuseMsg = getString(R.string.location_status_permission);
                break;
            // background location permission
            case 3:
                return;
        }
        final String finalFRefuseMsg = fRefuseMsg;
        // Shows a dialog that leads to the app settings when a permission was refused.
        final PermissionUtils.PermissionListener listener = new PermissionUtils.PermissionListener() {
            @Override
            public void onPermissionGranted() {
                if (permissionDialog != null)
                    permissionDialog.dismiss();
                permissionDialog = SystemDialog.systemMessageDialog(ImmersiveActivity.this,
                        getString(R.string.helpful_tips), finalFRefuseMsg, getString(R.string.permission_setting),
                        R.color.blue, new SystemDialog.SystemDialogMethod() {
                            @Override
                            public void systemDialogOnClick() {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        }, getString(R.string.cancel), R.color.gray14, null);
                if (permissionDialog != null)
                    permissionDialog.show();
            }
        };
        if (grantResults.length > 0) {
            boolean passPermission = true;
            // One denied entry is enough to treat the whole request as refused.
            for (int grantResult : grantResults)
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    passPermission = false;
                    break;
                }
            if (!passPermission) {
                listener.onPermissionGranted();
            } else {
                // Without a stored listener map nothing was queued to run after the grant, so the
                // method returns.
                if(permissionListenerHashMap==null)
                    return;
                permissionListenerHashMap.get(requestCode).onPermissionGranted();
            }
        } else {
            listener.onPermissionGranted();
        }
    }

    /**
     * Single-method callback type for screens that need to be told about an event.
     */
    public interface EventListener {
        void onEvent();
    }

    /**
     * Requests the sidebar info for the stored user's token and passes the reply, or null on
     * error, to onDataObtain. With no stored user nothing is queued and onDataObtain is not
     * called.
     */
    public void updateSidebarInfo(final DataMatchingMethod onDataObtain, final int retryTime) {
        Thread sidebarInfoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                UserObject userObject = StaticVarRestore.getUser(ImmersiveActivity.this);
                if (userObject != null) {
                    String uriString = "https://api.server.example/jinsha/api/user/sidebar/info?user_token=" + userObject.getUserToken();
                    StringRequest stringRequest = new StringRequest(Request.Method.GET, uriString,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    onDataObtain.onDataResponse(response);
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            onDataObtain.onDataResponse(null);
                        }
                    });
                    MySingleton.getInstance(ImmersiveActivity.this).addToRequestQueue(stringRequest);
                }
            }
        });
        sidebarInfoThread.start();
    }

    /**
     * Refreshes the point totals in the drawer header. It uploads pending visit records first; if
     * that worked and a user exists, it fetches the points, stores them in StaticVarRestore and
     * redraws the header. Calls made while a refresh is running are dropped.
     */
    public void updatePointInfo() {
        if (!pointInfoProcessing) {
            pointInfoProcessing = true;
            uploadStampRecord(new AfterRecordUpload() {
                @Override
                public void onUpload(boolean success) {
                    // pointInfoProcessing is cleared on every branch below; a failed upload or a
                    // missing user clears it without fetching.
                    if (success && StaticVarRestore.getUser(ImmersiveActivity.this) != null) {
                        updatePointInfo(new DataMatchingMethod() {
                            @Override
                            public void onDataResponse(String json) {
                                if (json != null) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(json);
                                        final String RtnCode = jsonObject.getString("RtnCode");

                                        if ("S".equals(RtnCode)) {
                                            JSONObject dataObject = jsonObject.getJSONObject("RtnData");

                                            String user_point_taro = dataObject.getString("user_point_taro");
                                            String user_point_sorghum = dataObject.getString("user_point_sorghum");
                                            // Points are kept as the strings the server sent, so
                                            // updateSidebarInfo shows them unchanged.
                                            StaticVarRestore.taroPoint = user_point_taro;
                                            StaticVarRestore.sorghumPoint = user_point_sorghum;
                                            updateSidebarInfo();
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                                pointInfoProcessing = false;
                            }
                        });
                    } else {
                        pointInfoProcessing = false;
                    }
                }
            });
        }
    }

    /**
     * Fetches the user's point data and passes the reply, or null on error, to onDataObtain. With
     * no stored user nothing is queued and the callback is not called.
     */
    public void updatePointInfo(final DataMatchingMethod onDataObtain) {
        Thread pointInfoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                UserObject userObject = StaticVarRestore.getUser(ImmersiveActivity.this);
                if (userObject != null) {
                    String uriString = "https://api.server.example/jinsha/api/user/point/data?user_token=" + userObject.getUserToken();
                    StringRequest stringRequest = new StringRequest(Request.Method.GET, uriString,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    onDataObtain.onDataResponse(response);
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            onDataObtain.onDataResponse(null);
                        }
                    });
                    MySingleton.getInstance(ImmersiveActivity.this).addToRequestQueue(stringRequest);
                }
            }
        });
        pointInfoThread.start();
    }

    /**
     * IntentIntegrator.parseActivityResult returns non-null only for its own scan request code, so
     * the first branch handles scanner results; there, result code 101 with update_status true
     * refreshes the header. Results for Constant.INTENT_MAP_RANKING refresh the header too, and
     * RANKING_CLEAR_RECORD reloads the monthly map with recreate true.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            if (resultCode == 101) {
                if (intent != null) {
                    Bundle bundle = intent.getBundleExtra("data");
                    if (bundle != null) {
                        boolean updateStatus = bundle.getBoolean("update_status");
                        if (updateStatus) {
                            updateSidebarInfo();
                        }
                    }
                }
            }
        } else if (requestCode == Constant.INTENT_MAP_RANKING) {
            updateSidebarInfo();
            if (resultCode == Constant.RANKING_CLEAR_RECORD) {
                doMonthApi(true);
            }
        }

    }

    /**
     * Shows a dialog without breaking immersive mode. The window is made non-focusable before
     * show, so gaining focus does not bring back the system bars. The activity's system UI flags
     * are then copied onto the dialog's decor view, and the flag is cleared so the dialog can take
     * input. A null dialog is ignored.
     */
    public void showFullScreenDialog(Dialog dialog) {
        if (dialog == null)
            return;
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.show();
        dialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }


    /**
     * Applies visible to every item except exception, compared by reference; passing null changes
     * all items.
     */
    public void setItemsVisibility(Menu menu, MenuItem exception, boolean visible) {
        for (int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            if (item != exception) item.setVisible(visible);
        }
    }

    /**
     * Sends action "start" and then binds. On API 26 and above, startService from the background
     * throws IllegalStateException; it is caught, and the bind is skipped in that case.
     */
    public void startGPSService(Intent intent) {
        Log.e("GPS", "startGPSService");
        intent.setAction("start");
        try {
            startService(intent);
            bindWithGPSService();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * BIND_IMPORTANT asks the system to raise the service to this client's foreground level. The
     * bind result is not checked; mBound is set only in onServiceConnected.
     */
    private void bindWithGPSService() {
        Log.e("GPS", "bindWithGPSService");
        Intent intent = new Intent(this, GPSServiceNew.class);
        bindService(intent, connection, Context.BIND_IMPORTANT);
    }

    /**
     * Sends action "foreground" through startForegroundService. On API 26 and above, the service
     * must then call startForeground shortly after, or the system stops it with an error.
     */
    public void startForegroundGPSService(Intent intent) {
        Log.e("GPS", "startForegroundGPSService");
        intent.setAction("foreground");
        ContextCompat.startForegroundService(this, intent);
    }

    /**
     * Stopping is requested through startService with action "stop", so the service's own handling
     * of that action decides how it stops. An IllegalStateException from a background start is
     * caught and logged.
     */
    public void stopGPSService() {
        Log.e("GPS", "stopGPSService");
        Intent intent = new Intent(this, GPSServiceNew.class);
        intent.setAction("stop");
        try {
            startService(intent);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The mBound check avoids the IllegalArgumentException that unbindService throws for a
     * connection that is not bound.
     */
    public void unbindWithGPSService() {
        Log.e("GPS", "unbindWithGPSService");
        if (mBound) {
            unbindService(connection);
            mBound = false;
        }
    }

    /**
     * Acts only once the service is bound and not yet in the foreground. It starts the service
     * with action "foreground" and also calls initialForeground on the bound instance directly.
     */
    private void bringGPSServiceToForeground() {
        Log.e("GPS", "bringServiceToForeground");
        if (mService != null && !mService.isForegroundService) {
            Intent intent = new Intent(this, GPSServiceNew.class);
            intent.setAction("foreground");
            ContextCompat.startForegroundService(this, intent);
            mService.initialForeground();
        }
    }

    /**
     * Returns true with no items inflated, so the options menu has no entries.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Callback for raw replies: the server's JSON text, or null when the Volley request failed.
     * DownloadFile uses it with "success" or "fail".
     */
    public interface DataMatchingMethod {
        void onDataResponse(String json);
    }

    public interface DataJsonMatchingMethod {
        void onDataResponse(JSONObject jsonObject);
    }

    /**
     * Receives true when there was nothing to upload or the server answered "S", and false
     * otherwise.
     */
    public interface AfterRecordUpload {
        void onUpload(boolean isSuccess);
    }
    /**
     * Drawer list adapter: one row per sidebarItems entry with its icon, the current row's title
     * in orange, and an N badge for the notification, monthly and travel rows when their flags are
     * set. Badge rows are recognized by comparing the title text with the matching string
     * resource.
     */
    class DrawerListAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater inflator;
        /**
         * pushNotificationNews above 0 shows the notification badge; monthNew and travelNew switch
         * the monthly and travel badges.
         */
        int pushNotificationNews = 0;
        boolean monthNew, travelNew;
        String[][] items;
        int[] imgSrc;
        int index;

        /**
         * Keeps the given arrays by reference; index is the highlighted current row.
         */
        DrawerListAdapter(Context context, String[][] subItems, int[] imgResources, int itemIndex) {
            super();
            mContext = context;
            inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            items = subItems;
            this.imgSrc = imgResources;
            this.index = itemIndex;
        }

        /**
         * Each setter redraws the list through notifyDataSetChanged, so badges change at once.
         */
        public void setPushNotificationNews(int newsCount) {
            this.pushNotificationNews = newsCount;
            notifyDataSetChanged();
        }

        public void setMonthlyMapNew(boolean news) {
            this.monthNew = news;
            notifyDataSetChanged();
        }

        public void setTravelMapNew(boolean news) {
            this.travelNew = news;
            notifyDataSetChanged();
        }

        /**
         * The row count comes from items; imgSrc needs at least as many entries, or getView fails.
         */
        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a fresh row view and fills its icon, title, color, subtitle and badge by
         * position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final MainListHolder mainListHolder = new MainListHolder();
            View view = inflator.inflate(R.layout.view_drawerlist_item, null);
            mainListHolder.name = (TextView) view.findViewById(R.id.name);
            mainListHolder.subName = (TextView) view.findViewById(R.id.subName);
            mainListHolder.icon = (ImageView) view.findViewById(R.id.icon);
            mainListHolder.newsCount = (TextView) view.findViewById(R.id.newsCount);
            view.setTag(mainListHolder);
            mainListHolder.icon.setImageBitmap(GetRecyclableBitmap.img_catch(ImmersiveActivity.this, imgSrc[position]));
            mainListHolder.name.setText(items[position][0]);
            // The row matching the screen's own index gets the highlight color; all others use
            // gray.
            if (this.index == position) {
                mainListHolder.name.setTextColor(ContextCompat.getColor(ImmersiveActivity.this, R.color.home_orange_text));
            } else {
                mainListHolder.name.setTextColor(ContextCompat.getColor(ImmersiveActivity.this, R.color.gray14));
            }
            // A second string in a row becomes its subtitle; the rows built by initialDrawerLayout
            // have only one, so the subtitle stays hidden.
            if (items[position].length > 1) {
                mainListHolder.subName.setText(items[position][1]);
                mainListHolder.subName.setVisibility(View.VISIBLE);
            } else {
                mainListHolder.subName.setVisibility(View.GONE);
            }
            // The badge starts hidden on every row and is shown only for a matching title whose
            // flag is set.
            mainListHolder.newsCount.setVisibility(View.GONE);
            if (getString(R.string.sidebar_notification).equals(items[position][0])) {
                if (pushNotificationNews > 0) {
                    mainListHolder.newsCount.setText("N");
                    mainListHolder.newsCount.setVisibility(View.VISIBLE);
                }
            } else if (getString(R.string.sidebar_monthly_map).equals(items[position][0])) {
                if (monthNew) {
                    mainListHolder.newsCount.setText("N");
                    mainListHolder.newsCount.setVisibility(View.VISIBLE);
                }
            } else if (getString(R.string.sidebar_travel_map).equals(items[position][0])) {
                if (travelNew) {
                    mainListHolder.newsCount.setText("N");
                    mainListHolder.newsCount.setVisibility(View.VISIBLE);
                }
            }
            return view;
        }

        /**
         * Holds one row's views; it is attached as the row's tag.
         */
        class MainListHolder {
            private ImageView icon;
            private TextView name, subName, newsCount;
        }
    }
}
