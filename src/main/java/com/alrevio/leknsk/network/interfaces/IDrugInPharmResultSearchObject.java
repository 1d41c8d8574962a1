/*
 * Receives the drugs found in one pharmacy on success, or an error message.
 */
package com.alrevio.leknsk.network.interfaces;

import com.alrevio.leknsk.models.gson.DrugInPhramObj;

import java.util.List;

/** The answer of getPricesInPharmacy. */
public interface IDrugInPharmResultSearchObject {
    void result(List<DrugInPhramObj> list);

    void error(String error);
}
