package com.lorrelin.jinsha.map;
import android.Manifest;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import com.google.zxing.integration.android.IntentIntegrator;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.asynctask.DBSaveSpotPreviewRecordAsynctask;
import com.lorrelin.jinsha.asynctask.DBUpdateGameRecordAsyntask;
import com.lorrelin.jinsha.dialog.SystemDialog;
import com.lorrelin.jinsha.jinsha.GameHomeActivity;
import com.lorrelin.jinsha.object.ConversationDialog;
import com.lorrelin.jinsha.object.EventView;
import com.lorrelin.jinsha.object.GamePlayObject;
import com.lorrelin.jinsha.object.StagePlayObject;
import com.lorrelin.jinsha.parent.GPSActivity;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.playgame.ARActivity;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.utility.SoundPlayer;
import com.lorrelin.jinsha.utility.StaticVarRestore;

/**
 * Map screen that opens the stage dialogs for "travel" and "general" stages. It also handles the
 * results of the AR screen, the barcode scanner and request 102.
 */
public class GuideMap extends GPSActivity implements SensorEventListener {

    /**
     * Static, so it outlives a single activity instance. It stays -1 until a type 1 trigger
     * reaches a stage.
     */
    static int lastStage = -1;
    EventView eventView;

    Vibrator vib;

    TextView mToolbarTitle;
    MenuItem mapItem;

    SearchView searchView;
    boolean notice;
    /**
     * Despite the name, this is not a lifecycle flag. It is set when the AR screen launches, and
     * while it is true the stage cases show no dialog.
     */
    boolean onDestroy;
    boolean openEvent;
    int selectedMarkerId;
    StagePlayObject eventSpot;

    int detectStage;

    //============================情境對話==========================================
    ConversationDialog talkDialog;

    /**
     * While either flag is true, callStageDialog drops requests rather than queueing them.
     */
    boolean eventOn, adViewOn;

    /**
     * Returns the spot key of the first stage that carries this marker, or -1 when none does.
     */
    private int getMarkerSpotKeyId(int markerId) {
        for (StagePlayObject mStage : StaticVarRestore.gamePlayO.getStageList()) {
            if (mStage.getMarkerId() == markerId) {
                return mStage.getSpotKeyId();
            }
        }
        return -1;
    }

    /**
     * A request made while an ad view or an event is showing is lost, not deferred.
     */
    private void callStageDialog(final int id, final int type, boolean stage) {
        if (!adViewOn && !eventOn)
            executeCallStageDialog(id, type, stage);
    }

