/*
 * Holds one guide map and answers lookups over its marker list by linear scans, by marker id and
 * by beacon major/minor pair. Each lookup returns the first match in list order, so duplicate ids
 * or beacon pairs resolve to the earliest marker. The marker list is never null, which lets every
 * scan run without a null check.
 */
package com.lorrelin.jinsha.object;

import java.util.ArrayList;
import java.util.List;

/**
 * One map of a guide with its markers. A correction angle of 0 or more shows the direction; map
 * type 2 places markers by the GPS corners.
 */
public class MapObject {
    private int mapId, mapType;
    private String mapName, address, mapUrl, mapUri, mapRoute;
    /**
     * These sizes, the scale and the angle are copied as given; the class does no unit conversion.
     */
    private double mapHeight, mapWidth, pixelMeterScale, correctionAngle;
    private ArrayList<MapMarkerObject> markers;
    private CornerMapObject cornerMapObject;

    public MapObject(int map_id, String map_name, String location_address, double map_height, double map_width, double pixel_meter_scale,
                     ArrayList<MapMarkerObject> object, String map_url, String map_uri, String map_route, double correction_angle,
                     int map_type, CornerMapObject cornerMapData) {
        this.mapId = map_id;
        this.mapName = map_name;
        this.address = location_address;
        this.mapHeight = map_height;
        this.mapWidth = map_width;
        this.pixelMeterScale = pixel_meter_scale;
        // A null marker list is replaced with an empty one, so the lookups below return null or
        // false instead of throwing.
        this.markers = object != null ? object : new ArrayList<MapMarkerObject>();
        this.mapUrl = map_url;
        this.mapUri = map_uri;
        this.mapRoute = map_route;
        this.correctionAngle = correction_angle;
        this.mapType = map_type;
        this.cornerMapObject = cornerMapData;
    }

    public int getMapId() {
        return mapId;
    }

    public double getMapHeight() {
        return mapHeight;
    }

    public double getMapWidth() {
        return mapWidth;
    }

    public double getCorrectionAngle() {
        return correctionAngle;
    }

    public CornerMapObject getCornerMapObject() {
        return cornerMapObject;
    }

    /**
     * Returns the live list, not a copy, so changes made through it affect later lookups.
     */
    public List<MapMarkerObject> getMapMarkerList() {
        return markers;
    }

    /**
     * Null when no marker of this map has the id.
     */
    public MapMarkerObject getMarkerObject(int markerId) {
        for (MapMarkerObject marker : markers) {
            if (marker.getMarkerId() == markerId) return marker;
        }
        return null;
    }

    public boolean containsMarker(int markerId) {
        return getMarkerObject(markerId) != null;
    }

    /**
     * False both when the id is missing and when the marker has a beacon; true only for a marker
     * that is present without one.
     */
    public boolean containsMarkerWithNoBeacon(int markerId) {
        MapMarkerObject marker = getMarkerObject(markerId);
        return marker != null && marker.getIbeaconObj() == null;
    }

    public boolean containsBeacon(int major, int minor) {
        return getBeaconMarker(major, minor) != null;
    }

    /**
     * True when the beacon's marker on this map is the one the user stands at.
     */
    public boolean checkUserMarkerLocation(int major, int minor, int userMarkerId) {
        MapMarkerObject marker = getBeaconMarker(major, minor);
        return marker != null && marker.getMarkerId() == userMarkerId;
    }

    /**
     * Markers without a beacon are skipped; for example, a map whose only beaconed marker has
     * major 1, minor 2 returns that marker for (1, 2) and null for (1, 3).
     */
    private MapMarkerObject getBeaconMarker(int major, int minor) {
        for (MapMarkerObject marker : markers) {
            BeaconObject beacon = marker.getIbeaconObj();
            if (beacon != null && beacon.getMajor() == major && beacon.getMinor() == minor) return marker;
        }
        return null;
    }
}
