/*
 * Runs as a foreground Android service that listens to the GPS and network location providers and,
 * every 1.5 seconds, broadcasts the current position and the id of the nearest matching map marker
 * through LocalBroadcastManager. The two listeners write raw fixes into fields, and a scheduled
 * tick reads them. Both sides lock on the service instance. The tick prefers the GPS fix and falls
 * back to the network fix. onStartCommand must run first, because it sets lm, the listeners and
 * the executor that onDestroy later tears down. Marker and stage data are read from
 * StaticVarRestore.gamePlayO, which the tick requires to be populated.
 */
package com.lorrelin.jinsha.gps;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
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

public class GPSService extends Service {

    /**
     * The g* fields hold the latest GPS fix and the i* fields the latest network fix. The tick
     * treats a longitude and latitude of both 0.0 as having no GPS fix.
     */
    private Double gLongitude = 0.0;
    private Double iLongitude = 0.0;
    private Double gLatitude = 0.0;
    private Double iLatitude = 0.0;
    private Float gAltitude = 0.0f;
    private Float iAltitude = 0.0f;
    boolean postRepeated = true;
    public static boolean updateDir;
    public static int stageResultNum;
    /**
     * This is the intent extra key whose FROM_* value picks the activity that the ongoing
     * notification reopens.
     */
    public static final String SERVICE_SOURCE = "service_source";
    public static final int FROM_ANNUAL = 0;
    public static final int FROM_MONTH = 1;
    public static final int FROM_TRAVEL = 2;

    public static final int FROM_GAME = 3;
    public static final int FROM_INTEGRATED = 4;
    /**
     * When gpsDebug is on and this is not -1, the next tick replaces the GPS fix with that stage's
     * coordinates once, then resets it to -1.
     */
    public static int debugIndex = -1;

    /**
     * This is a single-thread scheduler, recreated on every start command.
     */
    ScheduledExecutorService ses;
    boolean check = false;
    /**
     * Counts ticks. It is never reset, so the centering branch runs only on a service instance's
     * first tick, and broadcasts begin on the third tick, about 4.5 s after start.
     */
    int waitTime = 0;
    final double gpsDetectDistance = 0.0001;
    /**
     * The position published by the latest tick; getGpsMarkerNum reads these values.
     */
    public static Double temp_longitude, temp_latitude;
    public static Float temp_altitude;
    public static boolean gps_open = true;
    /**
     * These are set to false after a SecurityException so that checkProviderStatus retries that
     * provider on every tick.
     */
    boolean gpsAvailable = true, networkAvailable = true;
    public static LocationManager lm;
    Intent intent;
    Bundle data;
    /**
     * This is true when the published position came from GPS and false when it came from the
     * network fix; it is sent as "provider_check".
     */
    boolean gpsOrNetwork = false;
    public static int service_type; //4、5:闯关;6:月度;7:旅拍;8:综合;
    public static MyGpsLocationListener mGpsLocationListener;
    public static MyInternetLocationListener mInternetLocationListener;
    public static final String TAG = "GPSService";

    /**
     * Holds the tolerance of the last detectable marker examined. getGpsMarkerNum resets it to
     * 0.0002 at each start.
     */
    static double distanceAdjust;

