/*
 * Small display and bitmap helpers: dp/pixel conversion, screen sizes stored in StaticVarRestore,
 * immersive mode, scaling, greyscale and loading a cached image into a circular view.
 */
package com.lorrelin.jinsha.bitmap;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;

import com.lorrelin.jinsha.utility.StaticVarRestore;

import de.hdodenhof.circleimageview.CircleImageView;

public class BitmapUtils {

    public static float convertDpToPixel(Context context, int dp) {
        // Example: at density 2.0, 16 dp gives 32 px; convertPixelToDp divides by the same factor.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float convertPixelToDp(Activity activity, int px) {
        return px / activity.getResources().getDisplayMetrics().density;
    }

    /**
     * Refreshes the stored screen size and returns the width of one item of a two-column grid,
     * kept in StaticVarRestore.gridItemImgWidth.
     */
    public static int getGridItemSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        StaticVarRestore.screenWidth = metrics.widthPixels;
        StaticVarRestore.screenHeight = metrics.heightPixels;
        // Integer division floors: a 1081-pixel-wide screen gives 540.
        StaticVarRestore.gridItemImgWidth = metrics.widthPixels / 2;
        return StaticVarRestore.gridItemImgWidth;
    }

    /**
     * The whole screen's {width, height}, system bars included.
     */
    public static int[] getRealSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return new int[]{size.x, size.y};
    }

    public static void hideNavigationBar(Activity activity) {
        // The sticky immersive flag lets a swipe show the bars briefly before they hide again.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static Bitmap scaleBitmap(int width, int height, Bitmap bitmap) {
        // Filtering is on, and the aspect ratio is not kept: width and height are taken as given.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap convertGreyImg(Bitmap bitmap) {
        // A new ARGB_8888 bitmap of the same size receives the result; the source is left
        // untouched.
        Bitmap grey = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 maps each pixel to its grey level while keeping alpha.
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(grey).drawBitmap(bitmap, 0, 0, paint);
        return grey;
    }

    /**
     * The view crops the image to a circle itself.
     */
    public static void setRoundBitmapDrawableByUri(CircleImageView view, Context context, String uri) {
        // The bitmap comes from GetRecyclableBitmap's cache, so repeated uris reuse one decoded
        // image.
        view.setImageBitmap(GetRecyclableBitmap.img_catch(context, Uri.parse(uri)));
    }
}
