/*
 * Gson wrapper that maps the JSON key promolist to a list of promo and pharmacy ID pairs. The list
 * stays null when the key is absent.
 */
package com.alrevio.leknsk.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetDiscountsObject {
    @SerializedName("promolist")
    private ArrayList<DiscountForRequestModel> promoList;

    public ArrayList<DiscountForRequestModel> getPromoList() {
        return promoList;
    }

    public void setPromoList(ArrayList<DiscountForRequestModel> promoList) {
        this.promoList = promoList;
    }
}
