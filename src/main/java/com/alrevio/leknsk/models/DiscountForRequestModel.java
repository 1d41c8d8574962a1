/*
 * Request item pairing a promo ID with a pharmacy ID. The SerializedName annotations fix the JSON
 * keys that Gson writes and reads, so renaming the fields does not change the wire format.
 */
package com.alrevio.leknsk.models;

import com.google.gson.annotations.SerializedName;

public class DiscountForRequestModel {
    @SerializedName("promo_id")
    private String promo_id;
    @SerializedName("pharmacy_id")
    private String pharmacy_id;

    /**
     * The constructor is the only place where both values are set together. It does no validation.
     */
    public DiscountForRequestModel(String promo_id, String pharmacy_id) {
        this.promo_id = promo_id;
        this.pharmacy_id = pharmacy_id;
    }

    public String getPromo_id() {
        return promo_id;
    }

    public void setPromo_id(String promo_id) {
        this.promo_id = promo_id;
    }

    public String getPharmacy_id() {
        return pharmacy_id;
    }

    public void setPharmacy_id(String pharmacy_id) {
        this.pharmacy_id = pharmacy_id;
    }
}
