/*
 * Builds a pharmacy search URL from the search text and the chosen regions, storing it in the
 * inherited url field. Both setters should run before createUrl, because a null regions list makes
 * the region helper throw NullPointerException.
 */
package com.alrevio.leknsk.models;

import android.net.Uri;

import java.util.ArrayList;

public class AptsGET extends GETBaseModel {

    private ArrayList<Region> regions;
    private String textSearch;

    public void setRegions(ArrayList<Region> regions) {
        this.regions = regions;
    }

    public void setTextSearch(String textSearch) {
        this.textSearch = textSearch;
    }



    @Override
    public void createUrl() {
        String searchRegionsText = Regions.getSearchedTextRegionsIDs(regions);
        url = "https://pharmacy-search.example/modules/mod_lek_search/apt_s2.php";
        // The search text is URL-encoded, but the comma-joined region IDs on the next line are
        // not.
        url = url + "?aptId="+Uri.encode(textSearch);
        url = url + "&region="+searchRegionsText;
        // type_apt is always sent with an empty value.
        url = url + "&type_apt=";
    }
}
