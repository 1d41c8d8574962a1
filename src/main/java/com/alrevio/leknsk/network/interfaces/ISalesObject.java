/*
 * Receives a list of promos or an error message; getDiscounts also answers through it.
 */
package com.alrevio.leknsk.network.interfaces;

import com.alrevio.leknsk.models.gson.BaseSaleObj;

import java.util.List;

/** The answer of getPromoListFullInfo. */
public interface ISalesObject {
    void result(List<BaseSaleObj> list);

    void error(String error);
}
