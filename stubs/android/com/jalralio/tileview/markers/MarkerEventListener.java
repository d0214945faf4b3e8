package com.jalralio.tileview.markers;

import android.view.View;

/** Stand-in for the tiled-map library's marker tap listener (served nowhere). */
public interface MarkerEventListener {
  void onMarkerTap(View view, int x, int y);
}
