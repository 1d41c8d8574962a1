/*
 * Carries two optional strings that Gson reads from the ostanovka and metro JSON keys; a missing
 * key leaves its field null.
 */
package com.alrevio.leknsk.models.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Its only fields are Strings, so Java serialization can write it with no further requirements.
 */
public class PathObj implements Serializable{

    @SerializedName("ostanovka")
    @Expose
    private String ostanovka;
    @SerializedName("metro")
    @Expose
    private String metro;

    /**
     * 
     * @return
     *     The ostanovka
     */
    public String getOstanovka() {
        return ostanovka;
    }

    /**
     * 
     * @param ostanovka
     *     The ostanovka
     */
    public void setOstanovka(String ostanovka) {
        this.ostanovka = ostanovka;
    }

    /**
     * 
     * @return
     *     The metro
     */
    public String getMetro() {
        return metro;
    }

    /**
     * 
     * @param metro
     *     The metro
     */
    public void setMetro(String metro) {
        this.metro = metro;
    }

}
