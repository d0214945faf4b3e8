package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' Marker: the options it was added with, its icon and its tag. */
public final class Marker {

  public final MarkerOptions options;
  public BitmapDescriptor icon;
  private Object tag;

  public Marker(MarkerOptions options) {
    this.options = options;
  }

  public void setIcon(BitmapDescriptor icon) {
    this.icon = icon;
  }

  public void setTag(Object tag) {
    this.tag = tag;
  }

  public Object getTag() {
    return tag;
  }
}
