/*
 * Receives the list of drug search results on success, or an error message.
 */
package com.alrevio.leknsk.network.interfaces;

import com.alrevio.leknsk.models.gson.DrugResultSearchObj;

import java.util.List;

/** The answer of getMedicaments2. */
public interface IDrugResultSearchObject {
    void result(List<DrugResultSearchObj> list);

    void error(String error);
}
