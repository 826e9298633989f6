/*
 * Makes a square Volley network image view: it measures as NetworkImageView normally would, then
 * copies the measured width into the height.
 */
package com.miritor.utility;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Volley NetworkImageView that is always as tall as it is wide.
 */
public class NetworkSquareImageView extends NetworkImageView {

    public NetworkSquareImageView(Context context) {
        super(context);
    }

    public NetworkSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkSquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height spec from the parent is ignored, so a view measured 120 px wide is reported
        // 120 px tall.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
