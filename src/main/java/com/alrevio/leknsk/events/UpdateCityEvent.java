package com.alrevio.leknsk.events;

import com.alrevio.leknsk.models.gson.CityObj;

/** Posted when a city is picked on the region/city screen. */
public class UpdateCityEvent {
    private CityObj cityObj;

    public UpdateCityEvent(CityObj cityObj) {
        this.cityObj = cityObj;
    }

    public CityObj getCityObj() {
        return cityObj;
    }
}
