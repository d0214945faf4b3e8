package com.lorrelin.jinsha.object;

/**
 * A marker on a map: its place as a share of the map's width and height, how it is detected
 * (0 beacon, 1 GPS), its GPS position and range, its beacon, and the routes to its neighbours.
 */
public class MapMarkerObject {
    private int markerId, detectType, markerType;
    private double left, top, gpsLong, gpsLat, gpsRange;
    private BeaconObject ibeaconObj;
    public MapRouteObject[] mRoute;

    public MapMarkerObject(int marker_id, int m_detect_type, double marker_left, double marker_top, int marker_type, BeaconObject ibData,
                           double longitude, double latitude, double detectRange) {
        this.markerId = marker_id;
        this.detectType = m_detect_type;
        this.left = marker_left;
        this.top = marker_top;
        this.markerType = marker_type;
        this.ibeaconObj = ibData;
        this.gpsLong = longitude;
        this.gpsLat = latitude;
        this.gpsRange = detectRange;
    }

    public int getMarkerId() {
        return markerId;
    }

    public int getMarkerDetectType() {
        return detectType;
    }

    public double getMarkerLeft() {
        return left;
    }

    public double getMarkerTop() {
        return top;
    }

    public double getMarkerGpsLong() {
        return gpsLong;
    }

    public double getMarkerGpsLat() {
        return gpsLat;
    }

    public double getMarkerGpsRange() {
        return gpsRange;
    }

    public BeaconObject getIbeaconObj() {
        return ibeaconObj;
    }
}
