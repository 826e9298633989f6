/*
 * TextView that shrinks its text size to fit its current width and height by a binary search
 * measured on an off-screen TextView. It can also pad characters with scaled non-breaking spaces
 * to imitate letter spacing. Fitting runs once after the first layout, on setText once the view
 * has a size, and on size changes where both dimensions differ. In single-line mode it fits width
 * first and then height; otherwise it fits height, with the test view wrapping at the container
 * width. The search can only shrink text, because its upper bound is the current size.
 */
package com.miritor.utility;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AutoFitTextView
	extends TextView
{
	/**
	 * Lower bound of the size search, in pixels; the result never goes below it.
	 */
	private final int MIN_TEXT_SIZE = 3;
	private final int MAX_TEXT_SIZE = 400;
	/**
	 * The default value 100 scales each spacer to (100 + 1) / 10 = 10.1 times its normal width.
	 */
	private float letterSpacing = 100;	
	// Internal stuff
	private float mScaledDensityFactor;
	/**
	 * Text from before spacing was applied, kept so that reapplying spacing starts from it instead
	 * of from already spaced text.
	 */
	private CharSequence mPlainText;
	private String mSpacedText;
	private boolean mSingleLine = false;
	/**
	 * The search stops once the two pixel bounds are within half a pixel of each other.
	 */
	private final float mThreshold = 0.5f;
	/**
	 * Off-screen view used only to measure candidate sizes.
	 */
	private TextView mTestView;
	private Paint mTestPaint;
	
	public AutoFitTextView(Context context)
	{
		this(context, null);
	}

	//------------------------------------------------------------------------------
	
	public AutoFitTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// scaledDensity converts the pixel sizes used in the search back to sp for setTextSize.
		mScaledDensityFactor = context.getResources().getDisplayMetrics().scaledDensity;
		mTestView = new TextView(context);
		
		mTestPaint = new Paint();
		// Copies the current paint, including its text size at construction time.
		mTestPaint.set(this.getPaint());
		
		//---------------------------------------------
	    getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
        {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onGlobalLayout() 
            {
            	// Passing 0 as the old sizes lets any non-zero width and height pass the check in
            	// onSizeChanged, forcing one fit after the first layout; the listener then removes
            	// itself, so this runs only once.
            	AutoFitTextView.this.onSizeChanged(getWidth(), getHeight(), 0, 0);

                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) 
                	getViewTreeObserver().removeGlobalOnLayoutListener(this);
                
                else 
                	getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
	   }
	
	//------------------------------------------------------------------------------
	
	private void refitText(final String text, final int layoutWidth, final int layoutHeight)
	{
		// Get the size of the textview
    	float lowerTextSize = MIN_TEXT_SIZE;
		// getTextSize is in pixels, so both bounds are in pixels; starting the upper bound at the
		// current size means the text is never enlarged.
		float higherTextSize = this.getTextSize();
		
		// Set "max width" attribute
		this.setMaxWidth(layoutWidth);
		
		int containerWidth = layoutWidth - this.getPaddingLeft() - this.getPaddingRight();
		
		mTestView.setLayoutParams(new ViewGroup.LayoutParams(containerWidth, layoutHeight));
		mTestView.setMaxWidth(containerWidth);
		mTestView.setTypeface(global.FONT_MULI);
		
		// Special case, if "maxLines=1" is set, fit the width first
		if(mSingleLine)
		{
			// Example: searching from 48 px down to 3 px, the gap of 45 halves to 0.35 after seven
			// tries; each try keeps the half that fits, so lowerTextSize ends at the largest size
			// found to fit.
			while ((higherTextSize - lowerTextSize) > mThreshold)
			{
				float textSize = ((higherTextSize + lowerTextSize) / 2);
				
				mTestView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize / mScaledDensityFactor);
				mTestView.setText(text);
				// Unspecified specs let the test view take its natural size, capped by the max
				// width set above. Text that is too wide therefore measures exactly the container
				// width here, and shows up as extra wrapped height in the multi-line search.
				mTestView.measure(0, 0);
				
				// Reaching the container width counts as too wide, so the accepted size stays
				// strictly narrower than the container.
				if(mTestView.getMeasuredWidth() >= containerWidth)
					higherTextSize = textSize;
				
				else
					lowerTextSize = textSize;
			}
			
			// Check maxHeight after width fitting
			mTestView.setTextSize(TypedValue.COMPLEX_UNIT_SP, lowerTextSize / mScaledDensityFactor);
			mTestView.setText(text);
			mTestView.measure(0, 0);
			// If the width-fitted size is still too tall, the search runs again between the
			// minimum and that size, this time on height.
			if(mTestView.getMeasuredHeight() > layoutHeight)
			{
				higherTextSize = lowerTextSize;
				lowerTextSize = MIN_TEXT_SIZE;
				
				while ((higherTextSize - lowerTextSize) > mThreshold)
				{
					float textSize = ((higherTextSize + lowerTextSize) / 2);
					
					mTestView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize / mScaledDensityFactor);
					mTestView.setText(text);
					mTestView.measure(0, 0);
					
					if(mTestView.getMeasuredHeight() >= layoutHeight)
						higherTextSize = textSize;
					
					else
						lowerTextSize = textSize;
				}
			}
		}
		
		else
		{
			// Multi-line: the test view wraps at containerWidth, so only height is compared.
			while ((higherTextSize - lowerTextSize) > mThreshold)
			{
				float textSize = ((higherTextSize + lowerTextSize) / 2);
				
				mTestView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize / mScaledDensityFactor);
				mTestView.setText(text);
				
				// Set limits for the the measured view. We are only interested in the HEIGHT
				mTestView.measure(0, 0);
				
				if(mTestView.getMeasuredHeight() >= layoutHeight)
					higherTextSize = textSize;
				
				else
					lowerTextSize = textSize;
			}
			
			// Now that we have a textsize that fits the required height,
			// split the string into words and measure each one
			mTestPaint.setTextSize(lowerTextSize);
			
			List<String> list = new ArrayList<String> ();
			String[] arr = text.split(" ");
			
			for(String n : arr) 
			{
				Log.i("tag", "Word: " + n);
				list.add(n);
			}
			
			for(String current : list)
			{
				if (mTestPaint.measureText(current) >= containerWidth)
				{
					// TODO: Check width for each word (form largest to smallest). If one is too wide,
					// scale down and break out of loop
					List<String> tempList = new ArrayList<String> ();
				}
			}
		}
		
		// lowerTextSize is the largest tested size that fit, or MIN_TEXT_SIZE if none did,
		// converted from pixels to sp.
		this.setTextSize(TypedValue.COMPLEX_UNIT_SP, lowerTextSize / mScaledDensityFactor);
	}
	
	//------------------------------------------------------------------------------
	
	@Override
	protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) 
 	{
    	super.onTextChanged(text, start, before, after);
 	}

	//--------------------------------------------------------------------------
	
	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh) 
	{
		// Both dimensions must change; a change in width alone or height alone keeps the current
		// size.
		if(w != oldw && h != oldh)
			refitText(this.getText().toString(), w, h);
	}
	
	//------------------------------------------------------------------------------
	
	private void applyLetterSpacing()
    {
        CharSequence text = getText();
        // When the displayed text is the last spaced output, spacing restarts from the stored
        // plain text, so a second call does not double the spacers.
        if(mSpacedText != null && mSpacedText.equals(text.toString()))
            text = mPlainText;
        final StringBuilder builder = new StringBuilder();
        for(int i = 0; i < text.length(); i++)
        {
            builder.append(text.charAt(i));
            if(i + 1 < text.length())
            {
                // A non-breaking space goes between each pair of characters, so "abc" becomes five
                // characters with spacers at indices 1 and 3, and a line cannot break between
                // letters.
                builder.append("\u00A0");
            }
        }
        SpannableString finalText = new SpannableString(builder.toString());
        if(builder.toString().length() > 1)
        {
            // Spacers sit at every odd index, so stepping by 2 from 1 scales only the spacers,
            // never the letters.
            for(int i=1 /*start position*/; i < builder.toString().length(); i+=2 /*skip every odd char*/)
            {
                finalText.setSpan(new ScaleXSpan((letterSpacing + 1) / 10), i, i+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        mPlainText = text;
        mSpacedText = builder.toString();
        // Calls TextView's setText directly, bypassing this class's override and therefore its
        // refit.
        super.setText(finalText, BufferType.SPANNABLE);
    }
	
	//------------------------------------------------------------------------------

    public void setSpacing(float letterSpacing)
    {
        this.letterSpacing = letterSpacing;
        applyLetterSpacing();
    }

	//------------------------------------------------------------------------------

    @Override
    public void setText(final CharSequence text, final BufferType type)
    {
    	// Get the height of the layout
    	final int w = this.getWidth();
    	final int h = this.getHeight();
    	
    	// Before the first layout the width and height are 0, so no fit happens here; the global
    	// layout listener covers that case.
    	if(w > 0 && h > 0)
    	{
    		// The comparison is with a String, so an empty String is skipped but an empty
    		// CharSequence of another type still goes through the fit.
    		if(!text.equals(""))
        		refitText(text.toString(), w, h);
    	}
    	
    	super.setText(text, type);
    }
 	
	//------------------------------------------------------------------------------
    
    @Override
    public void setMaxLines(int maxLines)
    {
    	// Any value other than 1 throws, so callers may only request a single line.
    	if(maxLines != 1)
    		throw new UnsupportedOperationException("MaxLines != 1 are not implemented in AutoFitText yet, use TextView instead");
    	
    	setSingleLine(true);
    }
 	
	//------------------------------------------------------------------------------
    
    @Override
    public void setSingleLine(boolean singleLine)
    {
    	// This flag selects the width-then-height branch in refitText.
    	mSingleLine = singleLine;
    	super.setSingleLine(singleLine);
    }
}
