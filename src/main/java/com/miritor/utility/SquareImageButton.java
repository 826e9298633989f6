/*
 * Makes a square image button: ImageButton measures itself first, then the measured width is
 * reused as the height.
 */
package com.miritor.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * ImageButton that is always as tall as it is wide.
 */
public class SquareImageButton extends ImageButton {

    public SquareImageButton(Context context) {
        super(context);
    }

    public SquareImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height spec is discarded, so an image button given 64 px of width is also 64 px
        // tall, whatever its drawable's proportions are.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
