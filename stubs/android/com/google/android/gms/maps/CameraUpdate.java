package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Stand-in for Google Maps' CameraUpdate: the target, zoom and bearing to move to (NaN keeps one). */
public final class CameraUpdate {

  final LatLng target;
  final float zoom;
  final float bearing;

  CameraUpdate(LatLng target, float zoom, float bearing) {
    this.target = target;
    this.zoom = zoom;
    this.bearing = bearing;
  }
}
