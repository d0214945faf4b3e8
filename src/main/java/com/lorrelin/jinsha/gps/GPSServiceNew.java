/*
 * Runs a location-tracking Android service that listens to the GPS and network providers, keeps
 * the latest fix from each, and every 1.5 seconds sends a local broadcast with a chosen position
 * and the id of the nearest detection marker. A "foreground" action intent posts the ongoing
 * notification and starts location requests and the scheduler; its SERVICE_SOURCE extra picks the
 * activity the notification reopens. A "stop" action or removal of the task unregisters the
 * listeners and shuts the scheduler down. Both listeners write their fields while holding the
 * service's own monitor, and the scheduled task reads and resets them under that same lock. Bound
 * clients get the service object through LocalBinder.
 */
package com.lorrelin.jinsha.gps;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.bitmap.GetRecyclableBitmap;
import com.lorrelin.jinsha.map.GameMap;
import com.lorrelin.jinsha.map.GuideMap;
import com.lorrelin.jinsha.map.MapActivity;
import com.lorrelin.jinsha.map.MonthlyMap;
import com.lorrelin.jinsha.map.TravelMap;
import com.lorrelin.jinsha.object.MapMarkerObject;
import com.lorrelin.jinsha.object.MapObject;
import com.lorrelin.jinsha.object.StagePlayObject;
import com.lorrelin.jinsha.utility.Constant;
import com.lorrelin.jinsha.utility.StaticVarRestore;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class GPSServiceNew extends Service {

    /**
     * Used only for provider registration errors; the lifecycle logs use the tag "GPS" instead.
     */
    public final String TAG = "GPSServiceNew";

    /**
     * Compared against the intent action in onStartCommand; START_SERVICE has no case there, so
     * such an intent is only stored as foregroundIntent.
     */
    public final static String START_SERVICE = "start";
    public final static String STOP_SERVICE = "stop";
    public final static String FOREGROUND_SERVICE = "foreground";
    /**
     * Extra key whose value, one of the FROM_ constants below, decides the notification's target
     * activity; any other value falls to the default case.
     */
    public final static String SERVICE_SOURCE = "service_source";
    public final static int FROM_ANNUAL = 0;
    public final static int FROM_MONTH = 1;
    public final static int FROM_TRAVEL = 2;
    public final static int FROM_GAME = 3;
    public final static int FROM_INTEGRATED = 4;

    /**
     * Single-thread scheduler created by scheduleLocationBroadcasts and shut down in stopService.
     */
    ScheduledExecutorService ses;

    /**
     * A GPS value of 0.0 means no GPS fix since the last broadcast, because each broadcast tick
     * zeroes the GPS latitude and longitude.
     */
    private Double gLongitude = 0.0;//for GPS Location Listener
    /**
     * Unlike the GPS pair, the network values are not cleared after a broadcast, so the last
     * network fix keeps being reused until a new one arrives.
     */
    private Double iLongitude = 0.0;//for Network Location Listener
    private Double gLatitude = 0.0;//for GPS Location Listener
    private Double iLatitude = 0.0;//for Network Location Listener

    private Float gAltitude = 0.0f;//for GPS Location Listener
    private Float iAltitude = 0.0f;//for Network Location Listener

    /**
     * Position chosen for the current tick; getGpsMarkerNum reads these to find the nearest
     * marker.
     */
    public Double temp_longitude;//for GPS and Network Location Listener
    public Double temp_latitude;//for GPS and Network Location Listener
    public Float temp_altitude;//for GPS and Network Location Listener

    Intent intent;

    static public boolean updateDir;

    public boolean gps_open = true;
    public LocationManager lm;
    public MyGpsLocationListener mGpsLocationListener;
    public MyInternetLocationListener mInternetLocationListener;

    /**
     * Ticks come every 1.5 s, so the first position broadcast goes out on the third tick, 1.5 + 2
     * × 1.5 = 4.5 s after scheduling.
     */
    int waitTime = 0;//count of ticks, markers are only updated after the first two
    Bundle data;
    boolean gpsAvailable = true;
    boolean networkAvailable = true;
    /**
     * Sent to receivers as the "provider_check" boolean.
     */
    boolean gpsOrNetwork = false;//true:gps , false: network

    /**
     * Overwritten by every onStartCommand, including stop commands, and read for its
     * SERVICE_SOURCE extra when the notification is built.
     */
    Intent foregroundIntent;

    public boolean isForegroundService = false;
    /**
     * Set from outside this class; it selects which broadcast action each tick uses.
     */
    public static int service_type;
    static double distanceAdjust;

    /**
     * Stage index consumed by a single tick when gpsDebug is on, then reset to -1 so the jump
     * happens once.
     */
    public static int debugIndex = -1; //for debug purpose to move character to designed location

    /**
     * Keeps location requests and the scheduler from being set up twice while the service is
     * already tracking.
     */
    boolean startLocation;

    private final Binder binder = new LocalBinder();

    Handler handler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        Log.e("GPS", "onBind");
        return binder;
    }

    @Override
    public void onCreate() {
        Log.e("GPS", "onCreate");
        super.onCreate();
        // Foreground state and tracking start out off until a FOREGROUND_SERVICE command arrives.
        isForegroundService = false;//assume it's not foreground service at start
        startLocation = false;
    }

    /**
     * Reached through the FOREGROUND_SERVICE action; the flag is set before the notification and
     * location setup begin.
     */
    public void initialForeground(){
        Log.e("GPS", "initialForeground");
        isForegroundService = true;
        startForegroundWithNotification();
    }

    //Stop whole thing
    private void stopService(){
        Log.e("GPS", "stopService");
        // Listeners are removed before lm is cleared so the location manager stops calling into
        // this service.
        try {
            if (lm != null) {
                lm.removeUpdates(mGpsLocationListener);
                lm.removeUpdates(mInternetLocationListener);
                lm = null;
            }

            if (ses != null && !ses.isShutdown()) {
                // shutdownNow interrupts an in-flight tick and drops pending ones, so no broadcast
                // is sent after stopping.
                ses.shutdownNow();
            }

            // Clearing this lets a later foreground command register listeners and a new scheduler
            // again.
            startLocation = false;
            stopForeground(true);
            isForegroundService = false;
            stopSelf();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the ongoing notification; mode "Puzzle" picks the game title and tips, any other mode
     * picks the guide strings.
     */
    private Notification getNotification(final Class className, String mode) {
        int title, content;
        if ("Puzzle".equals(mode)) {
            title = R.string.game_in_progress;
            content = R.string.resume_tips_puzzle;
        } else {
            title = R.string.guide_in_progress;
            content = R.string.resume_tips;
        }

        NotificationManager notify = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            String channelId = "ch_map_bg_ongoing";
            String channelName = getString(R.string.guide_in_progress);
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            //resume with no re-sound
            mChannel.setSound(null, null);
            // Creating a channel that already exists does nothing beyond updating its name, so
            // repeated starts reuse the same channel.
            notify.createNotificationChannel(mChannel);
            Notification.Builder mBuilder = new Notification.Builder(this);
            mBuilder.setContentTitle(getString(title))
                    .setContentText(getString(content))
                    .setSmallIcon(R.drawable.app_icon_white)
                    .setLargeIcon(GetRecyclableBitmap.img_catch(this, R.drawable.app_icon_white))
                    .setChannelId(channelId);
            Intent intent = new Intent(this, className);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so
            // tapping opens the className given in this call.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            mBuilder.setContentIntent(pendingIntent);
            // Ongoing keeps the notification from being swiped away while the service is tracking.
            mBuilder.setOngoing(true);
            mBuilder.setAutoCancel(true);
            Notification notification = mBuilder.build();
            return notification;
        } else {
            // Below API 26 there are no channels, so the builder gets the same content without a
            // channel id.
            Notification.Builder mBuilder = new Notification.Builder(this);
            mBuilder.setContentTitle(getString(title))
                    .setContentText(getString(content))
                    .setSmallIcon(R.drawable.app_icon_white)
                    .setLargeIcon(GetRecyclableBitmap.img_catch(this, R.drawable.app_icon_white));

            Intent intent = new Intent(this, className);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            mBuilder.setContentIntent(pendingIntent);

            mBuilder.setOngoing(true);
            mBuilder.setAutoCancel(true);

            Notification notification = mBuilder.build();
            return notification;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stored before the action switch so startForegroundWithNotification can read this
        // command's SERVICE_SOURCE extra.
        foregroundIntent = intent;
        try {
            // A null intent or a null action skips the switch entirely and only records
            // foregroundIntent.
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    switch (action) {
                        case STOP_SERVICE:
                        {
                            stopService();
                            break;
                        }
                        case FOREGROUND_SERVICE:
                        {
                            initialForeground();
                            break;
                        }
                    }
                }
            }


        }catch (Exception e){
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void startForegroundWithNotification(){
        // Below API 26 no foreground notification is posted here; the location setup further down
        // still runs.
        if (Build.VERSION.SDK_INT >= 26) {
            String mode;
            final Class activity;
            //依照開啟Service不同來源做分別
            int serviceSource = -1;
            if (foregroundIntent != null) {
                serviceSource = foregroundIntent.getIntExtra(SERVICE_SOURCE, -1);
            }
            // For example, an extra of 3 (FROM_GAME) makes the notification open GameMap with the
            // "Puzzle" title and tips.
            switch (serviceSource) {
                case FROM_ANNUAL:
                    activity = MapActivity.class;
                    mode = "Guide";
                    break;
                case FROM_MONTH:
                    activity = MonthlyMap.class;
                    mode = "Guide";
                    break;
                case FROM_TRAVEL:
                    activity = TravelMap.class;
                    mode = "Guide";
                    break;
                case FROM_GAME:
                    activity = GameMap.class;
                    mode = "Puzzle";
                    break;
                case FROM_INTEGRATED:
                    activity = GuideMap.class;
                    mode = "Guide";
                    break;
                default:
                    // With no usable source the notification targets the application context's own
                    // class.
                    activity = getApplicationContext().getClass();
                    mode = "Guide";
                    break;
            }
            startForeground(Constant.NOTIFICATION_ID_MAP_GPS, getNotification(activity, mode));
            Log.e("GPS", "startForeground - WithNotification");
        }

        // Guarded so a repeated foreground command refreshes the notification without registering
        // a second set of listeners or a second scheduler.
        if (!startLocation) {
            startLocation = true;
            // get device location info
            lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            mGpsLocationListener = new MyGpsLocationListener();
            mInternetLocationListener = new MyInternetLocationListener();
            try {
                // A 1000 ms minimum interval with a 0 m minimum distance asks for updates about
                // once per second regardless of movement; callbacks arrive on this calling
                // thread's looper.
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mGpsLocationListener);
                gpsAvailable = true;
            }catch (SecurityException ex){
                Log.e(TAG, "Gps Provider Error: " + ex.toString());
                // A failed registration clears the flag so checkProviderStatus retries it on every
                // tick.
                gpsAvailable = false;
            }catch (IllegalArgumentException ex){
                Log.e(TAG, "Gps Provider Error: " + ex.toString());
                gpsAvailable = false;
            }
            try {
                lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, mInternetLocationListener);
                networkAvailable = true;
            }catch(SecurityException ex){
                Log.e(TAG, "Network Provider Error: " + ex.toString());
                networkAvailable = false;
            }catch (IllegalArgumentException ex){
                Log.e(TAG, "Network Provider Error: " + ex.toString());
                networkAvailable = false;
            }

            // Clears fixes left from an earlier tracking session so the first broadcast cannot
            // reuse them.
            gLongitude = 0.0;
            gLatitude = 0.0;
            iLongitude = 0.0;
            iLatitude = 0.0;

            scheduleLocationBroadcasts();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("GPS", "onDestroy");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Swiping the app out of the recent tasks stops tracking and removes the notification.
        super.onTaskRemoved(rootIntent);
        Log.e("GPS", "onTaskRemoved");
        stopService();
    }

    /**
     * Feeds the GPS fields; null fixes are ignored, and mock-provider fixes are ignored unless
     * antiMockDebug is on.
     */
    private class MyGpsLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            if (location == null){
                return;
            }

            //anti mock GPS, open debug can make this check without effect to test it
            if(!Constant.antiMockDebug && location.isFromMockProvider()){
                return;
            }

            // Locks the service itself, the same monitor the tick uses, so a tick never sees
            // latitude updated but longitude stale.
            synchronized (GPSServiceNew.this) {
                gLongitude = location.getLongitude();
                gLatitude = location.getLatitude();
                gAltitude = (float) location.getAltitude();
            }
        }

        /**
         * Status and enable or disable events are ignored; a disabled GPS provider stops
         * refreshing its fields, and the tick then falls back to the network values.
         */
        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    }

    /**
     * Same filtering as the GPS listener, but it writes the network fields that serve as fallback.
     */
    private class MyInternetLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            if (location == null){
                return;
            }

            //anti mock GPS, open debug can make this check without effect to test it
            if(!Constant.antiMockDebug && location.isFromMockProvider()){
                return;
            }

            synchronized (GPSServiceNew.this) {
                iLongitude = location.getLongitude();
                iLatitude = location.getLatitude();
                iAltitude = (float) location.getAltitude();
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    }

    /**
     * Runs on the scheduler thread, which has no Looper, so the main looper is passed explicitly
     * for listener callbacks; registration is retried each tick until it succeeds.
     */
    private void checkProviderStatus(){
        if(!gpsAvailable){
            try {
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mGpsLocationListener, Looper.getMainLooper());
                gpsAvailable = true;
            }catch (SecurityException ex){
                Log.e(TAG, "Gps Provider Error: " + ex.toString());
                gpsAvailable = false;
            }catch (IllegalArgumentException ex){
                Log.e(TAG, "Gps Provider Error: " + ex.toString());
                gpsAvailable = false;
            }
        }
        if(!networkAvailable){
            try {
                lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, mInternetLocationListener, Looper.getMainLooper());
                networkAvailable = true;
            }catch(SecurityException ex){
                Log.e(TAG, "Network Provider Error: " + ex.toString());
                networkAvailable = false;
            }catch (IllegalArgumentException ex){
                Log.e(TAG, "Network Provider Error: " + ex.toString());
                networkAvailable = false;
            }
        }
    }

    /**
     * The task is queued once per tracking session; stopService ends it with shutdownNow.
     */
    private void scheduleLocationBroadcasts() {
        ses = Executors.newScheduledThreadPool(1);
        ses.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                checkProviderStatus();

                waitTime++;
                // On the first tick only, the current stage index is clamped to the last stage, so
                // a step of 5 with 3 stages uses stage 2.
                if (waitTime == 1){
                    int stage;
                    if(StaticVarRestore.gamePlayO.getGameStep() < StaticVarRestore.gamePlayO.getStageList().size()){
                        stage = StaticVarRestore.gamePlayO.getGameStep();
                    }else{
                        stage = StaticVarRestore.gamePlayO.getStageList().size()-1;
                    }

                    String javascript_function = "javascript:centerAt("
                            + StaticVarRestore.gamePlayO.getStageList().get(stage).getGpsLat() + ","
                            + StaticVarRestore.gamePlayO.getStageList().get(stage).getGpsLong() + ")";
                }
                if(waitTime > 2) {
                    // Holds the service monitor for the whole compose-and-send step so the
                    // listeners cannot change the fields partway through.
                    synchronized (GPSServiceNew.this) {
                    temp_longitude = 0.0;
                    temp_latitude = 0.0;
                    temp_altitude = 0.0f;

                    // In gpsDebug mode, a pending debugIndex substitutes that stage's coordinates
                    // for the GPS fix on this one tick.
                    if(Constant.gpsDebug && debugIndex != -1){
                        StagePlayObject temp = StaticVarRestore.gamePlayO.getStageList().get(debugIndex);
                        gLongitude = temp.getGpsLong();
                        gLatitude = temp.getGpsLat();
                        debugIndex = -1;
                    }

                    // GPS is preferred; provider_check stays true unless the fallback below
                    // applies.
                    temp_longitude = gLongitude;
                    temp_latitude = gLatitude;
                    temp_altitude = gAltitude;
                    Log.e("GPS_LAT", Double.toString(temp_latitude));
                    Log.e("GPS_LNG", Double.toString(temp_longitude));
                    gpsOrNetwork = true;

                    //gps has problem, use network
                    if (gLongitude == 0 && gLatitude == 0) {
                        temp_longitude = iLongitude;
                        temp_latitude = iLatitude;
                        temp_altitude = iAltitude;
                        gpsOrNetwork = false;
                    }

                    data = new Bundle();
                    data.putBoolean("provider_check", gpsOrNetwork);

                    // This debug override pins the position to the first stage after the provider
                    // choice, leaving provider_check as it was.
                    if(Constant.gpsPlayGameFirstStageDebug){
                        gLongitude = StaticVarRestore.gamePlayO.getStageList().get(0).getGpsLong();
                        gLatitude = StaticVarRestore.gamePlayO.getStageList().get(0).getGpsLat();
                        temp_longitude = gLongitude;
                        temp_latitude = gLatitude;
                    }

                    String javascript_function = "javascript:markMove("
                            + temp_latitude + ","
                            + temp_longitude + ")";

                    intent = new Intent();
                    // The action sets which map screen receives the data; if service_type matches
                    // none of these, the intent is sent with no action.
                    if (service_type == Constant.MAP_ANNUAL || service_type == 4) {
                        intent.setAction("stageFilter");
                    } else if (service_type == Constant.MAP_MONTH) {
                        intent.setAction("monthFilter");
                    } else if (service_type == Constant.MAP_TRAVEL) {
                        intent.setAction("travelFilter");
                    } else if (service_type == Constant.MAP_INTEGRATED) {
                        intent.setAction("integratedFilter");
                    }
                    // Marker id, or -1 when no marker is in range; computed from the temp_
                    // position set just above.
                    data.putInt("result", getGpsMarkerNum());
                    data.putDouble("Long", temp_longitude);
                    data.putDouble("Lat", temp_latitude);
                    intent.putExtra("data", data);
                    // A local broadcast only reaches receivers registered inside this app's
                    // process.
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                    // Zeroing GPS here means the next tick uses GPS only if a fresh fix arrived
                    // within 1.5 s; otherwise it falls back to network.
                    gLongitude = 0.0;
                    gLatitude = 0.0;
                    }
                }
            }
            // 初次執行前延遲1.5秒，之後每1.5秒執行一次
        }, 1500, 1500, TimeUnit.MILLISECONDS);
    }

    //use position to get gps marker id
    private int getGpsMarkerNum() {
        // Looks only at markers with detect type 1 and keeps those inside a square whose half-side
        // in degrees is the marker's range, or 0.0002 when the range is 0 or less. Among those
        // hits it picks the smallest straight-line degree distance. For a position of (25.0000,
        // 121.0000) and a marker at (25.0001, 121.0001), both differences are 0.0001 < 0.0002, so
        // the distance is about 0.000141.
        distanceAdjust = 0.0002;
        int num = -1; //return -1=no marker
        double minDistance = -1.0;
        double distance;

        // A null map array returns -1 without scanning.
        if (StaticVarRestore.gamePlayO.getMapArray() != null){
            for (MapObject map : StaticVarRestore.gamePlayO.getMapArray()) {
                for (MapMarkerObject marker : map.getMapMarkerList()) {
                    if (marker.getMarkerDetectType() == 1) {
                        double dif_x = Math.abs(temp_longitude - marker.getMarkerGpsLong()); //dx - Longitude
                        double dif_y = Math.abs(temp_latitude - marker.getMarkerGpsLat()); //dy -latitude
                        distanceAdjust = 0.0002;
                        if (marker.getMarkerGpsRange() > 0) {
                            distanceAdjust = marker.getMarkerGpsRange();
                        }
                        if (((dif_x < distanceAdjust) && (dif_y < distanceAdjust))) { //距離
                            //取距離最小的 marker
                            distance = Math.sqrt(dif_x * dif_x + dif_y * dif_y);
                            // -1.0 marks that no marker has matched yet; on an exact tie the
                            // earlier marker is kept because the comparison is strict.
                            if (minDistance == -1.0 || distance < minDistance) {
                                minDistance = distance;
                                num = marker.getMarkerId();
                            }
                        }
                    }
                }
            }
        }


        return num;
    }

    /**
     * Reads the saved "distance_adjust" preference, which is 0 when absent; values outside 0 to 20
     * also give 0.
     */
    public int getDistanceAdjust(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        int distance = prefs.getInt("distance_adjust", 0);
        if(distance <=20 && distance >= 0){
            return distance;
        }else{
            return 0;
        }
    }

    /**
     * Returned from onBind so clients in the same process can call the service's public members
     * directly.
     */
    public class LocalBinder extends Binder {
        public GPSServiceNew getService() {
            return GPSServiceNew.this;
        }
    }
}
