package com.miritor.utility;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView whose width follows the parent and whose height follows the drawable's aspect ratio.
 */
public class AspectRatioImageView extends ImageView
{

    //**************************************************************************
    //* METHODS | Constructors
    //**************************************************************************

    public AspectRatioImageView(Context context)
    {
        super(context);
    }

//------------------------------------------------------------------------------

    public AspectRatioImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

//------------------------------------------------------------------------------

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    //**************************************************************************
    //* METHODS | Overriden
    //**************************************************************************

    /*
       We will measure and scale our view based on the source width and height.

       The view takes the width assigned by the container and a height that keeps
       the aspect ratio of the intrinsic size of the image.

       As a result, there will be no white space around the scaled bitmap if it is smaller
       than the available container space.
    */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // If there is no image assigned, or it has no intrinsic width,
        // we will skip our custom implementation
        final Drawable drawable = getDrawable();
        // This check also keeps the height calculation below from dividing by zero.
        if (null == drawable || drawable.getIntrinsicWidth() <= 0)
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Get the available width for our view from the container.
        final int containerWidth = View.MeasureSpec.getSize(widthMeasureSpec);

        // Calculate the final image width and height, keeping the intrinsic aspect ratio.
        final int imageWidth = containerWidth;
        // Spec modes are not checked and the height spec is ignored, so the height may exceed what
        // the parent offered. Multiplying first keeps precision: width 1080 with a 400×300 image
        // gives 1080 * 300 / 400 = 810.
        final int imageHeight = imageWidth * getDrawable().getIntrinsicHeight() / getDrawable().getIntrinsicWidth();

        // Set the dimensions of our image view to the final calculated values.
        setMeasuredDimension(imageWidth, imageHeight);
    }
}
