/*
 * Holds one store row. The constructor copies the id, name, address, phone and invoice as given,
 * and no getters expose them.
 */
package com.lorrelin.jinsha.object;

/**
 * A store that sells merchandise.
 */
public class StoreObject {
    private long id;
    private String name, address, phone, invoice;

    public StoreObject(long current_id, String name, String address, String phone, String invoice) {
        this.id = current_id;
        this.name = name;
        this.address = address;
        this.phone = phone;
        this.invoice = invoice;
    }
}
