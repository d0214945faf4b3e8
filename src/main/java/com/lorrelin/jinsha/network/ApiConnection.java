package com.lorrelin.jinsha.network;

import org.apache.http.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Encodes request parameters for the app's API calls.
 */
public class ApiConnection {

    /**
     * url + "?" + the encoded pairs; a url that already ends with "?" gets none added.
     */
    public static String addGetDataToUrl(String url, List<NameValuePair> params) {
        if (!url.endsWith("?")) {
            url += "?";
        }
        return url + convertPostData(params);
    }

    /**
     * The pairs as an application/x-www-form-urlencoded body, name=value joined by "&". A null
     * value is sent empty.
     */
    public static String convertPostData(List<NameValuePair> params) {
        StringBuilder result = new StringBuilder();
        try {
            for (NameValuePair pair : params) {
                if (result.length() > 0) {
                    result.append('&');
                }
                String value = pair.getValue() == null ? "" : pair.getValue();
                result.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return result.toString();
    }
}
