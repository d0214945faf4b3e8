package com.lorrelin.jinsha.map;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.bitmap.GetRecyclableBitmap;
import com.lorrelin.jinsha.jinsha.GeneralCollection;
import com.lorrelin.jinsha.object.ConversationDialog;
import com.lorrelin.jinsha.object.EventView;
import com.lorrelin.jinsha.object.GamePlayObject;
import com.lorrelin.jinsha.object.InGuideAdView;
import com.lorrelin.jinsha.object.MapObject;
import com.lorrelin.jinsha.object.StagePlayObject;
import com.lorrelin.jinsha.parent.GPSActivity;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.utility.StaticVarRestore;
import com.jalralio.tileview.TileView;
import java.util.ArrayList;

public class GuideMap extends GPSActivity implements SensorEventListener {
    TileView tileView;
    MenuItem mapItem;
    SearchView searchView;
    Dialog backDialog;
    FrameLayout basedFrame;
    ConversationDialog talkDialog;

    boolean mapSwitchStart;

    SensorManager sensorManager;
    private Sensor aSensor;//加速度傳感器
    private Sensor mSensor;//磁場傳感器
    float[] accelerometerValues;
    float[] magneticFieldValues;

    Handler handler;

    boolean disableInitialCenter;

    int cornerMapCurrentId;//handle corner stage

    float formerValues;
    double correctionAngle;

    BroadcastReceiver gpsResultReceiver, scheduleAlarmReceiver, advertisementAlarmReceiver;
    ArrayList<StagePlayObject> mapSpotList;

    InGuideAdView adView;
    boolean adViewOn;

    EventView eventView;
    boolean eventOn, mapSwitch, onPause, notice, onDestroy;
    TextView mToolbarTitle;
    TextView clueCountText;
    StagePlayObject eventSpot;
    int clueCount;

    public void initialTileAction() {
        GamePlayObject gamePlayO = StaticVarRestore.gamePlayO;

        // Nothing can be placed without game data and the spot list; both must be ready before
        // this runs.
        if (gamePlayO == null)
            return;

        //noinspection ConstantConditions
        if (mapSpotList == null)
            return;

        correctionAngle = StaticVarRestore.gamePlayO.getMap().getCorrectionAngle();

        if (!disableInitialCenter) {
            if(gamePlayO.getMap().containsMarker(gamePlayO.getCurrentUserMarkerId()))//add guide check
                setUserMarker(gamePlayO.getCurrentUserMarkerId());
            if (gamePlayO.getMap().containsMarker(gamePlayO.getCurrentTargetMarkerId())) {//if place selection is not needed
                setUpMapPath(gamePlayO.getCurrentTargetSpot());
                updateSelectedMarker(false, gamePlayO.getCurrentTargetMarkerId());
                if(tileView!=null)
                frameTo(gamePlayO.getMap().getMarkerObject(gamePlayO.getCurrentTargetMarkerId()).getMarkerLeft(),
                        gamePlayO.getMap().getMarkerObject(gamePlayO.getCurrentTargetMarkerId()).getMarkerTop());
            } else {
                // With no usable target marker, fall back to the first listed spot whose marker
                // exists on the current map. If none exists, nothing is selected.
                StagePlayObject stagePlayObject = null;

                if (mapSpotList != null && mapSpotList.size() > 0) {
                    //filter list, check if spot marker is available
                    for (StagePlayObject obj : mapSpotList) {
                        if (StaticVarRestore.gamePlayO.getMap().getMarkerObject(obj.getMarkerId()) != null) {
                            stagePlayObject = obj;
                            break;
                        }//if marker object is available, break
                    }

                    if (stagePlayObject != null)    {
                        int spot= stagePlayObject.getSpotKeyId(), marker = stagePlayObject.getMarkerId();
                        updateSelectedMarker(false, marker);
                        setUpMapPath(spot);
                        frameTo(gamePlayO.getMap().getMarkerObject(marker).getMarkerLeft(),
                                gamePlayO.getMap().getMarkerObject(marker).getMarkerTop());
                    }
                }
            }
        } else {
            // One-shot flag: it is cleared here, so the next call centers the map again. This
            // branch only selects and routes; it neither places the user marker nor moves the
            // view.
            disableInitialCenter = false;
            StagePlayObject stagePlayObject = null;

            if (gamePlayO.getMap().containsMarker(gamePlayO.getCurrentTargetMarkerId())) {//if place selection is not needed
                setUpMapPath(gamePlayO.getCurrentTargetSpot());
                updateSelectedMarker(false, gamePlayO.getCurrentTargetMarkerId());
            } else {
                if (mapSpotList != null && mapSpotList.size() > 0) {
                    //filter list, check if spot marker is available
                    for (StagePlayObject obj : mapSpotList) {
                        if (StaticVarRestore.gamePlayO.getMap().getMarkerObject(obj.getMarkerId()) != null) {
                            stagePlayObject = obj;
                            break;
                        }//if marker object is available, break
                    }

                    if (stagePlayObject != null)    {
                        int spot= stagePlayObject.getSpotKeyId(), marker = stagePlayObject.getMarkerId();
                        updateSelectedMarker(false, marker);
                        setUpMapPath(spot);
                    }
                }
            }
        }
    }


