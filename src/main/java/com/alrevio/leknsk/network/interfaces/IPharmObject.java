/*
 * Receives the list of pharmacies on success, or an error message.
 */
package com.alrevio.leknsk.network.interfaces;

import com.alrevio.leknsk.models.gson.PharmObj;

import java.util.List;

/** The answer of getPharmacies. */
public interface IPharmObject {
    void result(List<PharmObj> list);

    void error(String error);
}
