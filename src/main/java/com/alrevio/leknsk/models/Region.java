/*
 * Serializable id and name pair that Regions joins into, and splits from, comma-separated strings.
 */
package com.alrevio.leknsk.models;

import java.io.Serializable;

public class Region implements Serializable {
    public String id;
    public String name;
}
