/*
 * Resizes the view frame by frame by writing interpolated sizes into its layout params and
 * requesting layout, so the parent re-measures and neighbouring views move along with it.
 */
package com.miritor.utility;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout width and height from (fromWidth, fromHeight) to (toWidth, toHeight)
 * in pixels. The view keeps the final size.
 */
public class ResizeAnimation extends Animation {

    private final View view;
    private final int fromWidth, fromHeight, toWidth, toHeight;

    public ResizeAnimation(View view, int fromWidth, int fromHeight, int toWidth, int toHeight) {
        this.view = view;
        this.fromWidth = fromWidth;
        this.fromHeight = fromHeight;
        this.toWidth = toWidth;
        this.toHeight = toHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // When the view has no layout params, each frame is skipped instead of throwing.
        if (lp == null) return;
        // interpolatedTime already has the interpolator applied; for example, a width going from
        // 100 to 300 at 0.25 gives 150 px, and the int cast drops any fraction.
        lp.width = (int) (fromWidth + (toWidth - fromWidth) * interpolatedTime);
        lp.height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // Reports that this animation changes the view's bounds, which the layout-param writes
        // above do.
        return true;
    }
}
