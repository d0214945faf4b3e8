package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' CameraPosition: target, zoom and bearing. */
public final class CameraPosition {

  public final LatLng target;
  public final float zoom;
  public final float bearing;

  /**
   * No tilt here: Google Maps' constructor also takes a tilt, between zoom and bearing.
   */
  public CameraPosition(LatLng target, float zoom, float bearing) {
    this.target = target;
    this.zoom = zoom;
    this.bearing = bearing;
  }

  public static Builder builder(CameraPosition position) {
    return new Builder(position);
  }

  public static final class Builder {
    private final LatLng target;
    private final float zoom;
    private float bearing;

    Builder(CameraPosition position) {
      target = position.target;
      zoom = position.zoom;
      bearing = position.bearing;
    }

    public Builder bearing(float bearing) {
      this.bearing = bearing;
      return this;
    }

    public CameraPosition build() {
      return new CameraPosition(target, zoom, bearing);
    }
  }
}
