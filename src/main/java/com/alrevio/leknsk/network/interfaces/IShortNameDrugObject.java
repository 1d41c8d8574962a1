/*
 * Receives the list of short drug names on success, or an error message.
 */
package com.alrevio.leknsk.network.interfaces;

import com.alrevio.leknsk.models.gson.ShortNameDrugObj;

import java.util.List;

/** The answer of getMedicamentsShortName. */
public interface IShortNameDrugObject {
    void result(List<ShortNameDrugObj> list);

    void error(String error);
}
