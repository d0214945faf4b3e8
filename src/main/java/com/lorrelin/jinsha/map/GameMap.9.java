package com.lorrelin.jinsha.map;
import android.content.ContentValues;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.adapter.TargetListAdapter;
import com.lorrelin.jinsha.asynctask.DBUpdateGameRecordAsyntask;
import com.lorrelin.jinsha.bitmap.AnimationTools;
import com.lorrelin.jinsha.jinsha.GameRewardActivity;
import com.lorrelin.jinsha.object.ConversationDialogOld;
import com.lorrelin.jinsha.object.MapMarkerObject;
import com.lorrelin.jinsha.object.MapObject;
import com.lorrelin.jinsha.object.PuzzleItem;
import com.lorrelin.jinsha.object.StagePlayObject;
import com.lorrelin.jinsha.object.UserObject;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.utility.StaticVarRestore;
import com.jalralio.tileview.TileView;
import com.jalralio.tileview.paths.DrawablePath;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Map screen for a running game. It handles results from the activities it starts, keeps the user
 * marker and direction path on the TileView, and rebuilds the whole map when the current map
 * changes.
 */
public class GameMap extends ImmersiveActivity implements SensorEventListener{

    public static boolean isStageFinish;

    DrawablePath directionPath;

    TileView tileView;

    RelativeLayout tileViewRelative;

    ImageView gameRewardBtn;

    ImageView onUserLocationClick;

    TargetListAdapter mTargetAdapter;
    ConversationDialogOld talkDialog;

    StagePlayObject nextStage;

    View puzzleResultView;

    boolean puzzle;

    View journalFrame;

    double leftPercent;

    double topPercent;

    Timer userTimer;

    int mapIndex;

    Handler handler;

    boolean mapSwitch , hideTitle , markerToast , switchMap;

