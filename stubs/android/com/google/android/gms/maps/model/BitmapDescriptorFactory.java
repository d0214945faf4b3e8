package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Stand-in for Google Maps' BitmapDescriptorFactory (the map renderer needs Google's services). */
public final class BitmapDescriptorFactory {

  private BitmapDescriptorFactory() {
  }

  public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
    return new BitmapDescriptor(bitmap);
  }
}
