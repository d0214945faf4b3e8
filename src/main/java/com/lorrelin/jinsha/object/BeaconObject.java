/*
 * Carries one beacon's stored record; only the major and minor numbers are readable, and MapObject
 * matches a detected beacon to a marker by comparing that pair.
 */
package com.lorrelin.jinsha.object;

/**
 * One iBeacon from ibeacon_data; a marker holds one when it is detected by beacon.
 */
public class BeaconObject {
    private long id, coopId;
    private String uuid, dataQueryId, name, place, subPlace;
    /**
     * rssi keeps the value given to the constructor; nothing in this class updates it afterwards.
     */
    private int major, minor, rssi;

    public BeaconObject(long current_id, String uuid, String data_query_id, int major, int minor, int rssi, String name, String place, String sub_place, long coop_id) {
        this.id = current_id;
        this.uuid = uuid;
        this.dataQueryId = data_query_id;
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;
        this.name = name;
        this.place = place;
        this.subPlace = sub_place;
        this.coopId = coop_id;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }
}
