package com.alrevio.leknsk.models.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Every flag is typed Object, so Gson keeps whatever JSON type arrives: a string, a Boolean, a
 * Double for numbers, a map or a list. Callers must check the type before use.
 */
public class TypeObj implements Serializable{

    /**
     * A missing key leaves the field null, which a caller has to handle apart from a false or 0
     * value.
     */
    @SerializedName("kruglosut")
    @Expose
    private Object kruglosut;
    @SerializedName("proizv")
    @Expose
    private Object proizv;
    @SerializedName("gomeo")
    @Expose
    private Object gomeo;
    @SerializedName("municipal")
    @Expose
    private Object municipal;
    @SerializedName("dejurn")
    @Expose
    private Object dejurn;
    @SerializedName("veterinar")
    @Expose
    private Object veterinar;
    @SerializedName("prokat")
    @Expose
    private Object prokat;

    /**
     * 
     * @return
     *     The kruglosut
     */
    public Object getKruglosut() {
        // Returns the raw parsed value without conversion.
        return kruglosut;
    }

    /**
     * 
     * @param kruglosut
     *     The kruglosut
     */
    public void setKruglosut(Object kruglosut) {
        this.kruglosut = kruglosut;
    }

    /**
     * 
     * @return
     *     The proizv
     */
    public Object getProizv() {
        return proizv;
    }

    /**
     * 
     * @param proizv
     *     The proizv
     */
    public void setProizv(Object proizv) {
        this.proizv = proizv;
    }

    /**
     * 
     * @return
     *     The gomeo
     */
    public Object getGomeo() {
        return gomeo;
    }

    /**
     * 
     * @param gomeo
     *     The gomeo
     */
    public void setGomeo(Object gomeo) {
        this.gomeo = gomeo;
    }

    /**
     * 
     * @return
     *     The municipal
     */
    public Object getMunicipal() {
        return municipal;
    }

    /**
     * 
     * @param municipal
     *     The municipal
     */
    public void setMunicipal(Object municipal) {
        this.municipal = municipal;
    }

    /**
     * 
     * @return
     *     The dejurn
     */
    public Object getDejurn() {
        return dejurn;
    }

    /**
     * 
     * @param dejurn
     *     The dejurn
     */
    public void setDejurn(Object dejurn) {
        this.dejurn = dejurn;
    }

    /**
     * 
     * @return
     *     The veterinar
     */
    public Object getVeterinar() {
        return veterinar;
    }

    /**
     * 
     * @param veterinar
     *     The veterinar
     */
    public void setVeterinar(Object veterinar) {
        this.veterinar = veterinar;
    }

    /**
     * 
     * @return
     *     The prokat
     */
    public Object getProkat() {
        return prokat;
    }

    /**
     * 
     * @param prokat
     *     The prokat
     */
    public void setProkat(Object prokat) {
        this.prokat = prokat;
    }

}
