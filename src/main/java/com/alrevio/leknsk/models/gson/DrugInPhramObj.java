/*
 * Describes one drug offer in a pharmacy as Gson binds it from JSON. Because it extends
 * BaseSaleObj, the same JSON object may also carry promo_ keys that fill the inherited promotion
 * fields. Plain getters and setters expose each field without validation.
 */
package com.alrevio.leknsk.models.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DrugInPhramObj extends BaseSaleObj implements Serializable {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("tn")
    @Expose
    private String tn;
    /**
     * mnn is a nested JSON object bound to MnnObj; writing this object with Java serialization
     * needs MnnObj to be serializable whenever mnn is set.
     */
    @SerializedName("mnn")
    @Expose
    private MnnObj mnn;
    /**
     * The price stays a string exactly as sent, so any arithmetic needs the caller to parse it
     * first.
     */
    @SerializedName("price")
    @Expose
    private String price;
    /**
     * The JSON key price_date maps to the camel-case field priceDate.
     */
    @SerializedName("price_date")
    @Expose
    private String priceDate;
    @SerializedName("country")
    @Expose
    private String country;
    @SerializedName("manufactory")
    @Expose
    private String manufactory;
    /**
     * Here tnfull_id is a string, while in DrugResultSearchObj the same key is bound to an int.
     */
    @SerializedName("tnfull_id")
    @Expose
    private String tnfull_id;
    @SerializedName("tnshort_id")
    @Expose
    private String tnshort_id;


    public DrugInPhramObj() {
    }

    public String getTn() {
        return tn;
    }

    public void setTn(String tn) {
        this.tn = tn;
    }

    public MnnObj getMnn() {
        return mnn;
    }

    public void setMnn(MnnObj mnn) {
        this.mnn = mnn;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPriceDate() {
        return priceDate;
    }

    public void setPriceDate(String priceDate) {
        this.priceDate = priceDate;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getManufactory() {
        return manufactory;
    }

    public void setManufactory(String manufactory) {
        this.manufactory = manufactory;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTnfull_id() {
        return tnfull_id;
    }

    public void setTnfull_id(String tnfull_id) {
        this.tnfull_id = tnfull_id;
    }

    public String getTnshort_id() {
        return tnshort_id;
    }

    public void setTnshort_id(String tnshort_id) {
        this.tnshort_id = tnshort_id;
    }
}