    /**
     * Does nothing when the key matches no stage or the source is neither "travel" nor "general".
     * Type 1 is the GPS trigger path that vibrates and plays a sound, and type 2 marks an event
     * opening. The work runs on the UI thread because it changes views.
     */
    private void executeCallStageDialog(final int id, final int type, final boolean stage) {
        StagePlayObject mStage = StaticVarRestore.gamePlayO.getStageByKeyId(id);

        if (mStage == null)
            return;

        if (mStage.getSource().equals("travel")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StaticVarRestore.gamePlayO.setCurrentStage(id);

                    // A travel stage shows nothing unless type is 2 or its detection status is
                    // nonzero. Status 0 with type 0 or 1 also skips the toolbar title and the
                    // search and map hiding below.
                    if (type == 2 || mStage.getForDetection() != 0) {

                        if (mToolbarTitle != null)
                            mToolbarTitle.setText(R.string.travel_map_quest);

                        switch (type) {
                            case 0:
                                openEvent = false;
                                if (!onDestroy) {
                                    int status = mStage.getForDetection();

                                    if (status == 1) {
                                        updateAnswer(mStage,
                                                new ConversationDialog.OnAnswerSend() {
                                                    @Override
                                                    public void onSend(int result) {
                                                        // Result 0 moves the stage to status 2 in memory and
                                                        // records it before the camera dialog opens. Result
                                                        // 1 records -1 and leaves the status alone, so the
                                                        // question comes back on the next opening. Any other
                                                        // result does nothing.
                                                        if (result == 0) {
                                                            mStage.setForDetection(2);
                                                            saveTravelMarkerRecord(mStage.getMarkerId(), "answer_correct", 2);
                                                            settingDialog = SystemDialog.SpotDialog(GuideMap.this, getString(R.string.travel_map_correct), R.drawable.image_dialog_lion_camera,
                                                                    new SystemDialog.SystemDialogMethod() {
                                                                        @Override
                                                                        public void systemDialogOnClick() {
                                                                            openEvent=false;
                                                                            setARInfo(mStage);
                                                                        }
                                                                    });
                                                            settingDialog.setCancelable(false);

                                                            if (settingDialog != null)
                                                                settingDialog.show();

                                                            updateSelectedMarker(false, selectedMarkerId);
                                                        } else if (result == 1) {
                                                            saveTravelMarkerRecord(mStage.getMarkerId(), "answer_wrong", -1);
                                                            settingDialog = SystemDialog.SpotDialog(GuideMap.this, getString(R.string.monthly_map_wrong), R.drawable.image_dialog_lion_wrong, new SystemDialog.SystemDialogMethod() {
                                                                @Override
                                                                public void systemDialogOnClick() {
                                                                    settingDialog.dismiss();
                                                                }
                                                            });
                                                            settingDialog.setCancelable(false);
                                                            if (settingDialog != null)
                                                                settingDialog.show();
                                                        }
                                                    }
                                                });
                                    } else if (status == 2) {
                                        setARInfo(mStage);
                                    } else
                                        setFinishInfo(mStage);

                                    // Every type 0 opening records a spot preview, whatever the
                                    // detection status. The callback only logs.
                                    new DBSaveSpotPreviewRecordAsynctask(GuideMap.this, new DBSaveSpotPreviewRecordAsynctask.DBUpdateGameRecordMethod() {
                                        @Override
                                        public void afterDBUpdateGameRecord(String result) {
                                            Log.d("GuideMap", "SpotPreview:" + result);
                                        }
                                    }, id);
                                }
                                break;
                            case 1:
                                if (!onDestroy) {
                                    // The vibrator is created lazily. If it is still null
                                    // afterwards, the vibration is skipped and the sound still
                                    // plays.
                                    if (vib == null)
                                        initialVibrate();

                                    if (vib != null)
                                        vib.vibrate(1000);

                                    SoundPlayer.playSound(R.raw.notification_gps_trigger);
                                    StaticVarRestore.gamePlayO.setCurrentStage(id);
                                    lastStage = id;

                                    // With stage false, a GPS trigger only alerts, makes the stage
                                    // current and stores lastStage. It opens no dialog, and the
                                    // view changes after the switch are skipped too.
                                    if (!stage)
                                        return;

                                    int status = mStage.getForDetection();

                                    if (status < 2) {
                                        updateAnswer(mStage, new ConversationDialog.OnAnswerSend() {
                                            @Override
                                            public void onSend(int result) {
                                                if (result == 0) {
                                                    mStage.setForDetection(2);
                                                    saveTravelMarkerRecord(mStage.getMarkerId(), "answer_correct", 2);
                                                    settingDialog = SystemDialog.SpotDialog(GuideMap.this, getString(R.string.travel_map_correct), R.drawable.image_dialog_lion_camera, new SystemDialog.SystemDialogMethod() {
                                                        @Override
                                                        public void systemDialogOnClick() {
                                                            openEvent=false;
                                                            setARInfo(mStage);
                                                        }
                                                    });
                                                    settingDialog.setCancelable(false);

                                                    if (settingDialog != null)
                                                        settingDialog.show();

                                                    updateSelectedMarker(false, selectedMarkerId);
                                                } else if (result == 1) {
                                                    saveTravelMarkerRecord(mStage.getMarkerId(), "answer_wrong", -1);
                                                    settingDialog = SystemDialog.SpotDialog(GuideMap.this, getString(R.string.monthly_map_wrong), R.drawable.image_dialog_lion_wrong, new SystemDialog.SystemDialogMethod() {
                                                        @Override
                                                        public void systemDialogOnClick() {
                                                            settingDialog.dismiss();
                                                        }
                                                    });
                                                    settingDialog.setCancelable(false);

                                                    if (settingDialog != null)
                                                        settingDialog.show();
                                                }
                                            }
                                        });
                                    } else if (status == 2) {
                                        setARInfo(mStage);
                                    } else
                                        setFinishInfo(mStage);
                                }
                                break;
                            // The stage is looked up in order: the cached eventSpot if its key
                            // matches, then the in-memory stage list, then the database. openEvent
                            // is set even when none of them finds a stage. No detection check
                            // applies, so the finish info always shows.
                            case 2:
                                openEvent = true;
                                StagePlayObject tempS = null;
                                if (eventSpot != null && eventSpot.getSpotKeyId() == id)
                                    tempS = eventSpot;

                                if (tempS == null)
                                    tempS = StaticVarRestore.gamePlayO.getStageByKeyId(id);

                                if (tempS == null) {
                                    GamePlayObject gamePlayO = StaticVarRestore.gamePlayO;
                                    if (gamePlayO != null)
                                        gamePlayO.getGameId();
                                    tempS = CallDBSQLMethod.getStageDataByKeyId(GuideMap.this, id);
                                }

                                if (!onDestroy && tempS != null) {
                                    setFinishInfo(tempS);

                                    new DBSaveSpotPreviewRecordAsynctask(GuideMap.this, new DBSaveSpotPreviewRecordAsynctask.DBUpdateGameRecordMethod() {
                                        @Override
                                        public void afterDBUpdateGameRecord(String result) {
                                            Log.d("GuideMap", "SpotPreview:" + result);
                                        }
                                    }, id);
                                }
                                break;
                        }

                        enableViews(true);

                        //hide search & map bt
                        if (mapItem != null) {
                            mapItem.setVisible(false);
                        }
                        searchView.setVisibility(View.GONE);

                    }
                }
            });
        } else if (mStage.getSource().equals("general")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This fetches the stage again and shadows the outer mStage. Only the title
                    // update checks it for null.
                    StagePlayObject mStage = StaticVarRestore.gamePlayO.getStageByKeyId(id);

                    if (mStage != null)
                        mToolbarTitle.setText(mStage.getStageName());

                    switch (type) {
                        case 0:
                            openEvent = false;
                            StaticVarRestore.gamePlayO.setCurrentStage(id);

                            if (!onDestroy) {
                                // Type 1 passes false and closes with setDialogShow(false, 2).
                                // Types 0 and 2 pass true and close with setDialogShow(true, 2).
                                talkDialog.setStageInformation(mStage, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        talkDialog.setDialogShow(true, 2);
                                        talkDialog.closeShadowLinear();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Setting onDestroy here makes every later stage request
                                        // skip its dialog, because each case checks it. The AR
                                        // screen must return "spot_key_id" under request code 1
                                        // for onActivityResult to find the stage.
                                        notice = false;
                                        onDestroy = true;
                                        otherActivity = true;
                                        Intent intent = new Intent(GuideMap.this, ARActivity.class);
                                        intent.putExtra("spot_key_id", mStage.getSpotKeyId());
                                        startActivityForResult(intent, 1);
                                    }
                                }, !mStage.getStageRecognitionCheck() ? getString(R.string.confirm) : "AR", true, 0);
                                talkDialog.setDialogShow(true, 1);
                                new DBSaveSpotPreviewRecordAsynctask(GuideMap.this, new DBSaveSpotPreviewRecordAsynctask.DBUpdateGameRecordMethod() {
                                    @Override
                                    public void afterDBUpdateGameRecord(String result) {
                                       Log.d("GuideMap","SpotPreview:"+result);
                                    }
                                }, mStage.getSpotKeyId());
                            }
                            break;
                        case 1:

                            if (!onDestroy) {
                                if (vib == null)
                                    initialVibrate();

                                if (vib != null)
                                    vib.vibrate(1000);

                                SoundPlayer.playSound(R.raw.notification_gps_trigger);
                                StaticVarRestore.gamePlayO.setCurrentStage(id);
                                lastStage = id;

                                if (!stage)
                                    return;

                                openEvent = false;

                                talkDialog.setStageInformation(mStage, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        talkDialog.setDialogShow(false, 2);
                                        talkDialog.closeShadowLinear();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        notice = false;
                                        onDestroy = true;
                                        otherActivity = true;
                                        Intent intent = new Intent(GuideMap.this, ARActivity.class);
                                        intent.putExtra("spot_key_id", mStage.getSpotKeyId());
                                        startActivityForResult(intent, 1);
                                    }
                                }, !mStage.getStageRecognitionCheck() ? getString(R.string.confirm) : "AR", false, 0);
                                talkDialog.setDialogShow(true, 1);
                            }
                            break;
                        case 2:
                            openEvent = true;
                            StaticVarRestore.gamePlayO.setCurrentStage(id);

                            if (!onDestroy) {
                                talkDialog.setStageInformation(mStage, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        talkDialog.setDialogShow(true, 2);
                                        talkDialog.closeShadowLinear();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        notice = false;
                                        onDestroy = true;
                                        otherActivity = true;
                                        Intent intent = new Intent(GuideMap.this, ARActivity.class);
                                        intent.putExtra("spot_key_id", mStage.getSpotKeyId());
                                        startActivityForResult(intent, 1);
                                    }
                                }, !mStage.getStageRecognitionCheck() ? getString(R.string.confirm) : "AR", true, 0);
                                talkDialog.setDialogShow(true, 1);
                                new DBSaveSpotPreviewRecordAsynctask(GuideMap.this, new DBSaveSpotPreviewRecordAsynctask.DBUpdateGameRecordMethod() {
                                    @Override
                                    public void afterDBUpdateGameRecord(String result) {
                                        Log.d("GuideMap","SpotPreview:"+result);
                                    }
                                }, mStage.getSpotKeyId());
                            }
                            break;
                    }

                    enableViews(true);

                    //hide search & map bt
                    if (mapItem != null) {
                        mapItem.setVisible(false);
                    }
                    searchView.setVisibility(View.GONE);
                }
            });
        }
    }

    //finish the mission in travel
    private void setFinishInfo(final StagePlayObject mStage) {
        if (talkDialog != null)
            talkDialog.setFinishInfo(mStage, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    detectStage = mStage.getSpotKeyId();

                    // Without camera permission, the click only requests it with code 7. In that
                    // case onDestroy stays false, so stage dialogs keep working.
                    if (checkIfAlreadyhavePermission(new String[]{Manifest.permission.CAMERA})) {
                        notice = false;
                        onDestroy = true;
                        otherActivity = true;
                        Intent intent = new Intent(GuideMap.this, ARActivity.class);
                        intent.putExtra("spot_key_id", mStage.getSpotKeyId());
                        startActivityForResult(intent, 1);
                    }
                    else {
                        otherActivity = true;
                        ActivityCompat.requestPermissions(
                                GuideMap.this,
                                new String[]{Manifest.permission.CAMERA},
                                7);
                    }
                }
            });
    }

    interface AfterRecordUpload {
        void onUpload(boolean result);
    }

    //關閉前一頁傳來的結果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("RES", Integer.toString(requestCode));

        // parseActivityResult returns non-null only for the scanner's own request code. Scanner
        // results are therefore handled here, and they count only with result code 101 and a
        // "data" bundle.
        if (IntentIntegrator.parseActivityResult(requestCode, resultCode, data) != null) {

            if (resultCode == 101 && data != null) {
                Bundle bundle = data.getBundleExtra("data");

                if (bundle != null) {
                    boolean success = bundle.getBoolean("RETURN_RESULT");

                    if (success) {
                        String barcode = bundle.getString("result");

                        if (eventView != null)
                            eventView.scanRedeemCode(barcode);
                    }
                }
            }
        } else {
            switch (requestCode) {
                case 1:
                    if (resultCode == RESULT_OK) {
                        // A RESULT_OK from the AR screen is assumed to carry data. A missing key
                        // gives -1, which matches no stage, so the method returns.
                        int spotkey = data.getIntExtra("spot_key_id", -1);

                        StagePlayObject mStage = null;

                        if (StaticVarRestore.gamePlayO != null)
                            mStage = StaticVarRestore.gamePlayO.getStageByKeyId(spotkey);

                        if (mStage == null)
                            return;

                        if (mStage.getSource().equals("travel")) {
                            handleTravelRecord(mStage);
                        } else if (mStage.getSource().equals("general")) {
                            handleAnnualRecord(mStage);
                        }
                    }

                    break;

                case 301:
                    // -1 is the platform value of RESULT_OK.
                    if (resultCode == -1) {

                        if (eventView != null)
                            eventView.onTagButtonClick(this, 1);

                    }
                    break;
                case 102:
                    if (resultCode == RESULT_OK)
                        updateSelectedMarker(false, selectedMarkerId);
                    else if (resultCode == 11) {
                        Intent in = new Intent(GuideMap.this, GameHomeActivity.class);
                        startActivity(in);
                        finish();
                        overridePendingTransition(0,0);
                    }
                    break;
            }
        }
    }

    /**
     * Status 3 is set in memory before the save, so the finish info and the marker redraw already
     * see the collected stamp.
     */
    private void handleTravelRecord(StagePlayObject mStage) {
        mStage.setForDetection(3);

        // saving game record
        saveTravelSpotRecord("stamp_collect", 3, mStage);

        setFinishInfo(mStage);

        updateSelectedMarker(false, selectedMarkerId);

        // The record save is asynchronous and may not have finished when this runs.
        checkActivityStatus(mStage.getActivityId(), mStage.getStampId());
    }

    /**
     * A general stage is only marked finished and saved as "location_arrived". No marker redraw or
     * status change follows.
     */
    private void handleAnnualRecord(StagePlayObject mStage) {
        mStage.setStageFinish(true);

        saveAnnualSpotRecord("location_arrived", mStage);
    }

    /**
     * A null stage records nothing. The save's callback ignores the result.
     */
    private void saveTravelSpotRecord(final String type, int status, final StagePlayObject mStage) {
        if (mStage == null)
            return;

        new DBUpdateGameRecordAsyntask(this, new DBUpdateGameRecordAsyntask.DBUpdateGameRecordMethod() {
            @Override
            public void afterDBUpdateGameRecord(String result) {
            }
        }, StaticVarRestore.gamePlayO.getGameId(),
                mStage.getStageId(),
                mStage.getSpotKeyId(),
                mStage.getMarkerId(),
                -1, 2, status, type);
    }

    /**
     * When no game is loaded or no stage has this marker, stageId and spotKeyId stay -1 and the
     * record is still written with them.
     */
    private void saveTravelMarkerRecord(int markerId, final String type, int status) {
        int spotKeyId = -1;
        int stageId = -1;
        if(StaticVarRestore.gamePlayO != null && StaticVarRestore.gamePlayO.getStageList() != null){
            for(StagePlayObject spot : StaticVarRestore.gamePlayO.getStageList()){
                if(spot.getMarkerId() == markerId){
                    spotKeyId = spot.getSpotKeyId();
                    stageId = spot.getStageId();
                    break;
                }
            }
        }

        new DBUpdateGameRecordAsyntask(this, new DBUpdateGameRecordAsyntask.DBUpdateGameRecordMethod() {
            @Override
            public void afterDBUpdateGameRecord(String result) {
                // The stamp upload starts only for "stamp_collect", on a new thread after the
                // database write. Its result is ignored.
                if("stamp_collect".equals(type)){
                    new Thread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    uploadStampRecord(new ImmersiveActivity.AfterRecordUpload() {
                                        @Override
                                        public void onUpload(boolean success) {

                                        }
                                    });
                                }
                            }
                    ).start();
                }
            }
        }, StaticVarRestore.gamePlayO.getGameId(),
                stageId, spotKeyId, markerId,
                1, 2, status, type);
    }

    /**
     * The mStage argument must not be null, since it is read unchecked. This save passes one
     * argument fewer than the travel saves.
     */
    private void saveAnnualSpotRecord(final String type, StagePlayObject mStage) {
        new DBUpdateGameRecordAsyntask(this, new DBUpdateGameRecordAsyntask.DBUpdateGameRecordMethod() {
            @Override
            public void afterDBUpdateGameRecord(String result) {
                // The upload only follows a "stamp_collect" save. This class's only caller passes
                // "location_arrived", so no upload starts from here.
                if("stamp_collect".equals(type)){
                    new Thread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    uploadStampRecord(new ImmersiveActivity.AfterRecordUpload() {
                                        @Override
                                        public void onUpload(boolean success) {

                                        }
                                    });
                                }
                            }
                    ).start();
                }
            }
        }, StaticVarRestore.gamePlayO.getGameId(),
                mStage.getStageId(), mStage.getSpotKeyId(),
                mStage.getMarkerId(),
                -1, 0, type);

    }

}
