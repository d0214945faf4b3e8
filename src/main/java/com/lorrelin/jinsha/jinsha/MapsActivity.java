/*
 * Shows one or more points of interest on a Google map, with an info panel, a collapsible list,
 * routing and a hand-off to an external map app. The intent extras pick one of three modes, tested
 * in the same order everywhere: a list of Spot entries under "data", a single Spot under "spot",
 * or a single MapSpot under "mapSpot". Markers are added only after the map is ready, from icons
 * Picasso loads asynchronously, and selectedMarker ties the list, the markers, the info panel and
 * the camera together. Once location permission is granted, a self-rescheduling last-location poll
 * refreshes distances every three seconds; in the single-spot modes it also fetches a Directions
 * API route through two chained AsyncTasks and draws it as a polyline.
 */
package com.lorrelin.jinsha.jinsha;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.bitmap.BitmapUtils;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is its own map callback and marker listener: onMapReady receives the map requested
 * by mapView.getMapAsync, and onMarkerClick handles taps on the markers that updateMarkers adds.
 */
public class MapsActivity extends ImmersiveActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    String title;
    String type;
    Toolbar mToolbar;
    TextView mToolbarTitle;
    /**
     * Null until onMapReady runs; the camera, marker-removal and permission paths check it because
     * buttons and the permission result can arrive before the map does.
     */
    private GoogleMap mMap;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Set together with userLatLng in getLastLocation; while userLatLng is null there is no fix
     * yet, so distance texts are cleared and centerToLocation asks for location instead of moving.
     */
    Location userLocation;
    LatLng userLatLng;
    View mapListFrame;
    ListView mapListView;
    MapListAdapter mapListAdapter;
    MapSpot mapSpot;
    Spot spot;
    /**
     * Non-null only in list mode; when it is set, it takes priority over spot and mapSpot in every
     * branch below.
     */
    ArrayList<Spot> spotList;
    /**
     * Picasso keeps only weak references to Target objects, so these fields hold strong ones until
     * the icon arrives. mapTarget is overwritten for each spot, which makes mapTargets the only
     * thing keeping every unselected target alive.
     */
    Target mapTarget;
    Target selectedMapTarget;
    List<Target> mapTargets = new ArrayList<Target>();
    ImageView googleMapBtn;
    ImageView directionBtn;
    ImageView locationBtn;
    View spotFrame;
    ImageView spotImage;
    TextView spotName;
    TextView spotDistance;
    MapView mapView;
    /**
     * Tags the location permission request; onRequestPermissionsResult ignores answers carrying
     * any other code.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    /**
     * At most one permission dialog is shown, because any earlier one is dismissed before a new
     * one is built.
     */
    Dialog permissionDialog;
    /**
     * Created on the UI thread with the activity, so the delayed location polls posted to it run
     * on the main thread.
     */
    Handler handler = new Handler();
    /**
     * Index into spotList of the highlighted spot. It starts at 0, so the first entry is selected
     * on open, and the single-spot markers are tagged 0 so they always match it.
     */
    int selectedMarker = 0;
    ImageView listExpand;
    LatLng target;
    /**
     * Guards against starting a second polling chain; it is reset only when getLastLocation hits a
     * SecurityException.
     */
    boolean locationPolling;
    /**
     * The route currently drawn, kept so the next route can remove it before drawing.
     */
    Polyline routePolyline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        // Must run before mapView.onCreate and the mode checks, because it looks up mapView and
        // reads the intent extras into spotList, spot and mapSpot.
        initBackground();
        // MapView needs the activity lifecycle forwarded by hand, starting with onCreate; the
        // overrides below pass on resume, pause, destroy, low memory and saved state.
        this.mapView.onCreate(savedInstanceState);

        // Only list mode gets the expandable list. With no usable extra the screen closes, but
        // finish() does not return early, so the rest of onCreate still runs.
        if (spotList != null) {
            initMapList();
        }
        else if (spot == null && mapSpot == null) {
            finish();
        }

        // The client is created here but only queried once permission is granted and
        // startLocationPolling calls getLastLocation.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        //檢查網路狀態
        if (!isNetworkAvailable()) {
            //網路不可用
            Toast toast = Toast.makeText(getApplicationContext(), R.string.network_message, Toast.LENGTH_SHORT);
            toast.show();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (this.mapView != null) {
            this.mapView.onSaveInstanceState(outState);
        }
    }

    /**
     * Both save overloads forward to the same MapView, so map state is kept whichever one the
     * system calls.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);

        if (this.mapView != null) {
            this.mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (this.mapView != null) {
            this.mapView.onLowMemory();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (this.mapView != null) {
            this.mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (this.mapView != null) {
            this.mapView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (this.mapView != null) {
            this.mapView.onDestroy();
        }
    }


    /**
     * Closes the screen from the toolbar up arrow; overridePendingTransition(0, 0) right after
     * finish() turns off the exit animation.
     */
    public boolean onSupportNavigateUp() {
        finish();
        overridePendingTransition(0, 0);
        return super.onSupportNavigateUp();
    }

    /**
     * Binds the toolbar, map and bottom-panel buttons and reads the intent extras, so the mode
     * fields are set before initMapList, onMapReady and the click handlers read them.
     */
    private void initBackground() {
        //toolbar
        mToolbar = findViewById(R.id.toolbar);
        // The built-in title is blanked so only the custom toolbar_title view shows text; it
        // starts as the map string and is replaced by the "name" extra when one is present.
        mToolbar.setTitle("");
        mToolbarTitle = mToolbar.findViewById(R.id.toolbar_title);
        mToolbarTitle.setText(R.string.sidebar_map);

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("name")) {
                String name = intent.getStringExtra("name");
                mToolbarTitle.setText(name);
                title = name;
            }
            if (intent.hasExtra("type")) {
                type = intent.getStringExtra("type");
            }
            if (intent.hasExtra("data")) {
                spotList = (ArrayList) intent.getSerializableExtra("data");
            }
            if (intent.hasExtra("spot")) {
                spot = (Spot) intent.getSerializableExtra("spot");
            }
            if (intent.hasExtra("mapSpot")) {
                mapSpot = (MapSpot) intent.getSerializableExtra("mapSpot");
            }
        }

        setSupportActionBar(mToolbar);

        ActionBar actionBar = getSupportActionBar();
        // Shows the up arrow that onSupportNavigateUp handles.
        actionBar.setDisplayHomeAsUpEnabled(true);

        //map
        mapView = findViewById(R.id.mapView);
        // The map arrives later through onMapReady; markers, camera moves and the location layer
        // all wait for it.
        mapView.getMapAsync(this);

        //navigation
        locationBtn = findViewById(R.id.centerBtn);
        locationBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                centerToLocation();
            }
        });

        spotFrame = findViewById(R.id.spotFrame);
        // Tapping the panel toggles the spot list and flips the arrow icon. In the single-spot
        // modes mapListFrame stays null, so the tap does nothing.
        spotFrame.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (mapListFrame != null) {
                    if (mapListFrame.getVisibility() == View.GONE) {
                        mapListFrame.setVisibility(View.VISIBLE);

                        // Opening the list swaps the arrow to the up icon, with the down icon as
                        // the placeholder during the load.
                        Picasso.with(MapsActivity.this).load(R.drawable.icon_triangle_up).placeholder(R.drawable.icon_triangle_down).noFade().into(listExpand);
                    }
                    else {
                        mapListFrame.setVisibility(View.GONE);

                        Picasso.with(MapsActivity.this).load(R.drawable.icon_triangle_down).noFade().into(listExpand);
                    }
                }
            }
        });

        spotName = findViewById(R.id.spotName);
        spotDistance = findViewById(R.id.distance);
        spotImage = findViewById(R.id.spotImage);

        googleMapBtn = findViewById(R.id.googleMapBtn);
        // Sends the current target to an external map app through a geo: intent, in the same mode
        // order as elsewhere. In list mode the selected spot is used, and the index is checked
        // against the list size first.
        googleMapBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                if (spotList != null) {
                    if (selectedMarker >= 0) {
                        if (spotList.size() > selectedMarker) {
                            Spot spot = spotList.get(selectedMarker);
                            if (spot != null) {
                                String lat = Double.toString(spot.getLat());
                                String lng = Double.toString(spot.getLng());

                                try
                                {
                                    startActivity(viewOnMap(lat, lng, spot.getName()));
                                }
                                catch (ActivityNotFoundException e)
                                {
                                    Toast.makeText(getApplicationContext(),"未安裝可用的外部地圖應用程式",Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
                else {
                    if (spot != null) {
                        String lat = Double.toString(spot.getLat());
                        String lng = Double.toString(spot.getLng());

                        try
                        {
                            startActivity(viewOnMap(lat, lng, spot.getName()));
                        }
                        catch (ActivityNotFoundException e)
                        {
                            Toast.makeText(getApplicationContext(),"未安裝可用的外部地圖應用程式",Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if (mapSpot != null) {
                        String lat = Double.toString(mapSpot.getLat());
                        String lng = Double.toString(mapSpot.getLng());

                        try
                        {
                            startActivity(viewOnMap(lat, lng, mapSpot.getName()));
                        }
                        catch (ActivityNotFoundException e)
                        {
                            Toast.makeText(getApplicationContext(),"未安裝可用的外部地圖應用程式",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        directionBtn = findViewById(R.id.directionBtn);
        // The direction button only recentres the camera on the current target.
        directionBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                centerToTargetLocation();

            }
        });


        int size = (int) BitmapUtils.convertDpToPixel(this, 34);
        Picasso.with(this).load(R.drawable.icon_spot_unchecked).resize(size, 0);
        int size2 = (int) BitmapUtils.convertDpToPixel(this, 50);
        Picasso.with(this).load(R.drawable.icon_spot_checked).resize(size2, 0);
    }

    /**
     * Builds the collapsible spot list for list mode. An empty list gets no list at all, so
     * mapListFrame stays null and the panel toggle ignores taps.
     */
    private void initMapList() {
        if (spotList != null) {
            if (spotList.size() > 0) {

                mapListFrame = findViewById(R.id.mapListFrame);
                mapListFrame.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                        // Tapping the open list frame collapses it and restores the down arrow.
                        mapListFrame.setVisibility(View.GONE);

                        Picasso.with(MapsActivity.this).load(R.drawable.icon_triangle_down).noFade().into(listExpand);
                    }
                });

                listExpand = findViewById(R.id.listExpand);
                listExpand.setVisibility(View.VISIBLE);
                Picasso.with(this).load(R.drawable.icon_triangle_down).noFade().into(listExpand);

                mapListView = findViewById(R.id.mapListView);
                // The adapter keeps the same spotList object, so the distance strings written by
                // updateDistance appear in its rows.
                mapListAdapter = new MapListAdapter(this, spotList);
                mapListView.setAdapter(mapListAdapter);
                mapListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                        // Markers are rebuilt only when the selection changes: the map is cleared
                        // and every marker is re-added with the new one highlighted. Tapping the
                        // already selected row just recentres the camera and closes the list.
                        if (position != selectedMarker) {
                            selectedMarker = position;

                            removeMarkers();
                            updateMarkers();
                        }
                        centerToTargetLocation();

                        mapListFrame.setVisibility(View.GONE);
                        Picasso.with(MapsActivity.this).load(R.drawable.icon_triangle_down).noFade().into(listExpand);
                    }
                });
            }
        }
    }

    /**
     * Fills the bottom panel with the target's name, picture and distance from the user, in the
     * same mode order as the rest of the activity. It runs when markers are rebuilt for a selected
     * spot and after every location fix.
     */
    private void updateDisplaySpot() {
        if (spotList != null) {
            if (selectedMarker >= 0) {
                if (spotList.size() > selectedMarker) {
                    Spot spot = spotList.get(selectedMarker);
                    if (spot != null) {
                        spotName.setText(spot.getName());

                        String imageUrl = spot.getImageUrl();
                        if (imageUrl != null && imageUrl.length() > 0) {
                            int size = (int) BitmapUtils.convertDpToPixel(this, 200);
                            // A width of 200 dp with height 0 lets Picasso keep the picture's
                            // aspect ratio; the default image shows while it downloads.
                            Picasso.with(this).load(imageUrl).resize(size, 0).placeholder(R.drawable.image_default).into(spotImage);
                        }
                        else {
                            Picasso.with(this).load(R.drawable.image_default).into(spotImage);
                        }

                        if (userLatLng != null) {
                            float[] results = new float[1];
                            // distanceBetween writes the distance in metres into results[0]; the
                            // int cast drops the fraction.
                            Location.distanceBetween(userLatLng.latitude, userLatLng.longitude, spot.getLat(), spot.getLng(), results);

                            int distance = (int) results[0];
                            String distanceString = getString(R.string.distance) + " " + Integer.toString(distance) + " " + getString(R.string.meter);
                            // For example, 1534.7 m becomes 1534, which is at least 1000, so 1534
                            // / 1000f = 1.534 prints as 1.53 with the kilometre label; 999.9 m
                            // stays 999 with the metre label. String.format uses the default
                            // locale, so the decimal separator follows the device.
                            if (distance >= 1000) {
                                String result = String.format("%.2f", distance/1000f);
                                distanceString = getString(R.string.distance) + " " + result + " " + getString(R.string.kilometer);
                            }
                            spotDistance.setText(distanceString);
                        }
                        else {
                            // Without a fix the distance is cleared so no stale value stays on
                            // screen.
                            spotDistance.setText(null);
                        }
                    }
                }
            }
        }
        else if (spot != null) {
            spotName.setText(spot.getName());

            String imageUrl = spot.getImageUrl();
            if (imageUrl != null && imageUrl.length() > 0) {
                int size = (int) BitmapUtils.convertDpToPixel(this, 200);
                Picasso.with(this).load(imageUrl).resize(size, 0).placeholder(R.drawable.image_default).into(spotImage);
            }

            if (userLatLng != null) {
                float[] results = new float[1];
                Location.distanceBetween(userLatLng.latitude, userLatLng.longitude, spot.getLat(), spot.getLng(), results);

                int distance = (int) results[0];
                String distanceString = getString(R.string.distance) + " " + Integer.toString(distance) + " " + getString(R.string.meter);
                if (distance >= 1000) {
                    String result = String.format("%.2f", distance/1000f);
                    distanceString = getString(R.string.distance) + " " + result + " " + getString(R.string.kilometer);
                }
                spotDistance.setText(distanceString);
            }
            else {
                spotDistance.setText(null);
            }
        }
        else if (mapSpot != null) {
            spotName.setText(mapSpot.getName());

            // A locked map spot shows a hint image instead of its own picture.
            if (mapSpot.isLocked() == false) {
                Uri imageUrl = Uri.parse(mapSpot.getImageUri());
                if (imageUrl != null && imageUrl.toString().length() > 0) {
                    int size = (int) BitmapUtils.convertDpToPixel(this, 200);
                    Picasso.with(this).load(imageUrl).resize(size, 0).placeholder(R.drawable.image_default).into(spotImage);
                }
            }
            else {
                int size = (int) BitmapUtils.convertDpToPixel(this, 200);
                Picasso.with(this).load(R.drawable.image_stage_hint).resize(size, 0).placeholder(R.drawable.image_default).into(spotImage);
            }

            if (userLatLng != null) {
                float[] results = new float[1];
                Location.distanceBetween(userLatLng.latitude, userLatLng.longitude, mapSpot.getLat(), mapSpot.getLng(), results);

                int distance = (int) results[0];
                String distanceString = getString(R.string.distance) + " " + Integer.toString(distance) + " " + getString(R.string.meter);
                if (distance >= 1000) {
                    String result = String.format("%.2f", distance/1000f);
                    distanceString = getString(R.string.distance) + " " + result + " " + getString(R.string.kilometer);
                }
                spotDistance.setText(distanceString);
            }
            else {
                spotDistance.setText(null);
            }
        }
    }

    /**
     * Markers are added first, then rotation and zoom are limited, then the camera moves to the
     * target and the location layer is requested. enableMyLocation may ask for permission instead,
     * and polling starts only once access is granted.
     */
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        this.updateMarkers();

        mMap.getUiSettings().setRotateGesturesEnabled(false);
        // Stops zooming out beyond level 13; every camera move in this class animates to zoom 17.
        mMap.setMinZoomPreference(13.0f);
        mMap.setOnMarkerClickListener(this);

        this.centerToTargetLocation();
        this.enableMyLocation();
    }

    /**
     * Adds one marker per target to mMap. Each marker is added only inside onBitmapLoaded, after
     * Picasso delivers its icon, so markers appear shortly after this returns and a spot whose
     * icon fails to load gets no marker. Callers that rebuild clear the map first with
     * removeMarkers.
     */
    private void updateMarkers() {
        if (spotList != null) {
            // Drops the targets from the previous rebuild so they can be released.
            mapTargets.clear();
            for (final Spot spot: spotList) {
                // indexOf returns the first equal entry, so equal spots would share an index. This
                // index is stored as the marker tag and read back by onMarkerClick.
                final int index = spotList.indexOf(spot);
                boolean checked = (index == selectedMarker);

                if (checked == true) {
                    selectedMapTarget = new Target() {
                        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
                            Marker marker = mMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(spot.getLat(), spot.getLng()))
                                    .title(spot.getName()));
                            marker.setIcon(bitmapDescriptor);
                            // The tag is the position in spotList, cast back to an int in
                            // onMarkerClick to select or open the spot.
                            marker.setTag(index);
                        }

                        public void onBitmapFailed(Drawable errorDrawable) {
                        }

                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    };

                    int size = (int) BitmapUtils.convertDpToPixel(MapsActivity.this, 50);
                    // The selected spot's icon is 50 dp wide and the others 34 dp, which sets the
                    // highlighted one apart.
                    Picasso.with(this).load(R.drawable.icon_spot_checked).resize(size, 0).into(selectedMapTarget);

                    // Refreshes the panel for the newly selected spot without waiting for the next
                    // location fix.
                    updateDisplaySpot();
                }
                else {
                    mapTarget = new Target() {
                        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
                            Marker marker = mMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(spot.getLat(), spot.getLng()))
                                    .title(spot.getName()));
                            marker.setIcon(bitmapDescriptor);
                            marker.setTag(index);
                        }

                        public void onBitmapFailed(Drawable errorDrawable) {
                        }

                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    };

                    int size2 = (int) BitmapUtils.convertDpToPixel(MapsActivity.this, 34);
                    // Added to the list before the load starts, so the target is strongly held for
                    // the whole download.
                    mapTargets.add(mapTarget);
                    Picasso.with(this).load(R.drawable.icon_spot_unchecked).resize(size2, 0).into(mapTarget);
                }
            }
        }
        else if (spot != null) {
            selectedMapTarget = new Target() {
                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                    BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
                    Marker marker = mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(spot.getLat(), spot.getLng()))
                            .title(spot.getName()));
                    marker.setIcon(bitmapDescriptor);
                    // Single-spot markers carry tag 0, equal to the initial selectedMarker, so
                    // tapping them never triggers a rebuild.
                    marker.setTag(0);
                }

                public void onBitmapFailed(Drawable errorDrawable) {
                }

                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };

            int size = (int) BitmapUtils.convertDpToPixel(MapsActivity.this, 34);
            // The single-spot modes use the checked icon, but at the 34 dp size of unselected
            // markers.
            Picasso.with(this).load(R.drawable.icon_spot_checked).resize(size, 0).into(selectedMapTarget);

            updateDisplaySpot();
        }
        else if (mapSpot != null) {
            selectedMapTarget = new Target() {
                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                    BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
                    Marker marker = mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(mapSpot.getLat(), mapSpot.getLng()))
                            .title(mapSpot.getName()));
                    marker.setIcon(bitmapDescriptor);
                    marker.setTag(0);
                }

                public void onBitmapFailed(Drawable errorDrawable) {
                }

                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };

            int size = (int) BitmapUtils.convertDpToPixel(MapsActivity.this, 34);
            Picasso.with(this).load(R.drawable.icon_spot_checked).resize(size, 0).into(selectedMapTarget);
        }
    }

    /**
     * GoogleMap.clear() removes every marker and any drawn polyline; it is called only in list
     * mode, where no route is drawn.
     */
    private void removeMarkers() {
        if (this.mMap != null) {
            this.mMap.clear();
        }
    }

    /**
     * Returns true only when fine location is already granted and the map exists. Otherwise it
     * either asks for the permission or, with no map yet, returns false and does nothing.
     */
    private boolean enableMyLocation() {
        // 1. Check if permissions are granted, if so, enable the my location layer
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // The request is tagged with LOCATION_PERMISSION_REQUEST_CODE, the code
            // onRequestPermissionsResult filters on.
            PermissionUtils.requestPermission(this, LOCATION_PERMISSION_REQUEST_CODE, Manifest.permission.ACCESS_FINE_LOCATION, true);
            return false;
        }

        if (mMap != null) {
            // Access to the location has been granted to the app.
            mMap.setMyLocationEnabled(true);
            // Safe to call repeatedly, since startLocationPolling starts at most one chain.
            startLocationPolling();

            return true;
        }

        return false;
    }

    /**
     * Any denied entry, or an empty result from an interrupted request, opens a dialog that leads
     * to the app's system settings. Otherwise the location layer is enabled and polling starts,
     * provided the map is ready.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != LOCATION_PERMISSION_REQUEST_CODE) {
            return;
        }

        if (grantResults.length > 0) {
            boolean denied = false;

            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    denied = true;
                    break;
                }
            }

            if (denied == true) {
                // Dismisses any earlier dialog so repeated denials do not stack dialogs.
                if (permissionDialog != null) {
                    permissionDialog.dismiss();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.permission_hint)
                        .setPositiveButton(R.string.permission_setting, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // A package: URI with this app's package name opens its own
                                // details page in system settings.
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                permissionDialog.dismiss();
                            }
                        });

                permissionDialog = builder.create();
                permissionDialog.show();
            }
            else {
                if (mMap != null) {
                    // setMyLocationEnabled needs the location permission and throws
                    // SecurityException without it; the exception is only logged, and polling is
                    // started regardless.
                    try
                    {
                        // Access to the location has been granted to the app.
                        mMap.setMyLocationEnabled(true);
                    }
                    catch (SecurityException ex)
                    {
                        ex.printStackTrace();
                    }

                    startLocationPolling();
                }
            }
        }
        else {
            if (permissionDialog != null) {
                permissionDialog.dismiss();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.permission_hint)
                    .setPositiveButton(R.string.permission_setting, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            permissionDialog.dismiss();
                        }
                    });

            permissionDialog = builder.create();
            permissionDialog.show();
        }
    }

    /**
     * Polls the fused provider's cached last location. Each success callback updates the user
     * position, refreshes the list distances or the route for the current mode and the panel, then
     * schedules itself again after 3000 ms. One call therefore starts a chain that ends only when
     * the activity is finishing or a SecurityException is thrown.
     */
    private void getLastLocation() {
        try {
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        public void onSuccess(Location location) {

                            // The chain's stop condition; without it the polls would keep running
                            // after the screen closes.
                            if (isFinishing() == true) {
                                return;
                            }

                            // Got last known location. In some rare situations this can be null.
                            Location previousLocation = userLocation;
                            // A null location means no cached fix yet; the update is skipped but
                            // the next poll is still scheduled.
                            if (location != null) {
                                userLocation = location;
                                userLatLng = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());

                                if (spotList != null) {
                                    if (mapListAdapter != null) {
                                        // List mode only refreshes the list distances; no route is
                                        // drawn for a list.
                                        mapListAdapter.updateDistance(userLatLng);
                                    }
                                }
                                else if (spot != null) {
                                    // Each fix in single-spot mode requests a fresh route, so
                                    // while the screen is open a Directions request goes out about
                                    // every three seconds.
                                    showMapRoute();
                                }
                                else if (mapSpot != null) {
                                    showMapMarkerRoute();
                                }

                                updateDisplaySpot();
                            }

                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    getLastLocation();
                                }
                            }, 3000);
                        }
                    });
        }
        catch (SecurityException ex)
        {
            // Resetting the flag lets a later startLocationPolling call begin a new chain.
            ex.printStackTrace();
            locationPolling = false;
        }
    }

    /**
     * Both enableMyLocation and onRequestPermissionsResult call this, and the flag keeps them from
     * starting two parallel polling chains.
     */
    private void startLocationPolling() {
        if (!locationPolling) {
            locationPolling = true;
            getLastLocation();
        }
    }

    private void centerToLocation() {
        if (mMap != null) {
            if (userLocation != null) {
                // Snaps the bearing back to north at the current position first, so the animation
                // that follows to zoom 17 starts from an unrotated view.
                CameraPosition mCameraPosition = CameraPosition.builder(mMap.getCameraPosition()).bearing(0).build();
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));

                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(userLatLng, 17));
            }
            else {
                // With no fix yet, a true result means permission is granted and the layer is on,
                // so the user is told there is no location; a false result means the permission
                // request is showing instead.
                boolean enable = enableMyLocation();
                if (enable == true) {
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.no_location, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        }
    }

    /**
     * Same two-step camera move as centerToLocation, aimed at the selected list spot, the single
     * Spot or the MapSpot, in that order.
     */
    private void centerToTargetLocation() {
        if (mMap != null) {
            if (spotList != null) {
                if (selectedMarker >= 0) {
                    if (spotList.size() > selectedMarker) {
                        Spot spot = spotList.get(selectedMarker);
                        if (spot != null) {
                            CameraPosition mCameraPosition = CameraPosition.builder(mMap.getCameraPosition()).bearing(0).build();
                            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));

                            LatLng targetLatLng = new LatLng(spot.getLat(), spot.getLng());
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(targetLatLng, 17));
                        }
                    }
                }
            }
            else if (spot != null) {
                CameraPosition mCameraPosition = CameraPosition.builder(mMap.getCameraPosition()).bearing(0).build();
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));

                LatLng targetLatLng = new LatLng(spot.getLat(), spot.getLng());
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(targetLatLng, 17));
            }
            else if (mapSpot != null) {
                CameraPosition mCameraPosition = CameraPosition.builder(mMap.getCameraPosition()).bearing(0).build();
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));

                LatLng targetLatLng = new LatLng(mapSpot.getLat(), mapSpot.getLng());
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(targetLatLng, 17));
            }
        }
    }

    public boolean onMarkerClick(final Marker marker) {
        // The tag is the spot index set in updateMarkers. Tapping an unselected marker selects it
        // and rebuilds the markers, which also refreshes the panel; tapping the selected one again
        // opens InfoActivity with the type and that Spot. In the single-spot modes the tag is 0
        // and spotList is null, so a tap does nothing.
        int index = (int) marker.getTag();
        if (index != selectedMarker) {
            selectedMarker = index;

            removeMarkers();
            updateMarkers();
        }
        else if (spotList != null && spotList.size() > index) {
            Intent intentSpotInfo = new Intent(MapsActivity.this, InfoActivity.class);
            intentSpotInfo.putExtra("type", type);
            intentSpotInfo.putExtra("spot", spotList.get(index));
            startActivity(intentSpotInfo);
        }

        // Return true to consume the event and skip the default marker behavior.
        return true;
    }

    /**
     * Haversine great-circle distance in kilometres. For two points one degree of latitude apart,
     * dLat = 0.017453 rad, a = sin²(0.0087265) ≈ 7.615e-5, c = 2·asin(√a) ≈ 0.017453, giving 6371
     * × 0.017453 ≈ 111.19 km.
     */
    public double calculationByDistance(LatLng StartP, LatLng EndP) {
        int Radius = 6371;// radius of earth in Km
        double lat1 = StartP.latitude;
        double lat2 = EndP.latitude;
        double lon1 = StartP.longitude;
        double lon2 = EndP.longitude;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.asin(Math.sqrt(a));
        double valueResult = Radius * c;
        double km = valueResult / 1;
        // The "####" pattern rounds to whole numbers only for the log line; the returned value is
        // the unrounded Radius * c.
        DecimalFormat newFormat = new DecimalFormat("####");
        int kmInDec =  Integer.valueOf(newFormat.format(km));
        double meter = valueResult % 1000;
        int meterInDec= Integer.valueOf(newFormat.format(meter));
        Log.i("Radius Value", ""+valueResult + "   KM  " + kmInDec
                + " Meter   " + meterInDec);

        return Radius * c;
    }

    //自定義地圖APP連結
    public Intent viewOnMap(String lat, String lng, String label)
    {
        // Builds a geo: URI that centres on the point and labels it. For "A (B)" at 25.03,121.56
        // this gives geo:25.03,121.56?q=25.03,121.56(A%20%28B%29). Uri.encode leaves parentheses
        // as they are, and parentheses delimit the label, so they are escaped by hand.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("geo:%s,%s?q=%s,%s(%s)", lat, lng, lat, lng, Uri.encode(label).replace("(", "%28").replace(")", "%29"))));
    }

    /**
     * Only called from the poll after a fix, so userLatLng is set when this runs.
     */
    private void showMapRoute()
    {
        //產生搜尋路線連結字串
        String url = getDirectionsUrl(userLatLng, new LatLng(spot.getLat(), spot.getLng()));
        //透過非同步方法搜尋路徑並畫在地圖上
        new MapsActivity.DownloadTask().execute(url);
    }

    private void showMapMarkerRoute()
    {
        //產生搜尋路線連結字串
        String url = getDirectionsUrl(userLatLng, new LatLng(mapSpot.getLat(), mapSpot.getLng()));
        //透過非同步方法搜尋路徑並畫在地圖上
        new MapsActivity.DownloadTask().execute(url);
    }

    /**
     * For an origin of (25.0, 121.5) and a destination of (25.1, 121.6) the query is
     * origin=25.0,121.5&destination=25.1,121.6&sensor=false, appended to the Directions JSON
     * endpoint.
     */
    private String getDirectionsUrl(LatLng origin, LatLng dest)
    {
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;//起點latlng用逗號分隔
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;//終點latlng
        String sensor = "sensor=false";//sensor啟用GPS
        String parameters = str_origin + "&" + str_dest + "&" + sensor;//全部參數串連
        //json是回傳的格式
        String url = "https://maps.googleapis.com/maps/api/directions/json?" + parameters;

        return url;
    }

    //下載Google Direction API回傳的JSON字串
    private String downloadUrl(String strUrl) throws IOException
    {
        // Returns the response body as one string, with lines joined without newlines, which is
        // fine for JSON. Errors while connecting or reading are logged and give an empty string;
        // only closing the stream can throw the declared IOException.
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try
        {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();

            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = br.readLine()) != null)
            {
                sb.append(line);
            }
            data = sb.toString();
            br.close();
        }
        catch (Exception e)
        {
            Log.d("Exception downloading", e.toString());
        }
        finally
        {
            if (iStream != null)
                iStream.close();
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return data;
    }

    //讀取google路線的JSON格式，並畫在map上
    private class DownloadTask extends AsyncTask<String, Void, String>
    {

        /**
         * Runs off the UI thread and uses only the first URL; any failure ends in an empty string
         * instead of an exception.
         */
        @Override
        protected String doInBackground(String... url)
        {
            String data = "";
            try
            {
                // 讀取url
                data = downloadUrl(url[0]);
            }
            catch (Exception e)
            {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        /**
         * Runs on the UI thread and chains the parsing into a ParserTask. An empty result makes
         * the JSONObject constructor throw there, so nothing is drawn.
         */
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            //得到路線後，畫在地圖上
            //ParserTask.execute--> doinbackground --> onPostExecute
            new MapsActivity.ParserTask().execute(result);
        }
    }

    /**
     * A class to parse the Google Directions in JSON format
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>>
    {

        // Parsing the data in non-ui thread
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData)
        {
            // Returns the parsed routes, each a list of maps with "lat" and "lng" strings, or null
            // if parsing fails for any reason.
            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;
            try
            {
                jObject = new JSONObject(jsonData[0]);

                DirectionsJSONParser parser = new DirectionsJSONParser();
                //解析路線，result取得每個點的經緯度
                routes = parser.parse(jObject);

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result)
        {
            // Each route gets new options with width 10 px and the primary colour, so after the
            // loop only the last route's points remain.
            ArrayList<LatLng> points;
            PolylineOptions lineOptions = null;
            MarkerOptions markerOptions = new MarkerOptions();

            if (result != null)
            {
                // Traversing through all the routes
                for (int i = 0; i < result.size(); i++)
                {
                    points = new ArrayList<LatLng>();
                    //lineOptions 存著路線上的點，用來畫線
                    lineOptions = new PolylineOptions();

                    // Fetching i-th route
                    List<HashMap<String, String>> path = result.get(i);

                    // 將點的座標加進path(點的集合）
                    for (int j = 0; j < path.size(); j++)
                    {
                        HashMap<String, String> point = path.get(j);

                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);
                        points.add(position);
                    }

                    // 將點的集合加進lineOptions
                    lineOptions.width(10);
                    lineOptions.color(ContextCompat.getColor(MapsActivity.this, R.color.colorPrimary));
                    lineOptions.addAll(points);
                }
            }

            // Drawing polyline in the Google Map for the last route
            if (lineOptions != null) {
                // Removes the previous route so each poll replaces the line instead of stacking
                // another one on top.
                if (routePolyline != null)
                    routePolyline.remove();
                routePolyline = mMap.addPolyline(lineOptions);
            }
        }
    }

    /**
     * Rows show each spot's name, its last stored distance string and its picture. displayList is
     * the same list object that was passed in, while originalList is a separate copy of its
     * entries.
     */
    class MapListAdapter extends BaseAdapter {
        List<Spot> displayList;
        private Context mContext;
        private LayoutInflater inflator;
        ArrayList<Spot> originalList;

        MapListAdapter(Context context, List<Spot> itemList) {
            mContext = context;

            inflator = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            displayList = itemList;

            originalList = new ArrayList();
            originalList.addAll(itemList);
        }

        @Override
        public int getCount() {
            return displayList.size();
        }

        @Override
        public Spot getItem(int position) {
            return displayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids; the list is never reordered here.
            return position;
        }

        /**
         * Reuses recycled row views: a new row is inflated once and its child views are cached in
         * a MainListHolder tag, so later binds skip findViewById.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            MainListHolder holder = null;
            View view;
            if (convertView == null) {
                holder = new MainListHolder();

                view = inflator.inflate(R.layout.view_map_list, null);

                holder.name = (TextView) view.findViewById(R.id.spotName);
                holder.distance = (TextView) view.findViewById(R.id.distance);
                holder.image = (ImageView) view.findViewById(R.id.spotImage);

                view.setTag(holder);
            }
            else {//if there is holder

                holder = (MainListHolder) convertView.getTag();
                view = convertView;
            }

            holder.name.setText(displayList.get(position).getName());
            holder.distance.setText(displayList.get(position).getDistance());

            String imageUrl = displayList.get(position).getImageUrl();

            int size = (int) BitmapUtils.convertDpToPixel(mContext, 200);
            if (imageUrl != null && imageUrl.length() > 0) {
                // Same 200 dp-wide, aspect-keeping load as the panel; rows without a URL get the
                // default image.
                Picasso.with(mContext).load(imageUrl).resize(size, 0).placeholder(R.drawable.image_default).into(holder.image);
            }
            else {
                Picasso.with(mContext).load(R.drawable.image_default).noFade().into(holder.image);
            }

            return view;
        }

        /**
         * Writes a formatted distance into every Spot using the panel's rule, e.g. 2500 m becomes
         * 2.50 with the kilometre label. notifyDataSetChanged then redraws the visible rows, which
         * read the strings back through getDistance. It is called on every location fix in list
         * mode.
         */
        public void updateDistance(final LatLng userLatLng) {
            for (Spot spot: displayList) {
                float[] results = new float[1];
                Location.distanceBetween(userLatLng.latitude, userLatLng.longitude, spot.getLat(), spot.getLng(), results);

                int distance = (int) results[0];
                String distanceString = getString(R.string.distance) + " " + Integer.toString(distance) + " " + getString(R.string.meter);
                if (distance >= 1000) {
                    String result = String.format("%.2f", distance/1000f);
                    distanceString = getString(R.string.distance) + " " + result + " " + getString(R.string.kilometer);
                }
                spot.setDistance(distanceString);
            }

            notifyDataSetChanged();
        }

        /**
         * Holds one row's child views; stored as the row's tag by getView.
         */
        class MainListHolder
        {
            private TextView name;
            private TextView distance;
            private ImageView image;
        }
    }
}
