package com.lorrelin.jinsha.map;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.appcompat.widget.SearchView;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.adapter.TargetListAdapter;
import com.lorrelin.jinsha.asynctask.DBUpdateGameRecordAsyntask;
import com.lorrelin.jinsha.bitmap.AnimationTools;
import com.lorrelin.jinsha.object.AdObject;
import com.lorrelin.jinsha.object.ConversationDialog;
import com.lorrelin.jinsha.object.MapMarkerObject;
import com.lorrelin.jinsha.object.MapObject;
import com.lorrelin.jinsha.object.ScheduleEventObject;
import com.lorrelin.jinsha.object.ScheduleObject;
import com.lorrelin.jinsha.object.StagePlayObject;
import com.lorrelin.jinsha.parent.GPSActivity;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.utility.Constant;
import com.lorrelin.jinsha.utility.StaticVarRestore;
import com.jalralio.tileview.TileView;
import com.jalralio.tileview.paths.DrawablePath;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Map screen for the current game. It shows the tile map, the user's marker, a searchable list of
 * spots on this map, and the direction path to the selected target. It also schedules reminder and
 * advertisement alarms from the loaded game data.
 */
public class GuideMap extends GPSActivity implements SensorEventListener {
    //Component
    TileView tileView;
    ImageView onUserLocationClick;
    ListView spotListView;
    RelativeLayout tileViewRelative;
    TargetListAdapter mTargetAdapter;
    SearchView searchView;
    ArrayList<StagePlayObject> mapSpotList;
    DrawablePath directionPath;
    Timer userTimer;//Timer for Drawing animation marker
    ConversationDialog talkDialog;

    /**
     * Map-relative position of the user's marker, as fractions of the map width and height, taken
     * from the last marker the user was placed on.
     */
    double topPercent, leftPercent;

    /**
     * Index of the map this screen was built for. Position and path updates are ignored while it
     * differs from the game's current map index.
     */
    int mapIndex;
    boolean switchMap;
    boolean markerToast;
    boolean mapSwitchStart;

    Handler handler;
    boolean onDestroy;

    boolean centerClick;
    boolean mapSwitch;

