package com.google.android.gms.maps;

/** Stand-in for Google Maps' OnMapReadyCallback (the map renderer needs Google's services). */
public interface OnMapReadyCallback {
  void onMapReady(GoogleMap googleMap);
}
