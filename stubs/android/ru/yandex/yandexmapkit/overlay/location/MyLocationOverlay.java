package ru.yandex.yandexmapkit.overlay.location;

/**
 * Stand-in for Yandex MapKit 1.x's my-location layer. The stand-in map draws no position of the
 * user; the layer only keeps whether it is switched on.
 */
public class MyLocationOverlay {
    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
