package ru.yandex.yandexmapkit.overlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.yandex.yandexmapkit.MapController;

/**
 * Stand-in for Yandex MapKit 1.x's Overlay: a layer of overlay items. Once the layer is added to
 * the map's OverlayManager, the map shows its items, and a change of the items redraws them.
 */
public class Overlay {
    private final MapController mapController;
    private final List<OverlayItem> items = new ArrayList<>();

    public Overlay(MapController mapController) {
        this.mapController = mapController;
    }

    public void addOverlayItem(OverlayItem item) {
        items.add(item);
        mapController.overlayChanged(this);
    }

    public void clearOverlayItems() {
        items.clear();
        mapController.overlayChanged(this);
    }

    /** The items in the order they were added; the list cannot be changed. */
    public List<OverlayItem> getOverlayItems() {
        return Collections.unmodifiableList(items);
    }
}
