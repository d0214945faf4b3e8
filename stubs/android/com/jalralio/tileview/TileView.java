/*
 * Pan, pinch and double tap go through scrollToClamped and setScale, which keep the scroll inside
 * the scaled map and the scale inside the limits. Markers live in one TranslationLayout child that
 * is measured to the scaled map size, and their positions are stored unscaled through mapX and
 * mapY. Tile and downsample images are memoized by file name in one shared map, failures included,
 * so each file decodes at most once. That map is emptied by clear(), or on a detail-level change
 * when the cache is off.
 */
package com.jalralio.tileview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.jalralio.layouts.AnchorLayout;
import com.jalralio.layouts.TranslationLayout;
import com.jalralio.tileview.graphics.BitmapDecoder;
import com.jalralio.tileview.markers.MarkerEventListener;
import com.jalralio.tileview.paths.DrawablePath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the tiled-map view the map screens use (served nowhere): a map of setSize()
 * pixels that scrolls by drag and scales by pinch or double tap within the scale limits. It draws
 * the tiles of the detail level nearest the scale where their files decode, over the level's
 * downsample image, over a plain background; then the paths; the markers sit on
 * TranslationLayout at scaled map coordinates. Coordinates are map pixels, or fractions
 * of the map once defineRelativeBounds is set.
 */
public class TileView extends ViewGroup {

  public interface TileViewEventListener {
    void onRenderStart();
    void onRenderComplete();
    void onZoomStart(double scale);
    void onZoomComplete(double scale);
    void onTap(int x, int y);
    void onDoubleTap(int x, int y);
    void onFingerDown(int x, int y);
    void onFingerUp(int x, int y);
    void onPinch(int x, int y);
    void onPinchStart(int x, int y);
    void onPinchComplete(int x, int y);
    void onDrag(int x, int y);
    void onDetailLevelChanged();
    void onScaleChanged(double scale);
    void onScrollChanged(int x, int y);
    void onFling(int startX, int startY, int endX, int endY);
    void onFlingComplete(int x, int y);
  }

  private static class DetailLevel {
    final float scale;
    final String tiles;
    final String downsample;

    DetailLevel(float scale, String tiles, String downsample) {
      this.scale = scale;
      this.tiles = tiles;
      this.downsample = downsample;
    }
  }

  private final TranslationLayout markers;
  private final List<DetailLevel> levels = new ArrayList<>();
  // Decoded images by file name; null marks a file that did not decode.
  private final Map<String, Bitmap> images = new HashMap<>();
  private final List<DrawablePath> paths = new ArrayList<>();
  private final List<MarkerEventListener> markerListeners = new ArrayList<>();
  private final List<TileViewEventListener> listeners = new ArrayList<>();
  private final GestureDetector gestures;
  private final ScaleGestureDetector pinch;
  private BitmapDecoder tileDecoder;
  private BitmapDecoder downsampleDecoder;
  private DetailLevel shownLevel;
  private Handler moveHandler;
  private boolean cacheEnabled = true;
  private boolean scaleToFit;
  private int baseWidth;
  private int baseHeight;
  private double scale = 1;
  private double minScale = 0;
  private double maxScale = 1;
  private double left, top, right, bottom;

  public TileView(Context context) {
    super(context);
    setWillNotDraw(false);
    setBackgroundColor(Color.rgb(232, 228, 216));
    markers = new TranslationLayout(context);
    addView(markers);
    gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onDown(MotionEvent e) {
        for (TileViewEventListener l : listeners) l.onFingerDown((int) e.getX(), (int) e.getY());
        return true;
      }

      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
        scrollToClamped(getScrollX() + (int) dx, getScrollY() + (int) dy);
        for (TileViewEventListener l : listeners) l.onDrag((int) e2.getX(), (int) e2.getY());
        return true;
      }

      @Override
      public boolean onSingleTapConfirmed(MotionEvent e) {
        tap((int) e.getX(), (int) e.getY());
        return true;
      }

