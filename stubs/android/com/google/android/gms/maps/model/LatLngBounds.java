package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' LatLngBounds and its Builder. The app only declares fields of
 * these types, so the stand-in has no members.
 */
public class LatLngBounds {

    public static class Builder {
    }
}
