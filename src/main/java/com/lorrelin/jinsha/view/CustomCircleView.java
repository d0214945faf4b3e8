package com.lorrelin.jinsha.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.widget.FrameLayout;

/**
 * Frame that clips its children to a circle of the given radius about its centre (the user marker).
 */
public class CustomCircleView extends FrameLayout {
    private final Path clip = new Path();
    private final float radius;

    public CustomCircleView(Context context, float radius) {
        super(context);
        this.radius = radius;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
