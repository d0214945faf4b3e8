package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Play services' fused location client (it needs Google's services): the last
 * location is the newest one the platform's LocationManager was given by any enabled provider,
 * or null. The caller holds the location permission.
 */
public class FusedLocationProviderClient {

  private final Context context;

  FusedLocationProviderClient(Context context) {
    this.context = context;
  }

  @SuppressWarnings("MissingPermission")
  public Task<Location> getLastLocation() {
    LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    Location last = null;
    for (String provider : manager.getProviders(true)) {
      Location l = manager.getLastKnownLocation(provider);
      if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
    }
    return Tasks.forResult(last);
  }
}
