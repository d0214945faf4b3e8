package com.facebook;

import android.content.Context;

/** Stand-in for the Facebook SDK's entry point (login needs Facebook's servers): nothing to set up. */
public final class FacebookSdk {

  private FacebookSdk() {
  }

  public static void sdkInitialize(Context context) {
  }
}
