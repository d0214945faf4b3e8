/*
 * Decides, once the game prepared in StaticVarRestore.gamePlayO and a guide id and user token from
 * the launching intent are known, whether to run the team-matching flow or send the player
 * straight to GameMap. When the locally stored puzzle still has puzzle_new 0, onCreate binds the
 * views and doTeamCheck uploads any pending puzzle records, then fetches the user's progress from
 * the server. The reply either opens an event page, opens the team-building page, or copies team
 * results and per-stage status into SQLite before reloading the game and routing through
 * proceedActivity. Pages run in a WebView with a JavaScript bridge named "myhandler" that can
 * start the game, return to the matching buttons, close the activity, or play and pause an intro
 * clip held in a MediaPlayer. Requests are queued on Volley's shared queue from short-lived
 * threads, and each result reaches a DataMatchingMethod callback, with null standing for failure.
 * Callers move their UI work onto the main thread with runOnUiThread.
 */
package com.lorrelin.jinsha.web;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.bitmap.GetRecyclableBitmap;
import com.lorrelin.jinsha.dialog.PuzzleDialog;
import com.lorrelin.jinsha.dialog.SystemDialog;
import com.lorrelin.jinsha.gps.LocationUtils;
import com.lorrelin.jinsha.jinsha.UserRegister;
import com.lorrelin.jinsha.map.GameMap;
import com.lorrelin.jinsha.network.ApiConnection;
import com.lorrelin.jinsha.network.MySingleton;
import com.lorrelin.jinsha.object.GamePlayObject;
import com.lorrelin.jinsha.object.Puzzle;
import com.lorrelin.jinsha.object.UserObject;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.playgame.GuideDataLoader;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.utility.Constant;
import com.lorrelin.jinsha.utility.StaticVarRestore;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineGroupMatch extends ImmersiveActivity {

    /**
     * Log tag used when building the progress requests fails and when pending records are deleted
     * after upload.
     */
    final String TAG = "OnlineGroupMatch";
    /**
     * Kept in a field so the join dialog's input callback can cancel the same dialog that
     * delivered the input.
     */
    Dialog inputDialog;
    /**
     * Made visible by WebClientClass when a page starts loading and by the bridge's startGame, and
     * hidden again when a page finishes unless the activity is finishing.
     */
    View progressBar;
    TextView progressStatus;
    /**
     * Shown when the chosen page URL fails URLUtil.isValidUrl or when a progress response cannot
     * be parsed; the toolbar refresh button hides it before it retries.
     */
    View noVideo;
    View refresh;
    WebView webView;
    /**
     * Buttons of the matching panel and the event panel; showMatchView replaces the click
     * listeners of create, join and skip each time it runs, and initBackground wires startBtn.
     */
    View matchView, create, join, skip, eventBtnFrame, startBtn;
    TextView mToolbarTitle;
    /**
     * Toolbar image reused as a retry button; each screen sets its own click listener on it, so a
     * tap repeats whatever that screen last tried: a page reload or a new team check.
     */
    ImageView titleRefresh;

    /**
     * Single-file upload callback stored by either openFileChooser overload; onActivityResult
     * answers it first and then clears it on every request-101 result.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Multi-file callback stored by onShowFileChooser; onActivityResult answers it only when
     * mUploadMessage is null, and clears it only after answering it.
     */
    private ValueCallback<Uri[]> afterLolipop;
    /**
     * userToken comes from the intent and is sent with every request; url holds the page last
     * chosen by showEventView or showTeamView, so the refresh listener reloads that same page.
     */
    String userToken, url;
    /**
     * Read with getIntExtra and widened to long. If either extra is missing it keeps its default
     * of 0, but userToken is then still null, so onCreate finishes anyway.
     */
    long guideId;
    /**
     * Set from containBeacons(). When true, onCreate tries to switch Bluetooth on, and every
     * routing check skips the indoor test, so a type-0 puzzle always opens the map.
     */
    protected boolean beacon = false;
    /**
     * getDefaultAdapter returns null on a device with no Bluetooth; the isEnabled call in onCreate
     * then throws inside its try block and is caught.
     */
    protected BluetoothAdapter mBLEAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Local puzzle row for guideId, loaded in onCreate. showEventView, showTeamView, the info
     * panel and back handling call getGuideId on it; these paths are only reached after
     * initBackground, which onCreate runs only when the row exists.
     */
    Puzzle puzzle;
    /**
     * Intro voice player, created on the first playVoice call, paused in onPause, resumed in
     * onResume and released in onDestroy.
     */
    MediaPlayer mp;
    /**
     * Kept so a second tap on the start button cancels a prompt that is still open before building
     * a new one.
     */
    Dialog registerDialog;
    View infoBtn, infoView;
    ImageView infoImage;
    TextView infoContent;
    /**
     * Carries state between records in doTeamCheck's loop: after a stage with status 2 in a type-0
     * puzzle, the next status-0 stage gets stage_for_detection 1 and the flag is cleared. Example:
     * statuses 1, 2, 0, 0 give the third stage detection 1 and the fourth detection 0.
     */
    boolean openNextStage = false;
    /**
     * True only after pauseVoice has paused a clip that was playing. resumeVoice restarts only
     * then, so onResume never starts a clip that was not already playing when the activity paused.
     */
    boolean isPause = false;
    /**
     * Single worker thread for forceGetGamePlayObject; onDestroy shuts it down, after which that
     * method returns without doing anything.
     */
    ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Per game id this selects the drawer, turns on Bluetooth for beacon games and reads the
        // extras, then routes on the stored puzzle. Every path without a usable game, token or
        // team check ends in finish().
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_online_group_match);
        // Becomes true only for a non-beacon game whose getIndoor() is 0; when true, the map is
        // not opened before finishing.
        boolean indoor = false;

        // The game must already be stored in StaticVarRestore by the launching screen; without it
        // there is nothing to match against, so the activity closes before reading the intent.
        GamePlayObject mGame = StaticVarRestore.gamePlayO;
        if(mGame != null){
            // Only these two game ids get a drawer here, and the negative arguments are passed
            // through as they stand. Other ids skip the drawer setup but still continue.
            if(mGame.getGameId() == Constant.ZOO_GAME_ID){
                initialDrawerLayout(-2);
                setupDrawerList(-2);
            }else if(mGame.getGameId() == Constant.FESTIVAL_GAME_ID){
                initialDrawerLayout(-3);
                setupDrawerList(-3);
            }
            beacon = mGame.containBeacons();
        }else{
            finish();
            return;
        }

        // For beacon games Bluetooth is switched on when it is off, and userBluetoothSwitch is set
        // to false to note that it was off. Any exception, including the null adapter case, is
        // ignored.
        if(beacon) {
            try {
                if (!mBLEAdapter.isEnabled()) {
                    StaticVarRestore.userBluetoothSwitch = false;
                    mBLEAdapter.enable();
                }
            } catch (Exception e) {

            }
        }

        // Both extras must be present for either value to be read; a launch carrying only one of
        // them leaves userToken null.
        Intent getInfo = getIntent();
        if(getInfo != null) {
            if (getInfo.hasExtra("user_token") && getInfo.hasExtra("guide_id")){
                userToken = getInfo.getStringExtra("user_token");
                guideId = getInfo.getIntExtra("guide_id", -1);
            }
        }

        if(userToken == null || guideId == -1){
            finish();
            return;
        }

        // The guide id is narrowed back to int for the lookup. A null result, or a puzzle whose
        // puzzle_new is not 0, skips the team check entirely.
        puzzle = CallDBSQLMethod.getPuzzleData((int) guideId);

        if(puzzle != null && puzzle.getPuzzleNew() == 0) {
            // Views must be bound before doTeamCheck, because its response handler shows noVideo
            // and titleRefresh and calls showEventView or showTeamView, which all touch these
            // fields.
            initBackground();

            doTeamCheck();
        }else{
            // Same routing as proceedActivity: the map opens only for a puzzle of type 0, and not
            // for a non-beacon game with getIndoor() 0. Example: a beacon game with a type-0
            // puzzle opens GameMap; a non-beacon game with getIndoor() 0 just finishes.
            if (!beacon) {
                if(mGame != null) {
                    if (mGame.getIndoor() == 0)
                        indoor = true;
                }
            }
            if (!indoor) {
                if (puzzle != null && puzzle.getType() == 0) {
                    startActivity(new Intent(OnlineGroupMatch.this, GameMap.class));
                }
            }
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp(){
        // While the info panel is open, Up closes it, restores the toolbar title and calls
        // enableViews(false). Unlike onBackPressed, it then still falls through to the superclass
        // handling.
        if(infoView != null){
            if(infoView.getVisibility() == View.VISIBLE) {
                infoView.setVisibility(View.GONE);

                if(puzzle.getGuideId() == Constant.ZOO_GAME_ID){
                    mToolbarTitle.setText(R.string.sidebar_zoo);
                }else if(puzzle.getGuideId() == Constant.FESTIVAL_GAME_ID){
                    mToolbarTitle.setText(R.string.sidebar_festival);
                }

                enableViews(false);
            }
        }
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the intro clip only if onPause paused it; a clip that was never started stays
        // silent.
        resumeVoice();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseVoice();
    }

    /**
     * Runs the record upload and progress fetch, then acts on the reply on the UI thread. S1 opens
     * the event page. S2 with status 0 opens the team page. S2 with statuses 1 to 4 writes the
     * server's progress into SQLite and routes onward. A null or unparsable reply makes JSON
     * parsing throw, which lands in the catch block and offers a retry.
     */
    private void doTeamCheck(){
        executeTeamCheck(new DataMatchingMethod() {
            @Override
            public void onDataResponse(final String result) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        GamePlayObject mGame = StaticVarRestore.gamePlayO;
                        // Reads the puzzle from the game object rather than the field; its id and
                        // type drive the record clearing and the stage rules below.
                        Puzzle puzzle = mGame.getPuzzle();

                        try {

                            JSONObject response = new JSONObject(result);

                            String RtnCode = response.getString("RtnCode");
                            String RtnMessage = response.getString("RtnMessage");

                            // Return codes other than S1 and S2 fall through the switch and leave
                            // the screen unchanged.
                            switch (RtnCode) {
                                case "S1":

                                    showEventView();
                                    break;

                                case "S2":

                                    // RtnData and status are only read for S2; a missing key
                                    // throws and ends in the retry view.
                                    JSONObject RtnData = response.getJSONObject("RtnData");
                                    int status = RtnData.getInt("status");
                                    switch (status) {
                                        case 0:

                                            // Status 0 leaves the local tables untouched and shows
                                            // the team-building page.
                                            showTeamView();
                                            break;

                                        case 1:
                                        case 2:
                                        case 3:
                                        // Statuses 1 to 4 share the sync below. Statuses 3 and 4
                                        // also store the team name, score, time and clear date,
                                        // and differ only in puzzle_finish, which is 1 or 2.
                                        // Status values above 4 do nothing.
                                        case 4:

                                            ContentValues dataPuzzle;

                                            switch (status) {
                                                case 4: {

                                                    String team_name = RtnData.getString("team_name");
                                                    int score = RtnData.getInt("score");
                                                    String play_time = RtnData.getString("play_time");
                                                    String team_clear_date = RtnData.getString("team_clear_date");

                                                    dataPuzzle = new ContentValues();
                                                    dataPuzzle.put("team_name", team_name);
                                                    dataPuzzle.put("team_score", score);
                                                    dataPuzzle.put("team_time", play_time);
                                                    dataPuzzle.put("team_clear_date", team_clear_date);
                                                    dataPuzzle.put("puzzle_finish", 2);
                                                    dataPuzzle.put("puzzle_new", 1);
                                                    CallDBSQLMethod.UpdateDataBaseData(OnlineGroupMatch.this, dataPuzzle, "puzzle_data", " guide_id = " + mGame.getGameId());

                                                    // Local start records for this puzzle are dropped
                                                    // once the server reports it finished, so they are
                                                    // not uploaded by a later executeTeamCheck.
                                                    CallDBSQLMethod.clearTableData(OnlineGroupMatch.this, "puzzle_record_data", " WHERE puzzle_id = " + puzzle.getId());
                                                    break;
                                                }

                                                case 3: {

                                                    String team_name = RtnData.getString("team_name");
                                                    int score = RtnData.getInt("score");
                                                    String play_time = RtnData.getString("play_time");
                                                    String team_clear_date = RtnData.getString("team_clear_date");

                                                    dataPuzzle = new ContentValues();
                                                    dataPuzzle.put("team_name", team_name);
                                                    dataPuzzle.put("team_score", score);
                                                    dataPuzzle.put("team_time", play_time);
                                                    dataPuzzle.put("team_clear_date", team_clear_date);
                                                    dataPuzzle.put("puzzle_finish", 1);
                                                    dataPuzzle.put("puzzle_new", 1);
                                                    CallDBSQLMethod.UpdateDataBaseData(OnlineGroupMatch.this, dataPuzzle, "puzzle_data", " guide_id = " + mGame.getGameId());

                                                    CallDBSQLMethod.clearTableData(OnlineGroupMatch.this, "puzzle_record_data", " WHERE puzzle_id = " + puzzle.getId());
                                                    break;
                                                }
                                            }

                                            // Every status from 1 to 4 sets puzzle_new to 1, so
                                            // the next launch takes onCreate's routing branch and
                                            // skips this check.
                                            dataPuzzle = new ContentValues();
                                            dataPuzzle.put("puzzle_new", 1);
                                            CallDBSQLMethod.UpdateDataBaseData(OnlineGroupMatch.this, dataPuzzle, "puzzle_data", " guide_id = " + mGame.getGameId());

                                            // Each record updates one puzzle item's answer_count
                                            // from answer_hint_click and one stage row keyed by
                                            // spot_key_id; the values are built from ints, so the
                                            // where clauses hold only digits.
                                            JSONArray records = RtnData.getJSONArray("records");

                                            for (int i = 0; i < records.length(); i++) {
                                                JSONObject itemRecord = records.getJSONObject(i);

                                                int puzzle_item_id = itemRecord.getInt("puzzle_item_id");
                                                int answer_hint_click = itemRecord.getInt("answer_hint_click");

                                                ContentValues dataPuzzleItem = new ContentValues();
                                                dataPuzzleItem.put("answer_count", answer_hint_click);
                                                CallDBSQLMethod.UpdateDataBaseData(OnlineGroupMatch.this, dataPuzzleItem, "puzzle_item_data", " puzzle_item_id = " + puzzle_item_id);

                                                int spot_key_id = itemRecord.getInt("spot_key_id");
                                                int iffinish = itemRecord.getInt("is_finish");
                                                int spotStatus = itemRecord.getInt("status");

                                                ContentValues dataGameStage = new ContentValues();

                                                // Stage status mapping: 0 marks the stage unfinished
                                                // and unanswered; 1 marks it detectable, answered
                                                // and finished; 2 marks it detectable and finished
                                                // but unanswered. Any other value writes only
                                                // stage_finish, taken from is_finish.
                                                switch (spotStatus) {
                                                    case 0:

                                                        // For type-0 puzzles an unfinished stage becomes
                                                        // detectable only right after a status-2 stage; type
                                                        // 1 makes every unfinished stage detectable. Other
                                                        // types store no detection value.
                                                        if(puzzle.getType() == 0) {
                                                            if (!openNextStage) {
                                                                dataGameStage.put("stage_for_detection", 0);
                                                            } else {
                                                                dataGameStage.put("stage_for_detection", 1);
                                                                // Clearing the flag limits the carry-over to one
                                                                // stage: in 2, 0, 0 only the first 0 is opened.
                                                                openNextStage = false;
                                                            }
                                                        }else if(puzzle.getType() == 1){
                                                            dataGameStage.put("stage_for_detection", 1);
                                                        }

                                                        dataGameStage.put("stage_answer_status", 0);
                                                        dataGameStage.put("stage_finish", 0);
                                                        break;

                                                    case 1:
                                                        dataGameStage.put("stage_for_detection", 1);
                                                        dataGameStage.put("stage_answer_status", 1);
                                                        dataGameStage.put("stage_finish", 1);
                                                        // A status-1 stage cancels any pending carry-over,
                                                        // so in 2, 1, 0 the final stage stays closed.
                                                        openNextStage = false;
                                                        break;

                                                    case 2:
                                                        dataGameStage.put("stage_for_detection", 1);
                                                        dataGameStage.put("stage_answer_status", 0);
                                                        dataGameStage.put("stage_finish", 1);
                                                        if(puzzle.getType() == 0) {
                                                            // Only type-0 puzzles set the carry-over, matching
                                                            // the type-0 check in case 0.
                                                            openNextStage = true;
                                                        }
                                                        break;

                                                    default:
                                                        dataGameStage.put("stage_finish", iffinish);
                                                        break;
                                                }
                                                // Runs once per record, with whichever subset of the
                                                // three columns the status case filled.
                                                CallDBSQLMethod.UpdateDataBaseData(OnlineGroupMatch.this, dataGameStage,
                                                        "user_game_stage_record", " spot_key_id = " + spot_key_id);
                                            }

                                            // The game is reloaded after the writes so later
                                            // screens see the synced stages. proceedActivity
                                            // receives the game captured before the reload and
                                            // reads only getIndoor from it.
                                            forceGetGamePlayObject(mGame.getGameId(), new GamePlayObjectListener() {
                                                @Override
                                                public void onGameLoaded(final GamePlayObject gamePlayObject) {
                                                    proceedActivity(mGame);
                                                }
                                            });
                                            break;
                                    }
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                            // Retry view: the refresh button hides the message and itself, then
                            // runs the whole upload and progress sequence again.
                            noVideo.setVisibility(View.VISIBLE);
                            titleRefresh.setVisibility(View.VISIBLE);
                            titleRefresh.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    noVideo.setVisibility(View.GONE);
                                    titleRefresh.setVisibility(View.GONE);
                                    doTeamCheck();
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Routes to the map using the same rule as onCreate and then always finishes, whether or not
     * the map was opened.
     */
    private void proceedActivity(final GamePlayObject mGame){
        boolean indoor = false;
        // Reloads the row if the field is empty; a missing row skips the map and only finishes.
        if(puzzle == null){
            puzzle = CallDBSQLMethod.getPuzzleData((int) guideId);
        }

        if(puzzle != null) {
            if (!beacon) {
                if(mGame != null) {
                    if (mGame.getIndoor() == 0)
                        indoor = true;
                }
            }
            if (!indoor) {
                if (puzzle.getType() == 0) {
                    startActivity(new Intent(OnlineGroupMatch.this, GameMap.class));
                }
            }
        }
        finish();
    }

    /**
     * Two-step request. When local puzzle records are pending, they are posted as JSON first. Only
     * a reply that is exactly "success" clears them and leads to the progress request; any other
     * reply, or an upload error, reports null. With nothing pending, the progress request is sent
     * directly. Volley runs the listeners on the main thread.
     */
    private void executeTeamCheck(final DataMatchingMethod onDataObtain) {

        final GamePlayObject mGame = StaticVarRestore.gamePlayO;

        // The background thread only reads the database and enqueues requests; the responses do
        // not arrive on this thread.
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    // The -1 argument is passed through unchanged; a null return means nothing is
                    // waiting to be uploaded.
                    JSONObject postRecord = CallDBSQLMethod.getPuzzleRecordData(OnlineGroupMatch.this, -1);

                    if (postRecord != null) {
                        final String url = "https://app.example/jinsha/api/puzzle/record/update";

                        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String result) {

                                boolean ifdelete = false;
                                // Exact string match: a body such as "ok", or a JSON envelope,
                                // counts as failure and keeps the records for the next attempt.
                                if (result.equals("success")) {
                                    Log.i(TAG, "deletePuzzleRecord");
                                    // This call has no where clause, unlike the per-puzzle clear
                                    // in doTeamCheck, so pending rows of every puzzle are removed
                                    // after one successful upload.
                                    CallDBSQLMethod.clearTableData(OnlineGroupMatch.this, "puzzle_record_data");
                                    ifdelete = true;
                                }

                                if (ifdelete) {

                                    final List<NameValuePair> params = new ArrayList<>();
                                    params.add(new BasicNameValuePair("guide_id", Long.toString(guideId)));
                                    params.add(new BasicNameValuePair("user_token", userToken));
                                    // The progress request is form-encoded through
                                    // ApiConnection.convertPostData and does not override
                                    // getBodyContentType, so Volley's default form content type is
                                    // sent.
                                    final String postData = ApiConnection.convertPostData(params);

                                    final String url = "https://app.example/jinsha/api/puzzle/user/progress/record";

                                    StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String result) {
                                            onDataObtain.onDataResponse(result);
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            onDataObtain.onDataResponse(null);
                                        }
                                    }) {
                                        @Override
                                        public byte[] getBody() throws AuthFailureError {
                                            return postData.getBytes();
                                        }
                                    };

                                    MySingleton.getInstance(OnlineGroupMatch.this).addToRequestQueue(request);

                                } else {
                                    // A failed upload never reaches the progress request;
                                    // doTeamCheck then shows the retry view.
                                    onDataObtain.onDataResponse(null);
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                onDataObtain.onDataResponse(null);
                            }
                        }) {
                            @Override
                            public byte[] getBody() throws AuthFailureError {
                                // The record payload is sent as the JSONObject's string form,
                                // paired with the JSON content type below.
                                return postRecord.toString().getBytes();
                            }

                            @Override
                            public String getBodyContentType() {
                                return "application/json";
                            }
                        };

                        MySingleton.getInstance(OnlineGroupMatch.this).addToRequestQueue(request);
                    } else {

                        // Same progress request as in the success branch, sending only guide_id
                        // and user_token.
                        final List<NameValuePair> params = new ArrayList<>();
                        params.add(new BasicNameValuePair("guide_id", Long.toString(guideId)));
                        params.add(new BasicNameValuePair("user_token", userToken));
                        final String postData = ApiConnection.convertPostData(params);

                        final String url = "https://app.example/jinsha/api/puzzle/user/progress/record";

                        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String result) {
                                onDataObtain.onDataResponse(result);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                onDataObtain.onDataResponse(null);
                            }
                        }) {
                            @Override
                            public byte[] getBody() throws AuthFailureError {
                                return postData.getBytes();
                            }
                        };

                        MySingleton.getInstance(OnlineGroupMatch.this).addToRequestQueue(request);
                    }
                } catch (Exception e) {
                    // Any exception raised while preparing requests is still reported as null, so
                    // the caller always gets a callback.
                    Log.e(TAG, e.toString());
                    onDataObtain.onDataResponse(null);
                }
            }
        });
        th.start();
    }

    /**
     * Alternative check against the team-check endpoint. It hides the progress bar, then acts on
     * the reply: S1 wires the matching buttons, S2 opens the team page, S3 opens the map and
     * finishes. Parse failures show the same retry view as doTeamCheck, but the retry calls this
     * method again.
     */
    private void doTeamCheckOld(){
        executeTeamCheckOld(new DataMatchingMethod() {
            @Override
            public void onDataResponse(final String result) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        GamePlayObject mGame = StaticVarRestore.gamePlayO;

                        boolean indoor = false;
                        progressBar.setVisibility(View.GONE);

                        try {

                            JSONObject response = new JSONObject(result);

                            String RtnCode = response.getString("RtnCode");
                            String RtnMessage = response.getString("RtnMessage");

                            int gameId = mGame.getGameId();
                            ContentValues dataPuzzle = new ContentValues();
                            // puzzle_team_reset is cleared locally as soon as both return fields
                            // parse, before the code is acted on, so a failed request leaves the
                            // flag to be sent again.
                            dataPuzzle.put("puzzle_team_reset", 0);
                            CallDBSQLMethod.UpdateDataBaseData(OnlineGroupMatch.this, dataPuzzle, "puzzle_data", "guide_id = " + gameId);

                            switch (RtnCode) {
                                case "S1":

                                    showMatchView();
                                    break;

                                case "S2":

                                    showTeamView();
                                    break;

                                case "S3":

                                    // For S3 the map opens whenever a puzzle row exists, and the
                                    // activity finishes in every case.
                                    if(puzzle == null){
                                        puzzle = CallDBSQLMethod.getPuzzleData((int) guideId);
                                    }

                                    if(puzzle != null) {
                                        if (!beacon) {
                                            if (mGame != null) {
                                                if (mGame.getIndoor() == 0)
                                                    indoor = true;
                                            }
                                        }

                                        startActivity(new Intent(OnlineGroupMatch.this, GameMap.class));
                                    }

                                    finish();
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                            noVideo.setVisibility(View.VISIBLE);
                            titleRefresh.setVisibility(View.VISIBLE);
                            titleRefresh.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    noVideo.setVisibility(View.GONE);
                                    titleRefresh.setVisibility(View.GONE);
                                    doTeamCheckOld();
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds the team-check request, adding puzzle_team_reset, which is 1 only when the stored
     * puzzle's team reset is exactly 1; any other value or a missing row sends 0.
     */
    private void executeTeamCheckOld(final DataMatchingMethod onDataObtain) {

        GamePlayObject mGame = StaticVarRestore.gamePlayO;
        final GamePlayObject finalMGame = mGame;

        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {

                // The lookup uses the game id captured from StaticVarRestore on the calling
                // thread, while the request itself carries the guideId field.
                Puzzle puzzle = CallDBSQLMethod.getPuzzleData(finalMGame.getGameId());

                int teamReset = 0;
                if(puzzle != null){
                    if(puzzle.getTeamReset() == 1){
                        teamReset = 1;
                    }
                }

                final List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("guide_id", Long.toString(guideId)));
                params.add(new BasicNameValuePair("user_token", userToken));
                params.add(new BasicNameValuePair("puzzle_team_reset", Integer.toString(teamReset)));
                final String postData = ApiConnection.convertPostData(params);

                final String url = "https://app.example/jinsha/api/puzzle/team/check";

                StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {

                        onDataObtain.onDataResponse(result);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        onDataObtain.onDataResponse(null);
                    }
                }) {
                    @Override
                    public byte[] getBody() throws AuthFailureError {

                        return postData.getBytes();
                    }
                };

                // As in the other request builders, the result or null is handed to the callback
                // without touching views.
                MySingleton.getInstance(OnlineGroupMatch.this).addToRequestQueue(request);

            }
        });
        th.start();
    }

    /**
     * Attaches handlers to the three matching buttons and hides the WebView and the refresh icon.
     * It is called again when a page's dismissTeam runs, which replaces the earlier listeners.
     */
    private void showMatchView(){

        // Create: S opens the team page, E shows the server's message, and any other code is
        // ignored. A null or malformed reply shows the generic network message.
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                executeTeamCreate(new DataMatchingMethod() {
                    @Override
                    public void onDataResponse(final String result) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {

                                    JSONObject response = new JSONObject(result);

                                    String RtnCode = response.getString("RtnCode");
                                    String RtnMessage = response.getString("RtnMessage");

                                    switch (RtnCode) {
                                        case "S":

                                            showTeamView();
                                            break;

                                        case "E":

                                            Toast.makeText(getApplicationContext(), RtnMessage, Toast.LENGTH_SHORT).show();
                                            break;
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext(), R.string.network_message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
            }
        });
        // Join: the dialog's callback ignores null or empty input and leaves the dialog open;
        // otherwise the dialog is cancelled and a progress dialog covers the request.
        join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                inputDialog = PuzzleDialog.GroupJoinDialog(OnlineGroupMatch.this, new PuzzleDialog.DialogInputMethod() {
                    @Override
                    public void onDialogOnInput(final String input) {

                        if (input != null) {
                            if (input.length() > 0) {

                                inputDialog.cancel();
                                showProgressDialog();
                                // closeProgressDialog runs for every outcome, including a null
                                // failure result, before the reply is parsed on the UI thread. The
                                // game id is read from StaticVarRestore at tap time.
                                executeTeamJoin(new DataMatchingMethod() {
                                    @Override
                                    public void onDataResponse(final String result) {

                                        closeProgressDialog();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                try {

                                                    JSONObject response = new JSONObject(result);

                                                    String RtnCode = response.getString("RtnCode");
                                                    String RtnMessage = response.getString("RtnMessage");

                                                    // F2 opens the team page and also shows the message;
                                                    // F1 and E only show the message.
                                                    switch (RtnCode) {
                                                        case "S":
                                                            showTeamView();
                                                            break;

                                                        case "F1":
                                                            Toast.makeText(getApplicationContext(), RtnMessage, Toast.LENGTH_SHORT).show();
                                                            break;

                                                        case "F2":
                                                            showTeamView();
                                                            Toast.makeText(getApplicationContext(), RtnMessage, Toast.LENGTH_SHORT).show();
                                                            break;

                                                        case "E":
                                                            Toast.makeText(getApplicationContext(), RtnMessage, Toast.LENGTH_SHORT).show();
                                                            break;
                                                    }

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    Toast.makeText(getApplicationContext(), R.string.network_message, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                    }
                                }, input, StaticVarRestore.gamePlayO.getGameId());
                            }
                        }
                    }
                });
                // The dialog is created anew on every tap, so the field always points at the
                // dialog currently shown.
                inputDialog.show();
            }
        });
        // Skip asks the server for a one-person team and handles the reply exactly like create.
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                executeTeamSolo(new DataMatchingMethod() {
                    @Override
                    public void onDataResponse(final String result) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {

                                    JSONObject response = new JSONObject(result);

                                    String RtnCode = response.getString("RtnCode");
                                    String RtnMessage = response.getString("RtnMessage");

                                    switch (RtnCode) {
                                        case "S":

                                            showTeamView();
                                            break;

                                        case "E":

                                            Toast.makeText(getApplicationContext(), RtnMessage, Toast.LENGTH_SHORT).show();
                                            break;
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext(), R.string.network_message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    }
                });
            }
        });

        // Hiding the refresh icon also makes the listener left by a web page unreachable while the
        // buttons are shown.
        webView.setVisibility(View.GONE);
        titleRefresh.setVisibility(View.GONE);
    }

    /**
     * POSTs guide_id and user_token as a form to the team-create endpoint and passes the body, or
     * null on a Volley error, to the callback.
     */
    private void executeTeamCreate(final DataMatchingMethod onDataObtain) {

        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {

                final List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("guide_id", Long.toString(guideId)));
                params.add(new BasicNameValuePair("user_token", userToken));
                final String postData = ApiConnection.convertPostData(params);

                final String url = "https://app.example/jinsha/api/puzzle/team/create";

                StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {

                        onDataObtain.onDataResponse(result);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        onDataObtain.onDataResponse(null);
                    }
                }) {

                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        return postData.getBytes();
                    }

                };

                MySingleton.getInstance(OnlineGroupMatch.this).addToRequestQueue(request);
            }
        });
        th.start();
    }

    /**
     * Sends the team code exactly as typed, together with the token and the passed game id, which
     * here comes from StaticVarRestore and not from guideId.
     */
    private void executeTeamJoin(final DataMatchingMethod onDataObtain, final String input, final int gameId) {

        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                final List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("team_code", input));
                params.add(new BasicNameValuePair("user_token", userToken));
                params.add(new BasicNameValuePair("guide_id", Integer.toString(gameId)));
                final String postData = ApiConnection.convertPostData(params);

                final String url = "https://app.example/jinsha/api/puzzle/team/join";

                StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {

                        onDataObtain.onDataResponse(result);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        onDataObtain.onDataResponse(null);
                    }
                }) {

                    @Override
                    public byte[] getBody() throws AuthFailureError {

                        return postData.getBytes();
                    }

                };

                MySingleton.getInstance(OnlineGroupMatch.this).addToRequestQueue(request);
            }
        });
        th.start();
    }

    /**
     * Requests a one-person team; the skip button and the start button both use it and handle the
     * reply the same way.
     */
    private void executeTeamSolo(final DataMatchingMethod onDataObtain) {

        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {

                final List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("guide_id", Long.toString(guideId)));
                params.add(new BasicNameValuePair("user_token", userToken));
                final String postData = ApiConnection.convertPostData(params);

                final String url = "https://app.example/jinsha/api/puzzle/team/personal/create";

                StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {

                        onDataObtain.onDataResponse(result);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        onDataObtain.onDataResponse(null);
                    }
                }) {
                    @Override
                    public byte[] getBody() throws AuthFailureError {

                        return postData.getBytes();
                    }
                };

                MySingleton.getInstance(OnlineGroupMatch.this).addToRequestQueue(request);

            }
        });
        th.start();
    }

    /**
     * Shows the event page for the two known guide ids. For any other id, url keeps its previous
     * value, which is null before any page has loaded; URLUtil.isValidUrl then fails and noVideo
     * is shown instead.
     */
    private void showEventView(){

        matchView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        eventBtnFrame.setVisibility(View.VISIBLE);

        if(puzzle.getGuideId() == Constant.ZOO_GAME_ID){
            url = "https://app.example/jinsha/page/activity/GameTaipeizoo?download=false";
        }else if(puzzle.getGuideId() == Constant.FESTIVAL_GAME_ID){
            url = "https://app.example/jinsha/page/activity/GameJinsha?download=false";
        }

        // The page URL is passed where WebClientClass expects a video id; the client only stores
        // it.
        String videoId = url;

        webView.getSettings().setJavaScriptEnabled(true);

        WebClientClass webViewClient = new WebClientClass(progressBar, videoId);
        webView.setWebViewClient(webViewClient);

        // The two openFileChooser methods carry no @Override and are not part of WebChromeClient's
        // public API; both store the single-file callback. onShowFileChooser is the public
        // override.
        WebChromeClient yourWebClient = new WebChromeClient() {

            // The chooser result returns through onActivityResult under request code 101; the
            // callback is stored after the chooser starts.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, getString(R.string.choose)), 101);
                mUploadMessage = uploadMsg;
            }

            // Stores the callback and delegates to the two-argument overload, which stores it
            // again and opens an image picker.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                openFileChooser(uploadMsg, "");
            }

            // Returning true tells the WebView that the callback will be answered, which
            // onActivityResult does for both success and cancel.
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                afterLolipop = filePathCallback;
                startActivityForResult(fileChooserParams.createIntent(), 101);
                return true;
            }

        };

        // Replaces any client set earlier, so only the latest screen's callbacks receive chooser
        // requests.
        webView.setWebChromeClient(yourWebClient);//set chrome client

        // The bridge is added before loading so page scripts can call it under the name
        // "myhandler"; load failures are only printed.
        if (URLUtil.isValidUrl(url)) {
            try {
                webView.addJavascriptInterface(new JavaScriptHandler(OnlineGroupMatch.this), "myhandler");
                webView.loadUrl(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            noVideo.setVisibility(View.VISIBLE);
        }

        // Refresh re-adds the bridge and reloads the current url, or shows noVideo again if url is
        // still invalid.
        titleRefresh.setVisibility(View.VISIBLE);
        titleRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(URLUtil.isValidUrl(url)) {
                    noVideo.setVisibility(View.GONE);
                    try {
                        webView.addJavascriptInterface(new JavaScriptHandler(OnlineGroupMatch.this), "myhandler");
                        webView.loadUrl(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    noVideo.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Switches the WebView to the team-building page for this user and guide, sets the sub-title
     * for the two known guides and hides the event buttons.
     */
    private void showTeamView(){

        eventBtnFrame.setVisibility(View.GONE);

        if(puzzle.getGuideId() == Constant.ZOO_GAME_ID){
            mToolbarTitle.setText(R.string.sidebar_zoo_sub);
        }else if(puzzle.getGuideId() == Constant.FESTIVAL_GAME_ID){
            mToolbarTitle.setText(R.string.sidebar_festival_sub);
        }
        matchView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);

        // Language code from the locale setting: 3 gives jp, 1 gives en, anything else stays tw.
        // Example: a setting of "1" yields language=en.
        int localeSetting = Integer.valueOf(LocationUtils.getLocaleSetting());
        String language = "tw";
        if(localeSetting == 3) {
            language = "jp";
        }else if(localeSetting == 1) {
            language = "en";
        }

        // The token, guide id and language are appended to the query string as they are.
        url = "https://app.example/jinsha/puzzle/team/build/view?user_token=" + userToken + "&guide_id=" + guideId + "&language=" + language;
        String videoId = url;

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        // A new client is built for each page, so the progress bar tracks only the page loaded
        // here.
        WebClientClass webViewClient = new WebClientClass(progressBar, videoId);
        webView.setWebViewClient(webViewClient);

        // Same chooser handling as on the event page; both write to the same two callback fields.
        WebChromeClient yourWebClient = new WebChromeClient() {

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, getString(R.string.choose)), 101);
                mUploadMessage = uploadMsg;
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                openFileChooser(uploadMsg, "");
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                afterLolipop = filePathCallback;
                startActivityForResult(fileChooserParams.createIntent(), 101);
                return true;
            }

        };

        webView.setWebChromeClient(yourWebClient);//set chrome client

        // Same load-and-retry pattern as showEventView, reusing the "myhandler" bridge name.
        if (URLUtil.isValidUrl(url)) {
            try {
                webView.addJavascriptInterface(new JavaScriptHandler(OnlineGroupMatch.this), "myhandler");
                webView.loadUrl(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            noVideo.setVisibility(View.VISIBLE);
        }

        titleRefresh.setVisibility(View.VISIBLE);
        titleRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(URLUtil.isValidUrl(url)) {
                    noVideo.setVisibility(View.GONE);
                    try {
                        webView.addJavascriptInterface(new JavaScriptHandler(OnlineGroupMatch.this), "myhandler");
                        webView.loadUrl(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    noVideo.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Methods marked JavascriptInterface are called by page scripts on a WebView background
     * thread, so anything that touches views or finishes the activity is posted to the UI thread.
     */
    public class JavaScriptHandler {
        /**
         * Context used for the database calls and the map intent; the constructor receives the
         * enclosing activity.
         */
        Context context;

        public JavaScriptHandler(Context con) {
            context = con;
        }

        /**
         * Lets the page close this activity; finish is posted to the UI thread.
         */
        @android.webkit.JavascriptInterface
        public void finishActivity(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }

        /**
         * Starts play only when a stored puzzle exists and is still new (puzzle_new 0). It marks
         * the puzzle as started, refreshes the puzzle inside the shared game object, logs a
         * start_game record and opens the map when routing allows. The database work runs on the
         * bridge thread.
         */
        @android.webkit.JavascriptInterface
        public void startGame(){

            // The game is read from StaticVarRestore at call time and captured for the UI-thread
            // routing below.
            final GamePlayObject mGame = StaticVarRestore.gamePlayO;
            int gameId = mGame.getGameId();

            final Puzzle puzzle = CallDBSQLMethod.getPuzzleData(gameId);

            if(puzzle != null){
                if(puzzle.getPuzzleNew() == 0) {

                    ContentValues dataPuzzle = new ContentValues();
                    dataPuzzle.put("puzzle_new", 1);
                    // Marking the puzzle as started makes later launches route straight to the map
                    // from onCreate.
                    CallDBSQLMethod.UpdateDataBaseData(context, dataPuzzle, "puzzle_data", "guide_id = " + gameId);

                    // The game object's puzzle is replaced with a fresh read so it carries the new
                    // puzzle_new value.
                    Puzzle updatePuzzle = CallDBSQLMethod.getPuzzleData(gameId);
                    if(StaticVarRestore.gamePlayO != null){
                        StaticVarRestore.gamePlayO.setPuzzle(updatePuzzle);
                    }

                    // Start event row with puzzle id, guide id, user id, local timestamp and type
                    // start_game; executeTeamCheck uploads rows from this table and clears them
                    // after success.
                    ContentValues valuesInfo = new ContentValues();
                    valuesInfo.put("puzzle_id", puzzle.getId());
                    valuesInfo.put("guide_id", gameId);
                    // Stays -1 unless StaticVarRestore.getUser returns a user.
                    long user_id = (long) -1;
                    UserObject user = StaticVarRestore.getUser(OnlineGroupMatch.this);
                    if(user != null) {
                        user_id = user.getUserId();
                    }else{
                        CallDBSQLMethod.getUserTokenData(context);
                        if(user != null){
                            user_id = user.getUserId();
                        }
                    }
                    valuesInfo.put("user_id", user_id);
                    // Formatted with the device's default time zone, for example 2 pm as 14:00:00.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    valuesInfo.put("time", df.format(new Date()));
                    valuesInfo.put("type", "start_game");

                    CallDBSQLMethod.InsertDataBaseData(context,"puzzle_record_data",valuesInfo);

                    // Shows progress first; the map opens with tutorial_preferences set only for a
                    // type-0 puzzle under the usual indoor rule. Otherwise the activity stays open
                    // with the progress bar visible.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.VISIBLE);

                            boolean indoor = false;

                            if (!beacon) {
                                if(mGame != null && mGame.getIndoor() == 0)
                                    indoor = true;
                            }
                            if(!indoor){
                                if (puzzle.getType() == 0) {
                                    Intent intent = new Intent(context, GameMap.class);
                                    intent.putExtra("tutorial_preferences", true);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }
                    });
                }
            }
        }

        /**
         * Lets the page send the user back to the matching buttons, for example after leaving a
         * team.
         */
        @android.webkit.JavascriptInterface
        public void dismissTeam(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMatchView();
                }
            });
        }

        /**
         * Bridge entry for starting or resuming the intro clip; it calls the activity method of
         * the same name on the UI thread.
         */
        @android.webkit.JavascriptInterface
        public void playVoice(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OnlineGroupMatch.this.playVoice();
                }
            });
        }

        /**
         * Bridge entry that pauses the clip, which lets a later playVoice or onResume continue it.
         */
        @android.webkit.JavascriptInterface
        public void stopVoice(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OnlineGroupMatch.this.pauseVoice();
                }
            });
        }
    }

    /**
     * Binds every view used by the other screens and wires the info and start buttons. Because it
     * calls getGuideId on the puzzle, it must run only after the puzzle row is loaded.
     */
    private void initBackground() {

        progressBar = findViewById(R.id.progressBar);
        progressStatus = findViewById(R.id.progressStatus);

        noVideo = findViewById(R.id.noVideo);

        refresh = findViewById(R.id.refresh);
        // The layout's refresh view is always hidden; the toolbar icon below acts as the retry
        // button instead.
        refresh.setVisibility(View.GONE);

        webView = findViewById(R.id.webview);

        matchView = findViewById(R.id.matchView);
        create = findViewById(R.id.create);
        join = findViewById(R.id.join);
        skip = findViewById(R.id.skip);

        // mToolbar is a field inherited from ImmersiveActivity; the default title is blanked so
        // the custom title view shows instead.
        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        mToolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);

        // The collect button in the toolbar is repurposed as the refresh icon and stays hidden
        // until a page or the retry view needs it.
        titleRefresh = (ImageView)mToolbar.findViewById(R.id.collectBtn);
        titleRefresh.setImageBitmap(GetRecyclableBitmap.img_catch(this, R.drawable.icon_refresh_full));
        titleRefresh.setVisibility(View.GONE);

        infoBtn = findViewById(R.id.infoBtn);

        infoView = findViewById(R.id.infoView);
        infoImage = findViewById(R.id.infoImage);
        infoContent = findViewById(R.id.infoContent);

        // Intro text and image URL come from default shared preferences under per-game keys;
        // missing keys return null.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // For guide ids other than the two known ones both values stay empty, so the bundled
        // fallbacks below are used.
        String intro = "";
        String image = "";
        if(puzzle.getGuideId() == Constant.ZOO_GAME_ID){
            intro = sharedPreferences.getString("zoo_intro", null);
            image = sharedPreferences.getString("zoo_image", null);
        }else if(puzzle.getGuideId() == Constant.FESTIVAL_GAME_ID){
            intro = sharedPreferences.getString("fes_intro", null);
            image = sharedPreferences.getString("fes_image", null);
        }

        // A null or empty image URL falls back to the bundled tutorial drawable.
        if(image != null && image.length() > 0) {
            Picasso.with(this).load(image).noFade().into(infoImage);
        }else{
            Picasso.with(this).load(R.drawable.image_tutorial_windlionmap).noFade().into(infoImage);
        }

        // A null or empty intro falls back to the bundled info text resource.
        if(intro != null && intro.length() > 0) {
            infoContent.setText(intro);
        }else{
            infoContent.setText(R.string.map_info_content);
        }

        // Opens the info panel, calls enableViews(true) and appends the info label to the game's
        // title; Back or Up closes it again.
        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(infoView != null) {
                    enableViews(true);
                    infoView.setVisibility(View.VISIBLE);
                    if (puzzle.getGuideId() == Constant.ZOO_GAME_ID) {
                        mToolbarTitle.setText(getString(R.string.sidebar_zoo) + getString(R.string.activity_info));
                    } else if (puzzle.getGuideId() == Constant.FESTIVAL_GAME_ID) {
                        mToolbarTitle.setText(getString(R.string.sidebar_festival) + getString(R.string.activity_info));
                    }
                }
            }
        });

        startBtn = findViewById(R.id.startBtn);
        eventBtnFrame = findViewById(R.id.eventBtnFrame);

        // Start checks registration: a missing user, or one whose getIsValid is 0, gets the
        // register prompt; anyone else gets a one-person team, handled like the skip button.
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int isValid = 0;
                UserObject user = StaticVarRestore.getUser(OnlineGroupMatch.this);
                if(user != null){
                    isValid = user.getIsValid();
                }
                if(isValid == 0) {

                    // An older prompt still on screen is cancelled so only one prompt shows at a
                    // time.
                    if(registerDialog != null){
                        if(registerDialog.isShowing()){
                            registerDialog.cancel();
                        }
                    }
                    registerDialog = SystemDialog.systemMessageDialog(OnlineGroupMatch.this, getString(R.string.helpful_tips),
                            getString(R.string.register_hint), getString(R.string.yes), R.color.orange,
                            new SystemDialog.SystemDialogMethod() {
                                @Override
                                public void systemDialogOnClick() {
                                    if(registerDialog != null){
                                        registerDialog.cancel();
                                    }

                                    // The yes button opens registration after closing the prompt;
                                    // this activity stays open underneath.
                                    startActivity(new Intent(OnlineGroupMatch.this, UserRegister.class));
                                }
                            }, getString(R.string.no), R.color.gray14,
                            new SystemDialog.SystemDialogMethod() {
                                @Override
                                public void systemDialogOnClick() {
                                    if(registerDialog != null){
                                        registerDialog.cancel();
                                    }
                                }
                            });
                    if(registerDialog != null){
                        registerDialog.show();
                    }
                }else{
                    // Same reply handling as skip: S opens the team page, E shows the server
                    // message, and parse failures show the network message.
                    executeTeamSolo(new DataMatchingMethod() {
                        @Override
                        public void onDataResponse(final String result) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    try {

                                        JSONObject response = new JSONObject(result);

                                        String RtnCode = response.getString("RtnCode");
                                        String RtnMessage = response.getString("RtnMessage");

                                        switch (RtnCode) {
                                            case "S":

                                                showTeamView();
                                                break;

                                            case "E":

                                                Toast.makeText(getApplicationContext(), RtnMessage, Toast.LENGTH_SHORT).show();
                                                break;
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(getApplicationContext(), R.string.network_message, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * While the info panel is open, Back only closes it, restores the title and calls
     * enableViews(false); otherwise the default back handling runs.
     */
    @Override
    public void onBackPressed() {

        if(infoView != null){
            if(infoView.getVisibility() == View.VISIBLE) {
                infoView.setVisibility(View.GONE);
                if(puzzle.getGuideId() == Constant.ZOO_GAME_ID){
                    mToolbarTitle.setText(R.string.sidebar_zoo);
                }else if(puzzle.getGuideId() == Constant.FESTIVAL_GAME_ID){
                    mToolbarTitle.setText(R.string.sidebar_festival);
                }
                enableViews(false);
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Builds iframe markup for an embedded player with fixed player options, inserting videoId as
     * given between the embed path and the query string.
     */
    public String getHTML(String videoId) {

        String html = "<iframe class=\"youtube-player\" " +
                "style=\"border: 0; width: 100%; height: 100%;padding:0px; margin:0px\" " +
                "id=\"ytplayer\" type=\"text/html\" " +
                "src=\"http://www.youtube.com/embed/"
                + videoId
                + "?&theme=dark" +
                "&autohide=2&modestbranding=1&showinfo=0&autoplay=1&fs=0\" frameborder=\"0\"" +
                " allowfullscreen autobuffer controls onclick=\"this.play()\">\n" +
                "</iframe>\n";
        return html;
    }

    /**
     * WebView client that ties the shared progress view to page loading and sends every link
     * navigation to an external app.
     */
    public class WebClientClass extends WebViewClient {
        /**
         * Progress view passed in by the screen that built the client; both screens pass the same
         * activity-level progressBar.
         */
        View ProgressBar = null;
        String videoId;

        WebClientClass(View ProgressBar, String videoId) {
            this.ProgressBar = ProgressBar;
            this.videoId = videoId;
        }

        /**
         * Shows progress for each page start, including reloads from the refresh button.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);
            ProgressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Hides progress when loading ends; the isFinishing check stops view changes once the
         * activity is closing.
         */
        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);

            if (isFinishing()) {
                return;
            }
            ProgressBar.setVisibility(View.GONE);
        }

        /**
         * The error callbacks only defer to the default behaviour; failed loads are not reported
         * to the user here.
         */
        @Override
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(webView, request, error);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
        }


        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        /**
         * Deferring to the superclass leaves SSL error handling to the WebView's default.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);

        }

        /**
         * Returning true for every URL means the WebView never navigates by itself; only the first
         * loadUrl of each screen renders in place.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String urlvideo) {
            // Links are handed to an external app instead of loading in this WebView
            if (urlvideo != null && urlvideo.length() > 0) {
                // With no app to handle the URI, the exception is swallowed and the tap does
                // nothing; an empty URL is skipped before this point.
                try {
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlvideo));
                    startActivity(mapIntent);
                } catch (ActivityNotFoundException ex) {
                }
            }
            return true;
        }
    }

    /**
     * Delivers the picker result for request code 101 to whichever upload callback is pending, and
     * answers with null when the picker was cancelled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Results with other request codes are ignored here.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                // The result is the picked content URI, or null when no intent came back.
                Uri result = null;
                if (intent == null || resultCode != Activity.RESULT_OK) {
                    result = null;
                } else {
                    result = intent.getData();
                }

                // The single-file callback takes priority; the multi-file callback receives the
                // parsed result only on Lollipop or newer.
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(result);
                } else if (afterLolipop != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    afterLolipop.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                    afterLolipop = null;
                }
                // Cleared so a later result is not delivered to a callback that has already been
                // answered.
                mUploadMessage = null;

            } else {
                // On cancel the pending callback still receives null, so the page's chooser
                // request is answered.
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                } else if (afterLolipop != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    afterLolipop.onReceiveValue(null);
                    afterLolipop = null;
                }
                mUploadMessage = null;
            }

        }
    }

    /**
     * The first call builds the player from the puzzle's beginning voice URI and starts it; a
     * missing game, puzzle or voice, or an empty voice string, does nothing. Later calls only
     * resume a paused clip.
     */
    public void playVoice(){
        if(mp == null) {
            if(StaticVarRestore.gamePlayO == null)
                return;
            if(StaticVarRestore.gamePlayO.getPuzzle() == null)
                return;
            // Read from the shared game object, which startGame refreshes, rather than from the
            // puzzle field.
            String introVoice = StaticVarRestore.gamePlayO.getPuzzle().getBeginningVoice();
            if(introVoice == null)
                return;
            if(introVoice.length() <= 0)
                return;
            // MediaPlayer.create returns null when the source cannot be prepared; mp then stays
            // null, so the next call tries again.
            mp = MediaPlayer.create(this, Uri.parse(introVoice));
            // Playback is skipped while the activity is finishing, but the player stays assigned
            // and is released in onDestroy.
            if (!isFinishing()) {
                if (mp != null) {

                    mp.start();
                    isPause = false;
                }
            }
        }else{
            // With a player already built, a repeated play request just continues a paused clip.
            resumeVoice();
        }
    }
    /**
     * Restarts only a clip that pauseVoice paused, then clears the flag so a second call does
     * nothing.
     */
    public void resumeVoice(){
        if(mp != null) {
            if(isPause){
                mp.start();
                isPause = false;
            }
        }
    }
    /**
     * Only a playing clip is paused and flagged; a clip that has finished leaves isPause false.
     */
    public void pauseVoice(){
        if(mp != null) {
            if (mp.isPlaying()) {
                mp.pause();
                isPause = true;
            }
        }
    }

    /**
     * Stops and releases the player and shuts down the executor, so any later
     * forceGetGamePlayObject call returns at once.
     */
    @Override
    protected void onDestroy(){
        super.onDestroy();
        if(mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }
        scheduledThreadPoolExecutor.shutdown();
    }

    /**
     * Reloads the game data for the given id and then calls the listener with
     * StaticVarRestore.gamePlayO, not with the object passed to gotGuide. A null listener makes
     * the call a no-op.
     */
    public void forceGetGamePlayObject(final int id, final GamePlayObjectListener gamePlayObjectListener) {

        // A shut-down executor would reject new tasks with an exception, so the call simply
        // returns after onDestroy.
        if (scheduledThreadPoolExecutor.isShutdown()) return;
        // The Thread is passed only as a Runnable; the executor's worker runs its run method and
        // the Thread itself is never started.
        scheduledThreadPoolExecutor.execute(new Thread(new Runnable() {
            @Override
            public void run() {

                if(gamePlayObjectListener != null) {

                    final int gameId = id;

                    // The loader is started from the UI thread; the worker thread only performs
                    // the hop back to it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Log.e("GetGuide", "Start");
                            GuideDataLoader gl = new GuideDataLoader();
                            gl.getGuideData(OnlineGroupMatch.this, gameId, new GuideDataLoader.GuideResult() {
                                @Override
                                public void gotGuide(GamePlayObject gameObject) {
                                    Log.e("GetGuide", "Finish");

                                    // The listener receives the shared game object as it stands
                                    // after loading; doTeamCheck's listener ignores it and routes
                                    // with the earlier game.
                                    gamePlayObjectListener.onGameLoaded(StaticVarRestore.gamePlayO);
                                }
                            }, "puzzle");
                        }
                    });
                }
            }
        }));
    }

    /**
     * Callback for forceGetGamePlayObject, invoked on the UI thread once the guide data has
     * loaded.
     */
    public interface GamePlayObjectListener{
        void onGameLoaded(GamePlayObject gamePlayObject);
    }
}
