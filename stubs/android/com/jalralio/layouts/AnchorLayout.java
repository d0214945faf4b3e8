package com.jalralio.layouts;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Stand-in for the tiled-map library's AnchorLayout (served nowhere): the base of
 * TranslationLayout, which measures and lays out the children. It holds the default
 * anchors and each child's position and own anchors.
 */
public abstract class AnchorLayout extends ViewGroup {

  // Default anchors, as fractions of a child's size added to its position (-0.5 centres it).
  protected float anchorX = 0f;
  protected float anchorY = 0f;

  public AnchorLayout(Context context) {
    super(context);
  }

  public void setAnchors(float x, float y) {
    anchorX = x;
    anchorY = y;
    requestLayout();
  }

  public static class LayoutParams extends ViewGroup.LayoutParams {

    public int x;
    public int y;
    // null means the layout's default anchor.
    public Float anchorX;
    public Float anchorY;

    public LayoutParams(int width, int height, int x, int y, Float anchorX, Float anchorY) {
      super(width, height);
      this.x = x;
      this.y = y;
      this.anchorX = anchorX;
      this.anchorY = anchorY;
    }
  }
}
