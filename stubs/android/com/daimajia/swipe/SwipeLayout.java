package com.daimajia.swipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * Stand-in for the SwipeLayout of the daimajia "swipe" library (not served): a row whose surface
 * a horizontal drag moves aside to reveal the view below it. The first child is the bottom
 * (revealed) view, the last child the surface. The bottom view stands at the drag edge; a drag
 * away from that edge opens the row by the bottom view's width, and on release the row opens or
 * closes, whichever is nearer. Taps reach the children as usual (the bottom view only while it
 * shows); a tap that no child takes closes an open row, or else goes to the nearest clickable
 * parent, as it would without the swipe. setSwipeEnabled(false) turns
 * dragging off (and closes the row).
 */
public class SwipeLayout extends FrameLayout {

    /** LayDown: the bottom view stays in place below the surface. PullOut: it moves in with it. */
    public enum ShowMode {
        LayDown, PullOut
    }

    /** The side the bottom view stands on. */
    public enum DragEdge {
        Left, Right
    }

    private final int touchSlop;
    private boolean swipeEnabled = true;
    private ShowMode showMode = ShowMode.PullOut;
    private DragEdge dragEdge = DragEdge.Right;
    /** How far the surface is moved aside, 0 (closed) to the bottom view's width (open). */
    private float offset;
    private ValueAnimator animator;

    private float downX;
    private float downY;
    private float downOffset;
    private boolean dragging;
    private boolean childTookDown;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
        if (!enabled) {
            cancelAnimation();
            setOffset(0);
        }
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        applyOffset();
    }

    public void setDragEdge(DragEdge edge) {
        dragEdge = edge;
        requestLayout();
    }

    private View getBottomView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private View getSurfaceView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private int getOpenOffset() {
        View bottom = getBottomView();
        return bottom == null ? 0 : bottom.getWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View bottomView = getBottomView();
        if (bottomView != null) {
            int width = bottomView.getMeasuredWidth();
            int l = dragEdge == DragEdge.Right ? right - left - getPaddingRight() - width : getPaddingLeft();
            bottomView.layout(l, bottomView.getTop(), l + width, bottomView.getBottom());
        }
        offset = Math.min(offset, getOpenOffset());
        applyOffset();
    }

    private void setOffset(float value) {
        offset = Math.max(0, Math.min(getOpenOffset(), value));
        applyOffset();
    }

    /** Moves the surface (and, pulling out, the bottom view) to the offset. */
    private void applyOffset() {
        View surface = getSurfaceView();
        View bottomView = getBottomView();
        if (surface == null) {
            return;
        }
        float sign = dragEdge == DragEdge.Right ? -1 : 1;
        surface.setTranslationX(sign * offset);
        if (bottomView != null) {
            bottomView.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
            bottomView.setTranslationX(showMode == ShowMode.PullOut
                    ? sign * (offset - bottomView.getWidth()) : 0);
        }
    }

    private void animateTo(float target) {
        cancelAnimation();
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!swipeEnabled || getBottomView() == null) {
            return super.dispatchTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancelAnimation();
                downX = event.getX();
                downY = event.getY();
                downOffset = offset;
                dragging = false;
                childTookDown = super.dispatchTouchEvent(event);
                // The whole gesture comes here, so a drag can start anywhere on the row.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    dragging = true;
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    if (childTookDown) {
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        childTookDown = false;
                    }
                }
                if (dragging) {
                    setOffset(downOffset + (dragEdge == DragEdge.Right ? -dx : dx));
                } else if (childTookDown) {
                    super.dispatchTouchEvent(event);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    animateTo(offset > getOpenOffset() / 2f ? getOpenOffset() : 0);
                } else if (childTookDown) {
                    super.dispatchTouchEvent(event);
                } else if (downOffset > 0) {
                    animateTo(0);
                } else {
                    clickParent();
                }
                dragging = false;
                childTookDown = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (childTookDown) {
                    super.dispatchTouchEvent(event);
                }
                if (dragging) {
                    animateTo(offset > getOpenOffset() / 2f ? getOpenOffset() : 0);
                }
                dragging = false;
                childTookDown = false;
                return true;
            default:
                return childTookDown ? super.dispatchTouchEvent(event) : true;
        }
    }

    /** A tap that no child took: the nearest clickable parent gets the click it would have had. */
    private void clickParent() {
        ViewParent parent = getParent();
        while (parent instanceof View) {
            View view = (View) parent;
            if (view.isClickable()) {
                view.performClick();
                return;
            }
            parent = view.getParent();
        }
    }
}
