package com.lorrelin.jinsha.asynctask;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;

import com.lorrelin.jinsha.utility.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Saves a screenshot as fileName.jpg in the screenshot folder (made when missing) off the main
 * thread, adds it to the gallery and hands its file uri to the callback, or "error" when saving
 * failed. It starts itself when constructed.
 */
public class ScreenShotFilesMkdirAsynctask extends AsyncTask<Void, Void, String> {

    public interface FilesMkdirMethod {
        void afterFilesMkdir(String fileUrl);
    }

    private final Activity context;
    private final FilesMkdirMethod callback;
    private final Bitmap screenCapture;
    private final String fileName;

    public ScreenShotFilesMkdirAsynctask(Activity context, FilesMkdirMethod callback, Bitmap screenCapture, String fileName) {
        this.context = context;
        this.callback = callback;
        this.screenCapture = screenCapture;
        this.fileName = fileName;
        execute();
    }

    @Override
    protected String doInBackground(Void... voids) {
        File folder = new File(Constant.SCREENSHOT_FOLDER_PATH);
        folder.mkdirs();
        File file = new File(folder, fileName + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            screenCapture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            return "error";
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
        return "file://" + file.getPath();
    }

    @Override
    protected void onPostExecute(String fileUrl) {
        callback.afterFilesMkdir(fileUrl);
    }
}
