package com.alrevio.leknsk.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Watches touches on a view and reports a fling in one of four directions to the listener. The
 * direction is the one of the larger movement, if it is long and fast enough.
 */
public class SwipeDetector {
    private static final int SWIPE_MIN_DISTANCE = 100;
    private static final int SWIPE_MIN_VELOCITY = 100;

    private GestureDetector gestureDetector;
    private OnSwipeListener listener;

    public interface OnSwipeListener {
        void onSwipeLeft();

        void onSwipeRight();

        void onSwipeTop();

        void onSwipeBottom();

        void swipeViewClosed();

        void setVisibleProgressBar(boolean isVisible);

        void setAlphaBackground(int alpha);
    }

    public SwipeDetector(Context context, View view, OnSwipeListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureListener());
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Claims the gesture, so the rest of it comes here.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null) return false;
            float dx = e2.getX() - e1.getX();
            float dy = e2.getY() - e1.getY();
            if (Math.abs(dx) > Math.abs(dy)) {
                if (Math.abs(dx) < SWIPE_MIN_DISTANCE || Math.abs(velocityX) < SWIPE_MIN_VELOCITY) return false;
                if (dx > 0) listener.onSwipeRight(); else listener.onSwipeLeft();
            } else {
                if (Math.abs(dy) < SWIPE_MIN_DISTANCE || Math.abs(velocityY) < SWIPE_MIN_VELOCITY) return false;
                if (dy > 0) listener.onSwipeBottom(); else listener.onSwipeTop();
            }
            return true;
        }
    }
}
