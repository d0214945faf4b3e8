package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Maps' MapView (the map renderer needs Google's services): a plain view
 * whose GoogleMap keeps what it is given; the lifecycle calls have nothing to do.
 */
public class MapView extends FrameLayout {

  private final GoogleMap map = new GoogleMap();

  public MapView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void getMapAsync(final OnMapReadyCallback callback) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        callback.onMapReady(map);
      }
    });
  }

  public void onCreate(Bundle savedInstanceState) {
  }

  public void onSaveInstanceState(Bundle outState) {
  }

  public void onResume() {
  }

  public void onPause() {
  }

  public void onLowMemory() {
  }

  public void onDestroy() {
  }
}
