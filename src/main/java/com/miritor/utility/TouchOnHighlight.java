/*
 * Gives press feedback by halving the opacity of the chosen view, or of the touched view when none
 * was given, from the down event until the up or cancel event.
 */
package com.miritor.utility;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dims the view while it is pressed. It never consumes the touch, so click listeners still run.
 */
public class TouchOnHighlight implements View.OnTouchListener {

    private static final float PRESSED_ALPHA = 0.5f;
    private final View view;
    private final float normalAlpha;

    public TouchOnHighlight(View view) {
        this.view = view;
        // The starting alpha is captured once, so a view at 0.8 dims to 0.4 and returns to 0.8;
        // any other alpha set later is overwritten on release.
        this.normalAlpha = view != null ? view.getAlpha() : 1f;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        View target = view != null ? view : v;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                target.setAlpha(normalAlpha * PRESSED_ALPHA);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                target.setAlpha(normalAlpha);
                break;
            default:
                break;
        }
        return false;
    }
}