    public void registerOrientationSensor() {//先註冊方向傳感器
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        aSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        sensorManager.registerListener(this, aSensor, SensorManager.SENSOR_DELAY_FASTEST);
        sensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    public void unregisterOrientationSensor() {//移除方向傳感器
        try {
            // One call removes this listener from both the accelerometer and the magnetometer.
            sensorManager.unregisterListener(this);
        } catch (IllegalArgumentException e) {

        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            // The event's values array may be reused by the system for later events, so a copy is
            // kept before it becomes the smoothing state.
            magneticFieldValues = lowPass(event.values.clone(), magneticFieldValues);
        }
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            accelerometerValues = lowPass(event.values.clone(), accelerometerValues);
        }
        calculateOrientation();
    }

    public void calculateOrientation() {
        float[] values = new float[3];
        float[] R = new float[9];
        SensorManager.getRotationMatrix(R, null, accelerometerValues, magneticFieldValues);
        SensorManager.getOrientation(R, values);
        // getOrientation returns the azimuth in radians from -pi to pi, so this gives -180 to 180
        // degrees.
        values[0] = (float) Math.toDegrees(values[0]);
        // When getRotationMatrix fails, R stays all zeros and getOrientation yields an azimuth of
        // exactly 0, so a zero reading is skipped and the marker keeps its last rotation. An exact
        // north reading is skipped the same way.
        if (values[0] != 0f) {
            formerValues = values[0];

            // A negative correction angle is treated as 0. For example, an azimuth of 30 with a
            // correction of 15 rotates the user frame to 45 degrees.
            float angleCorrection;
            if (correctionAngle >= 0)
                angleCorrection = (float) correctionAngle;
            else
                angleCorrection = 0.0f;

            if (userFrame != null)
                userFrame.setRotation(formerValues + angleCorrection);
        }
    }

    /**
     * Exponential smoothing with weight 0.25 on the new sample, written into output in place. For
     * example, a stored 10 and a new 14 give 10 + 0.25 * (14 - 10) = 11. On the first sample
     * output is null, so the new array itself becomes the stored state.
     */
    protected float[] lowPass(float[] input, float[] output) {
        float alpha = 0.25f;

        if (output == null) return input;

        for (int i = 0; i < input.length; i++) {
            output[i] = output[i] + alpha * (input[i] - output[i]);
        }
        return output;
    }