      @Override
      public boolean onDoubleTap(MotionEvent e) {
        scaleAround(scale * 2, e.getX(), e.getY());
        for (TileViewEventListener l : listeners) l.onDoubleTap((int) e.getX(), (int) e.getY());
        return true;
      }
    });
    pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
      @Override
      public boolean onScaleBegin(ScaleGestureDetector d) {
        for (TileViewEventListener l : listeners) {
          l.onPinchStart((int) d.getFocusX(), (int) d.getFocusY());
          l.onZoomStart(scale);
        }
        return true;
      }

      @Override
      public boolean onScale(ScaleGestureDetector d) {
        scaleAround(scale * d.getScaleFactor(), d.getFocusX(), d.getFocusY());
        for (TileViewEventListener l : listeners) l.onPinch((int) d.getFocusX(), (int) d.getFocusY());
        return true;
      }

      @Override
      public void onScaleEnd(ScaleGestureDetector d) {
        for (TileViewEventListener l : listeners) {
          l.onPinchComplete((int) d.getFocusX(), (int) d.getFocusY());
          l.onZoomComplete(scale);
        }
      }
    });
  }

  public void setSize(int width, int height) {
    baseWidth = width;
    baseHeight = height;
    requestLayout();
  }

  public void defineRelativeBounds(double left, double top, double right, double bottom) {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }

  public void addDetailLevel(float scale, String tiles, String downsample) {
    levels.add(new DetailLevel(scale, tiles, downsample));
    invalidate();
  }

  public void setTileDecoder(BitmapDecoder decoder) {
    tileDecoder = decoder;
  }

  public void setDownsampleDecoder(BitmapDecoder decoder) {
    downsampleDecoder = decoder;
  }

  /** With the cache off, a level's images are dropped when another level is shown. */
  public void setCacheEnabled(boolean enabled) {
    cacheEnabled = enabled;
  }

  /** When on, the map is never scaled smaller than the view. */
  public void setScaleToFit(boolean fit) {
    scaleToFit = fit;
  }

  public void setScaleLimits(double min, double max) {
    minScale = min;
    maxScale = max;
  }

  public void setScale(double s) {
    double min = minScale;
    if (scaleToFit && baseWidth > 0 && baseHeight > 0 && getWidth() > 0) {
      min = Math.max(min, Math.max((double) getWidth() / baseWidth, (double) getHeight() / baseHeight));
    }
    scale = Math.max(min, Math.min(maxScale, s));
    markers.setScale(scale);
    requestLayout();
    invalidate();
    for (TileViewEventListener l : listeners) l.onScaleChanged(scale);
  }

  public void setMarkerAnchorPoints(float anchorX, float anchorY) {
    markers.setAnchors(anchorX, anchorY);
  }

  public void addMarkerEventListener(MarkerEventListener listener) {
    markerListeners.add(listener);
  }

  public void addTileViewEventListener(TileViewEventListener listener) {
    listeners.add(listener);
  }

  public void addMarker(View view, double x, double y) {
    addMarker(view, x, y, null, null);
  }

  /** Keeps the view's own width and height when it has them, else wraps its content. */
  public void addMarker(View view, double x, double y, Float anchorX, Float anchorY) {
    ViewGroup.LayoutParams given = view.getLayoutParams();
    int w = given == null ? LayoutParams.WRAP_CONTENT : given.width;
    int h = given == null ? LayoutParams.WRAP_CONTENT : given.height;
    markers.addView(view, new AnchorLayout.LayoutParams(w, h, (int) mapX(x), (int) mapY(y), anchorX, anchorY));
  }

  public void removeMarker(View view) {
    if (moveHandler != null) moveHandler.removeCallbacksAndMessages(view);
    markers.removeView(view);
  }

  /** Slides a marker already added from one point to another in 20 steps over half a second. */
  public void moveMarkerSmooth(final View view, final double fromX, final double fromY, final double toX,
      final double toY, final float anchorX, final float anchorY, Handler handler) {
    moveHandler = handler;
    handler.removeCallbacksAndMessages(view);
    for (int i = 1; i <= 20; i++) {
      final double f = i / 20.0;
      handler.postAtTime(new Runnable() {
        @Override
        public void run() {
          if (view.getParent() != markers) return;
          AnchorLayout.LayoutParams lp = (AnchorLayout.LayoutParams) view.getLayoutParams();
          lp.x = (int) mapX(fromX + (toX - fromX) * f);
          lp.y = (int) mapY(fromY + (toY - fromY) * f);
          lp.anchorX = anchorX;
          lp.anchorY = anchorY;
          view.requestLayout();
        }
      }, view, SystemClock.uptimeMillis() + i * 25L);
    }
  }

  /** Joins the points (map coordinates) with a line over the tiles. */
  public DrawablePath drawPath(List<double[]> positions) {
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
    paint.setStrokeJoin(Paint.Join.ROUND);
    paint.setColor(Color.rgb(30, 110, 220));
    DrawablePath path = new DrawablePath(positions, paint);
    paths.add(path);
    invalidate();
    return path;
  }

  public void removePath(DrawablePath path) {
    paths.remove(path);
    invalidate();
  }

  /** Scrolls, animated, so that the point is at the view's centre (as far as the map allows). */
  public void slideToAndCenter(double x, double y) {
    final int fromX = getScrollX();
    final int fromY = getScrollY();
    final int toX = (int) (mapX(x) * scale) - getWidth() / 2;
    final int toY = (int) (mapY(y) * scale) - getHeight() / 2;
    ValueAnimator slide = ValueAnimator.ofFloat(0f, 1f).setDuration(400);
    slide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator a) {
        float f = (float) a.getAnimatedValue();
        scrollToClamped(fromX + (int) ((toX - fromX) * f), fromY + (int) ((toY - fromY) * f));
      }
    });
    slide.start();
  }

  /** Drops the decoded images, paths and markers. */
  public void clear() {
    images.clear();
    paths.clear();
    markers.removeAllViews();
    invalidate();
  }

  private double mapX(double x) {
    return right == left ? x : (x - left) / (right - left) * baseWidth;
  }

  private double mapY(double y) {
    return bottom == top ? y : (y - top) / (bottom - top) * baseHeight;
  }

  private int scaledWidth() {
    return (int) (baseWidth * scale + 0.5);
  }

  private int scaledHeight() {
    return (int) (baseHeight * scale + 0.5);
  }

  private void scrollToClamped(int x, int y) {
    scrollTo(Math.max(0, Math.min(x, scaledWidth() - getWidth())), Math.max(0, Math.min(y, scaledHeight() - getHeight())));
  }

  private void scaleAround(double s, float focusX, float focusY) {
    double old = scale;
    setScale(s);
    double r = scale / old;
    scrollToClamped((int) ((getScrollX() + focusX) * r - focusX), (int) ((getScrollY() + focusY) * r - focusY));
  }

  /** A tap first reaches the topmost marker under it, then the map listeners. */
  private void tap(int x, int y) {
    int cx = x + getScrollX();
    int cy = y + getScrollY();
    for (int i = markers.getChildCount() - 1; i >= 0; i--) {
      View m = markers.getChildAt(i);
      if (m.getVisibility() == VISIBLE && cx >= m.getLeft() && cx < m.getRight() && cy >= m.getTop() && cy < m.getBottom()) {
        for (MarkerEventListener l : markerListeners) l.onMarkerTap(m, x, y);
        break;
      }
    }
    for (TileViewEventListener l : listeners) l.onTap(x, y);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    pinch.onTouchEvent(event);
    if (!pinch.isInProgress()) gestures.onTouchEvent(event);
    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
      for (TileViewEventListener l : listeners) l.onFingerUp((int) event.getX(), (int) event.getY());
    }
    return true;
  }

  @Override
  protected void onScrollChanged(int x, int y, int oldX, int oldY) {
    super.onScrollChanged(x, y, oldX, oldY);
    for (TileViewEventListener l : listeners) l.onScrollChanged(x, y);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    markers.measure(MeasureSpec.makeMeasureSpec(scaledWidth(), MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(scaledHeight(), MeasureSpec.EXACTLY));
    setMeasuredDimension(resolveSize(scaledWidth(), widthMeasureSpec), resolveSize(scaledHeight(), heightMeasureSpec));
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    markers.layout(0, 0, scaledWidth(), scaledHeight());
    scrollToClamped(getScrollX(), getScrollY());
  }

  @Override
  protected void onDraw(Canvas canvas) {
    DetailLevel level = levelForScale();
    if (level != shownLevel) {
      if (!cacheEnabled) images.clear();
      shownLevel = level;
      for (TileViewEventListener l : listeners) l.onDetailLevelChanged();
    }
    if (level != null) {
      Bitmap sample = decode(downsampleDecoder, level.downsample);
      if (sample != null) canvas.drawBitmap(sample, null, new Rect(0, 0, scaledWidth(), scaledHeight()), null);
      drawTiles(canvas, level);
    }
    for (DrawablePath p : paths) {
      Path line = new Path();
      for (double[] point : p.positions) {
        float px = (float) (mapX(point[0]) * scale);
        float py = (float) (mapY(point[1]) * scale);
        if (line.isEmpty()) line.moveTo(px, py);
        else line.lineTo(px, py);
      }
      canvas.drawPath(line, p.paint);
    }
  }

  /** The level of the smallest scale not below the current one, else the largest. */
  private DetailLevel levelForScale() {
    DetailLevel pick = null;
    for (DetailLevel l : levels) {
      if (l.scale >= scale && (pick == null || l.scale < pick.scale)) pick = l;
    }
    if (pick == null) {
      for (DetailLevel l : levels) {
        if (pick == null || l.scale > pick.scale) pick = l;
      }
    }
    return pick;
  }

  /** Tiles are cut from the map at the level's scale, all the size of the first (0, 0). */
  private void drawTiles(Canvas canvas, DetailLevel level) {
    Bitmap first = decode(tileDecoder, tileName(level, 0, 0));
    if (first == null) return;
    double f = scale / level.scale;
    double tw = first.getWidth() * f;
    double th = first.getHeight() * f;
    Rect clip = canvas.getClipBounds();
    int lastCol = (int) (Math.min(clip.right, scaledWidth() - 1) / tw);
    int lastRow = (int) (Math.min(clip.bottom, scaledHeight() - 1) / th);
    for (int col = (int) (Math.max(0, clip.left) / tw); col <= lastCol; col++) {
      for (int row = (int) (Math.max(0, clip.top) / th); row <= lastRow; row++) {
        Bitmap tile = decode(tileDecoder, tileName(level, col, row));
        if (tile != null) {
          canvas.drawBitmap(tile, null, new Rect((int) (col * tw), (int) (row * th),
              (int) ((col + 1) * tw) + 1, (int) ((row + 1) * th) + 1), null);
        }
      }
    }
  }

  private static String tileName(DetailLevel level, int col, int row) {
    return level.tiles.replace("%col%", Integer.toString(col)).replace("%row%", Integer.toString(row));
  }

  private Bitmap decode(BitmapDecoder decoder, String name) {
    if (decoder == null || name == null) return null;
    if (!images.containsKey(name)) images.put(name, decoder.decode(name, getContext()));
    return images.get(name);
  }
}
