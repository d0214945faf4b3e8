package com.lorrelin.jinsha.utility;

import org.json.JSONObject;

public class TextUtils {

    /**
     * The file name without its folders and extension: "file:///a/b/12_x.jpg" gives "12_x"; null gives null.
     */
    public static String getBaseName(String path) {
        if (path == null) return null;
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot == -1 ? name : name.substring(0, dot);
    }

    public static boolean isValidJSONObject(String text) {
        try {
            new JSONObject(text);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
