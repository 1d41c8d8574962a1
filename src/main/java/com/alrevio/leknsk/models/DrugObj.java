/*
 * Serializable drug description that bundles a full name, an integer price and several integer IDs
 * with nested short-name, MNN, city and sale objects. Every accessor is a plain get/set pair
 * without validation, so the object holds whatever a caller assigns.
 */
package com.alrevio.leknsk.models;

import com.alrevio.leknsk.models.gson.CityObj;
import com.alrevio.leknsk.models.gson.MnnObj;
import com.alrevio.leknsk.models.gson.ShortNameDrugObj;

import java.io.Serializable;

/**
 * Java serialization of a DrugObj succeeds only if every non-null nested object is itself
 * Serializable; SaleObj is.
 */
public class DrugObj implements Serializable {
    private String fullName;
    /**
     * Stored as an int, so it cannot hold fractions; it reads 0 until setPrice is called.
     */
    private int price;
    private int commentId;
    private int tnFullId;

    /**
     * Null until setSaleObj is called, so callers must check before reading promotion fields.
     */
    private SaleObj saleObj;
    private ShortNameDrugObj shortNameDrugObj;
    private MnnObj mnnObj;
    private CityObj cityObj;
    /**
     * A single string rather than a list; any splitting is left to the caller.
     */
    private String districts;
    /**
     * These four IDs default to 0, so the getters cannot tell an unset ID from a real 0.
     */
    private int formId;
    private int upakovkaId;
    private int fasovkaId;
    private int dozirovkaId;

    public ShortNameDrugObj getShortNameDrugObj() {
        return shortNameDrugObj;
    }

    public void setShortNameDrugObj(ShortNameDrugObj shortNameDrugObj) {
        this.shortNameDrugObj = shortNameDrugObj;
    }

    public MnnObj getMnnObj() {
        return mnnObj;
    }

    public void setMnnObj(MnnObj mnnObj) {
        this.mnnObj = mnnObj;
    }

    public CityObj getCityObj() {
        return cityObj;
    }

    public void setCityObj(CityObj cityObj) {
        this.cityObj = cityObj;
    }

    public String getDistricts() {
        return districts;
    }

    public void setDistricts(String districts) {
        this.districts = districts;
    }

    public int getFormId() {
        return formId;
    }

    public void setFormId(int formId) {
        this.formId = formId;
    }

    public int getUpakovkaId() {
        return upakovkaId;
    }

    public void setUpakovkaId(int upakovkaId) {
        this.upakovkaId = upakovkaId;
    }

    public int getFasovkaId() {
        return fasovkaId;
    }

    public void setFasovkaId(int fasovkaId) {
        this.fasovkaId = fasovkaId;
    }

    public int getDozirovkaId() {
        return dozirovkaId;
    }

    public void setDozirovkaId(int dozirovkaId) {
        this.dozirovkaId = dozirovkaId;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public int getTnFullId() {
        return tnFullId;
    }

    public void setTnFullId(int tnFullId) {
        this.tnFullId = tnFullId;
    }

    public SaleObj getSaleObj() {
        return saleObj;
    }

    /**
     * Keeps the caller's reference, so changes to that SaleObj show up through getSaleObj.
     */
    public void setSaleObj(SaleObj saleObj) {
        this.saleObj = saleObj;
    }
}
