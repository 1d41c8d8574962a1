package com.alrevio.leknsk.network.interfaces;

import com.alrevio.leknsk.models.gson.CityObj;

import java.util.List;

/** The answer of getCities / getCities2. */
public interface ICityObject {
    void result(List<CityObj> list);

    void error(String error);
}
