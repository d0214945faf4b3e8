package com.lorrelin.jinsha.object;

/**
 * A game type: its id and name.
 */
public class IntegerStringPair {
    public int id;
    public String name;

    public IntegerStringPair(int type_id, String type_name) {
        this.id = type_id;
        this.name = type_name;
    }
}
