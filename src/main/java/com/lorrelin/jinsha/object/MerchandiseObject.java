/*
 * Holds one merchandise record with its store, set once by the constructor; only the image string
 * can be read back.
 */
package com.lorrelin.jinsha.object;

/**
 * A piece of merchandise and the store that sells it.
 */
public class MerchandiseObject {
    private long id, storeId;
    private String name, introduction, image, voice, place;
    private int price, typeId;
    /**
     * storeId and store both come from the constructor independently; nothing here checks that the
     * store object carries that id.
     */
    private StoreObject store;

    public MerchandiseObject(long current_id, String name, int price, String introduction, String image, String voice, int type_id,
                             long store_id, String place, StoreObject store_data) {
        this.id = current_id;
        this.name = name;
        this.price = price;
        this.introduction = introduction;
        this.image = image;
        this.voice = voice;
        this.typeId = type_id;
        this.storeId = store_id;
        this.place = place;
        this.store = store_data;
    }

    public String getImage() {
        return image;
    }
}
