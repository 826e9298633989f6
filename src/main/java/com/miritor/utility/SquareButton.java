/*
 * Makes a square button: Button measures itself first, then the measured height is replaced with
 * the measured width.
 */
package com.miritor.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button that is always as tall as it is wide.
 */
public class SquareButton extends Button {

    public SquareButton(Context context) {
        super(context);
    }

    public SquareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width always wins, so a button laid out 80 px wide is also 80 px tall, whatever
        // height its text would need.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
