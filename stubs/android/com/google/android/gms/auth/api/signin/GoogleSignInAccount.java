/*
 * Values come through a public constructor here, which Play services' account class lacks.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/** Stand-in for Google sign-in's account (sign-in needs Google's services): id, name, e-mail, photo. */
public class GoogleSignInAccount {

  private final String id;
  private final String displayName;
  private final String email;
  private final Uri photoUrl;

  public GoogleSignInAccount(String id, String displayName, String email, Uri photoUrl) {
    this.id = id;
    this.displayName = displayName;
    this.email = email;
    this.photoUrl = photoUrl;
  }

  public String getId() {
    return id;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getEmail() {
    return email;
  }

  public Uri getPhotoUrl() {
    return photoUrl;
  }
}
