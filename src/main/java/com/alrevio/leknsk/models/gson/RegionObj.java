/*
 * Gson fills the region id and name under the keys region_id and region_name. The city list and
 * the expand flag carry no annotations and are set in code, so cityObjList is null until
 * setCityObjList is called, and expand starts false.
 */
package com.alrevio.leknsk.models.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A region from getRegions: {region_id, region_name}, with its cities and its expanded state. */
public class RegionObj {

    @SerializedName("region_id")
    @Expose
    private String region_id;
    @SerializedName("region_name")
    @Expose
    private String region_name;
    private List<CityObj> cityObjList;
    private boolean expand;

    public String getRegion_id() {
        return region_id;
    }

    public String getRegion_name() {
        return region_name;
    }

    public List<CityObj> getCityObjList() {
        return cityObjList;
    }

    public void setCityObjList(List<CityObj> cityObjList) {
        this.cityObjList = cityObjList;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }
}
