/*
 * Holds the endpoint addresses the network layer sends requests to. BASE_URL and the endpoints
 * built from it are computed once, when URLs is first loaded, so the leknsk.baseUrl property must
 * be set before that and later changes have no effect.
 */
package com.alrevio.leknsk.network;

public class URLs {
    // The pharmacy API host; the system property leknsk.baseUrl (ending in "/") points it elsewhere.
    public static final String BASE_URL = System.getProperty("leknsk.baseUrl", "https://pharmacy-api.example/mobile/");

    /**
     * Each name is appended to BASE_URL with nothing in between.
     */
    public static final String SHORT_NAMES_GET = BASE_URL + "getMedicamentsShortName";
    public static final String SEARCH_DRUG = BASE_URL + "getMedicaments2";
    public static final String DRUG_IN_PHARM_GET = BASE_URL + "getPricesInPharmacy";
    public static final String PHARMS_GET = BASE_URL + "getPharmacies";
    public static final String CITIES_GET = BASE_URL + "getCities";
    public static final String REGIONS_GET = BASE_URL + "getRegions";
    public static final String CITIES_2_GET = BASE_URL + "getCities2";
    public static final String PROMO_LIST_GET = BASE_URL + "getPromoListFullInfo";
    public static final String GEOCODE_FROM_COORDS = BASE_URL + "geocodeFromCoords";
    public static final String SEND_FEEDBACK = BASE_URL + "feedback";

    /**
     * Absolute addresses that do not depend on BASE_URL, so the leknsk.baseUrl property leaves
     * them unchanged.
     */
    public static final String GET_LEKS = "https://legacy-search.example/modules/mod_lek_search/lek_s2.php";
    public static final String GET_LEKS_MNN = "https://legacy-search.example/modules/mod_lek_search/mnns2.php";
    public static final String GET_LEK = "https://legacy-search.example/modules/mod_lek_search/leks2.php";
    public static final String GET_PHARMs = "https://legacy-search.example/modules/mod_lek_search/apt_s2.php";
    public static final String GET_PHARM_INFO = "https://legacy-search.example/modules/mod_lek_search/apts2.php";
    public static final String GET_MEDICAMENTS_SHORT_NAME = "";


}
