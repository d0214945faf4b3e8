package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Facebook SDK's Graph request (it needs Facebook's servers): the "me" request
 * answers, on the main thread, with the profile its access token carries.
 */
public class GraphRequest {

  public interface GraphJSONObjectCallback {
    void onCompleted(org.json.JSONObject object, GraphResponse response);
  }

  private final AccessToken accessToken;
  private final GraphJSONObjectCallback callback;

  private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
    this.accessToken = accessToken;
    this.callback = callback;
  }

  public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
    return new GraphRequest(accessToken, callback);
  }

  public void setParameters(Bundle parameters) {
  }

  public void executeAsync() {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        callback.onCompleted(accessToken.profile, new GraphResponse());
      }
    });
  }
}
