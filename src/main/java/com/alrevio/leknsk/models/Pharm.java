/*
 * Serializable pharmacy record with public string fields. location starts as an empty Location and
 * state as PharmTimeState.UNDEFINED, so neither is null by default.
 */
package com.alrevio.leknsk.models;

import com.alrevio.leknsk.enums.PharmTimeState;

import java.io.Serializable;

public class Pharm implements Serializable {
    public String name;
    public String price_date;
    public String price;
    public String path;
    public String type;
    public String distance;
    public String distanceText;
    public String region;
    public String id;
    public String mode;
    public String address;
    public String phone;
    public String transport;
    /**
     * Opening and closing hours and minutes are kept as separate unparsed strings.
     */
    public String beginWorkHours;
    public String endWorkHours;
    public String beginWorkMinutes;
    public String endWorkminutes;
    public Location location = new Location();
    public PharmTimeState state = PharmTimeState.UNDEFINED;
    public String discountSize;
    public String numberCupon;
}
