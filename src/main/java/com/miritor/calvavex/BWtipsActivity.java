/*
 * Shows a screen of twelve tip thumbnails; tapping one grows a coloured panel from that
 * thumbnail's screen position to fill its parent, then fades in the matching tip text and a close
 * button. onCreate loads the tip strings, fills a twelve-entry colour list and wires each
 * thumbnail to zoomImageFromThumb with an index from 0 to 11, which picks both the text and the
 * colour. zoomImageFromThumb reuses one panel, text view and close button from the layout, so one
 * tip shows at a time, and the close handler it installs reverses the opening animation toward the
 * thumbnail it came from.
 */
package com.miritor.calvavex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.miritor.utility.ResizeAnimation;
import com.miritor.utility.TouchOnHighlight;
import com.miritor.utility.global;

import java.util.ArrayList;

public class BWtipsActivity extends FragmentActivity {

	/**
	 * Writes a verbose log line under the tag BW with a newline appended; eDebug does the same at
	 * error level.
	 */
	void vDebug(String strMessage)
	{
		Log.v("BW", strMessage+"\n");
	}
	void eDebug(String strMessage)
	{
		Log.e("BW", strMessage+"\n");
	}	
	
	Context mContext = this;
  	FragmentManager fm = this.getSupportFragmentManager();
	Activity mActivity = this;
	
	/**
	 * Filled in onCreate from a string array resource and indexed by the tapped thumbnail's
	 * position, so it must hold at least twelve entries or the later thumbnails throw
	 * ArrayIndexOutOfBoundsException.
	 */
	String[] tips;
	
	int[] colortip = new int[12];
	/**
	 * Panel background colours indexed like tips; onCreate appends exactly twelve, so positions 0
	 * to 11 are the only valid indexes.
	 */
	ArrayList<Integer>colorlist = new ArrayList<Integer>();	
	
