/*
 * Serves for both guide exhibitors and region headers, told apart only by which constructor filled
 * it.
 */
package com.lorrelin.jinsha.object;

/**
 * An exhibitor of a guide, or, from the two-argument constructor, the header of a region.
 */
public class ExhibitorObject {
    private int id, guideId, spotKeyId, type, mapId, mapX, mapY;
    private String name, region, color;

    public ExhibitorObject(int id, int guide_id, int spot_key_id, String name, int type, String region, int map_id, int map_x, int map_y) {
        this.id = id;
        this.guideId = guide_id;
        this.spotKeyId = spot_key_id;
        this.name = name;
        this.type = type;
        this.region = region;
        this.mapId = map_id;
        this.mapX = map_x;
        this.mapY = map_y;
    }

    /**
     * Leaves every int field at 0 and name null; only region and color are set, and no other
     * constructor sets color.
     */
    public ExhibitorObject(String region, String color) {
        this.region = region;
        this.color = color;
    }

    public String getRegion() {
        return region;
    }
}