    @Override
    protected void onResume() {
        super.onResume();
        onPause = false;
        // Sensors and receivers registered here are released in onPause, so each resume registers
        // them once.
        registerOrientationSensor();
        // Removes the notification posted by triggerBackgroundNotify under the same id once the
        // map is visible again.
        if (mNotificationManager != null)
            mNotificationManager.cancel(31002);//organize background notify

        LocalBroadcastManager.getInstance(this).registerReceiver(gpsResultReceiver,
                new IntentFilter("integratedFilter"));//receive BT status

        LocalBroadcastManager.getInstance(this).registerReceiver(scheduleAlarmReceiver,
                new IntentFilter("ScheduleEvent"));

        LocalBroadcastManager.getInstance(this).registerReceiver(advertisementAlarmReceiver,
                new IntentFilter("TimerAdvertisement"));

        notice = true;
        onDestroy = false;

        if (eventView != null) {
            eventView.updateCollectStatus();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        onPause = true;
        unregisterOrientationSensor();
        GetRecyclableBitmap.cleanAllImage();
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(scheduleAlarmReceiver);
        } catch (Exception e) {
        }

        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(gpsResultReceiver);
        } catch (Exception e) {
        }//避免重複註銷BT BroadcastReceiver

        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(advertisementAlarmReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        stopLocation();

        if (tileView != null) {
            tileView.clear();
            tileView = null;
        }

        // The manager is fetched here because the field may not have been set if no notification
        // was ever posted.
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);//organize background notify
        mNotificationManager.cancel(31002);//organize background notify

        if (talkDialog != null)
            talkDialog.checkAndStopVoicePlaying();
        if (backDialog != null && backDialog.isShowing())
            backDialog.dismiss();

        if(eventView!=null)    {
            eventView.onEventDestroyed();
            eventView = null;
        }

        if (adView != null) {
            adView.onAdViewDestroyed();
            adView = null;
        }

        // The dialog is removed from basedFrame before the reference is dropped. super.onDestroy
        // runs only after all views are released.
        if(talkDialog!=null)    {
            talkDialog.onConversationDialogDestroyed();
            basedFrame.removeView(talkDialog);
            talkDialog = null;
        }

