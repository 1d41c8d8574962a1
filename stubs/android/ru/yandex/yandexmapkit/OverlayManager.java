package ru.yandex.yandexmapkit;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.location.MyLocationOverlay;

/**
 * Stand-in for Yandex MapKit 1.x's OverlayManager: keeps the layers a map shows, in the order they
 * were added, and the my-location layer.
 */
public class OverlayManager {
    private final MapController mapController;
    private final List<Overlay> overlays = new ArrayList<>();
    private final MyLocationOverlay myLocation = new MyLocationOverlay();

    OverlayManager(MapController mapController) {
        this.mapController = mapController;
    }

    public MyLocationOverlay getMyLocation() {
        return myLocation;
    }

    public void addOverlay(Overlay overlay) {
        if (!overlays.contains(overlay)) {
            overlays.add(overlay);
            mapController.overlayChanged(overlay);
        }
    }

    List<Overlay> getOverlays() {
        return overlays;
    }
}
