/*
 * Builds one of three search URLs, depending on which setters were called: an MNN search over
 * regions, a text search inside one pharmacy, or a text search over regions. createUrl tests mnn
 * first, then id_pharm together with textSearch, and otherwise falls back to the regional text
 * search. A NullPointerException raised while building is caught and printed, which leaves url
 * unchanged.
 */
package com.alrevio.leknsk.models;

import android.net.Uri;

import java.util.ArrayList;

public class LeksGET extends GETBaseModel {
    private ArrayList<Region> regions;
    private String mnn;
    private String textSearch;
    private String id_pharm;

    public void setRegions(ArrayList<Region> regions) {
        this.regions = regions;
    }

    public void setMnn(String mnn) {
        this.mnn = mnn;
    }

    public void setTextSearch(String textSearch) {
        this.textSearch = textSearch;
    }

    public void setId_pharm(String id_pharm) {
        this.id_pharm = id_pharm;
    }

    @Override
    public void createUrl() {
        // Stays empty when regions is unset, so the region parameter is then sent with a blank
        // value.
        String searchRegionsText = "";
        if(regions != null){
            searchRegionsText = Regions.getSearchedTextRegionsIDs(regions);
        }
        try {
            // A non-null mnn takes precedence even when id_pharm and textSearch are also set.
            if (mnn != null) {
                url = "https://pharmacy-search.example/modules/mod_lek_search/mnns2.php";
                url = url + "?mnn=" + Uri.encode(mnn);
                url = url + "&region=" + searchRegionsText;
            } else if (id_pharm != null && textSearch != null) {
                url = "https://pharmacy-search.example/modules/mod_lek_search/lek_s2.php";
                url = url + "?lek=" + Uri.encode(textSearch);
                // id_pharm is appended without URL encoding, unlike the search text.
                url = url + "&id_pharm=" + id_pharm;
            } else {
                url = "https://pharmacy-search.example/modules/mod_lek_search/lek_s2.php";
                url = url + "?lek=" + Uri.encode(textSearch);
                url = url + "&region=" + searchRegionsText;
                url = url + "&lek_s=ok";
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }
}
