package ja.burhanrashid52.photoeditor;

import android.graphics.Bitmap;

/** Stand-in for PhotoEditor's OnSaveBitmap (served 3.0.2 has no onFailure). */
public interface OnSaveBitmap {
  void onBitmapReady(Bitmap saveBitmap);

  void onFailure(Exception e);
}
