package com.miritor.utility;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.miritor.calvavex.R;

/**
 * 
 * TextView that automatically sets it's size to fit the desired width.
 * 
 */
public class AutoScaleTextView extends TextView {
	// Attributes
	private Paint textPaint;
	private float minTextSize;
	private float preferredTextSize;

	/**
	 * Constructor for an AutoScaleTextView
	 * 
	 * @param context The context
	 */
	public AutoScaleTextView(Context context) {
		this(context, null);
		if (isInEditMode()) {
			return;
		}
	}

	/**
	 * Constructor for an AutoScaleTextView
	 * 
	 * @param context The context
	 * @param attrs The attributes
	 */
	public AutoScaleTextView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.autoScaleTextViewStyle);
		if (isInEditMode()) {
			return;
		}
	}

	/**
	 * Constructor for an AutoScaleTextView
	 * 
	 * @param context The context
	 * @param attrs The attributes
	 * @param defStyle The default style attribute
	 */
	public AutoScaleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (isInEditMode()) {
			return;
		}
		// The typeface attribute is read as an asset path for the font.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);
		String font = a.getString(R.styleable.TypefacedTextView_typeface);
		a.recycle();
		if (font != null) {
			setTypeface(Typeface.createFromAsset(context.getAssets(), font));
		}
		// Initialize attributes
		textPaint = new Paint();
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AutoScaleTextView, defStyle, 0);
		// Falls back to 10 px when no minimum is set.
		this.minTextSize = array.getDimension(R.styleable.AutoScaleTextView_minTextSize, 10.0f);
		array.recycle();
		
		// Read after super has applied the style, so this is the styled size and the upper bound
		// for fitting.
		preferredTextSize = this.getTextSize();
	}

	/**
	 * Sets the minimum text size for this text view
	 * 
	 * @param minTextSize The minimum text size
	 */
	public void setMinTextSize(float minTextSize) {
		this.minTextSize = minTextSize;
	}

	/**
	 * Resize the font so the specified text fits in the text box assuming the text box is the specified width.
	 */
	private void refitText(String text, int textWidth) {
		if (textWidth > 0) {
			if (text == null || text.length() == 0) {
				return;
			}
			int availableWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();
			textPaint.set(this.getPaint());
			// Bisection between the two bounds: the upper bound overflows and the lower bound
			// fits. For example, 40 and 10 try 25 first. Each pass halves the gap until it is 0.5
			// px or less. The bounds are copied from the fields, so each call starts from the
			// configured range.
			float upperSize = preferredTextSize;
			float lowerSize = minTextSize;
			while ((upperSize - lowerSize) > 0.5f) {
				float size = (upperSize + lowerSize) / 2;
				textPaint.setTextSize(size);
				if (textPaint.measureText(text) >= availableWidth) {
					upperSize = size;
				} else {
					lowerSize = size;
				}
			}
			// The lower bound is the largest size tried that fits, applied in pixels.
			this.setTextSize(TypedValue.COMPLEX_UNIT_PX, lowerSize);
			this.setIncludeFontPadding(false);
			this.setGravity(this.getGravity() | Gravity.TOP);
		}
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
		// During construction getWidth() is 0, so refitText returns before textPaint, still null
		// then, is used.
		refitText(text.toString(), this.getWidth());
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldwidth, int oldheight) {
		// Only width affects the fit, so height-only changes skip refitting.
		if (width != oldwidth) {
			refitText(getText().toString(), width);
		}
	}

}
