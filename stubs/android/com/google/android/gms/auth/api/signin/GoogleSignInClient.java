package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Stand-in for Google sign-in's client (sign-in needs Google's services). */
public class GoogleSignInClient {

  /** The sign-in screen the app starts for a result; its answer goes to getSignedInAccountFromIntent. */
  public Intent getSignInIntent() {
    return new Intent("com.google.android.gms.auth.api.signin.SIGN_IN");
  }

  public Task<Void> signOut() {
    return Tasks.forResult(null);
  }
}
