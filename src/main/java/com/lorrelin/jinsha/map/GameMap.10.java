package com.lorrelin.jinsha.map;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import com.lorrelin.jinsha.adapter.TargetListAdapter;
import com.lorrelin.jinsha.gps.LocationUtils;
import com.lorrelin.jinsha.object.AdObject;
import com.lorrelin.jinsha.object.ConversationDialogOld;
import com.lorrelin.jinsha.object.CornerMapObject;
import com.lorrelin.jinsha.object.MapMarkerObject;
import com.lorrelin.jinsha.object.PuzzleItem;
import com.lorrelin.jinsha.object.ScheduleEventObject;
import com.lorrelin.jinsha.object.ScheduleObject;
import com.lorrelin.jinsha.object.StagePlayObject;
import com.lorrelin.jinsha.object.UserObject;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.utility.Constant;
import com.lorrelin.jinsha.utility.StaticVarRestore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

// map main game
public class GameMap extends ImmersiveActivity implements SensorEventListener {

    /**
     * Static, so it is shared by every GameMap instance.
     */
    static int lastStage = -1;
    ConversationDialogOld talkDialog;
    StagePlayObject nextStage;

    // icon status
    boolean adViewOn; // if ad shows, turn on off some part
    boolean eventOn;

    // gps status
    boolean directTrigger; // skip gps trigger system check
    boolean noGpsSignal;

    // control
    boolean mapSwitchStart;

    // direction
    TargetListAdapter mTargetAdapter;
    int mapIndex;

    // puzzle game
    boolean puzzle;

    // (Optional) quick release for game stage, can ignore repeat the stage
    boolean repeatDetectFinishedSpot;

    // onPause status
    boolean onPause;

    // corner map
    int cornerMapCurrentId;

    public interface DialogFinishMethod
    {
        void afterDialogFinish();
    }

    public void initialEvent(boolean flag)
    {

    }

    /**
     * Acts only when this map is the current one and no map switch is running. A targetStage of -1
     * advances to the next target cyclically; otherwise it selects that stage and draws a path to
     * it from the marker nearest the given position.
     */
    public void setUpMapPathByNears(int targetStage, double positionX, double positionY)
    {
        if(mapIndex == StaticVarRestore.gamePlayO.getCurrentMapIndex()) {
            if (!mapSwitchStart) {
                if (targetStage != -1) {
                    if(targetStage < StaticVarRestore.gamePlayO.getStageList().size()) {
                        StaticVarRestore.gamePlayO.setCurrentTargetIndex(targetStage);
                        // A negative position sets the target without drawing a path.
                        if(positionX >= 0 && positionY >= 0) {
                            double distance = -1;
                            int nearest = -1;
                            for (MapMarkerObject object : StaticVarRestore.gamePlayO.getMap().getMapMarkerList()) {
                                // Straight-line distance in marker coordinates, the same units as
                                // positionX and positionY.
                                double tmDistance = Math.sqrt((object.getMarkerLeft() - positionX) * (object.getMarkerLeft() - positionX) +
                                        (object.getMarkerTop() - positionY) * (object.getMarkerTop() - positionY));
                                // The first marker is always taken; on equal distances the earlier
                                // marker is kept.
                                if (nearest == -1 || (nearest != -1 && distance > tmDistance)) {
                                    distance = tmDistance;
                                    nearest = object.getMarkerId();
                                }
                            }
                            this.drawDirectionPathByPosition(nearest, StaticVarRestore.gamePlayO
                                    .getStageList().get(targetStage).getMarkerId(), positionX, positionY);
                        }
                    }
                } else {
                    StaticVarRestore.gamePlayO.setCurrentTargetIndex(StaticVarRestore.gamePlayO.getCurrentTargetIndex() + 1);
                    if (StaticVarRestore.gamePlayO.getGameStageSequence()) {
                        // Sequential games wrap to 0 once the index passes gameStep or the end of
                        // the list. With gameStep 2, moving from 2 to 3 gives 0.
                        if (StaticVarRestore.gamePlayO.getCurrentTargetIndex() > StaticVarRestore.gamePlayO.getGameStep() ||
                                StaticVarRestore.gamePlayO.getCurrentTargetIndex() >= StaticVarRestore.gamePlayO.getStageList().size()) {
                            StaticVarRestore.gamePlayO.setCurrentTargetIndex(0);
                        }
                    } else {
                        if (StaticVarRestore.gamePlayO.getCurrentTargetIndex() >= StaticVarRestore.gamePlayO.getStageList().size()) {
                            StaticVarRestore.gamePlayO.setCurrentTargetIndex(0);
                        }
                    }
                    // A target on the marker the user already stands on is skipped by advancing
                    // again.
                    if(StaticVarRestore.gamePlayO.getStageList().get(StaticVarRestore.gamePlayO.getCurrentTargetIndex()).getMarkerId() == StaticVarRestore.gamePlayO.getCurrentUserMarkerId()) {
                        this.setUpMapPath(-1);
                    } else {
                        this.drawDirectionPath(StaticVarRestore.gamePlayO.getCurrentUserMarkerId(), StaticVarRestore.gamePlayO
                                .getStageList().get(StaticVarRestore.gamePlayO.getCurrentTargetIndex()).getMarkerId());
                    }
                }
                // After auto-advance targetStage is still -1, so the adapter receives -1, not the
                // new target index.
                mTargetAdapter.setSelected(targetStage);
                mTargetAdapter.notifyDataSetChanged();
            }
        }
    }

