package com.alrevio.leknsk.models;

public class RecentSearch {//класс который хранит последние поисковые запросы
    public String searchText;
    /**
     * City, region and short name are each stored as an id plus a name.
     */
    public String cityId;
    public String cityName;
    public String regionId;
    public String regionName;
    public String shortNameId;
    public String shortNameName;
}
