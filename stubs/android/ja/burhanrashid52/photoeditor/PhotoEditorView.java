package ja.burhanrashid52.photoeditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for PhotoEditor's PhotoEditorView (the served 3.0.2 does not fit the code's listener
 * API): the source image with the brush strokes drawn by finger over it. Eraser strokes clear
 * earlier strokes, not the image.
 */
public class PhotoEditorView extends RelativeLayout {

  private final ImageView source;
  static class Stroke {
    final Path path = new Path();
    final Paint paint;

    Stroke(Paint paint) {
      this.paint = paint;
    }
  }

  final List<Stroke> strokes = new ArrayList<>();
  final List<Stroke> undone = new ArrayList<>();
  final Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG);
  float eraserSize = 50;
  boolean erasing;
  OnPhotoEditorListener listener;

  public PhotoEditorView(Context context, AttributeSet attrs) {
    super(context, attrs);
    source = new ImageView(context);
    addView(source, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    brush.setStyle(Paint.Style.STROKE);
    brush.setStrokeCap(Paint.Cap.ROUND);
    brush.setStrokeJoin(Paint.Join.ROUND);
    brush.setStrokeWidth(25);
    setWillNotDraw(false);
  }

  public ImageView getSource() {
    return source;
  }

  /**
   * Every touch draws a stroke here; in the library, strokes are drawn only while brush drawing
   * mode is on.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    float x = event.getX();
    float y = event.getY();
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        Paint paint = new Paint(brush);
        if (erasing) {
          paint.setStrokeWidth(eraserSize);
          paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        Stroke stroke = new Stroke(paint);
        stroke.path.moveTo(x, y);
        strokes.add(stroke);
        undone.clear();
        if (listener != null) listener.onStartViewChangeListener(ViewType.BRUSH_DRAWING);
        break;
      case MotionEvent.ACTION_MOVE:
        strokes.get(strokes.size() - 1).path.lineTo(x, y);
        break;
      case MotionEvent.ACTION_UP:
        if (listener != null) {
          listener.onAddViewListener(ViewType.BRUSH_DRAWING, strokes.size());
          listener.onStopViewChangeListener(ViewType.BRUSH_DRAWING);
        }
        break;
    }
    invalidate();
    return true;
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
    for (Stroke s : strokes) canvas.drawPath(s.path, s.paint);
    canvas.restoreToCount(layer);
  }
}
