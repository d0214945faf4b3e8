/*
 * Checks whether a uri holds a readable image.
 */
package com.lorrelin.jinsha.bitmap;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

public class GetBitmapFromUri {

    /**
     * True when the uri opens and decodes as an image.
     */
    public static boolean checkUriBitmapExist(Uri uri, Context context) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is read; a non-image leaves outWidth at 0 or below.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            return options.outWidth > 0;
        } catch (Exception e) {
            // A uri that fails to open counts as absent.
            return false;
        }
    }
}
