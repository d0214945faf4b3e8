package ja.burhanrashid52.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Stand-in for PhotoEditor's editor (the served 3.0.2 does not fit the code's listener API):
 * brush colour and size, eraser, undo/redo and clear of the strokes on a PhotoEditorView, and
 * saving the view as a bitmap or a JPEG file.
 */
public class PhotoEditor {

  public interface OnSaveListener {
    void onSuccess(String imagePath);

    void onFailure(Exception exception);
  }

  public static class Builder {
    private final PhotoEditorView view;

    public Builder(Context context, PhotoEditorView view) {
      this.view = view;
    }

    public PhotoEditor build() {
      return new PhotoEditor(view);
    }
  }

  private final PhotoEditorView view;

  private PhotoEditor(PhotoEditorView view) {
    this.view = view;
  }

  public void setOnPhotoEditorListener(OnPhotoEditorListener listener) {
    view.listener = listener;
  }

  public void setBrushSize(float size) {
    view.brush.setStrokeWidth(size);
    view.erasing = false;
  }

  public void setBrushColor(int color) {
    view.brush.setColor(color);
    view.erasing = false;
  }

  public void setBrushEraserSize(float size) {
    view.eraserSize = size;
  }

  public void brushEraser() {
    view.erasing = true;
  }

  public boolean undo() {
    if (!move(view.strokes, view.undone)) return false;
    if (view.listener != null) view.listener.onRemoveViewListener(ViewType.BRUSH_DRAWING, view.strokes.size());
    return true;
  }

  public boolean redo() {
    return move(view.undone, view.strokes);
  }

  /**
   * Clears only brush strokes; the library's clearAllViews also removes added text, image and
   * emoji views.
   */
  public void clearAllViews() {
    view.strokes.clear();
    view.undone.clear();
    view.invalidate();
  }

  /** A view not laid out yet (no size) fails. */
  public void saveAsBitmap(OnSaveBitmap onSaveBitmap) {
    if (view.getWidth() == 0 || view.getHeight() == 0) {
      onSaveBitmap.onFailure(new IllegalStateException("editor has no size"));
      return;
    }
    onSaveBitmap.onBitmapReady(draw());
  }

  /**
   * Writes the JPEG on the calling thread and calls back before returning; the library's
   * saveAsFile saves in a background task.
   */
  public void saveAsFile(String imagePath, OnSaveListener onSaveListener) {
    try (FileOutputStream out = new FileOutputStream(imagePath)) {
      draw().compress(Bitmap.CompressFormat.JPEG, 100, out);
    } catch (IOException | IllegalArgumentException e) {
      onSaveListener.onFailure(e);
      return;
    }
    onSaveListener.onSuccess(imagePath);
  }

  private Bitmap draw() {
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    return bitmap;
  }

  private boolean move(List<PhotoEditorView.Stroke> from, List<PhotoEditorView.Stroke> to) {
    if (from.isEmpty()) return false;
    to.add(from.remove(from.size() - 1));
    view.invalidate();
    return true;
  }
}
