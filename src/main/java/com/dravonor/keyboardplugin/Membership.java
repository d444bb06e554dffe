/*
 * Holds an immutable value: the constructor sets the five fields and the getters only read them,
 * with price and id the only numeric ones.
 */
package com.dravonor.keyboardplugin;

/**
 * One membership plan of the membership panel.
 */
public class Membership {

    private final String name;
    private final String discount;
    /**
     * Kept as a float, so a price such as 0.1 is stored only approximately.
     */
    private final float price;
    private final String save;
    private final int id;

    public Membership(String name, String discount, float price, String save, int id) {
        this.name = name;
        this.discount = discount;
        this.price = price;
        this.save = save;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getDiscount() {
        return discount;
    }

    public float getPrice() {
        return price;
    }

    public String getSave() {
        return save;
    }

    public int getId() {
        return id;
    }
}
