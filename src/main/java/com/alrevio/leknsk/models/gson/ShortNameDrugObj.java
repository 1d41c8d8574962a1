/*
 * Gson fills id and name under their annotated keys; isFavorite is not annotated, starts false and
 * is set through setIsFavorite. Serializable lets the object be put in an Intent or a Bundle.
 */
package com.alrevio.leknsk.models.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A short drug name from getMedicamentsShortName: {id, name}, with the favourite flag. */
public class ShortNameDrugObj implements Serializable {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Because of the is prefix, the setter is named setIsFavorite while the getter is isFavorite.
     */
    private boolean isFavorite;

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

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }
}