    public void drawDirectionPath(int startMarkerId, int endMarkerId)
    {
    }

    public void drawDirectionPathByPosition(int startMarkerId, int endMarkerId, double positionX, double positionY)
    {

    }

    /**
     * Schedules one wake-up alarm per future schedule event, ten minutes before its start; events
     * already started get none.
     */
    public void setupAlarmSchedule()
    {
        if(StaticVarRestore.gamePlayO != null && StaticVarRestore.gamePlayO.getScheduleList() != null){
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // Both alarm methods count request codes from 0, but their intents use different
            // actions, so their PendingIntents do not collide.
            int channelId = 0;
            for (ScheduleObject schedule : StaticVarRestore.gamePlayO.getScheduleList()) {
                if(schedule.getEventList() != null) {
                    for (ScheduleEventObject event : schedule.getEventList()) {
                        try {
                            // Each event is parsed on its own, so a badly formatted start time
                            // only skips that event.
                            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(event.getStartTime());
                            // events that already started are skipped
                            if (date.getTime() < System.currentTimeMillis()) {
                                continue;
                            }
                            Intent intent1 = new Intent("ScheduleEvent");
                            Bundle extras = new Bundle();
                            extras.putString("schedule_name", schedule.getName());
                            extras.putString("schedule_event_name", event.getName());
                            extras.putString("schedule_event_start_time", event.getStartTime());
                            extras.putString("schedule_event_place", event.getPlace());
                            intent1.putExtra("data", extras);
                            if (Constant.scheduleDebug) {
                                Log.e("Channel", Integer.toString(channelId));
                            }
                            // The request code differs per alarm so each PendingIntent stays
                            // separate instead of replacing the last one; FLAG_ONE_SHOT lets it be
                            // sent once.
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, channelId, intent1,
                                    PendingIntent.FLAG_ONE_SHOT);
                            channelId++;
                            // notify ten minutes before the event starts
                            long time = date.getTime() - TimeUnit.MINUTES.toMillis(10);
                            // If the ten-minute lead has already passed but the event has not
                            // started, fire 15 s from now instead. An event starting in 4 minutes
                            // gets its alarm at now + 15 s.
                            if(time <= System.currentTimeMillis()){
                                time = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(15);
                            }
                            // From API 19 set() may be delayed by the system, so setExact is used
                            // to keep the alarm on time.
                            if (android.os.Build.VERSION.SDK_INT >= 19) {
                                alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                            } else {
                                alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                            }
                            if (Constant.scheduleDebug) {
                                Log.e(event.getName(), new Date(time).toString());
                            }
                        } catch (ParseException e) {
                            Log.e("GameMap", "setAlarmException");
                        }
                    }
                }
            }
        }
    }

    /**
     * Schedules one wake-up alarm per advertisement at its start time; ads without a start time
     * are skipped.
     */
    public void setupAlarmAdvertisement()
    {
        if(StaticVarRestore.gamePlayO != null && StaticVarRestore.gamePlayO.getAdTimerList() != null){
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            int channelId = 0;
            for (AdObject ad : StaticVarRestore.gamePlayO.getAdTimerList()) {
                if(ad.getStartTime() != null) {
                    try {
                        String startTime = ad.getStartTime();
                        if (Constant.timerAdDebug) {
                            startTime = "2016-02-22 18:12:00";
                        }
                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startTime);
                        // Ads whose start time has passed are skipped unless timerAdDebug is on.
                        if (date.getTime() >= System.currentTimeMillis() || Constant.timerAdDebug) {
                            Intent intent1 = new Intent("TimerAdvertisement");
                            Bundle extras = new Bundle();
                            extras.putInt("ad_id", ad.getId());
                            extras.putInt("guide_id", ad.getGuideId());
                            extras.putString("ad_name", ad.getName());
                            extras.putString("ad_description", ad.getDescription());
                            extras.putString("ad_image", ad.getImageUri());
                            extras.putString("ad_url", ad.getLink());
                            extras.putString("start_time", startTime);
                            intent1.putExtra("data", extras);
                            if (Constant.timerAdDebug) {
                                Log.d("Channel", Integer.toString(channelId));
                            }
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, channelId, intent1,
                                    PendingIntent.FLAG_ONE_SHOT);
                            channelId++;
                            long time = date.getTime();
                            if (time <= System.currentTimeMillis()) {
                                // Only reached for past start times, which pass the filter above
                                // only with timerAdDebug. channelId is already incremented, so the
                                // first such ad fires 25 s from now, the second 35 s, keeping them
                                // apart.
                                time = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(15 + channelId * 10);
                            }
                            if (android.os.Build.VERSION.SDK_INT >= 19) {
                                alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                            } else {
                                alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                            }
                            if (Constant.timerAdDebug) {
                                Log.d(ad.getName(), new Date(time).toString());
                            }
                        }
                    } catch (ParseException e) {
                        Log.e("GameMap", "setAlarmAdException");
                    }
                }
            }
        }
    }

    /**
     * Handles location results: updates no-signal state, opens stage dialogs on arrival at a new
     * stage marker and positions the user on the map.
     */
    public class GPSResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Fixes are dropped while an ad view or event is shown, or while the talk dialog is
            // showing unless directTrigger is set.
            if (!(!directTrigger && talkDialog != null && talkDialog.getDialogShowStatus()) && !adViewOn && !eventOn) {
                if (!LocationUtils.checkGpsStatus(GameMap.this) && !LocationUtils.checkNetworkStatus(GameMap.this)) {
                    showPositioningWarning(true);
                } else {
                    if (locationText != null && locationText.getVisibility() == View.VISIBLE) {
                        showGameLocationWarning(true);
                    }
                    Bundle data = intent.getBundleExtra("data");
                    final double mLat = data.getDouble("Lat", 0);
                    final double mLong = data.getDouble("Long", 0);
                    data.getBoolean("provider_check");
                    // -1 means the fix matched no map marker.
                    final int result = data.getInt("result", -1);

                    // Exactly (0, 0) is treated as no signal; no stage or positioning logic runs
                    // for it.
                    if (mLat == 0 && mLong == 0) {
                        noGpsSignal = true;
                    } else {
                        noGpsSignal = false;
                        boolean comeIn = false;

                        // In puzzle mode, a marker whose stage is not for detection drops the
                        // whole fix, including user positioning.
                        StagePlayObject stage = StaticVarRestore.gamePlayO.getStageByMarkerId(result);
                        if(puzzle && stage != null){
                            if(!stage.getForDetectionOld()) {
                                return;
                            }
                        }

                        // Positioning is deferred so it can run either after a map switch or
                        // directly below.
                        final ImmersiveActivity.PositioningAfterSwitch pas = new ImmersiveActivity.PositioningAfterSwitch() {
                            @Override
                            public void onPositioning() {
                                try {
                                    if(StaticVarRestore.gamePlayO == null){
                                        return;
                                    }
                                    if(StaticVarRestore.gamePlayO.getMap() == null){
                                        return;
                                    }
                                    CornerMapObject cornerMapObject = StaticVarRestore.gamePlayO.getMap().getCornerMapObject();
                                    if (cornerMapObject != null) {
                                        double topLeftLong = cornerMapObject.getTopLeftLong();
                                        double topLeftLat = cornerMapObject.getTopLeftLat();
                                        double topRightLong = cornerMapObject.getTopRightLong();
                                        double topRightLat = cornerMapObject.getTopRightLat();
                                        double bottomLeftLong = cornerMapObject.getBottomLeftLong();
                                        double bottomLeftLat = cornerMapObject.getBottomLeftLat();

                                        double[] comparePosition = CornerPositioningUtils.getMapPosition(mLong, mLat, topLeftLong, topLeftLat,
                                                topRightLong, topRightLat, bottomLeftLong, bottomLeftLat);
                                        // only position the user when inside the corner map
                                        if(comparePosition[0] >= 0 && comparePosition[0] <= 1 &&
                                                comparePosition[1] >= 0 && comparePosition[1] <= 1) {
                                            StaticVarRestore.gamePlayO.setCurrentUserGpsPosition(mLong, mLat);
                                            // indexOf gives -1 when the current map is not in the
                                            // map array.
                                            cornerMapCurrentId = StaticVarRestore.gamePlayO.getMapArray().indexOf(StaticVarRestore.gamePlayO.getMap());
                                            setUserMarker(comparePosition[0], comparePosition[1]);
                                        }
                                    } else if (result != -1) {
                                        setUserMarker(result);
                                    }
                                }
                                catch (Exception e)
                                {

                                }
                            }

                        };

                        // del is used as an index into getStageList() below, so a stage's id must
                        // equal its position in that list; -1 means the fix matched no stage.
                        int del = -1;
                        if(result != -1) {
                            StagePlayObject sPo = StaticVarRestore.gamePlayO.getStageByMarkerId(result);
                            if (sPo != null) {
                                try {
                                    if (StaticVarRestore.gamePlayO.getActivityList() != null) {

                                        checkActivityStatus(sPo.getActivityId(), sPo.getStampId());

                                    }
                                } catch (Exception e) {

                                }
                                del = sPo.getStageId();
                                // Keeps the current stage in step with the matched marker;
                                // setMapMarkerComplete below reads it.
                                StaticVarRestore.gamePlayO.setCurrentStage(sPo.getStageId());
                            }
                        }

                        // Only a change of marker triggers anything, so staying near the same spot
                        // does not reopen its stage on every fix.
                        if (result != -1 && StaticVarRestore.gamePlayO.getCurrentUserMarkerId() != result) {
                            StaticVarRestore.gamePlayO.setCurrentUserMarkerId(result);
                            // While the talk dialog is open, a new stage opens only with
                            // directTrigger; the else branch applies the same rules with no dialog
                            // showing.
                            if (talkDialog != null && talkDialog.getDialogShowStatus()) {
                                if (directTrigger) {
                                    if (del != -1) {
                                        if (!puzzle) {
                                            // Unfinished stages always trigger; finished ones
                                            // trigger only when repeatDetectFinishedSpot is on.
                                            if (!StaticVarRestore.gamePlayO.getStageList().get(del).getStageFinish() || repeatDetectFinishedSpot) {
                                                comeIn = true;
                                            }
                                        } else {
                                            StagePlayObject p = StaticVarRestore.gamePlayO.getStageByMarkerId(result);
                                            // In puzzle mode a stage also triggers while its
                                            // answer status is set, even when already finished.
                                            if (p.getTmAnswerStatusOld() || !p.getStageFinish() || repeatDetectFinishedSpot) {
                                                comeIn = true;
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (del != -1) {
                                    if (!puzzle) {
                                        if (!StaticVarRestore.gamePlayO.getStageList().get(del).getStageFinish() || repeatDetectFinishedSpot) {
                                            comeIn = true;
                                        }
                                    } else {
                                        StagePlayObject p = StaticVarRestore.gamePlayO.getStageByMarkerId(result);
                                        if (p.getTmAnswerStatusOld() || !p.getStageFinish() || repeatDetectFinishedSpot) {
                                            comeIn = true;
                                        }
                                    }
                                }
                            }
                            // A gps marker record is written only when del differs from lastStage
                            // and a stage matched.
                            if (lastStage != del) {
                                if (del != -1) {
                                    saveMarkerRecord(result, -1, "gps");
                                }
                            }
                            if (comeIn) {
                                if (lastStage != del) {
                                    if (del != -1) {

                                        final StagePlayObject spot = StaticVarRestore.gamePlayO.getStageList().get(del);

                                        if(puzzle && !spot.getForDetectionOld()){
                                            return;
                                        }
                                        // First arrival at an unfinished puzzle stage shows it in
                                        // the target list, persists answer status 1 and logs a
                                        // location_first_arrived puzzle record.
                                        if (puzzle && !spot.getStageFinish()) {
                                            spot.setIsShowing(true);
                                            mTargetAdapter.filterShowingList();
                                            nextStage = null;
                                            // nextStage stays null when this is the last stage.
                                            if (StaticVarRestore.gamePlayO.getStageList().size() > del + 1) {
                                                nextStage = StaticVarRestore.gamePlayO.getStageList().get(del + 1);
                                            }
                                            spot.setTmAnswerStatusOld(true);
                                            ContentValues values = new ContentValues();
                                            values.put("stage_answer_status", 1);
                                            CallDBSQLMethod.UpdateDataBaseData(GameMap.this, values, "user_game_stage_record",
                                                    "game_id = " + StaticVarRestore.gamePlayO.getGameId() + " AND spot_key_id = " + spot.getSpotKeyId());
                                            PuzzleItem o = StaticVarRestore.gamePlayO.getPuzzle().getItemBySpot(spot.getSpotKeyId());
                                            if (o != null) {
                                                ContentValues index = new ContentValues();
                                                index.put("puzzle_id", o.getPuzzleId());
                                                index.put("puzzle_item_id", o.getId());
                                                index.put("guide_id", o.getGuideId());
                                                index.put("spot_key_id", o.getSpotKeyId());
                                                UserObject uo = StaticVarRestore.getUser(GameMap.this);
                                                long uoId = -1;
                                                if (uo != null) {
                                                    uoId = uo.getUserId();
                                                } else {
                                                    CallDBSQLMethod.getUserTokenData(GameMap.this);
                                                    if (uo != null) {
                                                        uoId = uo.getUserId();
                                                    }
                                                }
                                                index.put("user_id", uoId);
                                                index.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                                                index.put("type", "location_first_arrived");
                                                CallDBSQLMethod.InsertDataBaseData(GameMap.this, "puzzle_record_data", index);
                                            }
                                            updateHint(null);
                                            updateAnswer(spot, new ConversationDialogOld.OnAnswerSend() {
                                                @Override
                                                public void onSend() {
                                                    sendAnswer(spot);
                                                }
                                            });
                                        }

                                        // While paused the user cannot see the dialog, so a
                                        // background notification is raised as well.
                                        if (onPause) {
                                            triggerBackgroundNotify();
                                        }
                                        // The dialog is called before the stage is marked finished
                                        // at the next steps, so it still receives whether this is
                                        // a repeat visit; swapping the order would always pass
                                        // true.
                                        callStageDialog(del, 1, StaticVarRestore.gamePlayO.getStageList().get(del).getStageFinish());
                                        onActivityResult(1, RESULT_OK, null);
                                        StaticVarRestore.gamePlayO.getStageList().get(del).setStageFinish(true);

                                        setMapMarkerComplete(StaticVarRestore.gamePlayO.getCurrentStage());
                                    }
                                }
                            }
                        }

                        // The marker-based check runs first and short-circuits the coordinate
                        // check; pas is run here only when both checks return false.
                        if (checkGpsMapSwitch(result, pas) || checkGpsMapSwitch(mLong, mLat, true, pas)) {
                        } else {
                            pas.onPositioning();
                        }

                    }

                }

            }

        }
    }

    private interface StoryBoardListener
    {
        void onHide();

        void onShow();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    interface AfterRecordUpload
    {
        void onUpload(boolean success);
    }

}
