package ru.yandex.yandexmapkit.overlay.balloon;

import android.content.Context;
import android.view.View;

import ru.yandex.yandexmapkit.utils.GeoPoint;

/**
 * Stand-in for Yandex MapKit 1.x's BalloonItem: the balloon of an overlay item. The stand-in map
 * view shows it, with its text, above its point when the item's marker is tapped; a tap on the
 * shown balloon calls onBalloonViewClick, which does nothing here and is there for subclasses to
 * override.
 */
public class BalloonItem {
    private final GeoPoint geoPoint;
    private CharSequence text;

    public BalloonItem(Context context, GeoPoint geoPoint) {
        this.geoPoint = geoPoint;
    }

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    public CharSequence getText() {
        return text;
    }

    /** Called by the map view when the user taps this balloon; view is the balloon's view. */
    public void onBalloonViewClick(View view) {
    }
}