    interface AfterRecordUpload {
        void onUpload(boolean success);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private void saveAnnualMarkerRecord(int mMarkerId, final String event_key) {
        final int mMarkerId2 = mMarkerId;
        int mStageId = -1, mSpotKeyId = -1;
        // The label sits on the if block, so break loop leaves the whole search at the first stage
        // with this marker. If no stage matches, both ids stay -1 and the record is written with
        // -1 for stage and spot.
        loop:
        if (StaticVarRestore.gamePlayO != null) {
            if (StaticVarRestore.gamePlayO.getStageList() != null) {
                for (StagePlayObject sT : StaticVarRestore.gamePlayO.getStageList()) {
                    if (sT.getMarkerId() == mMarkerId2) {
                        mSpotKeyId = sT.getSpotKeyId();
                        mStageId = sT.getStageId();
                        break loop;
                    }
                }
            }
        }

        new DBUpdateGameRecordAsyntask(GuideMap.this,
                new DBUpdateGameRecordAsyntask.DBUpdateGameRecordMethod() {
                    @Override
                    public void afterDBUpdateGameRecord(String result) {
                        // Only stamp collections are uploaded, and only after the local record
                        // write has finished. The upload runs on its own thread and its result is
                        // ignored.
                        if ("stamp_collect".equals(event_key)) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    uploadStampRecord(new ImmersiveActivity.AfterRecordUpload() {
                                        @Override
                                        public void onUpload(final boolean result) {
                                        }
                                    });
                                }
                            }).start();
                        }
                    }
                },
                //Game Id
                StaticVarRestore.gamePlayO.getGameId(),
                //Stage Id
                mStageId,
                //Spot Id
                mSpotKeyId,
                //Marker Id
                mMarkerId, 1,
                //Event Key String
                0, event_key);
    }

    private void saveDailySpotRecord(final String path, final StagePlayObject mStage) {
        new DBUpdateGameRecordAsyntask(GuideMap.this,
                new DBUpdateGameRecordAsyntask.DBUpdateGameRecordMethod() {
                    @Override
                    public void afterDBUpdateGameRecord(String result) {
                    }
                },
                //Game Id
                StaticVarRestore.gamePlayO.getGameId(),
                //Stage Id
                mStage.getStageId(),
                //Spot Id
                mStage.getSpotKeyId(),
                //Marker Id
                mStage.getMarkerId(), 1,
                //Event Key String
                path, 3);
    }

    private void initialTargetList() {
        if (StaticVarRestore.gamePlayO == null) {
            finishActivity();
            return;
        }
        if (StaticVarRestore.gamePlayO.getMap() == null) {
            finishActivity();
            return;
        }
        mapSpotList = new ArrayList<StagePlayObject>();
        // A stage is listed only if its marker exists on the current map. It is added once for
        // each map marker with that id, so duplicate marker ids in the map produce duplicate rows.
        for (StagePlayObject sT : StaticVarRestore.gamePlayO.getStageList()) {
            for (MapMarkerObject mM : StaticVarRestore.gamePlayO.getMap().getMapMarkerList()) {
                if (mM.getMarkerId() == sT.getMarkerId()) {
                    mapSpotList.add(sT);
                }
            }
        }

        // The adapter gets its own list, so filtering or reordering it while searching leaves
        // mapSpotList intact.
        ArrayList mapSpotList_Copy = new ArrayList<StagePlayObject>(mapSpotList);
        mTargetAdapter = new TargetListAdapter(GuideMap.this, mapSpotList_Copy, 8);
        spotListView = (ListView) findViewById(R.id.spotListView);
        spotListView.setAdapter(mTargetAdapter);
        spotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                spotListView.setVisibility(View.GONE);
                try {
                    // Read from the adapter's list, not mapSpotList, so the position matches the
                    // filtered rows on screen.
                    StagePlayObject mT = (StagePlayObject) mTargetAdapter.getList().get(position);
                    if (mT != null) {
                        setUpMapPath(mT.getSpotKeyId());
                        updateSelectedMarker(true, mT.getMarkerId());
                        if (StaticVarRestore.gamePlayO != null) {
                            MapObject mapO = StaticVarRestore.gamePlayO.getMap();
                            if (mapO != null) {
                                MapMarkerObject mapMO = mapO.getMarkerObject(mT.getMarkerId());
                                if (mapMO != null) {
                                    if (tileView != null) {
                                        frameTo(mapMO.getMarkerLeft(), mapMO.getMarkerTop());
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Clear and collapse the search after any pick, even a failed one, so the next
                // search starts from the full list.
                searchView.setQuery(null, false);
                searchView.setIconified(true);
            }
        });
        spotListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                StagePlayObject mT = (StagePlayObject) mTargetAdapter.getList().get(position);
                Toast.makeText(getApplicationContext(), mT.getStageName(), Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        spotListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard();
                // Returning false lets the list still handle the touch for scrolling and clicks
                // after the keyboard is hidden.
                return false;
            }
        });
    }

    private void executeMapSwitch() {
        executeMapSwitch(null);
    }

    private void executeMapSwitch(final ImmersiveActivity.PositioningAfterSwitch mImpl) {
        if (!onDestroy) {
            markerToast = false;
            switchMap = true;

            try {
                // The user marker and path must be detached from the old TileView before it is
                // cleared. They are added again to the new view once it is built.
                tileView.removeMarker(userMarkerFrame);//Remove User Marker
            } catch (Exception e) {
                Log.d("GuideMap", "remove marker fail");
            }
            try {
                tileView.removePath(directionPath);//Remove Direction Path
            } catch (Exception e) {
                Log.d("GuideMap", "remove marker fail");
            }

            directionPath = null;
            // Stays true only while the old TileView is torn down, and is reset before the views
            // are rebuilt.
            onDestroy = true;
            tileViewRelative.removeView(tileView);
            tileView.clear();
            tileView = null;
            if (talkDialog != null) {
                talkDialog.setDialogShow(true, 2);
                talkDialog.checkAndStopVoicePlaying();
            }

            //Initial
            mapIndex = StaticVarRestore.gamePlayO.getCurrentMapIndex();
            mapSwitch = false;
            mapSwitchStart = false;
            onDestroy = false;
            initialViews();
            initialTileView(false);
            initialUserMarker(StaticVarRestore.gamePlayO.getMap().getCorrectionAngle() >= 0 ? true : false);
            initialTargetList();
            initialTileAction();

            int mMarkerId = StaticVarRestore.gamePlayO.getCurrentUserMarkerId();
            double[] mUserLocation = StaticVarRestore.gamePlayO.getCurrentUserGpsPosition();
            // The locate button appears if the user is known either by marker or by a GPS position
            // with both coordinates above zero.
            if (mMarkerId != -1 || (mUserLocation != null && mUserLocation[0] > 0 && mUserLocation[1] > 0)) {
                onUserLocationClick.setVisibility(View.VISIBLE);
                showLocationWarning(false);
            }
            if (centerClick) {
                centerClick = false;
                // A GPS position takes priority over the marker when re-centering after the
                // switch.
                if (mUserLocation != null && mUserLocation[0] > 0 && mUserLocation[1] > 0) {
                    centerToUserLocationByPosition();
                } else if (mMarkerId != -1) {
                    centerToUserLocation();
                }
            }

            // The caller's positioning runs 500 ms later, giving the rebuilt map time to lay out.
            // It is skipped if the activity is finishing.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        if (mImpl != null) {
                            mImpl.onPositioning();
                        }
                    }
                }
            }, 500);
        }
    }

    @Override
    protected void setUserMarker(int markerId) {
        super.setUserMarker(markerId);
        if (StaticVarRestore.gamePlayO != null) {
            if (mapIndex == StaticVarRestore.gamePlayO.getCurrentMapIndex()) {
                if (!mapSwitchStart) {
                    // The marker must exist on the current map. Ids from another map, or -1, are
                    // ignored.
                    if (markerId != -1 && StaticVarRestore.gamePlayO.getMap().getMarkerObject(markerId) != null) {
                        StaticVarRestore.gamePlayO.setCurrentUserMarkerId(markerId);
                        showLocationWarning(false);
                        onUserLocationClick.setVisibility(View.VISIBLE);
                        try {
                            // Remove the marker first so it is never added twice. A failed removal
                            // is expected when it is not attached yet.
                            tileView.removeMarker(userMarkerFrame);//Remove User Marker
                        } catch (Exception e) {
                            Log.d("GuideMap", "remove marker fail");
                        }
                        userMarkerImageView.setVisibility(View.VISIBLE);
                        userMarkerFrame.setVisibility(View.VISIBLE);
                        leftPercent = StaticVarRestore.gamePlayO.getMap().getMarkerObject(markerId).getMarkerLeft();
                        topPercent = StaticVarRestore.gamePlayO.getMap().getMarkerObject(markerId).getMarkerTop();
                        if (tileView != null) {
                            double[] mPositionGPS = StaticVarRestore.gamePlayO.getCurrentUserMapPosition();

                            boolean position_is_ok = !(mPositionGPS == null || mPositionGPS[0] == -1 || mPositionGPS[1] == -1);
                            double[] mLocationGPS = StaticVarRestore.gamePlayO.getCurrentUserLocation();

                            boolean location_is_ok = !(mLocationGPS == null || mLocationGPS[0] == -1 || mLocationGPS[1] == -1);

                            // If an earlier map position or location is known, the marker appears
                            // there and slides to the new spot. Otherwise it is placed directly.
                            // The -0.5f anchors center the marker on the point.
                            if (position_is_ok) {
                                tileView.addMarker(userMarkerFrame, mPositionGPS[0], mPositionGPS[1], -0.5f, -0.5f);
                                tileView.moveMarkerSmooth(userMarkerFrame, mPositionGPS[0], mPositionGPS[1], leftPercent, topPercent, -0.5f, -0.5f, handler);
                            } else if (location_is_ok) {
                                tileView.addMarker(userMarkerFrame, mLocationGPS[0], mLocationGPS[1], -0.5f, -0.5f);
                                tileView.moveMarkerSmooth(userMarkerFrame, mLocationGPS[0], mLocationGPS[1], leftPercent, topPercent, -0.5f, -0.5f, handler);
                            } else {
                                tileView.addMarker(userMarkerFrame, leftPercent, topPercent, -0.5f, -0.5f);
                            }

                            // Only one pulse timer is ever created. It fires every 3000 ms after a
                            // 500 ms delay, matching the 3000 ms scale animation so each pulse
                            // ends as the next begins.
                            if (userTimer == null) {
                                userTimer = new Timer();
                                userTimer.scheduleAtFixedRate(new TimerTask() {
                                    @Override
                                    public void run() {
                                        if (isFinishing()) {
                                            cancel();
                                        }
                                        // TimerTask runs on the timer thread, so the view
                                        // animation is posted to the UI handler.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (markerEffect != null) {
                                                    AnimationTools.startScaleUpAnimation(markerEffect, 3000, GuideMap.this);
                                                }
                                            }
                                        });
                                        if (isFinishing()) {
                                            cancel();
                                        }
                                    }
                                }, 500, 3000);
                            }
                        }
                        //Redraw path to the current target
                        if (StaticVarRestore.gamePlayO.getCurrentTargetSpot() != -1) {
                            setUpMapPath(StaticVarRestore.gamePlayO.getCurrentTargetSpot());
                        }

                        // Store the marker's map position as the user's location, so later moves
                        // animate from here.
                        StaticVarRestore.gamePlayO.setUserLocation(leftPercent, topPercent);
                    }
                }
            }
        }
    }

    /**
     * longPos and latPos are map fractions, where 0..1 covers the map. Values outside that range
     * still place the marker, but no path is drawn.
     */
    protected void setUserMarker(final double longPos, final double latPos) {
        if (mapIndex == StaticVarRestore.gamePlayO.getCurrentMapIndex()) {
            if (!mapSwitchStart) {
                StaticVarRestore.gamePlayO.setCurrentUserMapPosition(longPos, latPos);
                showLocationWarning(false);
                onUserLocationClick.setVisibility(View.VISIBLE);
                try {
                    tileView.removeMarker(userMarkerFrame);//Remove User Marker
                } catch (Exception e) {
                    Log.d("GuideMap", "remove user marker fail");
                    e.printStackTrace();
                }
                userMarkerImageView.setVisibility(View.VISIBLE);
                userMarkerFrame.setVisibility(View.VISIBLE);

                if (tileView != null) {
                    tileView.addMarker(userMarkerFrame, longPos, latPos, -0.5f, -0.5f);

                    if (userTimer == null) {
                        userTimer = new Timer();
                        userTimer.scheduleAtFixedRate(new TimerTask() {
                            @Override
                            public void run() {
                                if (isFinishing()) {
                                    cancel();
                                }
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (markerEffect != null) {
                                            AnimationTools.startScaleUpAnimation(markerEffect, 3000, GuideMap.this);
                                        }
                                    }
                                });
                                if (isFinishing()) {
                                    cancel();
                                }
                            }
                        }, 500, 3000);
                    }

                }
                //Redraw path only when the position lies on the map
                if (longPos >= 0.0 && longPos <= 1.0
                        && latPos >= 0.0 && latPos <= 1.0) {
                    if (StaticVarRestore.gamePlayO.getCurrentTargetSpot() != -1) {
                        setUpMapPathByNears(StaticVarRestore.gamePlayO.getCurrentTargetSpot(), longPos, latPos);
                    }
                }
            }
        }
    }

    public void setUpMapPath(int mSpotId) {
        if (mapIndex == StaticVarRestore.gamePlayO.getCurrentMapIndex()) {
            if (!mapSwitchStart) {
                // -1 clears the target and removes the path. Any other id is stored as the target
                // and a path is drawn from the user's marker to that spot's marker.
                if (mSpotId != -1) {
                    StaticVarRestore.gamePlayO.setCurrentTargetSpot(mSpotId);
                    drawDirectionPath(StaticVarRestore.gamePlayO.getCurrentUserMarkerId(), StaticVarRestore.gamePlayO.getStageByKeyId(mSpotId).getMarkerId());
                } else {
                    StaticVarRestore.gamePlayO.setCurrentTargetSpot(0);
                    removeDirectionPath();
                }
            }
        }
    }

    public void setUpMapPathByNears(int mSpotId, double longPos, double latPos) {
        if (mapIndex == StaticVarRestore.gamePlayO.getCurrentMapIndex()) {
            if (!mapSwitchStart) {
                if (mSpotId != -1) {
                    StaticVarRestore.gamePlayO.setCurrentTargetSpot(mSpotId);
                    // A negative position stores the target but draws nothing.
                    if (longPos >= 0 && latPos >= 0) {
                        double rangePrint = -1;
                        int mMarkerId = -1;
                        // Find the marker nearest to the given position
                        for (MapMarkerObject mM : StaticVarRestore.gamePlayO.getMap().getMapMarkerList()) {
                            double longD = mM.getMarkerLeft();
                            double latD = mM.getMarkerTop();
                            double longJ = longPos;
                            double latJ = latPos;
                            //Distance
                            double range = Math.sqrt((longD - longJ) * (longD - longJ) + (latD - latJ) * (latD - latJ));
                            if (mMarkerId == -1 || (mMarkerId != -1 && rangePrint > range)) {
                                mMarkerId = mM.getMarkerId();
                                rangePrint = range;
                            }
                        }
                        drawDirectionPathByPosition(mMarkerId, StaticVarRestore.gamePlayO.getStageByKeyId(mSpotId).getMarkerId(), longPos, latPos);
                    }
                } else {
                    StaticVarRestore.gamePlayO.setCurrentTargetSpot(0);
                    removeDirectionPath();
                }
            }
        }
    }

    public void drawDirectionPath(int start_indexId, int end_indexId) {
    }

    public void drawDirectionPathByPosition(int start_indexId, int end_indexId, double longPos, double latPos) {
    }

    private void removeDirectionPath() {
        try {
            if (directionPath != null) {
                tileView.removePath(directionPath);
                directionPath = null;
            }
        } catch (Exception e) {
            Log.d("GuideMap", "No path for removal");
        }
    }

    public void setupAlarmSchedule() {
        if (StaticVarRestore.gamePlayO != null) {
            if (StaticVarRestore.gamePlayO.getScheduleList() != null) {
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                int channel = 0;
                // channel is the PendingIntent request code. Every alarm needs its own code,
                // because intents with the same action differ only in extras and would otherwise
                // resolve to the same PendingIntent and replace each other. It counts from 0 on
                // every call, so calling again reuses the same codes.
                for (ScheduleObject schedule : StaticVarRestore.gamePlayO.getScheduleList()) {
                    if (schedule.getEventList() != null) {
                        for (ScheduleEventObject event : schedule.getEventList()) {
                            try {
                                // Parsed in the device's default time zone. An event whose start
                                // time cannot be parsed is skipped and does not use up a channel.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   //define format
                                Date Startdate = sdf.parse(event.getStartTime());   //convert string to date object
                                // Events that have already started get no alarm.
                                if (Startdate.getTime() >= System.currentTimeMillis()) {
                                    Intent intent = new Intent("ScheduleEvent");
                                    Bundle mPackage = new Bundle();
                                    mPackage.putString("schedule_name", schedule.getName());
                                    mPackage.putString("schedule_event_name", event.getName());
                                    mPackage.putString("schedule_event_start_time", event.getStartTime());
                                    mPackage.putString("schedule_event_place", event.getPlace());
                                    intent.putExtra("data", mPackage);

                                    if (Constant.scheduleDebug) {
                                        Log.e("Channel", Integer.toString(channel));
                                    }

                                    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, channel, intent, PendingIntent.FLAG_ONE_SHOT);

                                    channel++;

                                    // The reminder fires 10 minutes before the start. For a start
                                    // at 14:00:00 the alarm is set for 13:50:00.
                                    long triggerTime = Startdate.getTime() - TimeUnit.MINUTES.toMillis(10);//Minus 10Min

                                    //Fire shortly if the reminder time has already passed
                                    if (triggerTime <= System.currentTimeMillis()) {
                                        // An event starting within the next 10 minutes gets its
                                        // reminder 15 seconds from now instead of at a time
                                        // already past.
                                        triggerTime = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(15);
                                    }

                                    // From KitKat on, set() may be deferred by the system, so
                                    // setExact keeps the reminder on time.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
                                    } else {
                                        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
                                    }

                                    if (Constant.scheduleDebug) {
                                        Log.e(event.getName(), new Date(triggerTime).toString());
                                    }

                                }
                            } catch (ParseException e) {
                                Log.e("GuideMap", "setAlarmException");
                            }
                        }
                    }
                }
            }
        }
    }

    public void setupAlarmAdvertisement() {
        if (StaticVarRestore.gamePlayO != null) {
            if (StaticVarRestore.gamePlayO.getAdTimerList() != null) {
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                int channel = 0;
                for (AdObject adObject : StaticVarRestore.gamePlayO.getAdTimerList()) {
                    // Ads without a start time are skipped and do not use up a channel. The ad
                    // channels also start at 0, but the different intent action keeps them apart
                    // from schedule alarms.
                    if (adObject.getStartTime() != null) {
                        try {
                            String dateTime = adObject.getStartTime();
                            // In ad debug mode a fixed date is used and the future-time check
                            // below is bypassed, so an alarm is always set.
                            if (Constant.timerAdDebug) {
                                dateTime = "2016-02-22 18:12:00";
                            }
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   //define format
                            Date Startdate = sdf.parse(dateTime);   //convert string to date object
                            if (Startdate.getTime() >= System.currentTimeMillis() || Constant.timerAdDebug) {
                                Intent intent = new Intent("TimerAdvertisement");
                                Bundle mPackage = new Bundle();
                                mPackage.putInt("ad_id", adObject.getId());
                                mPackage.putInt("guide_id", adObject.getGuideId());
                                mPackage.putString("ad_name", adObject.getName());
                                mPackage.putString("ad_description", adObject.getDescription());
                                mPackage.putString("ad_image", adObject.getImageUri());
                                mPackage.putString("ad_url", adObject.getLink());
                                mPackage.putString("start_time", dateTime);
                                intent.putExtra("data", mPackage);

                                if (Constant.timerAdDebug) {
                                    Log.d("Channel", Integer.toString(channel));
                                }

                                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, channel, intent, PendingIntent.FLAG_ONE_SHOT);

                                channel++;

                                long triggerTime = Startdate.getTime();

                                //Fire shortly, staggered per ad, if the start time has already passed
                                if (triggerTime <= System.currentTimeMillis()) {
                                    // channel has already been incremented here, so past-due ads
                                    // are spread 10 seconds apart. The first fires 25 s from now,
                                    // the second 35 s, and so on, instead of all at once.
                                    triggerTime = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(15 + (channel * 10));
                                }

                                // From KitKat on, set() may be deferred by the system, so setExact
                                // keeps the ad alarm on time.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
                                } else {
                                    alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
                                }

                                if (Constant.timerAdDebug) {
                                    Log.d(adObject.getName(), new Date(triggerTime).toString());
                                }

                            }
                        } catch (ParseException e) {
                            Log.e("GuideMap", "setAlarmAdException");
                        }
                    }
                }
            }
        }
    }

}
