package com.jalralio.tileview.graphics;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the tiled-map library's image decoder contract (served nowhere): TileView asks it
 * for each tile and downsample image by file name; null means the image is not there.
 */
public interface BitmapDecoder {
  Bitmap decode(String fileName, Context context);
}
