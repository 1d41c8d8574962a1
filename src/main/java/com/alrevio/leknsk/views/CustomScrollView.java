/*
 * A ScrollView with a flag, on by default. When the flag is cleared, the view neither takes
 * touches from its children nor handles touches itself, so a list shown over it gets the gesture.
 */
package com.alrevio.leknsk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView whose touch scrolling can be turned off, so that a list shown over it scrolls
 * instead.
 */
public class CustomScrollView extends ScrollView {

    private boolean enableScrolling = true;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEnableScrolling(boolean enableScrolling) {
        this.enableScrolling = enableScrolling;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While scrolling is off, the short-circuit skips the super call, so no drag tracking
        // starts and the children keep the whole gesture.
        return enableScrolling && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false also leaves touches that land on this view itself unconsumed.
        return enableScrolling && super.onTouchEvent(ev);
    }
}
