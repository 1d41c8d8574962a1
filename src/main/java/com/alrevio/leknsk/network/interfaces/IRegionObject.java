/*
 * Receives the list of regions on success, or an error message.
 */
package com.alrevio.leknsk.network.interfaces;

import com.alrevio.leknsk.models.gson.RegionObj;

import java.util.List;

/** The answer of getRegions. */
public interface IRegionObject {
    void result(List<RegionObj> list);

    void error(String error);
}