    boolean mapSwitchStart , centerClick , onDestroy;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("RES", Integer.toString(requestCode));
        switch (requestCode) {
            case 1:

                // Case 1 only acts when isStageFinish was set beforehand. It is cleared after
                // saving, so a repeated result does not write a second record.
                if (isStageFinish) {
                    final StagePlayObject spot = StaticVarRestore.gamePlayO.getStageList().get(StaticVarRestore.gamePlayO.getCurrentStage());
                    spot.setStageFinish(true);

                    String type = null;

                    if (data != null) {
                        if (data.hasExtra("type")) {
                            // Only "QR" and "show_spot" are recognised. Any other or missing type
                            // saves a record with a null type.
                            if (data.getStringExtra("type").equals("QR"))
                                type = "qrcode";
                            else if (data.getStringExtra("type").equals("show_spot"))
                                type = "show_spot";
                        }
                    }

                    saveGameStepRecord(type);

                    isStageFinish = false;

                }


                break;
            case 101:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // A missing extra yields -1, and any negative id ignores the result.
                        int spotId = data.getIntExtra("spot_key_id" , -1);
                        if (spotId >= 0) {
                            final StagePlayObject spot = StaticVarRestore.gamePlayO.getStageByKeyId(spotId);
                            // Captured before the synthetic case-1 call below marks the stage
                            // finished. The delayed dialog therefore sees whether the spot was
                            // already finished before this scan.
                            final boolean spotFinish = spot != null && spot.getStageFinish();
                            if (spot != null) {
                                // This early return also skips super.onActivityResult at the end
                                // of the method.
                                if (puzzle && !spot.getForDetectionOld()) {
                                    Toast.makeText(getApplicationContext() , R.string.puzzle_not_unlock , Toast.LENGTH_LONG).show();
                                    return;
                                }

                                // Must run before the synthetic case-1 call, because case 1 and
                                // saveGameStepRecord both read the current stage.
                                StaticVarRestore.gamePlayO.setCurrentStage(spot.getStageId());

                                if (puzzle && !spotFinish) {
                                    //to show target list snapshot
                                    spot.setIsShowing(true);
                                    mTargetAdapter.filterShowingList();

                                    //goto next stage
                                    nextStage = null;
                                    // Treats stageId as an index into the stage list. For example,
                                    // stageId 4 in a list of 5 has no following entry, so
                                    // nextStage stays null.
                                    if (StaticVarRestore.gamePlayO.getStageList().size() > spot.getStageId() + 1)
                                        this.nextStage = StaticVarRestore.gamePlayO.getStageList().get(spot.getStageId() + 1);

                                    //update question&answer finish status
                                    spot.setTmAnswerStatusOld(true);

                                    ContentValues values = new ContentValues();
                                    values.put("stage_answer_status", 1);
                                    // The filter is built by concatenating the numeric game id and
                                    // spot key id.
                                    CallDBSQLMethod.UpdateDataBaseData(this, values, "user_game_stage_record",
                                            "game_id = " + StaticVarRestore.gamePlayO.getGameId()
                                                    + " AND spot_key_id = " + spot.getSpotKeyId());

                                    PuzzleItem item = StaticVarRestore.gamePlayO.getPuzzle().getItemBySpot(spot.getSpotKeyId());

                                    if (item != null) {

                                        ContentValues cv = new ContentValues();
                                        cv.put("puzzle_id", item.getPuzzleId());
                                        cv.put("puzzle_item_id", item.getId());
                                        cv.put("guide_id", item.getGuideId());
                                        cv.put("spot_key_id", item.getSpotKeyId());

                                        UserObject user = StaticVarRestore.getUser(this);
                                        // Stays -1 when no user object is available, and -1 is
                                        // what gets inserted.
                                        long userId = -1;
                                        if (user != null) {
                                            userId = user.getUserId();
                                        } else {
                                            CallDBSQLMethod.getUserTokenData(this);
                                            if (user != null) {
                                                userId = user.getUserId();
                                            }
                                        }
                                        cv.put("user_id", userId);

                                        cv.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                                        cv.put("type", "location_first_arrived");//update type
                                        CallDBSQLMethod.InsertDataBaseData(this, "puzzle_record_data", cv);
                                    }
                                    //update hint
                                    updateHint(null);
                                    //update answer
                                    updateAnswer(spot, new ConversationDialogOld.OnAnswerSend() {
                                        @Override
                                        public void onSend() {
                                            sendAnswer(spot);
                                        }
                                    });
                                }
                                //update marker type
                                if (StaticVarRestore.gamePlayO.getMap().containsMarker(spot.getMarkerId()))
                                    setMapMarkerComplete(spot.getStageId());

                                //check activity status
                                if (StaticVarRestore.gamePlayO.getActivityList() != null)
                                    checkActivityStatus(spot.getActivityId(), spot.getStampId());

                                final int markerId = spot.getMarkerId();
                                int mapId = -1;
                                int mapIndex = 0;
                                // This local shadows the mapIndex field. It counts the maps before
                                // the one holding the marker. If no map holds it, mapId stays -1
                                // and the count equals the number of maps.
                                for (MapObject item : StaticVarRestore.gamePlayO.getMapArray()) {
                                    if (item.containsMarker(markerId)) {
                                        mapId = item.getMapId();
                                        break;
                                    }
                                    mapIndex++;
                                }

                                isStageFinish = true;
                                Intent intent = new Intent();
                                intent.putExtra("type" , "QR");
                                // Reuses the case-1 path to mark the current stage finished and
                                // save a step record with type "qrcode". isStageFinish must be set
                                // first, or case 1 does nothing.
                                onActivityResult(1 , RESULT_OK , intent);

                                // Switches maps only when the spot's marker is on a different map
                                // from the one shown. The switch rebuilds the TileView before the
                                // delayed block below uses it.
                                if (StaticVarRestore.gamePlayO.getMap().getMapId() != mapId) {
                                    StaticVarRestore.gamePlayO.setCurrentMapIndex(mapIndex);

                                    executeMapSwitch();
                                }

                                // The 1000 ms delay runs after any map switch above. isFinishing()
                                // guards against touching views once the activity is closing.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing()) {
                                            callStageDialog(spot.getStageId(), 1, spotFinish);
                                            setUpMapPath(spot.getStageId());
                                            updateSelectedMarker(false , markerId);
                                            if (tileView != null) {
                                                final MapMarkerObject marker = StaticVarRestore.gamePlayO.getMap().getMarkerObject(markerId);
                                                if (marker != null)
                                                    frameTo(marker.getMarkerLeft(), marker.getMarkerTop());
                                            }

                                            setUserMarker(markerId);

                                            // -1 fills the second id, which this path does not
                                            // use.
                                            saveMarkerRecord(markerId , -1 , "qrcode");
                                        }
                                    }
                                }, 1000);
                            }
                        }
                    }

                }
                break;
            case 102:
                if (resultCode == RESULT_OK) {

                    // set puzzle finish
                    if (StaticVarRestore.gamePlayO != null) {
                        // 1 is the value stored as puzzle-finished. The forward result view is
                        // shown even if no puzzle object exists.
                        if (StaticVarRestore.gamePlayO.getPuzzle() != null)
                            StaticVarRestore.gamePlayO.getPuzzle().setPuzzleFinish(1);
                    }

                    //show result view forward
                    showResultView(CallDBSQLMethod.getPuzzleData(StaticVarRestore.gamePlayO.getGameId()) , false);

                    gameRewardBtn.setEnabled(true);

                }
                break;
            case 103:
                if (resultCode == RESULT_OK) {

                    if (puzzleResultView != null)
                        puzzleResultView.setVisibility(View.GONE);

                    gameRewardBtn.setEnabled(true);
                    // Result code 201 from this reward screen reopens the puzzle AR camera in case
                    // 105.
                    startActivityForResult(new Intent(this , GameRewardActivity.class) , 105);

                }
                break;
            case 104:
                if (resultCode == RESULT_OK) {
                    //show result view backward
                    showResultView(CallDBSQLMethod.getPuzzleData(StaticVarRestore.gamePlayO.getGameId()) , true);

                    gameRewardBtn.setEnabled(true);

                }
                break;
            case 105:
                if (resultCode == 201) {
                    openPuzzleARCamera(CallDBSQLMethod.getPuzzleData(StaticVarRestore.gamePlayO.getGameId()), false);
                }
                break;
        }
        // Every request code reaches this call except the early return in case 101.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uses the current stage as an index into the stage list. The record is written asynchronously
     * and the callback ignores its result.
     */
    private void saveGameStepRecord(String type) {
        int index = StaticVarRestore.gamePlayO.getCurrentStage();
        StagePlayObject data = StaticVarRestore.gamePlayO.getStageList().get(index);


        new DBUpdateGameRecordAsyntask(this, new DBUpdateGameRecordAsyntask.DBUpdateGameRecordMethod() {
            @Override
            public void afterDBUpdateGameRecord(String data) {
            }
        }, StaticVarRestore.gamePlayO.getGameId(), index, data.getSpotKeyId(), data.getMarkerId(), 0, -1 ,type);

    }

    /**
     * Takes the first stage whose marker matches id. If none matches, index and targetId are still
     * sent as -1.
     */
    private void saveMarkerRecord(int id , int id2 , String type) {
        int index = -1;
        int targetId = -1;
        if (StaticVarRestore.gamePlayO != null && StaticVarRestore.gamePlayO.getStageList() != null) {
            for (StagePlayObject data : StaticVarRestore.gamePlayO.getStageList()) {
                if (data.getMarkerId() == id) {
                    index = data.getStageId();
                    targetId = data.getSpotKeyId();
                    break;
                }
            }
        }


        new DBUpdateGameRecordAsyntask(this, new DBUpdateGameRecordAsyntask.DBUpdateGameRecordMethod() {
            @Override
            public void afterDBUpdateGameRecord(String data) {
            }
        }, StaticVarRestore.gamePlayO.getGameId(), index, targetId, id, 0 , id2 ,type);

    }

    /**
     * Keeps only stages whose marker is on the current map, in stage-list order. A stage is added
     * once per matching marker, so duplicate marker ids on the map would list it twice.
     */
    private void initialTargetList() {

        if (StaticVarRestore.gamePlayO == null)
            finishActivity();
        if (StaticVarRestore.gamePlayO.getMap() == null)
            finishActivity();

        ArrayList<StagePlayObject> stageList = new ArrayList<>();
        for (StagePlayObject o : StaticVarRestore.gamePlayO.getStageList()) {
            for (MapMarkerObject m : StaticVarRestore.gamePlayO.getMap().getMapMarkerList()) {
                if (m.getMarkerId() == o.getMarkerId()) {
                    stageList.add(o);
                }
            }
        }
        ArrayList<StagePlayObject> list = new ArrayList<>(stageList);
        // -1 means no target is selected initially.
        mTargetAdapter = new TargetListAdapter(this, list, -1);

    }

    private void executeMapSwitch() {
        executeMapSwitch(null);
    }

    /**
     * Tears down the old TileView and builds one for the current map. The user marker and path are
     * removed before the view is cleared. The removals are wrapped because they may not be
     * attached or the view may already be null.
     */
    private void executeMapSwitch(final PositioningAfterSwitch action) {
        markerToast = false;
        switchMap = true;
        try {
            tileView.removeMarker(userMarkerFrame);
        } catch (Exception e) {
            Log.d("GameMap", "remove marker fail");
        }
        try {
            tileView.removePath(directionPath);
        } catch (Exception e) {
            Log.d("GameMap", "remove marker fail");
        }
        directionPath = null;
        // onDestroy stays true only during teardown and is reset below before the views are
        // rebuilt.
        onDestroy = true;
        if (tileView != null) {
            tileViewRelative.removeView(tileView);
            tileView.clear();
            tileView = null;
        }
        if (talkDialog != null) {
            talkDialog.setDialogShow(true , 2);
            talkDialog.checkAndStopVoicePlaying();
        }
        // The field must match the current map index before rebuilding. Otherwise setUserMarker
        // and setUpMapPath ignore every call.
        mapIndex = StaticVarRestore.gamePlayO.getCurrentMapIndex();
        mapSwitch = mapSwitchStart = onDestroy =  false;
        initialViews();
        initialTileView(false);

        initialUserMarker(StaticVarRestore.gamePlayO.getMap().getCorrectionAngle() >= 0);
        initialTargetList();
        initialTileAction();

        int markerId = StaticVarRestore.gamePlayO.getCurrentUserMarkerId();
        double[] gps = StaticVarRestore.gamePlayO.getCurrentUserGpsPosition();
        // A GPS fix counts only when both coordinates are above 0. A known marker id is enough on
        // its own.
        if (markerId != -1 || (gps != null && gps[0] > 0 && gps[1] > 0)) {
            onUserLocationClick.setVisibility(View.VISIBLE);
            showGameLocationWarning(false);
        }

        if (centerClick) {
            centerClick = false;
            // A GPS position takes precedence over a marker position when centring.
            if (gps != null && gps[0] > 0 && gps[1] > 0) {
                centerToUserLocationByPosition();
            } else if (markerId != -1) {
                centerToUserLocation();
            }
        }

        // Runs last, so the action sees the rebuilt map, markers and target list.
        if (action != null)
            action.onPositioning();
    }

    private void hideTargetList(View targetHide ,View target ) {
        if (talkDialog == null)
            initialPopViews();
        talkDialog.setRightPersonImageVisibility(View.VISIBLE);
        targetHide.setBackgroundResource(R.drawable.button_list_down_off);
        target.setVisibility(View.GONE);
    }
    /**
     * A selection position of 0 leaves the list closed.
     */
    public void showTargetList(View targetHide , View target , BaseAdapter mAdapter , int selectPosition) {
        if (selectPosition == 0)
            return;
        if (talkDialog == null)
            initialPopViews();

        talkDialog.setRightPersonImageVisibility(View.INVISIBLE);
        targetHide.setBackgroundResource(R.drawable.button_list_up_off);
        hideTitle = false;
        target.setVisibility(View.VISIBLE);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Acts only when the shown map is the current map and no switch is in progress. The marker
     * must also exist on the current map.
     */
    @Override
    protected void setUserMarker(final int markerId) {
        super.setUserMarker(markerId);
        if (mapIndex == StaticVarRestore.gamePlayO.getCurrentMapIndex() && !mapSwitchStart) {
            if (markerId != -1 && StaticVarRestore.gamePlayO.getMap().getMarkerObject(markerId) != null) {
                //is at some where
                showGameLocationWarning(false);
                onUserLocationClick.setVisibility(journalFrame.getVisibility());
                StaticVarRestore.gamePlayO.setCurrentUserMarkerId(markerId);
                try {
                    tileView.removeMarker(userMarkerFrame);
                } catch (Exception e) {
                    Log.d("GameMap", "remove marker fail");
                }
                userMarkerImageView.setVisibility(View.VISIBLE);
                userMarkerFrame.setVisibility(View.VISIBLE);

                leftPercent = StaticVarRestore.gamePlayO.getMap().getMarkerObject(markerId).getMarkerLeft();
                topPercent = StaticVarRestore.gamePlayO.getMap().getMarkerObject(markerId).getMarkerTop();
                if (tileView != null) {
                    double[] userCurrentPosition = StaticVarRestore.gamePlayO.getCurrentUserMapPosition();
                    // -1 in either coordinate means no position is stored.
                    boolean noUserPosition = (userCurrentPosition == null || userCurrentPosition[0] == -1 || userCurrentPosition[1] == -1);

                    double[] currentPosition = StaticVarRestore.gamePlayO.getCurrentUserLocation();
                    boolean noCurrent = (currentPosition == null || currentPosition[0] == -1 || currentPosition[1] == -1);

                    // The marker slides from the last map position, or else from the last
                    // location, to the marker's point. With neither, it is placed directly. The
                    // -0.5f anchors centre the frame on the point.
                    if (!noUserPosition) {
                        tileView.addMarker(userMarkerFrame, userCurrentPosition[0], userCurrentPosition[1], -0.5f, -0.5f);
                        tileView.moveMarkerSmooth(userMarkerFrame, userCurrentPosition[0], userCurrentPosition[1], leftPercent, topPercent, -0.5f, -0.5f , handler);
                    }else if (!noCurrent) {
                        tileView.addMarker(userMarkerFrame, currentPosition[0], currentPosition[1], -0.5f, -0.5f);
                        tileView.moveMarkerSmooth(userMarkerFrame, currentPosition[0], currentPosition[1], leftPercent, topPercent, -0.5f, -0.5f , handler);
                    } else
                        tileView.addMarker(userMarkerFrame, leftPercent, topPercent, -0.5f, -0.5f);

                    // Created once per activity. It first fires after 500 ms, then every 3000 ms,
                    // and cancels itself once the activity is finishing.
                    if (userTimer == null) {
                        userTimer = new Timer();
                        userTimer.scheduleAtFixedRate(new TimerTask() {
                                                          @Override
                                                          public void run() {
                                                              if (isFinishing())
                                                                  cancel();

                                                              // TimerTask runs on the timer thread, so the
                                                              // animation is posted to the handler.
                                                              handler.post(new Runnable() {
                                                                  @Override
                                                                  public void run() {
                                                                      if (markerEffect != null) {
                                                                          AnimationTools.startScaleUpAnimation(markerEffect, 3000, GameMap.this);
                                                                      }
                                                                  }
                                                              });

                                                              if (isFinishing())
                                                                  cancel();
                                                          }
                                                      }
                                , 500, 3000); // Starting a delay of 500ms for the first Animation and then starting this animation every 3000ms.
                    }
                } // location marker
                if (StaticVarRestore.gamePlayO.getCurrentTargetIndex() != -1)
                    setUpMapPath(StaticVarRestore.gamePlayO.getCurrentTargetIndex());
                StaticVarRestore.gamePlayO.setUserLocation(leftPercent, topPercent);
            }
        }
    }
    /**
     * Stores the map position even when it lies outside the map. A path is drawn only for
     * coordinates within 0..1 while a target is set.
     */
    protected void setUserMarker(final double objX , final double objY) {
        if (mapIndex == StaticVarRestore.gamePlayO.getCurrentMapIndex() && !mapSwitchStart) {
            //is at some where
            showGameLocationWarning(false);
            StaticVarRestore.gamePlayO.setCurrentUserMapPosition(objX , objY);

            onUserLocationClick.setVisibility(journalFrame.getVisibility());
            try {
                tileView.removeMarker(userMarkerFrame);
            } catch (Exception e) {
                Log.d("GameMap", "remove user marker fail");
                e.printStackTrace();
            }
            userMarkerImageView.setVisibility(View.VISIBLE);
            userMarkerFrame.setVisibility(View.VISIBLE);
            if (tileView != null)
                tileView.addMarker(userMarkerFrame, objX, objY, -0.5f, -0.5f);

            if (objX >= 0 && objX <= 1 && objY >= 0 && objY <= 1 && StaticVarRestore.gamePlayO.getCurrentTargetIndex() != -1) {//can set path
                setUpMapPathByNears(StaticVarRestore.gamePlayO.getCurrentTargetIndex(), objX, objY);
            }
        }
    }
    /**
     * A non-negative order selects that stage as the target, and an order beyond the list is
     * ignored. -1 advances to the next target instead.
     */
    public void setUpMapPath(int targetMarkerOrder) {
        if (mapIndex == StaticVarRestore.gamePlayO.getCurrentMapIndex() && !mapSwitchStart) {
            if (targetMarkerOrder != -1) {
                if (targetMarkerOrder < StaticVarRestore.gamePlayO.getStageList().size()) {
                    StaticVarRestore.gamePlayO.setCurrentTargetIndex(targetMarkerOrder);
                    drawDirectionPath(StaticVarRestore.gamePlayO.getCurrentUserMarkerId(), StaticVarRestore.gamePlayO.getStageList().get(targetMarkerOrder).getMarkerId());
                }
            } else {//advance to the next target
                StaticVarRestore.gamePlayO.setCurrentTargetIndex(StaticVarRestore.gamePlayO.getCurrentTargetIndex() + 1);
                // Without a sequence the index wraps at the list end: with 5 stages, index 4
                // advances to 5 and becomes 0. With a sequence it also wraps once past the game
                // step: step 2, index 2 becomes 3 and then 0.
                if (!StaticVarRestore.gamePlayO.getGameStageSequence()) {
                    if (StaticVarRestore.gamePlayO.getCurrentTargetIndex() >= StaticVarRestore.gamePlayO.getStageList().size())
                        StaticVarRestore.gamePlayO.setCurrentTargetIndex(0);
                } else {
                    if (StaticVarRestore.gamePlayO.getCurrentTargetIndex() > StaticVarRestore.gamePlayO.getGameStep() || (StaticVarRestore.gamePlayO.getCurrentTargetIndex() >= StaticVarRestore.gamePlayO.getStageList().size()))
                        StaticVarRestore.gamePlayO.setCurrentTargetIndex(0);
                }
                // Skips a target that sits at the user's own marker by advancing again.
                if (StaticVarRestore.gamePlayO.getStageList().get(StaticVarRestore.gamePlayO.getCurrentTargetIndex()).getMarkerId() == StaticVarRestore.gamePlayO.getCurrentUserMarkerId())//next target is current location
                    setUpMapPath(-1);
                else
                    drawDirectionPath(StaticVarRestore.gamePlayO.getCurrentUserMarkerId(), StaticVarRestore.gamePlayO.getStageList().get(StaticVarRestore.gamePlayO.getCurrentTargetIndex()).getMarkerId());
            }

            // When advancing, this passes -1 rather than the new target index.
            mTargetAdapter.setSelected(targetMarkerOrder);
            mTargetAdapter.notifyDataSetChanged();
        }
    }
}
