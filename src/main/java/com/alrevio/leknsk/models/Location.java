/*
 * Serializable latitude and longitude pair; both fields default to 0.0.
 */
package com.alrevio.leknsk.models;

import java.io.Serializable;

public class Location implements Serializable {
    public double latitude;
    public double longitude;

}
