package com.lorrelin.jinsha.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalralio.tileview.graphics.BitmapDecoder;

/**
 * Decodes the map tiles from their files; the map screens name them as "file://" uris. Null when
 * a tile's file is missing.
 */
public class BitmapDecoderFile implements BitmapDecoder {

    @Override
    public Bitmap decode(String fileName, Context context) {
        return BitmapFactory.decodeFile(fileName.startsWith("file://") ? fileName.substring(7) : fileName);
    }
}
