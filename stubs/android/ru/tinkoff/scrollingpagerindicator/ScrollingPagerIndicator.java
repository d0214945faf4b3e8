package ru.tinkoff.scrollingpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for ScrollingPagerIndicator (not served): a row of dots, one per page of the
 * ViewPager it is attached to, centred in the view; the current page's dot is dark.
 */
public class ScrollingPagerIndicator extends View {

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private ViewPager pager;

  public ScrollingPagerIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void attachToPager(ViewPager pager) {
    this.pager = pager;
    pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        invalidate();
      }
    });
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (pager == null || pager.getAdapter() == null) return;
    int count = pager.getAdapter().getCount();
    float radius = 3 * getResources().getDisplayMetrics().density;
    float step = radius * 4;
    float x = (getWidth() - step * (count - 1)) / 2;
    for (int i = 0; i < count; i++) {
      paint.setColor(i == pager.getCurrentItem() ? 0xFF444444 : 0xFFBBBBBB);
      canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
    }
  }
}
