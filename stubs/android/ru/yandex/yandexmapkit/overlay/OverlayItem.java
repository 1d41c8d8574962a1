package ru.yandex.yandexmapkit.overlay;

import android.graphics.drawable.Drawable;

import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

/**
 * Stand-in for Yandex MapKit 1.x's OverlayItem: a marker at a point, drawn with its drawable, with
 * an optional balloon that a tap on the marker opens.
 */
public class OverlayItem {
    private final GeoPoint geoPoint;
    private final Drawable drawable;
    private BalloonItem balloonItem;

    public OverlayItem(GeoPoint geoPoint, Drawable drawable) {
        this.geoPoint = geoPoint;
        this.drawable = drawable;
    }

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setBalloonItem(BalloonItem balloonItem) {
        this.balloonItem = balloonItem;
    }

    public BalloonItem getBalloonItem() {
        return balloonItem;
    }
}
