/*
 * Keeps the width the parent allows and sets the height to 44/320 of it, so the view keeps the
 * same shape at any width.
 */
package com.calvavex.parse;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class LoadMoreView extends RelativeLayout {

    public LoadMoreView(Context context) {
        super(context);
    }

    public LoadMoreView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public LoadMoreView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    protected void  onMeasure (int widthMeasureSpec, int heightMeasureSpec){
        super .onMeasure(widthMeasureSpec, heightMeasureSpec);

        int loadMoreWidth = getMeasuredWidth();
        // Integer math truncates: a 640-pixel width gives 88, and a 300-pixel width gives 41
        // (13200 / 320 = 41.25).
        int loadMoreHeight = (loadMoreWidth * 44) / 320;

        setMeasuredDimension (loadMoreWidth, loadMoreHeight);
    }
}
