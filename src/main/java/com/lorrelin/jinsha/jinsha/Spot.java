package com.lorrelin.jinsha.jinsha;

import java.io.Serializable;

/**
 * A travel-information spot from the home and spot-list APIs. type is the index of the server's
 * type name in TYPES (-1 for an unknown one); imageArray is the server's comma-separated image
 * URLs. distance is display text MapsActivity fills in.
 */
public class Spot implements Serializable {
    private static final String[] TYPES = {"spot", "restaurant", "hotel", "temple", "logo"};

    private int id, type;
    private String name, address, phone, businessHour, intro, imageArray, imageUrl, voiceUrl, region, distance;
    private double lat, lng;

    public Spot(int id, String name, String address, String phone, String businessHour, String intro, double gpsLat, double gpsLong,
                String imageArray, String imageUrl, String voiceUrl, int type, String region) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.phone = phone;
        this.businessHour = businessHour;
        this.intro = intro;
        this.lat = gpsLat;
        this.lng = gpsLong;
        this.imageArray = imageArray;
        this.imageUrl = imageUrl;
        this.voiceUrl = voiceUrl;
        this.type = type;
        this.region = region;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getBusinessHour() {
        return businessHour;
    }

    public String getIntroduction() {
        return intro;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    /**
     * The image URLs; empty when there are none.
     */
    public String[] getImageArr() {
        return imageArray == null || imageArray.length() == 0 ? new String[0] : imageArray.split(",");
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    /**
     * The server's type name ("spot", "restaurant", "hotel", "temple", "logo"), or null.
     */
    public String getTypeString() {
        return type >= 0 && type < TYPES.length ? TYPES[type] : null;
    }

    public String getRegion() {
        return region;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
