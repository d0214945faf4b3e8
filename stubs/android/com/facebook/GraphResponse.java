package com.facebook;

/** Stand-in for the Facebook SDK's Graph response: the profile comes as the callback's object. */
public class GraphResponse {
}
