package com.google.android.gms.maps.model;

import java.util.List;

/** Stand-in for Google Maps' Polyline: a line on the map that remove() takes off it again. */
public final class Polyline {

  private final List<PolylineOptions> lines;
  private final PolylineOptions options;

  public Polyline(List<PolylineOptions> lines, PolylineOptions options) {
    this.lines = lines;
    this.options = options;
  }

  public void remove() {
    lines.remove(options);
  }
}
