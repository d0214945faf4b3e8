package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's LoginManager (login needs Facebook's servers): a login answers
 * the last registered callback, on the main thread, with the account this is set up with, or is
 * cancelled when none is.
 */
public class LoginManager {

  private static final LoginManager INSTANCE = new LoginManager();
  public static AccessToken account;
  private FacebookCallback<LoginResult> callback;

  public static LoginManager getInstance() {
    return INSTANCE;
  }

  public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
    this.callback = callback;
  }

  public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
    final FacebookCallback<LoginResult> answer = callback;
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        if (account == null) answer.onCancel();
        else answer.onSuccess(new LoginResult(account));
      }
    });
  }

  public void logOut() {
  }
}
