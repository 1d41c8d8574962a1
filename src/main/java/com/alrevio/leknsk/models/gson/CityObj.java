/*
 * Gson fills this city model through the annotated fields, and the setters let code build or
 * change a city too. Serializable lets it be put in an Intent or a Bundle.
 */
package com.alrevio.leknsk.models.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A city from getCities / getCities2: {id, name, districts:[{id, name}]}. */
public class CityObj implements Serializable {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("districts")
    @Expose
    private List<DistrictObj> districtObjs = new ArrayList<DistrictObj>();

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

    public List<DistrictObj> getDistrictObjs() {
        return districtObjs;
    }
}
