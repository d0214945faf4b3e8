package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance id (it needs Firebase's servers): the push token is the one
 * this is set up with, or one it makes for the app's install when first asked.
 */
public class FirebaseInstanceId {

  private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
  public static String token;

  public static FirebaseInstanceId getInstance() {
    return INSTANCE;
  }

  public String getToken() {
    if (token == null) token = "fcm-" + UUID.randomUUID();
    return token;
  }
}
