/*
 * Holds promotion data that Gson reads from JSON. Each field is bound to its promo_ key by
 * @SerializedName and marked @Expose, so it is kept even by a Gson set to require that annotation.
 * The class is Serializable, and as a superclass its fields are written along with any
 * serializable subclass. The accessors only read and write the fields, with no checks.
 */
package com.alrevio.leknsk.models.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseSaleObj implements Serializable {
    @SerializedName("promo_id")
    @Expose
    private String promo_id;
    @SerializedName("promo_text")
    @Expose
    private String promo_text;
    @SerializedName("promo_note")
    @Expose
    private String promo_note;
    /**
     * Begin and end dates are kept as the raw JSON strings; nothing here parses or compares them.
     */
    @SerializedName("promo_datebegin")
    @Expose
    private String promo_datebegin;
    @SerializedName("promo_dateend")
    @Expose
    private String promo_dateend;
    /**
     * Size and type are ints, so a missing key leaves 0, a quoted number such as "5" is read as 5,
     * and a non-numeric value makes Gson fail.
     */
    @SerializedName("promo_size")
    @Expose
    private int promo_size;
    @SerializedName("promo_type")
    @Expose
    private int promo_type;

    public BaseSaleObj() {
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
