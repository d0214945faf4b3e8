/*
 * Stores three corners of a map image as longitude/latitude pairs, fixed at construction and
 * exposed through read-only getters.
 */
package com.lorrelin.jinsha.object;

/**
 * GPS positions of a map image's top-left, top-right and bottom-left corners.
 */
public class CornerMapObject {
    /**
     * Longitude and latitude are stored separately for each corner and in the constructor's
     * argument order, long before lat; swapping them at a call site would place a corner elsewhere
     * without any error.
     */
    private double topLeftLong, topLeftLat, topRightLong, topRightLat, bottomLeftLong, bottomLeftLat;

    /**
     * Values are taken as given; no range check is made on latitude or longitude.
     */
    public CornerMapObject(double map_top_left_long, double map_top_left_lat, double map_top_right_long, double map_top_right_lat,
                           double map_bottom_left_long, double map_bottom_left_lat) {
        this.topLeftLong = map_top_left_long;
        this.topLeftLat = map_top_left_lat;
        this.topRightLong = map_top_right_long;
        this.topRightLat = map_top_right_lat;
        this.bottomLeftLong = map_bottom_left_long;
        this.bottomLeftLat = map_bottom_left_lat;
    }

    public double getTopLeftLong() {
        return topLeftLong;
    }

    public double getTopLeftLat() {
        return topLeftLat;
    }

    public double getTopRightLong() {
        return topRightLong;
    }

    public double getTopRightLat() {
        return topRightLat;
    }

    public double getBottomLeftLong() {
        return bottomLeftLong;
    }

    public double getBottomLeftLat() {
        return bottomLeftLat;
    }
}
