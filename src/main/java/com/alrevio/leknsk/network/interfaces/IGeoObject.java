/*
 * Receives one geocoded GeoObj on success, or an error message.
 */
package com.alrevio.leknsk.network.interfaces;

import com.alrevio.leknsk.models.gson.GeoObj;

/** The answer of geocodeFromCoords. */
public interface IGeoObject {
    void result(GeoObj geoObj);

    void error(String error);
}
