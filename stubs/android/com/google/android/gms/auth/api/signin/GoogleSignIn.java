package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google sign-in (it needs Google's services): a finished sign-in screen hands back
 * the account this is set up with; with none set up, or no answer, the sign-in fails as cancelled
 * (status 12501).
 */
public final class GoogleSignIn {

  public static GoogleSignInAccount account;

  private GoogleSignIn() {
  }

  public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
    return new GoogleSignInClient();
  }

  public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
    if (account == null || data == null) return Tasks.forException(new ApiException(new Status(12501)));
    return Tasks.forResult(account);
  }
}
