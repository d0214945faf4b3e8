/*
 * Acts as a gate screen: for an incoming "type" extra, it checks whether the matching guide is
 * already stored locally, asks the server for that guide's current data, and downloads or updates
 * it before moving on. onCreate maps the type to a guide id and calls initialDownloadList, whose
 * callback feeds getGuideInfoById. That method either calls executeGuideDownload or goes straight
 * to proceedActivity. proceedActivity uploads stamp records and then runs the type's inherited API
 * step, or opens HomeActivity when no known type was given. Download progress arrives as local
 * broadcasts and is shown as a percentage while the activity is resumed. isDestroyed keeps late
 * download results from acting on a destroyed activity.
 */
package com.lorrelin.jinsha.jinsha;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.asynctask.DBCheckGameDataStatus;
import com.lorrelin.jinsha.asynctask.DBDeleteGameDataAsyntask;
import com.lorrelin.jinsha.asynctask.DBGetMyDownloadList;
import com.lorrelin.jinsha.dialog.SystemDialog;
import com.lorrelin.jinsha.object.ArGame;
import com.lorrelin.jinsha.object.GameDownloadObject;
import com.lorrelin.jinsha.object.UserObject;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.thread.DownloadAllGameStageDataThread;
import com.lorrelin.jinsha.thread.GameListDownloadThread;
import com.lorrelin.jinsha.utility.Constant;
import com.lorrelin.jinsha.utility.StaticVarRestore;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DataVersionCheck extends ImmersiveActivity {

    /**
     * Set in onDestroy and read by the download callback in executeGuideDownload, which may fire
     * after the activity is gone; without it a late result would still post dialogs or start
     * activities.
     */
    boolean isDestroyed = false;
    /**
     * Locally stored guides from the last DBGetMyDownloadList result; null until that callback has
     * run.
     */
    ArrayList<ArGame> sqLiteGameList;
    /**
     * Value of the "type" intent extra, or null; proceedActivity branches on it, so it must be set
     * before any path reaches that method.
     */
    String updateType;

    //progress text
    TextView downloadProgress;

    /**
     * Created while the activity is constructed on the main thread, so it posts to the main
     * looper; used to move download results onto the UI thread.
     */
    Handler handler = new Handler();

    /**
     * Updates the percentage label from DOWNLOAD_PROGRESS broadcasts; it is only registered
     * between onResume and onPause.
     */
    BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, final Intent intent) {
            if ((intent != null) && (intent.hasExtra("progress"))) {
                // -1 is the fallback when the extra isn't an int, and any negative value is
                // ignored, so 42 shows as "42%" but a malformed extra leaves the label unchanged.
                final int progress = intent.getIntExtra("progress", -1);
                if (progress >= 0) {
                    // Posting to the UI thread keeps the TextView update on the main thread
                    // whatever thread delivers the broadcast.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downloadProgress.setText(Integer.toString(progress) + "%");
                        }
                    });
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_version_check);

        updateType = null;
        // -1 means no recognised type, which falls through to proceedActivity without any download
        // check.
        int buttonActivated = -1;

        initialViews();

        Intent intent = getIntent();

        if((intent != null) && (intent.hasExtra("type"))){

            updateType = intent.getStringExtra("type");

            // The literal is the receiver of equals, so a null type string just leaves
            // buttonActivated at -1 instead of throwing.
            if("annual".equals(updateType)){
                buttonActivated = 0;
            }else if("month".equals(updateType)){
                buttonActivated = 1;
            }else if("travel".equals(updateType)){
                buttonActivated = 2;
            }else if("zoo".equals(updateType)){
                buttonActivated = 3;
            }else if("festival".equals(updateType)){
                buttonActivated = 4;
            }else if("integrated".equals(updateType)){
                buttonActivated = 5;
            }
        }

        // Types annual, month, travel and integrated all check guide 5210, while zoo and festival
        // use their Constant ids. Every branch passes updateAsk = false, so a guide that is
        // already stored is downloaded again in update mode without asking.
        if(buttonActivated == 0){
            initialDownloadList(5210, new afterLoadingDownloadList() {
                @Override
                public void action(boolean downloadState) {
                    getGuideInfoById(5210, downloadState, false);
                }
            });
        }else if(buttonActivated == 1){
            initialDownloadList(5210, new afterLoadingDownloadList() {
                @Override
                public void action(boolean downloadState) {
                    getGuideInfoById(5210, downloadState, false);
                }
            });
        }else if(buttonActivated == 2){
            initialDownloadList(5210, new afterLoadingDownloadList() {
                @Override
                public void action(boolean downloadState) {
                    getGuideInfoById(5210, downloadState, false);
                }
            });
        }else if(buttonActivated == 3){
            initialDownloadList(Constant.ZOO_GAME_ID, new afterLoadingDownloadList() {
                @Override
                public void action(boolean downloadState) {
                    getGuideInfoById(Constant.ZOO_GAME_ID, downloadState, false);
                }
            });
        }else if(buttonActivated == 4){
            initialDownloadList(Constant.FESTIVAL_GAME_ID, new afterLoadingDownloadList() {
                @Override
                public void action(boolean downloadState) {
                    getGuideInfoById(Constant.FESTIVAL_GAME_ID, downloadState, false);
                }
            });
        }else if(buttonActivated == 5){
            initialDownloadList(5210, new afterLoadingDownloadList() {
                @Override
                public void action(boolean downloadState) {
                    getGuideInfoById(5210, downloadState, false);
                }
            });
        }else{
            // With no known type there is nothing to check, so the screen moves on at once.
            proceedActivity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so progress only reaches the label while the
        // activity is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver, new IntentFilter("DOWNLOAD_PROGRESS"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any exception from unregistering is swallowed, so onPause always completes.
        try{
            LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
        }catch(Exception e){

        }
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so that download callbacks checking it already see the
        // activity as gone.
        isDestroyed = true;
        super.onDestroy();
    }

    private void initialViews(){
        downloadProgress = (TextView) findViewById(R.id.downloadProgress);
    }

    /**
     * Loads the locally stored guides asynchronously, keeps them in sqLiteGameList, and reports
     * through action whether any entry has the id guideId. The whole list is scanned with no early
     * exit, so duplicate ids or null entries don't change the result, and a null list reports
     * false. When action is null, the call only refreshes sqLiteGameList.
     */
    public void initialDownloadList(final int guideId, final afterLoadingDownloadList action){

        new DBGetMyDownloadList(this, new DBGetMyDownloadList.GetMyDownloadListMethod() {
            @Override
            public void afterGetMyDownloadList(ArrayList<ArGame> gameList) {

                sqLiteGameList = gameList;

                boolean downloadState = false;

                if((sqLiteGameList != null)){
                    for(ArGame game : sqLiteGameList){
                        if((game != null) && (game.id == guideId)){
                            downloadState = true;
                        }
                    }
                }

                if(action != null){
                    action.action(downloadState);
                }

            }
        },-1);
    }

    //Method for download or update process
    public void getGuideInfoById(final int guideId, final boolean hasGuide, final boolean updateAsk){
        // Asks the server for guide guideId's data and chooses the next step. With no server
        // answer, a stored guide continues offline, while a missing guide shows a network message
        // that closes the screen. With an answer, a stored guide is updated at once, or, when
        // updateAsk is true, only after the local status check returns 2 and the user confirms. A
        // missing guide is downloaded unless the shared download service already has a job for
        // this id.
        ArrayList<NameValuePair> parameters = new ArrayList<>();

        UserObject userObject = StaticVarRestore.getUser(DataVersionCheck.this);
        // -1 is sent as user_id when no user is stored, so the request still goes out without a
        // signed-in user.
        long uId = -1;

        if(userObject != null){
            uId = userObject.getUserId();
        }

        parameters.add(new BasicNameValuePair("url", "https://project.example/jinsha/api/check/guide/version"));
        // guideId is widened to long only for formatting; the text is the same as for the int.
        parameters.add(new BasicNameValuePair("guide_id", Long.toString(guideId)));
        parameters.add(new BasicNameValuePair("user_id", Long.toString(uId)));

        GameListDownloadThread.getGameInformationThread(DataVersionCheck.this, parameters, new GameListDownloadThread.gameInformationDownloadMethod() {
            @Override
            public void afterDownload(final ArGame game) {
                // The callback's thread is not fixed here, so every decision and dialog below runs
                // on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(game != null){
                            if(hasGuide){
                                if(updateAsk){
                                    //check data status first
                                    new DBCheckGameDataStatus(DataVersionCheck.this, new DBCheckGameDataStatus.DBCheckGameDataStatusMethod() {
                                        @Override
                                        public void afterDBCheckGameDataStatus(Integer integer) {
                                            // Only status 2 leads to the update prompt, and any
                                            // other status continues with the stored data; the
                                            // check receives the server's game.version.
                                            if(integer == 2){
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        settingDialog = SystemDialog.systemMessageDialog(DataVersionCheck.this,
                                                                getString(R.string.update_game),
                                                                getString(R.string.update_found),
                                                                getString(R.string.confirm), R.color.orange, new SystemDialog.SystemDialogMethod() {
                                                                    @Override
                                                                    public void systemDialogOnClick() {
                                                                        // Confirm starts the download in update mode, and
                                                                        // Skip continues with the stored data.
                                                                        executeGuideDownload(game, true);
                                                                    }
                                                                },
                                                                getString(R.string.skip), R.color.gray14, new SystemDialog.SystemDialogMethod() {
                                                                    @Override
                                                                    public void systemDialogOnClick() {
                                                                        proceedActivity();
                                                                    }
                                                                });

                                                        settingDialog.setCancelable(false);

                                                        if(settingDialog != null){
                                                            settingDialog.show();
                                                        }
                                                    }
                                                });
                                            }else{
                                                proceedActivity();
                                            }
                                        }
                                    }, guideId, game.version);

                                }else{
                                    executeGuideDownload(game, true);
                                }
                            }else{
                                // If the shared download service already tracks this guide id, no
                                // second download is started and this method takes no further
                                // step.
                                boolean downloadAction = false;
                                if(StaticVarRestore.downloadService != null){
                                    downloadAction = StaticVarRestore.downloadService.getDownloadObject(guideId) != null;
                                }

                                if(!downloadAction){
                                    executeGuideDownload(game, false);
                                }
                            }
                        }else{
                            // A stored guide is usable without the server, so a failed lookup only
                            // blocks the user when the guide was never downloaded.
                            if(hasGuide){
                                proceedActivity();
                            }else{
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        settingDialog = SystemDialog.systemMessageDialog(DataVersionCheck.this,
                                                null,
                                                getString(R.string.network_message),
                                                getString(R.string.confirm), R.color.gray14, new SystemDialog.SystemDialogMethod() {
                                                    @Override
                                                    public void systemDialogOnClick() {
                                                        // The dialog is not cancelable and has only this
                                                        // button, so the user's only way on is to leave the
                                                        // screen.
                                                        finish();
                                                    }
                                                },null, -1, null);

                                        settingDialog.setCancelable(false);

                                        if(settingDialog != null){
                                            settingDialog.show();
                                        }
                                    }
                                });

                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Hands game to the app-wide DownloadAllGameStageDataThread held in StaticVarRestore. On first
     * use it is created with the application context, which outlives this activity. update is
     * passed through to the job. Once isDestroyed is set, the finish callback is ignored.
     * Otherwise status 2 continues, status 3 deletes the guide's stored data and then shows a
     * network message that closes the screen, status 4 shows a cancel toast and closes, and any
     * other status does nothing.
     */
    public void executeGuideDownload(final ArGame game, final boolean update){
        if(StaticVarRestore.downloadService == null){
            StaticVarRestore.downloadService = new DownloadAllGameStageDataThread(getApplicationContext());
        }

        StaticVarRestore.downloadService.createNewThread(null, DataVersionCheck.this, game, new DownloadAllGameStageDataThread.DownloadAllGameStageMethod() {
            @Override
            public void doAfterDownloadFinish(final GameDownloadObject resultObject) {
                if(!isDestroyed){
                    // handler moves the result onto the main thread, since the finish callback's
                    // thread is not set by this code.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(resultObject.getDownloadStatus() == 2){
                                proceedActivity();
                            }else if(resultObject.getDownloadStatus() == 3){
                                // Deletes the stored data for game.id before the error dialog is
                                // shown.
                                new DBDeleteGameDataAsyntask(DataVersionCheck.this, new DBDeleteGameDataAsyntask.DBDeleteGameDataMethod() {
                                    @Override
                                    public void afterDBDeleteGameData(String returnType) {

                                        // The delete task's static progress dialog is dismissed
                                        // here in the callback, before the message dialog appears.
                                        DBDeleteGameDataAsyntask.progressDialog.dismiss();

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                settingDialog = SystemDialog.systemMessageDialog(DataVersionCheck.this,
                                                        null,
                                                        getString(R.string.network_message),
                                                        getString(R.string.confirm), R.color.gray14, new SystemDialog.SystemDialogMethod() {
                                                            @Override
                                                            public void systemDialogOnClick() {
                                                                finish();
                                                            }
                                                        },null, -1, null);

                                                settingDialog.setCancelable(false);

                                                if(settingDialog != null){
                                                    settingDialog.show();
                                                }
                                            }
                                        });
                                    }
                                }, game.id);
                            }else if(resultObject.getDownloadStatus() == 4){
                                Toast.makeText(getApplicationContext(), R.string.download_cancel_msg, Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                    });
                }
            }
        }, 0, update);
    }

    /**
     * Leaves this screen. For a known type it first uploads stamp records, then calls that type's
     * inherited API method with false on the UI thread. The upload result is not checked, so a
     * failed upload still continues. Without a type it opens HomeActivity.
     */
    private void proceedActivity(){
        if("month".equals(updateType)){
            loadRecord(new RecordListener() {
                @Override
                public void onRecordUpdate() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            doMonthApi(false);
                        }
                    });
                }
            });
        }else if("travel".equals(updateType)){
            loadRecord(new RecordListener() {
                @Override
                public void onRecordUpdate() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            doTravelApi(false);
                        }
                    });
                }
            });
        }else if("annual".equals(updateType)){
            loadRecord(new RecordListener() {
                @Override
                public void onRecordUpdate() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            doAnnualApi(false);
                        }
                    });
                }
            });
        }else if("zoo".equals(updateType)){
            loadRecord(new RecordListener() {
                @Override
                public void onRecordUpdate() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            doZooGameApi(false);
                        }
                    });
                }
            });
        }else if("festival".equals(updateType)){

            loadRecord(new RecordListener() {
                @Override
                public void onRecordUpdate() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            doFestivalGameApi(false);
                        }
                    });
                }
            });
        }else if("integrated".equals(updateType)){
            loadRecord(new RecordListener() {
                @Override
                public void onRecordUpdate() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            doIntegratedApi(false);
                        }
                    });
                }
            });
        }else{
            // The tutorial_v2 flag defaults to true when unset, and both values open HomeActivity
            // the same way, finishing this screen with no transition animation.
            String tutorialV2 = "tutorial_v2";

            SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            boolean hasTutorialV2 = mySharedPreferences.getBoolean(tutorialV2, true);
            if(!hasTutorialV2) {

                Intent intent = new Intent(DataVersionCheck.this, HomeActivity.class);

                startActivity(intent);
                finish();
                // Called after startActivity and finish, so neither the incoming nor the outgoing
                // screen animates.
                overridePendingTransition(0, 0);

            }else{

                Intent intent = new Intent(DataVersionCheck.this, HomeActivity.class);

                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);

            }
        }
    }

    /**
     * Wraps the inherited uploadStampRecord so callers get one callback whatever the upload
     * outcome; the success flag is dropped.
     */
    private void loadRecord(final RecordListener recordListener){
        uploadStampRecord(new AfterRecordUpload() {
            @Override
            public void onUpload(boolean success) {
                if(recordListener != null){
                    recordListener.onRecordUpdate();
                }
            }
        });
    }

    /**
     * Callback run after the stamp upload attempt in loadRecord finishes.
     */
    interface RecordListener{
        void onRecordUpdate();
    }

    /**
     * Receives whether the guide id given to initialDownloadList is among the locally stored
     * guides.
     */
    public interface afterLoadingDownloadList{
        void action(boolean downloadState);
    }
}
