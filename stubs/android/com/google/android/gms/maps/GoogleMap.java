package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services' GoogleMap. The app only declares a field of this type and
 * draws its maps with the Yandex map view, so the stand-in has no members.
 */
public class GoogleMap {
}
