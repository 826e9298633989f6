/*
 * The offset field, between 0 and 1, is the one piece of state that places the panel. Measuring
 * gives the content the inner height minus the collapsed height, and always gives the panel its
 * full expanded height. Layout places the panel's top from the offset through panelTop. During a
 * drag, setOffset only shifts the panel without a new layout. Release goes through settle to
 * animateTo, which animates the offset. Interception takes the gesture from children only once it
 * becomes a vertical drag.
 */
package com.miritor.slidingup;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Two children: the main content (first) and a panel (second) that slides up from the bottom
 * over it. Collapsed, the panel shows its android:minHeight; expanded, it is setPanelMaxHeight's
 * fraction of this layout's height tall. The content fills the space above the collapsed panel.
 * The panel is dragged vertically and, on release, settles on the nearest of collapsed, the
 * anchor point and expanded.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * The anchor point has no state of its own; setPanelState only goes to one of the two ends.
     */
    public enum PanelState { EXPANDED, COLLAPSED }

    private static final int SETTLE_MS = 250;

    /**
     * With the default of 1, the expanded panel fills the whole inner height.
     */
    private float maxFraction = 1f;
    /**
     * With both defaults at 1, the anchor works out to offset 1, which settle excludes, so there
     * is no anchor stop until it is set lower.
     */
    private float anchorFraction = 1f;
    /** 0 collapsed .. 1 expanded. */
    private float offset;
    private float downY, downOffset;
    private boolean tracking, dragging;
    private final int touchSlop;
    /**
     * Only one animation runs at a time; it is cancelled before a new one starts and when a drag
     * begins.
     */
    private ValueAnimator animator;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Expanded panel height as a fraction (0..1) of this layout's inner height. */
    public void setPanelMaxHeight(float fraction) {
        maxFraction = Math.max(0f, Math.min(1f, fraction));
        // A new layout is needed because the measured heights of both children depend on this
        // fraction.
        requestLayout();
    }

    /** Height, as a fraction of this layout's inner height, where a released drag may rest. */
    public void setAnchorPoint(float fraction) {
        // It is only read in settle, so no new layout is needed.
        anchorFraction = Math.max(0f, Math.min(1f, fraction));
    }

    public void setPanelState(PanelState state) {
        animateTo(state == PanelState.EXPANDED ? 1f : 0f);
    }

    private View panel() {
        // The panel is the second child; any child after the second is neither measured nor laid
        // out.
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int innerHeight(int height) {
        return Math.max(0, height - getPaddingTop() - getPaddingBottom());
    }

    private int expandedHeight(int height) {
        return (int) (maxFraction * innerHeight(height));
    }

    private int collapsedHeight(int height) {
        View p = panel();
        // The panel's minimum height, never more than the expanded height. For example, a
        // minHeight of 120 with an expanded height of 100 gives 100.
        return p == null ? 0 : Math.min(p.getMinimumHeight(), expandedHeight(height));
    }

    private int panelTop() {
        int collapsed = collapsedHeight(getHeight());
        // Example with height 1000, no padding and maxFraction 0.6: expanded is 600 and collapsed
        // 100, so offset 0.5 gives 100 + 250 = 350 visible and a top at 650.
        int visible = collapsed + Math.round(offset * (expandedHeight(getHeight()) - collapsed));
        return getHeight() - getPaddingBottom() - visible;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The size is taken from the spec whatever its mode, so wrap_content gets the largest size
        // the parent allows.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int widthSpec = MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY);
        if (getChildCount() > 0) {
            // The content stops at the collapsed panel's top, so the collapsed panel never covers
            // it.
            int contentHeight = Math.max(0, innerHeight(height) - collapsedHeight(height));
            getChildAt(0).measure(widthSpec, MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        }
        View p = panel();
        if (p != null) {
            // When collapsed, the part of the panel below its minimum height lies under this
            // layout's bottom edge.
            p.measure(widthSpec, MeasureSpec.makeMeasureSpec(expandedHeight(height), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            content.layout(left, getPaddingTop(), left + content.getMeasuredWidth(), getPaddingTop() + content.getMeasuredHeight());
        }
        View p = panel();
        if (p != null) {
            // The top is computed from the current offset, so a new layout keeps the panel where
            // it was dragged or animated to.
            int top = panelTop();
            p.layout(left, top, left + p.getMeasuredWidth(), top + p.getMeasuredHeight());
        }
    }

    private void setOffset(float value) {
        offset = Math.max(0f, Math.min(1f, value));
        View p = panel();
        if (p != null) {
            // The panel is moved by the difference from its current top, which avoids a full
            // layout on each drag or animation frame.
            p.offsetTopAndBottom(panelTop() - p.getTop());
            invalidate();
        }
    }

    private void animateTo(float target) {
        if (animator != null) animator.cancel();
        // Before the first layout, the offset is only stored, and onLayout places the panel from
        // it.
        if (getHeight() == 0) {
            offset = target;
            return;
        }
        // The animation starts from the current offset, so interrupting one animation with another
        // does not jump.
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(SETTLE_MS);
        animator.addUpdateListener(a -> setOffset((Float) a.getAnimatedValue()));
        animator.start();
    }

    private void settle() {
        int collapsed = collapsedHeight(getHeight());
        int range = expandedHeight(getHeight()) - collapsed;
        // By default the panel goes to the nearer end.
        float target = offset < 0.5f ? 0f : 1f;
        if (range > 0) {
            // Converts the anchor into offset units. For example, with an inner height of 1000,
            // collapsed 100 and expanded 600, an anchorFraction of 0.35 gives (350 - 100) / 500 =
            // 0.5. A release at 0.6 is 0.1 from the anchor but 0.4 from 1, so the panel rests at
            // 0.5.
            float anchor = (anchorFraction * innerHeight(getHeight()) - collapsed) / range;
            // The anchor is used only when it lies strictly between the two ends.
            if (anchor > 0f && anchor < 1f && Math.abs(offset - anchor) < Math.abs(offset - target)) {
                target = anchor;
            }
        }
        animateTo(target);
    }

    private boolean startTracking(MotionEvent ev) {
        View p = panel();
        dragging = false;
        downY = ev.getY();
        downOffset = offset;
        // Only a press on or below the panel's current top is tracked; a press above it is left to
        // the content.
        tracking = p != null && downY >= p.getTop();
        return tracking;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTracking(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking && !dragging && Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                    // The reference point moves to where the slop was passed, so the panel does
                    // not jump by the slop distance.
                    downY = ev.getY();
                    downOffset = offset;
                    if (animator != null) animator.cancel();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                break;
        }
        // Returns true only once a drag has begun, so taps and small moves still reach the
        // children.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false for a press above the panel means this view receives no more
                // events for that gesture.
                return startTracking(ev);
            case MotionEvent.ACTION_MOVE:
                if (!tracking) return false;
                if (!dragging && Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                    downY = ev.getY();
                    downOffset = offset;
                    if (animator != null) animator.cancel();
                }
                int collapsed = collapsedHeight(getHeight());
                int range = expandedHeight(getHeight()) - collapsed;
                // Moving the finger up raises the offset by the distance over the range. For
                // example, with a range of 500, a 100 px move up adds 0.2. setOffset then clamps
                // the result to 0..1.
                if (dragging && range > 0) setOffset(downOffset + (downY - ev.getY()) / range);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a real drag settles; a tap leaves the panel where it is.
                if (dragging) settle();
                boolean handled = tracking;
                tracking = dragging = false;
                return handled;
        }
        // Other actions, such as a second finger going down, are consumed only while a gesture is
        // being tracked.
        return tracking;
    }
}
