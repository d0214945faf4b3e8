package com.lorrelin.jinsha.bitmap;

import android.graphics.BitmapFactory;

public class GetBitmapFromUrl {

    /**
     * The largest power of two that keeps the decoded image at least reqWidth x reqHeight, from
     * the bounds in options.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
