/*
 * Holds an id and a name set by the constructor or by Gson, with getters only, so code cannot
 * change it once built.
 */
package com.alrevio.leknsk.models.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The region or the city of a GeoObj: {id, name}. */
public class GeoItem implements Serializable {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;

    public GeoItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
