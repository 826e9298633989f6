package com.miritor.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Square ImageView. After initQuadSize or initFifthSize its side is a quarter or a fifth of the
 * given width (the window width); before that it is as tall as it is wide.
 */
public class QuadSquareImageView extends ImageView {

    private int side;

    public QuadSquareImageView(Context context) {
        super(context);
    }

    public QuadSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuadSquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void initQuadSize(int width) {
        setSide(width / 4);
    }

    public void initFifthSize(int width) {
        setSide(width / 5);
    }

    private void setSide(int newSide) {
        if (side != newSide) {
            side = newSide;
            requestLayout();
        }
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (side > 0) {
            setMeasuredDimension(side, side);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
        }
    }
}
