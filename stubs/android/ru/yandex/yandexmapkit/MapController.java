package ru.yandex.yandexmapkit;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.map.MapEvent;
import ru.yandex.yandexmapkit.map.OnMapListener;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.utils.GeoPoint;

/**
 * Stand-in for Yandex MapKit 1.x's MapController: the shown area of a MapView (a centre and the
 * latitude and longitude spans, in degrees), its layers and its listeners. Moves are not animated.
 */
public class MapController {
    /** The smallest span shown, about 200 m. */
    private static final double MIN_SPAN = 0.002;
    /** setZoomToSpan shows this much more than asked, so the markers on the edges stay inside. */
    private static final double SPAN_MARGIN = 1.25;

    private final MapView mapView;
    private final OverlayManager overlayManager;
    private final List<OnMapListener> mapListeners = new ArrayList<>();

    private double centerLat;
    private double centerLon;
    private double latSpan = 0.2;
    private double lonSpan = 0.2;

    MapController(MapView mapView) {
        this.mapView = mapView;
        this.overlayManager = new OverlayManager(this);
    }

    public OverlayManager getOverlayManager() {
        return overlayManager;
    }

    public void addMapListener(OnMapListener listener) {
        mapListeners.add(listener);
    }

    /** Centres the map on the point; a point off the globe is ignored. */
    public void setPositionAnimationTo(GeoPoint point) {
        if (point == null || !(Math.abs(point.getLat()) <= 90) || !(Math.abs(point.getLon()) <= 180)) {
            return;
        }
        centerLat = point.getLat();
        centerLon = point.getLon();
        mapView.requestLayout();
    }

    /** Centres the map on the point at a zoom level: level z shows 360 / 2^z degrees. */
    public void setPositionAnimationTo(GeoPoint point, float zoom) {
        double span = Math.max(MIN_SPAN, 360 / Math.pow(2, zoom));
        latSpan = span;
        lonSpan = span;
        setPositionAnimationTo(point);
    }

    /** Shows at least these spans; spans that are negative or larger than the globe are ignored. */
    public void setZoomToSpan(double latSpan, double lonSpan) {
        if (!(latSpan >= 0 && latSpan <= 180) || !(lonSpan >= 0 && lonSpan <= 360)) {
            return;
        }
        this.latSpan = Math.max(MIN_SPAN, latSpan * SPAN_MARGIN);
        this.lonSpan = Math.max(MIN_SPAN, lonSpan * SPAN_MARGIN);
        mapView.requestLayout();
    }

    /** Called by an Overlay when its items change: the map redraws them if it shows the layer. */
    public void overlayChanged(Overlay overlay) {
        if (overlayManager.getOverlays().contains(overlay)) {
            mapView.updateMarkers();
        }
    }

    void zoom(double factor) {
        latSpan = Math.max(MIN_SPAN, Math.min(180, latSpan * factor));
        lonSpan = Math.max(MIN_SPAN, Math.min(360, lonSpan * factor));
        mapView.requestLayout();
        notifyListeners(MapEvent.MSG_ZOOM);
    }

    /** Moves the centre by a part of the shown spans (0.5 moves half the width or height). */
    void scroll(double latPart, double lonPart) {
        centerLat = Math.max(-90, Math.min(90, centerLat + latPart * latSpan));
        centerLon = Math.max(-180, Math.min(180, centerLon + lonPart * lonSpan));
        mapView.requestLayout();
    }

    void notifyListeners(int msg) {
        MapEvent event = new MapEvent(msg);
        for (OnMapListener listener : new ArrayList<>(mapListeners)) {
            listener.onMapActionEvent(event);
        }
    }

    /** Horizontal place of a longitude, as a part of the view's width (0 is the left edge). */
    float xPart(double lon) {
        return (float) ((lon - centerLon) / lonSpan + 0.5);
    }

    /** Vertical place of a latitude, as a part of the view's height (0 is the top edge). */
    float yPart(double lat) {
        return (float) ((centerLat - lat) / latSpan + 0.5);
    }

    double getLonSpan() {
        return lonSpan;
    }

    double getLatSpan() {
        return latSpan;
    }

    double getCenterLon() {
        return centerLon;
    }

    double getCenterLat() {
        return centerLat;
    }
}
