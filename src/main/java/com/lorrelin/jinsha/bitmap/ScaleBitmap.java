/*
 * Stretches a bitmap to the exact given size with filtering, aspect ratio ignored.
 */
package com.lorrelin.jinsha.bitmap;

import android.graphics.Bitmap;

public class ScaleBitmap {

    public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }
}
