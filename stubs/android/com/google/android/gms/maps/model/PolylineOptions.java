package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Google Maps' PolylineOptions: a line's points, width and colour. */
public final class PolylineOptions {

  public final List<LatLng> points = new ArrayList<>();
  /**
   * Defaults to 0 here; Google Maps' default width is 10.
   */
  public float width;
  public int color;

  public PolylineOptions addAll(Iterable<LatLng> points) {
    for (LatLng point : points) this.points.add(point);
    return this;
  }

  public PolylineOptions width(float width) {
    this.width = width;
    return this;
  }

  public PolylineOptions color(int color) {
    this.color = color;
    return this;
  }
}
