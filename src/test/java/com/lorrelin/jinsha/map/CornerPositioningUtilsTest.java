package com.lorrelin.jinsha.map;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class CornerPositioningUtilsTest {

    /**
     * A map turned 90 degrees against north: its top edge runs south and its left edge east.
     */
    @Test
    public void placesAGpsPointOnATurnedMapAndOffItOutsideTheCorners() {
        double[] onMap = CornerPositioningUtils.getMapPosition(120.32, 24.45, 120.30, 24.50, 120.30, 24.40, 120.40, 24.50);
        assertArrayEquals(new double[]{0.5, 0.2}, onMap, 1e-9);
        double[] offMap = CornerPositioningUtils.getMapPosition(120.28, 24.45, 120.30, 24.50, 120.30, 24.40, 120.40, 24.50);
        assertArrayEquals(new double[]{0.5, -0.2}, offMap, 1e-9);
    }
}
