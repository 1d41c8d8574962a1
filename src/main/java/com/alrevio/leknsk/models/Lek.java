/*
 * Simple XML mapping of one drug element. It has optional id, mnn, price and price_date
 * attributes, optional text content and a required noStock attribute.
 */
package com.alrevio.leknsk.models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root
public class Lek {
    @Attribute(required = false)
    public String id;
    @Attribute(required = false)
    public String mnn;
    @Attribute(required = false)
    public String price;
    @Attribute(required = false)
    public String price_date;
    @Text(required = false)
    private String value;
    /**
     * Not marked optional, so reading an element that lacks noStock fails in Simple XML.
     */
    @Attribute
    private String noStock;

    public Lek() {}
    /**
     * Sets only noStock; every other field stays null.
     */
    public Lek(String noStock) {
        this.noStock = noStock;
    }

    public String getNoStock() {
        return noStock;
    }


    public String getValue() {
        return value;
    }

}