    public GPSService() {
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // The service is only started, never bound, so a bind attempt gets this exception.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    /**
     * A tag of "Puzzle" selects the game strings, and any other tag selects the guide strings.
     * Tapping the notification opens jumpClass with SINGLE_TOP|CLEAR_TOP, so an existing instance
     * is brought forward instead of stacked. FLAG_CANCEL_CURRENT replaces any earlier pending
     * intent with request code 0, so the latest target wins.
     */
    private Notification getNotification(Class jumpClass, String title) {
        int notice_title;
        int notice_msg;
        if ("Puzzle".equals(title)) {
            notice_title = R.string.game_in_progress;
            notice_msg = R.string.resume_tips_puzzle;
        } else {
            notice_title = R.string.guide_in_progress;
            notice_msg = R.string.resume_tips;
        }
        NotificationManager manager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getString(notice_title);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel("ch_map_bg_ongoing", channelName, importance);
            // Keeps the ongoing channel silent.
            mChannel.setSound(null, null);
            manager.createNotificationChannel(mChannel);
            Notification.Builder builder = new Notification.Builder(this);
            builder.setContentTitle(getString(notice_title))
                    .setContentText(getString(notice_msg))
                    .setSmallIcon(R.drawable.app_icon_white)
                    .setLargeIcon(GetRecyclableBitmap.img_catch(this, R.drawable.app_icon_white))
                    .setChannelId("ch_map_bg_ongoing");

            Intent intent = new Intent(this, jumpClass);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setContentIntent(pendingIntent);
            builder.setOngoing(true);
            builder.setAutoCancel(true);
            return builder.build();
        }


        Notification.Builder builder = new Notification.Builder(this);
        builder.setContentTitle(getString(notice_title))
                .setContentText(getString(notice_msg))
                .setSmallIcon(R.drawable.app_icon_white)
                .setLargeIcon(GetRecyclableBitmap.img_catch(this, R.drawable.app_icon_white));

        Intent intent = new Intent(this, jumpClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pendingIntent);
        builder.setOngoing(true);
        builder.setAutoCancel(true);
        return builder.build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // On Android O and later, a service started in the foreground must call startForeground
        // promptly, so this step comes before any location setup.
        startForegroundWithNotification(intent);

        lm = (LocationManager) getSystemService(LOCATION_SERVICE);

        // Listeners from an earlier start command are unregistered so that repeated starts do not
        // leave duplicate registrations.
        if (mGpsLocationListener != null) {
            lm.removeUpdates(mGpsLocationListener);
        }
        if (mInternetLocationListener != null) {
            lm.removeUpdates(mInternetLocationListener);
        }
        mGpsLocationListener = new MyGpsLocationListener();
        mInternetLocationListener = new MyInternetLocationListener();

        try {
            // The request asks for updates every 1000 ms with no minimum distance. Callbacks
            // arrive on the calling thread's looper, which here is the main thread.
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mGpsLocationListener);
            gpsAvailable = true;
        } catch (SecurityException sG) {
            Log.e(TAG, "Gps Provider Error: " + sG.toString());
            gpsAvailable = false;
        }

