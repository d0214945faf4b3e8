/*
 * Five callbacks for text edits and view changes.
 */
package ja.burhanrashid52.photoeditor;

import android.view.View;

/** Stand-in for PhotoEditor's OnPhotoEditorListener (served 3.0.2 adds a sixth method). */
public interface OnPhotoEditorListener {
  void onEditTextChangeListener(View rootView, String text, int colorCode);

  void onAddViewListener(ViewType viewType, int numberOfAddedViews);

  void onRemoveViewListener(ViewType viewType, int numberOfAddedViews);

  void onStartViewChangeListener(ViewType viewType);

  void onStopViewChangeListener(ViewType viewType);
}
