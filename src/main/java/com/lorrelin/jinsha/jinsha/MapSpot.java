package com.lorrelin.jinsha.jinsha;

import java.io.Serializable;

/**
 * The one spot GuideMap hands to MapsActivity (extra "mapSpot") for navigation: name, GPS position
 * and image. A locked spot is not reached yet; MapsActivity then shows the hint image.
 */
public class MapSpot implements Serializable {
    private String name, imageUri;
    private double lat, lng;
    private boolean locked;

    public MapSpot(String name, double lat, double lng, String imageUri) {
        this.name = name;
        this.lat = lat;
        this.lng = lng;
        this.imageUri = imageUri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getImageUri() {
        return imageUri;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
