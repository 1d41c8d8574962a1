/*
 * Static helpers for regions. They hold a fixed array of display names, join the IDs or names of a
 * Region list into comma-separated strings, and split such strings back into Region objects. The
 * URL builders use the ID join for their region parameter, so the join format must stay
 * comma-separated with no spaces.
 */
package com.alrevio.leknsk.models;

import java.util.ArrayList;

public class Regions {
    /**
     * Display names in a fixed order, with the all-districts option at index 0.
     */
    private static String[] regions = {
            "Во всех районах",
            "Дзержинский",
            "Железнодорожный",
            "Заельцовский",
            "Калининский",
            "Кировский",
            "Ленинский",
            "Октябрьский",
            "Первомайский",
            "Советский",
            "Центральный",
            "Искитим",
            "Бердск"
    };

    /**
     * Returns the shared static array itself, so a caller that writes to it changes it for
     * everyone.
     */
    public static String[] getRegions() {
        return regions;
    }

    public static String getSearchedTextRegionsIDs(ArrayList<Region> regionsL) {
        String searchRegionsText = "";
        // An empty list gives an empty string, and a null list throws NullPointerException.
        for (Region region : regionsL) {
            // An empty result so far means no comma is written yet; IDs 1, 5 and 7 give "1,5,7".
            // An empty id also leaves the result empty, so a list with "" and "3" gives "3".
            if (searchRegionsText.equals("")) {
                searchRegionsText = region.id;
            } else {
                searchRegionsText = searchRegionsText + "," + region.id;
            }
        }
        return searchRegionsText;
    }

    public static String getSearchedTextRegionsNames(ArrayList<Region> regionsL) {
        String searchRegionsText = "";
        for (Region region : regionsL) {
            // Same joining rule as for IDs: names A and B give "A,B".
            if (searchRegionsText.equals("")) {
                searchRegionsText = region.name;
            } else {
                searchRegionsText = searchRegionsText + "," + region.name;
            }
        }
        return searchRegionsText;
    }

    public static ArrayList<Region> getArrFromString(String IDs, String names) {
        ArrayList<Region> regions = new ArrayList<>();
        // Names are paired with IDs by position. names must have at least as many entries as IDs,
        // or namesArr[i] throws ArrayIndexOutOfBoundsException. For example, "2,4" with "A,B"
        // gives two regions.
        String[] idsArr = IDs.split(",");
        String[] namesArr = names.split(",");
        for (int i = 0; i < idsArr.length; i++) {
            Region region = new Region();
            region.id = idsArr[i];
            region.name = namesArr[i];
            regions.add(region);
        }
        return regions;
    }

    /**
     * Builds Regions that carry only IDs, with name left null. An empty input string splits into
     * one element, so it yields a single Region whose id is empty.
     */
    public static ArrayList<Region> getArrFromStringL(String IDs) {
        ArrayList<Region> regions = new ArrayList<>();
        String[] idsArr = IDs.split(",");
        for (int i = 0; i < idsArr.length; i++) {
            Region region = new Region();
            region.id = idsArr[i];
            regions.add(region);
        }
        return regions;
    }
}
