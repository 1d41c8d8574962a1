/*
 * Serializable drug record with public mutable fields. Most fields start null, but priceText
 * starts as "0", inStock as true, and isFavorite and isCategory as false.
 */
package com.alrevio.leknsk.models;

import java.io.Serializable;
import java.util.ArrayList;

public class DrugM implements Serializable{
    public String id;
    public String mnn;
    public String price;
    public String name;
    public String price_date;
    public String priceText = "0";
    public String searchedText;
    public String annotation;
    public String fasovka;
    public String country;
    /**
     * Holds the list reference as assigned, with no copy.
     */
    public ArrayList<Region> regions;
    public String farmGroup;
    public String textCategory;
    public boolean isFavorite = false;
    public boolean inStock = true;
    public boolean isCategory = false;

}
