package ru.yandex.yandexmapkit.map;

/**
 * Stand-in for Yandex MapKit 1.x's OnMapListener: receives the MapEvents of a map's user actions.
 */
public interface OnMapListener {
    void onMapActionEvent(MapEvent mapEvent);
}
