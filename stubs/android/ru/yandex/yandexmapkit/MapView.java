package ru.yandex.yandexmapkit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.map.MapEvent;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

/**
 * Stand-in for Yandex MapKit 1.x's MapView, a map renderer: a plain map without tiles. It draws a
 * coordinate grid, places each item of its layers as a tappable marker (the item's drawable) by a
 * linear mapping of latitude and longitude onto the view, and shows a marker's balloon (its text)
 * on a tap; a tap on the balloon reaches BalloonItem.onBalloonViewClick. Dragging moves the map,
 * the zoom buttons zoom it, and each action reaches the map listeners as a MapEvent. It can be
 * declared in layouts; extra attributes, such as an API key, are ignored.
 */
public class MapView extends FrameLayout {
    private final MapController mapController;
    private final LinearLayout zoomButtons;
    private final List<View> markers = new ArrayList<>();
    private final Paint gridPaint = new Paint();
    private final int touchSlop;

    private TextView balloonView;
    private BalloonItem shownBalloon;
    private View shownBalloonMarker;

    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mapController = new MapController(this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xEE, 0xEB, 0xE0));
        gridPaint.setColor(Color.rgb(0xD2, 0xCD, 0xBE));
        gridPaint.setStrokeWidth(dp(1));

        zoomButtons = new LinearLayout(context);
        zoomButtons.setOrientation(LinearLayout.VERTICAL);
        zoomButtons.addView(zoomButton("+", 0.5));
        zoomButtons.addView(zoomButton("\u2212", 2));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT);
        params.setMargins(dp(8), dp(8), dp(8), dp(8));
        addView(zoomButtons, params);
        zoomButtons.setVisibility(GONE);
    }

    public MapController getMapController() {
        return mapController;
    }

    public void showZoomButtons(boolean show) {
        zoomButtons.setVisibility(show ? VISIBLE : GONE);
    }

    /** The stand-in has no traffic layer, so there is no traffic button to show or hide. */
    public void showJamsButton(boolean show) {
    }

    private Button zoomButton(String text, final double factor) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        button.setMinimumWidth(dp(48));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mapController.zoom(factor);
            }
        });
        return button;
    }

    /** Rebuilds the markers from the layers of the overlay manager; an open balloon closes. */
    void updateMarkers() {
        hideBalloon();
        for (View marker : markers) {
            removeView(marker);
        }
        markers.clear();
        for (Overlay overlay : mapController.getOverlayManager().getOverlays()) {
            for (final OverlayItem item : overlay.getOverlayItems()) {
                final ImageView marker = new ImageView(getContext());
                marker.setImageDrawable(item.getDrawable());
                marker.setTag(item);
                marker.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (shownBalloonMarker == marker) {
                            hideBalloon();
                        } else {
                            showBalloon(marker, item.getBalloonItem());
                        }
                    }
                });
                // Below the zoom buttons, which stay on top.
                addView(marker, indexOfChild(zoomButtons),
                        new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                markers.add(marker);
            }
        }
    }

    private void showBalloon(View marker, final BalloonItem balloon) {
        hideBalloon();
        if (balloon == null) {
            return;
        }
        balloonView = new TextView(getContext());
        balloonView.setText(balloon.getText());
        balloonView.setTextColor(Color.BLACK);
        balloonView.setPadding(dp(10), dp(6), dp(10), dp(6));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setStroke(dp(1), Color.GRAY);
        background.setCornerRadius(dp(6));
        balloonView.setBackground(background);
        balloonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                balloon.onBalloonViewClick(v);
            }
        });
        shownBalloon = balloon;
        shownBalloonMarker = marker;
        addView(balloonView, indexOfChild(zoomButtons),
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private void hideBalloon() {
        if (balloonView != null) {
            removeView(balloonView);
        }
        balloonView = null;
        shownBalloon = null;
        shownBalloonMarker = null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;
        // A marker's bottom centre stands on its point.
        for (View marker : markers) {
            GeoPoint point = ((OverlayItem) marker.getTag()).getGeoPoint();
            int x = Math.round(mapController.xPart(point.getLon()) * width);
            // Latitude maps linearly onto the view height here, whereas Yandex MapKit draws a
            // Mercator map, so away from the centre a marker stands at another height than it
            // would on the real map.
            int y = Math.round(mapController.yPart(point.getLat()) * height);
            int w = marker.getMeasuredWidth();
            int h = marker.getMeasuredHeight();
            marker.layout(x - w / 2, y - h, x - w / 2 + w, y);
        }
        // The balloon stands above its marker.
        if (balloonView != null) {
            GeoPoint point = shownBalloon.getGeoPoint();
            int x = Math.round(mapController.xPart(point.getLon()) * width);
            int y = Math.round(mapController.yPart(point.getLat()) * height)
                    - shownBalloonMarker.getMeasuredHeight();
            int w = balloonView.getMeasuredWidth();
            int h = balloonView.getMeasuredHeight();
            balloonView.layout(x - w / 2, y - h, x - w / 2 + w, y);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width <= 1 || height <= 1) {
            return;
        }
        // Grid lines on round degree values, about four to twenty across the view.
        double step = Math.pow(10, Math.floor(Math.log10(mapController.getLonSpan() / 2)));
        double lon = Math.ceil((mapController.getCenterLon() - mapController.getLonSpan() / 2) / step) * step;
        for (; mapController.xPart(lon) <= 1; lon += step) {
            float x = mapController.xPart(lon) * width;
            canvas.drawLine(x, 0, x, height, gridPaint);
        }
        step = Math.pow(10, Math.floor(Math.log10(mapController.getLatSpan() / 2)));
        double lat = Math.floor((mapController.getCenterLat() + mapController.getLatSpan() / 2) / step) * step;
        for (; mapController.yPart(lat) <= 1; lat -= step) {
            float y = mapController.yPart(lat) * height;
            canvas.drawLine(0, y, width, y, gridPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A drag that starts on a marker or the balloon moves the map too.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                    lastX = event.getX();
                    lastY = event.getY();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // onInterceptTouchEvent has started the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging && getWidth() > 0 && getHeight() > 0) {
                    mapController.scroll((event.getY() - lastY) / getHeight(),
                            -(event.getX() - lastX) / getWidth());
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                    mapController.notifyListeners(MapEvent.MSG_SCROLL_MOVE);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap on the map itself closes the balloon.
                if (!dragging && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    hideBalloon();
                }
                dragging = false;
                mapController.notifyListeners(MapEvent.MSG_SCROLL_END);
                return true;
            default:
                return true;
        }
    }

    private void startTouch(MotionEvent event) {
        downX = lastX = event.getX();
        downY = lastY = event.getY();
        dragging = false;
        // The map keeps its drags from a scrolling parent.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        mapController.notifyListeners(MapEvent.MSG_SCROLL_BEGIN);
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }
}
