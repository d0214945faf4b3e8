package ja.burhanrashid52.photoeditor;

/** Stand-in for PhotoEditor's ViewType (served 3.0.2 has another listener API): brush strokes only. */
public enum ViewType {
  BRUSH_DRAWING
}
