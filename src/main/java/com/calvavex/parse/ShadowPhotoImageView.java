/*
 * An ImageView whose height is derived from its measured width at a 3:80 ratio, giving a thin
 * strip that keeps its proportion at any width.
 */
package com.calvavex.parse;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ShadowPhotoImageView extends ImageView {

    public ShadowPhotoImageView(Context context) {
        super(context);
    }

    public ShadowPhotoImageView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public ShadowPhotoImageView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    protected void  onMeasure (int widthMeasureSpec, int heightMeasureSpec){
        super .onMeasure(widthMeasureSpec, heightMeasureSpec);

        int shadowImageWidth = getMeasuredWidth();
        // An 800-pixel width gives 30. Widths below 27 give 0 because of integer division.
        int shadowImageHeight = (shadowImageWidth * 3) / 80;

        setMeasuredDimension (shadowImageWidth, shadowImageHeight);
    }


}