        try {
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, mInternetLocationListener);
            networkAvailable = true;
        } catch (SecurityException sN) {
            Log.e(TAG, "Network Provider Error: " + sN.toString());
            networkAvailable = false;
        }


        // Clearing the fixes keeps a previous session's coordinates from being published.
        gLongitude = 0.0;
        gLatitude = 0.0;
        iLongitude = 0.0;
        iLatitude = 0.0;
        scheduleLocationBroadcasts();


        // Under the default return value the system may restart the service with a null intent,
        // which startForegroundWithNotification allows for.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Maps the SERVICE_SOURCE extra to the activity to reopen. For example, FROM_GAME (3) gives
     * GameMap with the "Puzzle" strings, while a missing extra (-1) falls to the default branch,
     * which uses the application context's class.
     */
    private void startForegroundWithNotification(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int intFrom = -1;
            if (intent != null) {
                intFrom = intent.getIntExtra(SERVICE_SOURCE, -1);
            }
            Class cls;
            String tag = "Guide";
            switch (intFrom) {
                case FROM_ANNUAL:
                    cls = MapActivity.class;
                    break;
                case FROM_MONTH:
                    cls = MonthlyMap.class;
                    break;
                case FROM_TRAVEL:
                    cls = TravelMap.class;
                    break;
                case FROM_GAME:
                    cls = GameMap.class;
                    tag = "Puzzle";
                    break;
                case FROM_INTEGRATED:
                    cls = GuideMap.class;
                    break;
                default:
                    cls = this.getApplicationContext().getClass();
                    break;
            }
            final int foregroundNoticeId = Constant.NOTIFICATION_ID_MAP_GPS;
            startForeground(foregroundNoticeId, getNotification(cls, tag));
        }
    }

    /**
     * Removes both listeners and stops the tick loop. shutdownNow interrupts a tick that is
     * running. lm is assumed to have been set by onStartCommand.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            lm.removeUpdates(mGpsLocationListener);
            lm.removeUpdates(mInternetLocationListener);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "onDestory");
        // ses is null if no start command ever ran.
        if(ses!=null){
            if(!ses.isShutdown()){
                ses.shutdownNow();
            }
        }
    }

    /**
     * This runs on the scheduler thread, which has no Looper, so the main looper is passed for the
     * callbacks. Only providers whose last request failed are retried.
     */
    private void checkProviderStatus() {
        if (!gpsAvailable) {
            try {
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mGpsLocationListener, Looper.getMainLooper());
                gpsAvailable = true;
            } catch (SecurityException sG) {
                Log.e(TAG, "Gps Provider Error: " + sG.toString());
                gpsAvailable = false;
            }
        }

        if (!networkAvailable) {
            try {
                lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, mInternetLocationListener, Looper.getMainLooper());
                networkAvailable = true;
            } catch (SecurityException sN) {
                Log.e(TAG, "Network Provider Error: " + sN.toString());
                networkAvailable = false;
            }
        }
    }

    private void scheduleLocationBroadcasts() { //每1.5秒检查一次定位,并广播最近的标记
        // Shutting down the previous executor keeps a single tick loop running after repeated
        // start commands.
        if (ses != null) {
            ses.shutdownNow();
        }
        ses = Executors.newScheduledThreadPool(1);
        Runnable locationTick = new Runnable() {

            @Override
            public void run() {
                String loadMapURl, markScript;

                checkProviderStatus(); //gps或internetProvider不可用时重新请求定位信息...

                waitTime += 1;
                if (waitTime == 1) { //第一次请求定位信息时,中心定位
                    int i;
                    // The game step is clamped to the last stage. With 5 stages, step 7 gives
                    // index 4 and step 2 gives index 2.
                    if (StaticVarRestore.gamePlayO.getGameStep() < StaticVarRestore.gamePlayO.getStageList().size()) {
                        i = StaticVarRestore.gamePlayO.getGameStep();
                    } else {
                        i = StaticVarRestore.gamePlayO.getStageList().size() - 1;
                    }
                    loadMapURl = "javascript:centerAt(" + StaticVarRestore.gamePlayO.getStageList().get(i).getGpsLat() + ","
                            + StaticVarRestore.gamePlayO.getStageList().get(i).getGpsLong() + ")";

                }
                // The first two ticks are skipped to give the providers time to deliver a fix.
                if (waitTime > 2) {

                    temp_longitude = 0.0;
                    temp_latitude = 0.0;
                    temp_altitude = 0.0f;

                    if (Constant.gpsDebug && debugIndex != -1) {   //debug 代码
                        StagePlayObject stagePlayObject = StaticVarRestore.gamePlayO.getStageList().get(debugIndex);
                        gLongitude = stagePlayObject.getGpsLong();
                        gLatitude = stagePlayObject.getGpsLat();
                        debugIndex = -1;
                    }
                    // The tick holds the same lock the listeners use, so it reads a consistent
                    // longitude, latitude and altitude from one fix.
                    synchronized (GPSService.this) {
                        temp_longitude = gLongitude;
                        temp_latitude = gLatitude;
                        temp_altitude = gAltitude;
                        gpsOrNetwork = true;

                        // GPS wins whenever it has delivered a fix since the last tick. Otherwise
                        // the network fix is used. The i* fields are never cleared, so the last
                        // network fix repeats until a new one arrives.
                        if (gLongitude == 0.0 && gLatitude == 0.0) { //判断当前获取的是网络位置还是gps位置
                            temp_longitude = iLongitude;
                            temp_latitude = iLatitude;
                            temp_altitude = iAltitude;
                            gpsOrNetwork = false;
                        }

                        data = new Bundle();
                        data.putBoolean("provider_check", gpsOrNetwork);

                        // In this debug mode the position is pinned to the first stage's
                        // coordinates.
                        if (Constant.gpsPlayGameFirstStageDebug) {
                            gLongitude = StaticVarRestore.gamePlayO.getStageList().get(0).getGpsLong();
                            gLatitude = StaticVarRestore.gamePlayO.getStageList().get(0).getGpsLat();
                            temp_longitude = gLongitude;
                            temp_latitude = gLatitude;

                        }

                        markScript = "javascript:markMove(" + temp_latitude + "," + temp_longitude + ")";
                        intent = new Intent();

                        // service_type picks the action the map screen listens for. A value
                        // matching none of these leaves the intent without an action.
                        if (service_type == Constant.MAP_ANNUAL || service_type == 4) {
                            intent.setAction("stageFilter");
                        } else if (service_type == Constant.MAP_MONTH) {
                            intent.setAction("monthFilter");
                        } else if (service_type == Constant.MAP_TRAVEL) {
                            intent.setAction("travelFilter");
                        } else if (service_type == Constant.MAP_INTEGRATED) {
                            intent.setAction("integratedFilter");
                        }
                        // This is the id of the nearest in-range marker, or -1 if there is none.
                        data.putInt("result", getGpsMarkerNum());
                        data.putDouble("Long", temp_longitude);
                        data.putDouble("Lat", temp_latitude);

                        intent.putExtra("data", data);

                        // The broadcast is delivered only to receivers within this app's process.
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                        // Clearing the GPS fix makes the next tick fall back to network data
                        // unless a fresh GPS update arrives in between.
                        gLongitude = 0.0;
                        gLatitude = 0.0;
                    }


                }
            }
        };
        // The first run comes 1.5 s after scheduling and then every 1.5 s after that.
        ses.scheduleAtFixedRate(locationTick, 1500, 1500, TimeUnit.MILLISECONDS);
    }

    /**
     * Scans every marker whose detect type is 1 and keeps those inside a square box of half-width
     * equal to the marker's range, or 0.0002 degrees if the range is 0 or less. Among those, it
     * returns the id with the smallest straight-line distance in degrees, keeping the first on
     * ties. Example: at (100.0000, 30.0000) with a marker at (100.0001, 30.00015), dx is 0.0001
     * and dy is 0.00015, both under 0.0002, giving a distance of about 0.00018. The result is -1
     * if the map array is null or no marker matches.
     */
    private int getGpsMarkerNum() {

        Double curLongitude = temp_longitude, curLatitude = temp_latitude;
        Double nearDistance = - 1.0;
        int mapOId = -1;
        distanceAdjust = 0.0002;
        if (StaticVarRestore.gamePlayO.getMapArray() != null) {
            for (MapObject mapObject : StaticVarRestore.gamePlayO.getMapArray()) {
                for (MapMarkerObject markerObject : mapObject.getMapMarkerList()) {
                    if (markerObject.getMarkerDetectType() == 1) {
                        Double distanceX = Math.abs(curLongitude - (markerObject.getMarkerGpsLong()));
                        Double distanceY = Math.abs(curLatitude - (markerObject.getMarkerGpsLat()));
                        if (markerObject.getMarkerGpsRange() > 0) {
                            distanceAdjust = markerObject.getMarkerGpsRange();
                        } else {
                            distanceAdjust = 0.0002;
                        }
                        if (distanceX < distanceAdjust && distanceY < distanceAdjust) {
                            Double distance = Math.sqrt(distanceX * distanceX + distanceY * distanceY);
                            if (nearDistance == -1 || distance < nearDistance) {
                                nearDistance = distance;
                                mapOId = markerObject.getMarkerId();
                            }
                        }
                    }
                }
            }
        }
        return mapOId;
    }


    /**
     * Reads the "distance_adjust" preference, and any value outside 0 to 20 becomes 0. For
     * example, a stored 25 returns 0.
     */
    public int getDistanceAdjust() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int settings = preferences.getInt("distance_adjust", 0);  //第一个参数为key值,第二个参数为默认值为0
        if (settings > 20 || settings < 0) {
            settings = 0;
        }
        return settings;
    }


    /**
     * Stores network fixes in the i* fields under the service lock. Mock locations are ignored
     * unless antiMockDebug is set.
     */
    private class MyInternetLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            if (location != null && (Constant.antiMockDebug || !location.isFromMockProvider())) {
                synchronized (GPSService.this) {
                    iLongitude = location.getLongitude();//Longitude:经度
                    iLatitude = location.getLatitude();//Latitude:纬度
                    iAltitude = (float) location.getAltitude();
                }
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    /**
     * Stores GPS fixes in the g* fields under the same lock, with the same mock-location filter.
     * The tick clears these fields after each broadcast.
     */
    private class MyGpsLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {

            if (location != null && (Constant.antiMockDebug || !location.isFromMockProvider())) {
                synchronized (GPSService.this) {
                    gLongitude = location.getLongitude();//Longitude:经度
                    gLatitude = location.getLatitude();//Latitude:纬度
                    gAltitude = (float) location.getAltitude();
                }
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }


}
