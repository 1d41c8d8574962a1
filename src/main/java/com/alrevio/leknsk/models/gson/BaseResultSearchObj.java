package com.alrevio.leknsk.models.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** One choice of a filter level (form, dosage, fasovka, upakovka, commentary): {id, name}. */
public class BaseResultSearchObj {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
