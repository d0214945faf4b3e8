package com.lorrelin.jinsha.object;

/**
 * A route from a marker to one of its neighbours, with its distance.
 */
public class MapRouteObject {
    public MapMarkerObject target;
    public int distance;

    public MapRouteObject(MapMarkerObject target, int distance) {
        this.target = target;
        this.distance = distance;
    }
}