        super.onDestroy();
    }

    public void triggerBackgroundNotify() {
        mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        mBuilder = new Notification.Builder(this);
        mBuilder.setContentTitle(getString(R.string.spot_alert))
                .setContentText(getString(R.string.resume_tips))
                .setSmallIcon(R.drawable.app_icon_white)
                .setColor(ContextCompat.getColor(this, R.color.app_icon_notification))
                .setLargeIcon(GetRecyclableBitmap.img_catch(this, R.drawable.app_icon_large));


        String NOTIFICATION_CHANNEL_ID = "ch_map_bg";

        // Channels exist only from Android O on. Recreating an existing channel id does not change
        // its sound setting, and on those versions the channel, not the LED fields below, decides
        // lights and sound.
        if (android.os.Build.VERSION.SDK_INT >=
                android.os.Build.VERSION_CODES.O) {
            String channelName = getString(R.string.guide);
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID
                    , channelName, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setSound(null, null);
            mNotificationManager.createNotificationChannel(mChannel);

            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }

        Intent notificationIntent;
        notificationIntent = new Intent(this, MapActivity.class);
        // CLEAR_TOP with SINGLE_TOP returns to an existing MapActivity instance instead of
        // stacking a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // CANCEL_CURRENT replaces any earlier pending intent with request code 0 for this target.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setOngoing(false);
        Notification myNotification = mBuilder.build();
        myNotification.ledOffMS = 1000;
        myNotification.ledOnMS = 1000;
        myNotification.ledARGB = Color.BLUE;
        myNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        myNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
        // Uses the id 31002 that onResume and onDestroy cancel.
        mNotificationManager.notify(31002, myNotification);
    }

    public void initialAdView(boolean open) {
        adView = new InGuideAdView(this,
                StaticVarRestore.gamePlayO.getAdList(),
                new InGuideAdView.OnAdClose() {
                    @Override
                    public void onClose() {
                        hideAdView();
                    }
                }, open, 1);

        // Adding the view is deferred to the handler so it happens after the current message
        // completes.
        handler.post(new Runnable() {
            @Override
            public void run() {
                basedFrame.addView(adView);
            }
        });
    }

    private void hideAdView() {
        adViewOn = false;
        // The conversation dialog is built lazily, so it must exist before its image is shown.
        if(talkDialog==null)
            initialPopViews();
        talkDialog.setRightPersonImageVisibility(View.VISIBLE);
        adView.hideAdView(this);
    }

    public void initialEvent(boolean launchCollection)  {
        eventView = new EventView("travel", this, StaticVarRestore.gamePlayO.getActivityList(),
                new EventView.EventShowListener() {
            @Override
            public void onShow() {
                enableViews(false);
                if (mapItem != null)
                    mapItem.setVisible(true);
                if (searchView != null)
                    searchView.setVisibility(View.VISIBLE);
                if (mToolbarTitle != null)
                    mToolbarTitle.setText("\u98a8\u7345\u723a\u4faf\u9ab0\u79ae");

            }
        }, new EventView.EventShowListener() {
            @Override
            public void onShow() {
                enableViews(true);
                if (mapItem != null)
                    mapItem.setVisible(false);
                if (searchView != null)
                    searchView.setVisibility(View.GONE);
            }
        }, false,
                new EventView.TagSwitchListener() {
            @Override
            public void onTagSwitch(int tabIndex) {
                if (mToolbarTitle != null) {
                    if (tabIndex == 0)
                        mToolbarTitle.setText(R.string.travel_stamp);
                    else if (tabIndex == 1)
                        mToolbarTitle.setText(R.string.stamp_prize_title);
                }
            }
        }, new EventView.SpotClickListener() {
            @Override
            public void onSpotClicked(int keyId) {
                StagePlayObject stagePlayObject;

                try {
                    // Reset on every click so a spot from an earlier click is reused only when its
                    // key matches. Otherwise the lookup goes to game data, then to the database.
                    stagePlayObject = null;//eventSpot need to be reset
                    if (eventSpot != null)
                        if (eventSpot.getSpotKeyId() == keyId)
                            stagePlayObject = eventSpot;

                    if (stagePlayObject == null)
                        stagePlayObject = StaticVarRestore.gamePlayO.getStageByKeyId(keyId);

                    if (stagePlayObject == null) {
                        GamePlayObject gamePlayO = StaticVarRestore.gamePlayO;
                        if (gamePlayO != null)
                            gamePlayO.getGameId();
                        stagePlayObject = CallDBSQLMethod.getStageDataByKeyId(
                                GuideMap.this, keyId);
                    }
                    if (stagePlayObject != null) {
                        // Travel spots with a detection value below 2 are ignored and leave the
                        // event view open.
                        if (stagePlayObject.getSource().equals("travel")
                                && stagePlayObject.getForDetection() < 2)
                            return;

                        eventSpot = stagePlayObject;
                        hideEventView();
                        executeCallStageDialog(keyId, 2, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, true);

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again when the post runs, because onDestroy may already have cleared
                // eventView.
                if (eventView != null)
                    basedFrame.addView(eventView);
            }
        });

        // Opening the collection clears eventOn even though the event view has just been added.
        if(launchCollection)
            openGeneralCollection();
    }

    private void openGeneralCollection()   {
        Intent intent = new Intent(GuideMap.this, GeneralCollection.class);
        intent.putExtra("data", true);
        startActivity(intent);
        eventOn = false;
    }

    public void showClueCount() {
        // A zero or negative count hides the badge.
        if (clueCountText != null)
            if (clueCount > 0) {
                clueCountText.setText(Integer.toString(clueCount));
                clueCountText.setVisibility(View.VISIBLE);
            } else
                clueCountText.setVisibility(View.GONE);
    }

    private void hideEventView() {
        eventOn = false;
        // Same lazy creation as in hideAdView; talkDialog is dereferenced right after.
        if(talkDialog==null)
        initialPopViews();
        talkDialog.setRightPersonImageVisibility(View.VISIBLE);
        eventView.hideEventView(this);
    }

    public boolean doManualMapSwitchByMarker(final int targetMarkerId) {
        boolean result = false;
        // Picks the first map, other than the current one, that holds the marker. The index is set
        // now; the redraw follows a second later.
        for (MapObject obj : StaticVarRestore.gamePlayO.getMapArray()) {
            if (obj.getMapId() != StaticVarRestore.gamePlayO.getMap().getMapId() &&
                    obj.containsMarkerWithNoBeacon(targetMarkerId)) {
                if (StaticVarRestore.gamePlayO.getCurrentMapIndex() !=
                        StaticVarRestore.gamePlayO.getMapArray().indexOf(obj)) {
                    result = true;
                    StaticVarRestore.gamePlayO.setCurrentMapIndex(StaticVarRestore.gamePlayO.getMapArray().indexOf(obj));
                    break;
                }
            }
        }

        if (result) {
            mapSwitch = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // mapSwitchStart keeps overlapping posted runs from calling executeMapSwitch
                    // more than once.
                    if (!mapSwitchStart) {
                        mapSwitchStart = true;
                        executeMapSwitch();
                    }
                }
            }, 1000L);//if map switch, delay, wait command
        }
        return result;
    }

    public boolean doAutoMapSwitchByMarker(final int targetMarkerId, boolean manualOverride,
                                   final ImmersiveActivity.PositioningAfterSwitch positioningAfterSwitch) {
        boolean result = false;

        if (StaticVarRestore.gamePlayO == null)
            return false;
        if (StaticVarRestore.gamePlayO.getMapArray() == null)
            return false;

        for (MapObject obj : StaticVarRestore.gamePlayO.getMapArray()) {
            if(obj.getMapId() != StaticVarRestore.gamePlayO.getMap().getMapId() &&
                    obj.containsMarkerWithNoBeacon(targetMarkerId))  {
                if(StaticVarRestore.gamePlayO.getCurrentMapIndex() !=
                        StaticVarRestore.gamePlayO.getMapArray().indexOf(obj))  {
                    // With manualOverride, the search still stops at the first other map holding
                    // the marker, but no switch happens and false is returned.
                    if (!manualOverride) {
                        StaticVarRestore.gamePlayO.setCurrentMapIndex(
                                StaticVarRestore.gamePlayO.getMapArray().indexOf(obj));
                        // Remembered so doManualMapSwitchByLocation can later return to this map
                        // index.
                        cornerMapCurrentId = StaticVarRestore.gamePlayO.getMapArray().indexOf(obj);
                        result = true;
                    }

                    break;
                }
            }
        }

        if (result) {
            mapSwitch = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mapSwitchStart) {
                        mapSwitchStart = true;
                        executeMapSwitch(positioningAfterSwitch);
                    }
                }
            }, 1000L);//if map switch, delay, wait command
        }
        return result;
    }

    public boolean doManualMapSwitchByLocation()   {
        boolean result = false;

        for(MapObject obj : StaticVarRestore.gamePlayO.getMapArray())   {
            // Only the map at index cornerMapCurrentId is considered. If that index is out of
            // range, or it is already the current map, nothing switches.
            if(StaticVarRestore.gamePlayO.getMapArray().indexOf(obj) != cornerMapCurrentId)
                continue;
            if(obj.getMapId() != StaticVarRestore.gamePlayO.getMap().getMapId())
            {
                StaticVarRestore.gamePlayO.setCurrentMapIndex(
                        StaticVarRestore.gamePlayO.getMapArray().indexOf(obj));
                result = true;
            }
            break;
        }

        if (result) {
            mapSwitch = true;
            // Unlike the marker-based switches, this one runs on the next handler turn with no
            // delay.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mapSwitchStart) {
                        mapSwitchStart = true;
                        executeMapSwitch(null);
                    }
                }
            });
        }

        return result;
    }
}
