package com.lorrelin.jinsha.asynctask;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;

/**
 * Lays the AR frame capture (cache) over the camera photo (surface) of the same size, off the main
 * thread, and hands the combined picture to the callback. It starts itself when constructed.
 */
public class ScreenShotArCombineAsynctask extends AsyncTask<Void, Void, Bitmap> {

    public interface FilesMkdirMethod {
        void afterFilesMkdir(Bitmap resultImage);
    }

    private final FilesMkdirMethod callback;
    private final Bitmap surface, cache;

    public ScreenShotArCombineAsynctask(Activity context, FilesMkdirMethod callback, Bitmap surface, Bitmap cache) {
        this.callback = callback;
        this.surface = surface;
        this.cache = cache;
        execute();
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        Bitmap result = surface.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(cache, 0, 0, null);
        return result;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        callback.afterFilesMkdir(result);
    }
}
