package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's CallbackManager (login needs Facebook's servers): the login
 * stand-in answers without a login screen, so no screen result is for it.
 */
public class CallbackManager {

  public static class Factory {
    public static CallbackManager create() {
      return new CallbackManager();
    }
  }

  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    return false;
  }
}
