/*
 * Posts the stored user icon to the server in one multipart/form-data request built by hand over
 * HttpURLConnection, then reads the whole reply as UTF-8 text. The call blocks until the server
 * answers or the 15-second connect or 30-second read timeout ends it.
 */
package com.lorrelin.jinsha.network;

import android.content.Context;
import android.util.Log;

import com.lorrelin.jinsha.utility.Constant;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking uploads; call off the main thread.
 */
public class UploadToServer {
    private static final String TAG = "UploadToServer";

    /**
     * Sends the local user icon (USER_FOLDER_PATH + "userImage.png", written by
     * FilesMkdir.mkdirsUserLocalIconFile) as a multipart form to the user's image endpoint. Returns
     * the server's answer, which holds "success" when it was stored, or "fail" when the file or
     * the connection fails.
     */
    public static String uploadUserImageFile(Context con, long userId) {
        // The boundary separates the form parts; deriving it from the current time makes it differ
        // from call to call.
        String boundary = "----" + System.currentTimeMillis();
        HttpURLConnection conn = null;
        // The icon file is opened before any connection is made, so a missing file throws first
        // and the catch turns it into "fail".
        try (InputStream file = new FileInputStream(Constant.USER_FOLDER_PATH + "userImage.png")) {
            conn = (HttpURLConnection) new URL("https://api.server.example/jinsha/api/user/" + userId + "/image").openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            // Part layout: the opening boundary line, the headers, a blank line, then the raw PNG
            // bytes; the closing boundary carries a trailing "--" to end the body.
            out.writeBytes("--" + boundary + "\r\n");
            out.writeBytes("Content-Disposition: form-data; name=\"image\"; filename=\"user_" + userId + ".png\"\r\n");
            out.writeBytes("Content-Type: image/png\r\n\r\n");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = file.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            out.writeBytes("\r\n--" + boundary + "--\r\n");
            out.close();

            // Any status other than 200 is reported as "fail" without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "fail";
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                while ((len = in.read(buffer)) > 0) {
                    answer.write(buffer, 0, len);
                }
            }
            return answer.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return "fail";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
