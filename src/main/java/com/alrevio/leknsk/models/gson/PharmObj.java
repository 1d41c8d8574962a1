/*
 * Gson fills the server fields of a pharmacy under the annotated keys, including the nested path,
 * type and work time objects. distance and distanceText carry no annotations and are set on the
 * device through their setters. Price is an Integer, so it stays null when the answer has no
 * price, and the coordinates are kept as the strings that arrive.
 */
package com.alrevio.leknsk.models.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A pharmacy from getPharmacies, with the promo fields of BaseSaleObj and the distance set on the device. */
public class PharmObj extends BaseSaleObj implements Serializable {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("phone")
    @Expose
    private String phone;
    /**
     * Boxed, so a missing price stays null rather than 0; unboxing it without a null check throws
     * NullPointerException.
     */
    @SerializedName("price")
    @Expose
    private Integer price;
    @SerializedName("price_date")
    @Expose
    private String priceDate;
    /**
     * Latitude and longitude are kept as strings here and are not parsed.
     */
    @SerializedName("lat")
    @Expose
    private String lat;
    @SerializedName("lon")
    @Expose
    private String lon;
    @SerializedName("path")
    @Expose
    private PathObj path;
    @SerializedName("type")
    @Expose
    private TypeObj type;
    @SerializedName("work_time")
    @Expose
    private WorkTimeObj workTime;
    /**
     * Neither field is annotated; both stay null until the device code sets them with the setters
     * below.
     */
    private String distance;
    private String distanceText;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public Integer getPrice() {
        return price;
    }

    public String getPriceDate() {
        return priceDate;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public PathObj getPath() {
        return path;
    }

    public TypeObj getType() {
        return type;
    }

    public WorkTimeObj getWorkTime() {
        return workTime;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDistanceText() {
        return distanceText;
    }

    public void setDistanceText(String distanceText) {
        this.distanceText = distanceText;
    }
}
