package com.alrevio.leknsk.models.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One search hit, in which each nested object stays null when its key is missing. Unlike
 * DrugInPhramObj, it is not Serializable.
 */
public class DrugResultSearchObj {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("forms")
    @Expose
    private FormsObj forms;
    @SerializedName("dozirovka")
    @Expose
    private DozirovkaObj dozirovka;
    @SerializedName("fasovka")
    @Expose
    private FasovkaObj fasovka;
    @SerializedName("upakovka")
    @Expose
    private UpakovkaObj upakovka;
    @SerializedName("commentary")
    @Expose
    private CommentaryObj commentary;
    @SerializedName("mnn")
    @Expose
    private MnnObj mnn;
    /**
     * An int, so a missing tnfull_id reads as 0 and cannot be told apart from a real 0.
     * DrugInPhramObj keeps the same key as a string.
     */
    @SerializedName("tnfull_id")
    @Expose
    private int tnfull_id;

    /**
     * No-arg constructor for Gson. Nothing is set, so every field starts null or 0.
     */
    public DrugResultSearchObj() {
    }

    /**
     * @return The id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id The id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return The forms
     */
    public FormsObj getForms() {
        return forms;
    }

    /**
     * @param forms The forms
     */
    public void setForms(FormsObj forms) {
        this.forms = forms;
    }

    /**
     * @return The dozirovka
     */
    public DozirovkaObj getDozirovka() {
        return dozirovka;
    }

    /**
     * @param dozirovka The dozirovka
     */
    public void setDozirovka(DozirovkaObj dozirovka) {
        this.dozirovka = dozirovka;
    }

    /**
     * @return The fasovka
     */
    public FasovkaObj getFasovka() {
        return fasovka;
    }

    /**
     * @param fasovka The fasovka
     */
    public void setFasovka(FasovkaObj fasovka) {
        this.fasovka = fasovka;
    }

    /**
     * @return The upakovka
     */
    public UpakovkaObj getUpakovka() {
        return upakovka;
    }

    /**
     * @param upakovka The upakovka
     */
    public void setUpakovka(UpakovkaObj upakovka) {
        this.upakovka = upakovka;
    }

    /**
     * @return The commentary
     */
    public CommentaryObj getCommentary() {
        return commentary;
    }

    /**
     * @param commentary The commentary
     */
    public void setCommentary(CommentaryObj commentary) {
        this.commentary = commentary;
    }

    /**
     * @return The mnn
     */
    public MnnObj getMnn() {
        return mnn;
    }

    /**
     * @param mnn The mnn
     */
    public void setMnn(MnnObj mnn) {
        this.mnn = mnn;
    }

    /**
     * @return The tnfull_id
     */
    public int getTnfull_id() {
        return tnfull_id;
    }

    /**
     * @param tnfull_id The tnfull_id
     */
    public void setTnfull_id(int tnfull_id) {
        this.tnfull_id = tnfull_id;
    }

}
