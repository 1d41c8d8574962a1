package com.alrevio.leknsk.network.interfaces;

/** The answer of a request that returns no data (feedback). */
public interface ICallback {
    void onSuccess();

    void onError(String error);
}
