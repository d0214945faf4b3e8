package com.lorrelin.jinsha.network;

import android.content.Context;
import android.util.Log;

import com.lorrelin.jinsha.utility.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking guide downloads for DownloadAllGameStageDataThread; call off the main thread. Each
 * returns the saved file's path when done, "null_string" when the server cannot be reached or does
 * not answer with the file, and "cancel" when the downloading thread is interrupted. A download
 * that does not finish leaves no file and keeps the one already there.
 */
public class DownloadServerFile {
    private static final String TAG = "DownloadServerFile";

    public interface setInfoProgress {
        void setProgressMethod(int downloadProgress);
    }

    /**
     * The guide zip to ZIP_FOLDER_PATH + "guide_" + gameId + ".zip", for FilesUnPack. Progress
     * runs from 0 to 80; unpacking takes the rest. notify, from and id are not read (callers pass
     * null, their screen and the game id again).
     */
    public static String downloadAllDataFile(Object notify, int gameId, String zipUrl, Context con, setInfoProgress progress, int from, int id) {
        return download(zipUrl, new File(Constant.ZIP_FOLDER_PATH + "guide_" + gameId + ".zip"), progress);
    }

    /**
     * Only the guide's pop file, straight to IMAGE_FOLDER_PATH + gameId + "/pop.json", where
     * FilesReader.readSQLiteGameData reads it; the guide's other files stay as they are.
     */
    public static String downloadPopFile(Object notify, int gameId, String popUrl, Context con, setInfoProgress progress, int from, int id) {
        return download(popUrl, new File(Constant.IMAGE_FOLDER_PATH + gameId + "/pop.json"), progress);
    }

    private static String download(String fileUrl, File target, setInfoProgress progress) {
        File part = new File(target.getPath() + ".part");
        HttpURLConnection conn = null;
        try {
            target.getParentFile().mkdirs();
            conn = (HttpURLConnection) new URL(fileUrl).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "null_string";
            }
            long total = conn.getContentLengthLong();
            long done = 0;
            byte[] buffer = new byte[8192];
            int len;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                while ((len = in.read(buffer)) > 0) {
                    if (Thread.currentThread().isInterrupted()) {
                        out.close();
                        part.delete();
                        return "cancel";
                    }
                    out.write(buffer, 0, len);
                    done += len;
                    if (progress != null && total > 0) {
                        progress.setProgressMethod((int) (done * 80 / total));
                    }
                }
            }
            if (!part.renameTo(target)) {
                part.delete();
                return "null_string";
            }
            return target.getPath();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            part.delete();
            return "null_string";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
