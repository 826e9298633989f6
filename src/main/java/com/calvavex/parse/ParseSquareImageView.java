/*
 * Measures a ParseImageView as usual, then forces the height to equal the measured width, so the
 * image fills a square whose size follows the column width.
 */
package com.calvavex.parse;

import android.content.Context;
import android.util.AttributeSet;

import com.parse.ParseImageView;

public class ParseSquareImageView extends ParseImageView {

    public ParseSquareImageView(Context context) {
        super(context);
    }

    public ParseSquareImageView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public ParseSquareImageView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    /**
     * Whatever height the parent's spec produced is replaced once the width is known.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    protected void  onMeasure (int widthMeasureSpec, int heightMeasureSpec){
        super .onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Set a square layout.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

}
