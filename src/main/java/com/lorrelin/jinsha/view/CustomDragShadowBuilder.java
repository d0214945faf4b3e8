package com.lorrelin.jinsha.view;

import android.content.Context;
import android.view.View;

/**
 * Drag shadow of the AR sticker. The one caller subclasses it and supplies the drawing and
 * metrics itself from the touch point and rotation it passes.
 */
public class CustomDragShadowBuilder extends View.DragShadowBuilder {

    public CustomDragShadowBuilder(Context context, View view, double touchX, double touchY, int rotation) {
        super(view);
    }
}
