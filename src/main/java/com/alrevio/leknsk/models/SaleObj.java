/*
 * Serializable promotion with an ID, texts, begin and end dates kept as strings, a size and a type
 * code. It can be created empty or copied field by field from a BaseSaleObj.
 */
package com.alrevio.leknsk.models;

import com.alrevio.leknsk.models.gson.BaseSaleObj;

import java.io.Serializable;

public class SaleObj implements Serializable {
    /**
     * Named integer codes 0, 1 and 2. No method in this class checks a stored value against them.
     */
    public static final int NOT_DISCOUNT = 0;
    public static final int DISCOUNT = 1;
    public static final int RUBS = 2;

    private String promo_id;
    private String promo_text;
    private String promo_note;
    /**
     * Dates stay as raw strings; nothing here parses them or checks their order.
     */
    private String promo_datebegin;
    private String promo_dateend;
    /**
     * Both integers default to 0 when the object is created empty or never set.
     */
    private int promo_size;
    private int promo_type;

    public SaleObj() {
    }

    /**
     * Copies each value instead of keeping the source, so later changes to the BaseSaleObj do not
     * reach this object. A null argument throws NullPointerException at the first getter call.
     */
    public SaleObj(BaseSaleObj saleObj) {
        setPromo_id(saleObj.getPromo_id());
        setPromo_text(saleObj.getPromo_text());
        setPromo_note(saleObj.getPromo_note());
        setPromo_datebegin(saleObj.getPromo_datebegin());
        setPromo_dateend(saleObj.getPromo_dateend());
        setPromo_size(saleObj.getPromo_size());
        setPromo_type(saleObj.getPromo_type());
    }

    public String getPromo_id() {
        return promo_id;
    }

    public void setPromo_id(String promo_id) {
        this.promo_id = promo_id;
    }

    public String getPromo_text() {
        return promo_text;
    }

    public void setPromo_text(String promo_text) {
        this.promo_text = promo_text;
    }

    public String getPromo_note() {
        return promo_note;
    }

    public void setPromo_note(String promo_note) {
        this.promo_note = promo_note;
    }

    public String getPromo_datebegin() {
        return promo_datebegin;
    }

    public void setPromo_datebegin(String promo_datebegin) {
        this.promo_datebegin = promo_datebegin;
    }

    public String getPromo_dateend() {
        return promo_dateend;
    }

    public void setPromo_dateend(String promo_dateend) {
        this.promo_dateend = promo_dateend;
    }

    public int getPromo_size() {
        return promo_size;
    }

    public void setPromo_size(int promo_size) {
        this.promo_size = promo_size;
    }

    public int getPromo_type() {
        return promo_type;
    }

    public void setPromo_type(int promo_type) {
        this.promo_type = promo_type;
    }
}
