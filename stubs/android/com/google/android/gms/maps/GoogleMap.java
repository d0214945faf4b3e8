package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' GoogleMap (the map renderer needs Google's services): keeps the
 * markers, polylines and camera position it is given, and the marker click listener.
 */
public class GoogleMap {

  public interface OnMarkerClickListener {
    boolean onMarkerClick(Marker marker);
  }

  public final List<Marker> markers = new ArrayList<>();
  public final List<PolylineOptions> polylines = new ArrayList<>();
  public OnMarkerClickListener markerClickListener;
  public boolean myLocationEnabled;
  private final UiSettings uiSettings = new UiSettings();
  private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0);
  private float minZoom = 2;

  public Marker addMarker(MarkerOptions options) {
    Marker marker = new Marker(options);
    markers.add(marker);
    return marker;
  }

  public Polyline addPolyline(PolylineOptions options) {
    polylines.add(options);
    return new Polyline(polylines, options);
  }

  public void clear() {
    markers.clear();
    polylines.clear();
  }

  public CameraPosition getCameraPosition() {
    return camera;
  }

  public void moveCamera(CameraUpdate update) {
    camera = new CameraPosition(update.target == null ? camera.target : update.target,
        Float.isNaN(update.zoom) ? camera.zoom : Math.max(minZoom, update.zoom),
        Float.isNaN(update.bearing) ? camera.bearing : update.bearing);
  }

  /**
   * Jumps at once, where Google Maps animates over time.
   */
  public void animateCamera(CameraUpdate update) {
    moveCamera(update);
  }

  public void setMinZoomPreference(float zoom) {
    minZoom = zoom;
  }

  public void setMyLocationEnabled(boolean enabled) {
    myLocationEnabled = enabled;
  }

  public UiSettings getUiSettings() {
    return uiSettings;
  }

  /**
   * Only stored; Google Maps calls it on a marker tap, nothing here does.
   */
  public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    markerClickListener = listener;
  }
}
