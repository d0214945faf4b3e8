package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's access token (login needs Facebook's servers): the token
 * string and the profile ("id", "name", "email", "picture") the user's Graph "me" request returns.
 */
public class AccessToken {

  private final String token;
  final JSONObject profile;

  public AccessToken(String token, JSONObject profile) {
    this.token = token;
    this.profile = profile;
  }

  public String getToken() {
    return token;
  }
}
