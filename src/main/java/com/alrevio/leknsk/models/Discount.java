/*
 * Serializable pairing of a pharmacy and a drug, with a flag marking whether the discount has been
 * added. The no-argument constructor leaves both references null.
 */
package com.alrevio.leknsk.models;

import com.alrevio.leknsk.models.gson.PharmObj;

import java.io.Serializable;

public class Discount implements Serializable {
    private PharmObj pharm;
    private DrugObj drug;
    /**
     * Starts false in both constructors and changes only through setIsAdded.
     */
    private boolean isAdded = false;

    public Discount() {
    }

    public Discount(PharmObj pharm, DrugObj drug) {
        this.pharm = pharm;
        this.drug = drug;
    }

    public boolean isAdded() {
        return isAdded;
    }

    public void setIsAdded(boolean added) {
        isAdded = added;
    }

    public PharmObj getPharm() {
        return pharm;
    }

    public void setPharm(PharmObj pharm) {
        this.pharm = pharm;
    }

    public DrugObj getDrug() {
        return drug;
    }

    public void setDrug(DrugObj drug) {
        this.drug = drug;
    }
}
