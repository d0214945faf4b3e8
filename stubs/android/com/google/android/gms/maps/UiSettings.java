package com.google.android.gms.maps;

/** Stand-in for Google Maps' UiSettings: keeps the rotate-gesture setting. */
public final class UiSettings {

  public boolean rotateGesturesEnabled = true;

  public void setRotateGesturesEnabled(boolean enabled) {
    rotateGesturesEnabled = enabled;
  }
}
