package com.jalralio.tileview.paths;

import android.graphics.Paint;

import java.util.List;

/**
 * Stand-in for the tiled-map library's drawn path (served nowhere): the map points TileView
 * joins with a line, and the paint it uses.
 */
public class DrawablePath {

  public final List<double[]> positions;
  public final Paint paint;

  public DrawablePath(List<double[]> positions, Paint paint) {
    this.positions = positions;
    this.paint = paint;
  }
}
