/*
 * Builds the URL that fetches a pharmacy by ID; the ID is appended without URL encoding.
 */
package com.alrevio.leknsk.models;

public class PharmGET extends GETBaseModel{
    private String pharmID;

    public void setPharmID(String pharmID) {
        this.pharmID = pharmID;
    }

    @Override
    public void createUrl() {
        url = "https://pharmacy-search.example/modules/mod_lek_search/apts2.php";
        url = url + "?apts="+pharmID;
    }
}
