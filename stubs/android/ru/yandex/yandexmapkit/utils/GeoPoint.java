package ru.yandex.yandexmapkit.utils;

/**
 * Stand-in for Yandex MapKit 1.x's GeoPoint: a point by latitude and longitude in degrees.
 */
public class GeoPoint {
    private final double lat;
    private final double lon;

    public GeoPoint(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    @Override
    public String toString() {
        return lat + "," + lon;
    }
}
