package com.google.firebase.iid;

/**
 * Stand-in for Firebase's instance id (it needs Firebase's servers): the push token is the one
 * this is set up with, null while none has been made.
 */
public class FirebaseInstanceId {

  private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
  public static String token;

  public static FirebaseInstanceId getInstance() {
    return INSTANCE;
  }

  public String getToken() {
    return token;
  }
}
