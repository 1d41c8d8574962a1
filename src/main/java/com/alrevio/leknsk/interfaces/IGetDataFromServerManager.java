/*
 * Receives a server response string with the request type that produced it.
 */
package com.alrevio.leknsk.interfaces;

public interface IGetDataFromServerManager {
    void onTaskComplete(String response, int requestType);
}
