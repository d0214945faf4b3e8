package com.lorrelin.jinsha.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

/**
 * Decodes bitmaps from resources, uris, file paths and web addresses, and keeps each one so that later calls
 * reuse it until it is cleaned. Null when the source does not decode.
 */
public class GetRecyclableBitmap {

    private static final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

    public static synchronized Bitmap img_catch(Context context, int resId) {
        String key = "res:" + resId;
        Bitmap bitmap = cache.get(key);
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            put(key, bitmap);
        }
        return bitmap;
    }

    public static Bitmap img_catch(Context context, Uri uri) {
        return img_catch(context, uri, 0);
    }

    public static Bitmap img_catch(Context context, String path) {
        return img_catch(context, Uri.parse(path.startsWith("/") ? "file://" + path : path));
    }

    /**
     * With a size above 0 the image is decoded at a reduced sample size to about that width.
     */
    public static synchronized Bitmap img_catch(Context context, Uri uri, int size) {
        String key = uri + "#" + size;
        Bitmap bitmap = cache.get(key);
        if (bitmap != null && !bitmap.isRecycled()) return bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (size > 0) {
            options.inJustDecodeBounds = true;
            decode(context, uri, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = Math.max(1, options.outWidth / size);
        }
        bitmap = decode(context, uri, options);
        put(key, bitmap);
        return bitmap;
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) {
        try (InputStream in = String.valueOf(uri.getScheme()).startsWith("http") ? new URL(uri.toString()).openStream()
                : context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return null;
        }
    }

    private static void put(String key, Bitmap bitmap) {
        if (bitmap != null) cache.put(key, bitmap);
    }

    /**
     * Drops every kept bitmap of this uri, so that the next call decodes the file again.
     */
    public static synchronized void cleanTempImage(Uri uri) {
        cache.keySet().removeIf(key -> key.startsWith(uri + "#"));
    }

    public static synchronized void cleanAllImage() {
        cache.clear();
    }
}
