/*
 * Pairs a region and a city, each a GeoItem that Gson binds from JSON, in a Serializable object.
 */
package com.alrevio.leknsk.models.gson;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GeoObj implements Serializable {
    @SerializedName("region")
    private GeoItem region;

    @SerializedName("city")
    private GeoItem city;

    public GeoObj(GeoItem region, GeoItem city) {
        this.region = region;
        this.city = city;
    }

    public GeoObj() {
    }

    public GeoItem getRegion() {
        return region;
    }

    public void setRegion(GeoItem region) {
        this.region = region;
    }

    public GeoItem getCity() {
        return city;
    }

    public void setCity(GeoItem city) {
        this.city = city;
    }
}
