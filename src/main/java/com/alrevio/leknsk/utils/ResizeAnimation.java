/*
 * Animates a view's size by rewriting its layout params on each animation frame, moving width and
 * height in a straight line from the start size to the end size.
 */
package com.alrevio.leknsk.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/** Changes a view's layout width and height from one size to another over the given time. */
public class ResizeAnimation extends Animation {
    private View view;
    private float fromWidth, fromHeight, toWidth, toHeight;

    public ResizeAnimation(View view, int duration, float fromWidth, float fromHeight, float toWidth, float toHeight) {
        this.view = view;
        this.fromWidth = fromWidth;
        this.fromHeight = fromHeight;
        this.toWidth = toWidth;
        this.toHeight = toHeight;
        setDuration(duration);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // From 100 to 300 at interpolatedTime 0.5 this gives 100 + 200 × 0.5 = 200. The int cast
        // drops any fraction.
        view.getLayoutParams().width = (int) (fromWidth + (toWidth - fromWidth) * interpolatedTime);
        view.getLayoutParams().height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
        // Changing the layout params alone does not measure the view again, so this call makes the
        // new size show.
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
