/*
 * Holds the option lists that Gson reads from JSON under dozirovka, fasovka, upakovka and
 * commentary, each list holding the matching element type.
 */
package com.alrevio.leknsk.models.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FilterObj {

    /**
     * Every list starts empty, and Gson runs the implicit no-arg constructor, so a key missing
     * from the JSON leaves an empty list; an explicit JSON null or a null setter argument still
     * stores null.
     */
    @SerializedName("dozirovka")
    @Expose
    private List<DozirovkaObj> dozirovka = new ArrayList<DozirovkaObj>();
    @SerializedName("fasovka")
    @Expose
    private List<FasovkaObj> fasovka = new ArrayList<FasovkaObj>();
    @SerializedName("upakovka")
    @Expose
    private List<UpakovkaObj> upakovka = new ArrayList<UpakovkaObj>();
    @SerializedName("commentary")
    @Expose
    private List<CommentaryObj> commentary = new ArrayList<CommentaryObj>();

    /**
     * @return The dozirovka
     */
    public List<DozirovkaObj> getDozirovka() {
        // Returns the stored list itself, so changes the caller makes also change this object's
        // filter.
        return dozirovka;
    }

    /**
     * @param dozirovka The dozirovka
     */
    public void setDozirovka(List<DozirovkaObj> dozirovka) {
        // Stores the given list as is, so later changes to that list show through this object.
        this.dozirovka = dozirovka;
    }

    /**
     * @return The fasovka
     */
    public List<FasovkaObj> getFasovka() {
        return fasovka;
    }

    /**
     * @param fasovka The fasovka
     */
    public void setFasovka(List<FasovkaObj> fasovka) {
        this.fasovka = fasovka;
    }

    /**
     * @return The upakovka
     */
    public List<UpakovkaObj> getUpakovka() {
        return upakovka;
    }

    /**
     * @param upakovka The upakovka
     */
    public void setUpakovka(List<UpakovkaObj> upakovka) {
        this.upakovka = upakovka;
    }

    /**
     * @return The commentary
     */
    public List<CommentaryObj> getCommentary() {
        return commentary;
    }

    /**
     * @param commentary The commentary
     */
    public void setCommentary(List<CommentaryObj> commentary) {
        this.commentary = commentary;
    }

}
