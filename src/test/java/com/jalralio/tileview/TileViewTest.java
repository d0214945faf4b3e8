/*
 * Checks where TileView puts its markers once it is measured and laid out. The map is 1000 by 500
 * at scale 0.5, which makes it 500 by 250. Each marker lands on its relative point times that
 * scaled size, shifted by its anchor fractions of its own width and height. The width comes out at
 * 400 under the AT_MOST bound.
 */
package com.jalralio.tileview;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TileViewTest {

    /** The map screens' set-up: relative bounds, pin anchors, a scale; TranslationLayout places. */
    @Test
    public void placesMarkersAtScaledMapPointsByTheirAnchors() {
        TileView tileView = new TileView(RuntimeEnvironment.getApplication());
        tileView.setSize(1000, 500);
        tileView.defineRelativeBounds(0, 0, 1, 1);
        tileView.setMarkerAnchorPoints(-0.5f, -1f);
        tileView.setScaleLimits(0.25, 1);
        tileView.setScale(0.5);
        View pin = new View(RuntimeEnvironment.getApplication());
        pin.setLayoutParams(new ViewGroup.LayoutParams(20, 26));
        // Uses the view-wide anchors (-0.5, -1): x = 0.5·1000·0.5 − 20/2 = 240 and y = 0.4·500·0.5
        // − 26 = 74.
        tileView.addMarker(pin, 0.5, 0.4);
        FrameLayout user = new FrameLayout(RuntimeEnvironment.getApplication());
        user.setMinimumWidth(30);
        user.setMinimumHeight(30);
        // Its own anchors (-0.5, -0.5) override the defaults: 0.1·500 − 30/2 = 35 and 0.2·250 −
        // 30/2 = 35.
        tileView.addMarker(user, 0.1, 0.2, -0.5f, -0.5f);

        // The scaled width of 500 is over the 400 bound, so the width becomes 400, while the
        // height of 250 is already under it.
        tileView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        tileView.layout(0, 0, tileView.getMeasuredWidth(), tileView.getMeasuredHeight());

        assertEquals(400, tileView.getWidth());
        assertEquals(250, tileView.getHeight());
        assertEquals(240, pin.getLeft());
        assertEquals(74, pin.getTop());
        assertEquals(35, user.getLeft());
        assertEquals(35, user.getTop());
    }
}
