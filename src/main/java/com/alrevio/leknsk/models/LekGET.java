/*
 * Builds the URL for a drug query in the chosen regions, sending the search text together with the
 * name of the drug to show. regions must be set before createUrl, because a null list makes the
 * region helper throw. Both text values are URL-encoded.
 */
package com.alrevio.leknsk.models;

import android.net.Uri;

import java.util.ArrayList;

public class LekGET extends GETBaseModel{
    private ArrayList<Region> regions;
    private String textSearch;
    private String lekName;

    public void setRegions(ArrayList<Region> regions) {
        this.regions = regions;
    }

    public void setTextSearch(String textSearch) {
        this.textSearch = textSearch;
    }

    public void setLekName(String lekName) {
        this.lekName = lekName;
    }

    @Override
    public void createUrl() {
        // For regions with IDs 3 and 8 this gives "3,8", which is sent unencoded.
        String searchRegionsText = Regions.getSearchedTextRegionsIDs(regions);
        url = "https://pharmacy-search.example/modules/mod_lek_search/leks2.php";
        url = url + "?lek="+Uri.encode(textSearch);
        url = url + "&region="+searchRegionsText;
        // lek_s always carries the fixed value ok.
        url = url + "&lek_s=ok";
        url = url + "&lek_show="+Uri.encode(lekName);
    }
}
