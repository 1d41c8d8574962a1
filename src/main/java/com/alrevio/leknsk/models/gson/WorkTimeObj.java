/*
 * Gson fills the opening and closing times as strings under the keys from and to; there are no
 * setters, and nothing here parses the times.
 */
package com.alrevio.leknsk.models.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A pharmacy's working hours: {from, to}, times such as "09:00:00". */
public class WorkTimeObj implements Serializable {

    @SerializedName("from")
    @Expose
    private String from;
    @SerializedName("to")
    @Expose
    private String to;

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }
}
