package com.alrevio.leknsk.network;

public class URLs {
    public static final String BASE_URL = "http://pharmacy-api.example/mobile/";

    public static final String SHORT_NAMES_GET = "http://pharmacy-api.example/mobile/getMedicamentsShortName";
    public static final String SEARCH_DRUG = "http://pharmacy-api.example/mobile/getMedicaments2";
    public static final String DRUG_IN_PHARM_GET = "http://pharmacy-api.example/mobile/getPricesInPharmacy";
    public static final String PHARMS_GET = "http://pharmacy-api.example/mobile/getPharmacies";
    public static final String CITIES_GET = "http://pharmacy-api.example/mobile/getCities";
    public static final String REGIONS_GET = "http://pharmacy-api.example/mobile/getRegions";
    public static final String CITIES_2_GET = "http://pharmacy-api.example/mobile/getCities2";
    public static final String PROMO_LIST_GET = "http://pharmacy-api.example/mobile/getPromoListFullInfo";
    public static final String GEOCODE_FROM_COORDS = "http://pharmacy-api.example/mobile/geocodeFromCoords";
    public static final String SEND_FEEDBACK = "http://pharmacy-api.example/mobile/feedback";

    public static final String GET_LEKS = "http://legacy-search.example/modules/mod_lek_search/lek_s2.php";
    public static final String GET_LEKS_MNN = "http://legacy-search.example/modules/mod_lek_search/mnns2.php";
    public static final String GET_LEK = "http://legacy-search.example/modules/mod_lek_search/leks2.php";
    public static final String GET_PHARMs = "http://legacy-search.example/modules/mod_lek_search/apt_s2.php";
    public static final String GET_PHARM_INFO = "http://legacy-search.example/modules/mod_lek_search/apts2.php";
    public static final String GET_MEDICAMENTS_SHORT_NAME = "";


}
