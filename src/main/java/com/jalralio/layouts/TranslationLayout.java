package com.jalralio.layouts;

import android.content.Context;
import android.view.View;

/**
 * A simple extension of AnchorLayout which adds scale support.  Scale anchors to top/left
 */
public class TranslationLayout extends AnchorLayout {

  /**
   * Multiplies each child's x/y position only; child sizes are never scaled.
   */
  protected double scale = 1;

  /**
   * Creates a new TranslationLayout instance.
   *
   * @param context The Context the view is running in, through which it can
   *                access the current theme, resources, etc.
   */
  public TranslationLayout(Context context) {
    super(context);
  }

  public void setScale(double s) {
    scale = s;
    requestLayout();
  }

  public double getScale() {
    return scale;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    // Children must be measured first, because the loop below reads their measured sizes.
    measureChildren(widthMeasureSpec, heightMeasureSpec);

    int childCount = getChildCount();
    int maxWidth = 0;
    int maxHeight = 0;

    for (int i = 0; i < childCount; i++
            ) {
      View child = getChildAt(i);
      if (child.getVisibility() != GONE) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        // if no x anchor has been set specifically, use the View's
        float childAnchorX = lp.anchorX == null ? anchorX : lp.anchorX;
        float childAnchorY = lp.anchorY == null ? anchorY : lp.anchorY;
        // The anchor is a fraction of the child's own size added to its scaled position. For
        // example, width 80 with anchor -0.5 gives -40.
        int anchorOffsetX = (int) (child.getMeasuredWidth() * childAnchorX);
        int anchorOffsetY = (int) (child.getMeasuredHeight() * childAnchorY);
        // Adding 0.5 before the int cast rounds non-negative values. For example, x=3 at scale 1.5
        // gives 4.5+0.5=5.0, so 5.
        int childX = (int) ((lp.x * scale) + 0.5) + anchorOffsetX;
        int childY = (int) ((lp.y * scale) + 0.5) + anchorOffsetY;
        // The content size is the largest anchored far edge among visible children.
        maxWidth = Math.max(maxWidth, childX + child.getMeasuredWidth());
        maxHeight = Math.max(maxHeight, childY + child.getMeasuredHeight());
      }
    }

    maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
    maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());

    // resolveSize clamps to or replaces the content size according to the parent's measure spec
    // mode.
    int width = resolveSize(maxWidth, widthMeasureSpec);
    int height = resolveSize(maxHeight, heightMeasureSpec);

    setMeasuredDimension(width, height);

  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int childCount = getChildCount();
    for (int i = 0; i < childCount; i++) {
      View child = getChildAt(i);
      if (child.getVisibility() != GONE) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        int w = child.getMeasuredWidth();
        int h = child.getMeasuredHeight();
        // Uses the same rounding and anchor rules as onMeasure, so the two methods must change
        // together.
        int childX = (int) ((lp.x * scale) + 0.5);
        int childY = (int) ((lp.y * scale) + 0.5);
        float childAnchorX = lp.anchorX == null ? anchorX : lp.anchorX;
        float childAnchorY = lp.anchorY == null ? anchorY : lp.anchorY;
        int offsetX = (int) (w * childAnchorX);
        int offsetY = (int) (h * childAnchorY);
        int left = childX + offsetX;
        int top = childY + offsetY;
        child.layout(left, top, left + w, top + h);
      }
    }
  }

}