	@Override
	public void onCreate(Bundle initState)
	{
		super.onCreate(initState);
		setContentView(R.layout.bw_tips_activity);
		
		// Stores the screen width in pixels in the shared global, which the title bar height below
		// and the training menu screen read.
		global.wid = getResources().getDisplayMetrics().widthPixels;
	    
		global.setAppFont((ViewGroup) findViewById(android.R.id.content).getRootView(),global.FONT_MULI,true);

	    final LinearLayout titlebar = (LinearLayout)findViewById(R.id.title_bar);
        LayoutParams params = titlebar.getLayoutParams();
        // Title bar height is five thirty-seconds of the screen width with integer division, e.g.
        // 1080 px wide gives 5400 / 32 = 168 px.
        params.height= global.wid*5/32;
        
        tips = getResources().getStringArray(R.array.tips_array);
        
        // Twelve colours, each with alpha 245 so the panel is nearly opaque; entry i is the
        // background for tip i.
        colorlist.add(Color.argb(245, 0, 73, 146));
        colorlist.add(Color.argb(245, 144, 94, 54));
        colorlist.add(Color.argb(245, 109, 194, 197));
        colorlist.add(Color.argb(245, 228, 54, 45));
        colorlist.add(Color.argb(245, 64, 165, 43));
        colorlist.add(Color.argb(245, 244, 122, 20));
        colorlist.add(Color.argb(245, 15, 83, 45));
        colorlist.add(Color.argb(245, 237, 194,17));
        colorlist.add(Color.argb(245, 237, 29, 178));
        colorlist.add(Color.argb(245, 146,17, 126));
        colorlist.add(Color.argb(245, 55,138,219));
        colorlist.add(Color.argb(245, 180,16,29));

		
		
		final ImageButton back = (ImageButton) findViewById(R.id.backButton);
        back.setOnTouchListener(new TouchOnHighlight (back));
		back.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
     		{
				finish();	
     		}
    	});		
		
		// Each thumbnail gets a highlight touch listener and a click that zooms with its
		// zero-based index, tips_1 passing 0 up to tips_12 passing 11; these indexes must stay in
		// step with both tips and colorlist.
		final ImageButton tip1 = (ImageButton) findViewById(R.id.tips_1);
		tip1.setOnTouchListener(new TouchOnHighlight (tip1));
		tip1.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
     		{
				zoomImageFromThumb(tip1, 0);
     		}
    	});		
		
		final ImageButton tip2 = (ImageButton) findViewById(R.id.tips_2);
		tip2.setOnTouchListener(new TouchOnHighlight (tip2));
		tip2.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
     		{
				zoomImageFromThumb(tip2, 1);
     		}
    	});			
		
		final ImageButton tip3 = (ImageButton) findViewById(R.id.tips_3);
		tip3.setOnTouchListener(new TouchOnHighlight (tip3));
		tip3.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
     		{
				zoomImageFromThumb(tip3, 2);
     		}
    	});			
		
		final ImageButton tip4 = (ImageButton) findViewById(R.id.tips_4);
		tip4.setOnTouchListener(new TouchOnHighlight (tip4));
		tip4.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
     		{
				zoomImageFromThumb(tip4, 3);
     		}
    	});			
		
		final ImageButton tip5 = (ImageButton) findViewById(R.id.tips_5);
		tip5.setOnTouchListener(new TouchOnHighlight (tip5));
		tip5.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
     		{
				zoomImageFromThumb(tip5, 4);
     		}
    	});			
		
		final ImageButton tip6 = (ImageButton) findViewById(R.id.tips_6);
		tip6.setOnTouchListener(new TouchOnHighlight (tip6));
		tip6.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
     		{
				zoomImageFromThumb(tip6, 5);
     		}
    	});		
		
		final ImageButton tip7 = (ImageButton) findViewById(R.id.tips_7);
		tip7.setOnTouchListener(new TouchOnHighlight (tip7));
		tip7.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
     		{
				zoomImageFromThumb(tip7, 6);
     		}
    	});	
		
		final ImageButton tip8 = (ImageButton) findViewById(R.id.tips_8);
		tip8.setOnTouchListener(new TouchOnHighlight (tip8));
		tip8.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
     		{
				zoomImageFromThumb(tip8, 7);
     		}
    	});		
		
		final ImageButton tip9 = (ImageButton) findViewById(R.id.tips_9);
		tip9.setOnTouchListener(new TouchOnHighlight (tip9));
		tip9.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
     		{
				zoomImageFromThumb(tip9, 8);
     		}
    	});			
		
		final ImageButton tip10 = (ImageButton) findViewById(R.id.tips_10);
		tip10.setOnTouchListener(new TouchOnHighlight (tip10));
		tip10.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
     		{
				zoomImageFromThumb(tip10, 9);
     		}
    	});	
		
		final ImageButton tip11 = (ImageButton) findViewById(R.id.tips_11);
		tip11.setOnTouchListener(new TouchOnHighlight (tip11));
		tip11.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
     		{
				zoomImageFromThumb(tip11, 10);
     		}
    	});			
		
		final ImageButton tip12 = (ImageButton) findViewById(R.id.tips_12);
		tip12.setOnTouchListener(new TouchOnHighlight (tip12));
		tip12.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
     		{
				zoomImageFromThumb(tip12, 11);
     		}
    	});	
		
	}

	
	/**
	 * Opens the tip at position from thumbView: it colours the panel and sizes it to the
	 * thumbnail, installs a close handler, then runs the grow animation and the delayed fade-in of
	 * the text and close button.
	 */
	private void zoomImageFromThumb(final View thumbView, int position) {
        vDebug("position: "+tips[position]);
        

        final RelativeLayout viewFullTips = (RelativeLayout) findViewById(R.id.viewFullTips);
        viewFullTips.setBackgroundColor(colorlist.get(position));
		
        // The panel grows to this parent's width and height, and the cast throws
        // ClassCastException if the parent is not a RelativeLayout.
        final RelativeLayout parent = (RelativeLayout) viewFullTips.getParent();
        
        final int[] originalPos = new int[2];
        // Screen coordinates of the thumbnail, captured now and reused by the close handler to
        // send the panel back to the same spot.
        thumbView.getLocationOnScreen(originalPos);
        
        vDebug("POS X: "+originalPos[0]);
        vDebug("POS Y: "+originalPos[1]);

        // Start the panel at the thumbnail's size; the layout params are changed in place before
        // the animation starts.
        viewFullTips.getLayoutParams().width = thumbView.getWidth();
        viewFullTips.getLayoutParams().height = thumbView.getHeight();

        final TextView textTips = (TextView) findViewById(R.id.textTips);
        textTips.setText(tips[position]);
        // Text and close button stay hidden until their fade-in, which is scheduled after the
        // panel animation.
        textTips.setVisibility(View.INVISIBLE);

        final Button btnClose = (Button) findViewById(R.id.btnClose);        
        btnClose.setVisibility(View.INVISIBLE);
        
        btnClose.setOnTouchListener(new TouchOnHighlight(btnClose));
        // A new listener replaces the previous one on every open, so closing always uses the
        // thumbnail and position captured by the latest tap.
        btnClose.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) { //Close the tip panel
				AlphaAnimation btnFade = new AlphaAnimation(1f, 0f); //Text and Close Button fade
				btnFade.setDuration(100);
		     	textTips.startAnimation(btnFade);
		     	textTips.setVisibility(View.INVISIBLE);
		     	
		     	btnClose.startAnimation(btnFade);
		     	btnClose.setVisibility(View.INVISIBLE);
			    
			    // The shrink set is delayed by 100 ms so the text and button fade-out runs first;
			    // fill-after keeps the panel at the thumbnail's size and place when the set ends.
			    AnimationSet set = new AnimationSet(true);
			    set.setFillAfter(true);
			    set.setStartOffset(100);
			    set.setDuration(400);
			    
			    ResizeAnimation resizeAnim = new ResizeAnimation(viewFullTips, parent.getWidth(), parent.getHeight(), thumbView.getWidth(), thumbView.getHeight());
			    // Moves from the panel's own origin back to the thumbnail's screen position, with
			    // the same quarter-width upward shift used when opening.
			    TranslateAnimation translate = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, originalPos[0], Animation.ABSOLUTE, 0, Animation.ABSOLUTE, originalPos[1]-thumbView.getMeasuredWidth()/4);
			    resizeAnim.setDuration(300);
			    translate.setDuration(300);
			    
			    
			    // Fades the panel out, offset so it runs toward the end of the shrink.
			    AlphaAnimation anim= new AlphaAnimation(1f, 0f);
			    anim.setDuration(100);
			    anim.setStartOffset(300);
			    
			    set.addAnimation(translate); //Shrink the panel back to the thumbnail
			    set.addAnimation(resizeAnim); //Shrink the panel back to the thumbnail
			    set.addAnimation(anim);
			    
			    viewFullTips.startAnimation(set);
			    viewFullTips.setVisibility(View.INVISIBLE);
			}
		});

        
        
        // Opening set: fill-after holds the panel at full size once the animation ends instead of
        // letting it snap back to the thumbnail size.
        AnimationSet set = new AnimationSet(true);
	    set.setFillAfter(true);
	    set.setDuration(400);
	    
	    AlphaAnimation anim= new AlphaAnimation(0f, 1f);
	    anim.setDuration(100);
	    
	    // Resizes from the thumbnail's width and height to the parent's, the reverse of the close
	    // handler's arguments.
	    ResizeAnimation resizeAnim = new ResizeAnimation(viewFullTips, thumbView.getWidth(), thumbView.getHeight(), parent.getWidth(), parent.getHeight());
	    // Starts at the thumbnail's screen x and its y minus a quarter of its measured width,
	    // ending at the panel's origin; e.g. a thumbnail at (40, 600) with measured width 200
	    // starts at (40, 550).
	    TranslateAnimation translate = new TranslateAnimation(Animation.ABSOLUTE, originalPos[0], Animation.ABSOLUTE, 0, Animation.ABSOLUTE, originalPos[1]-thumbView.getMeasuredWidth()/4, Animation.ABSOLUTE, 0);

	    // Resize and move wait 100 ms so the panel first fades in at the thumbnail's spot.
	    resizeAnim.setStartOffset(100);
	    translate.setStartOffset(100);
	    
	    set.addAnimation(anim);
	    set.addAnimation(translate);
	    set.addAnimation(resizeAnim);
	    
	    viewFullTips.startAnimation(set);
	    viewFullTips.setVisibility(View.VISIBLE);
        
        AlphaAnimation btnFade = new AlphaAnimation(0f, 1f); //Text and Close Button fade
      	btnFade.setDuration(100);
      	// The 400 ms offset matches the set's duration, so the text and button appear only once
      	// the panel has finished growing; one animation object drives both views.
      	btnFade.setStartOffset(400);
      	textTips.startAnimation(btnFade);
      	textTips.setVisibility(View.VISIBLE);
      	
      	btnClose.startAnimation(btnFade);
      	btnClose.setVisibility(View.VISIBLE);
        
    }

}
