package com.lorrelin.jinsha.map;

/**
 * Places a GPS point on a map image whose top-left, top-right and bottom-left corners have known
 * GPS positions (the map may be turned against north).
 */
public class CornerPositioningUtils {

    /**
     * The point's {x, y} on the map: 0..1 from the left and top edges when it lies on the map,
     * outside that range when it does not.
     */
    public static double[] getMapPosition(double longitude, double latitude, double topLeftLong, double topLeftLat,
                                          double topRightLong, double topRightLat, double bottomLeftLong, double bottomLeftLat) {
        double ux = topRightLong - topLeftLong, uy = topRightLat - topLeftLat;
        double vx = bottomLeftLong - topLeftLong, vy = bottomLeftLat - topLeftLat;
        double px = longitude - topLeftLong, py = latitude - topLeftLat;
        double det = ux * vy - uy * vx;
        return new double[]{(px * vy - py * vx) / det, (ux * py - uy * px) / det};
    }
}
