/*
 * Menu screen with three training buttons and a back button: onCreate logs an analytics event,
 * applies the app font, sizes the title bar from global.wid and wires each button. Each training
 * button first writes a code to global.strWhichActivity, then starts its target screen with a
 * title string extra keyed by the package name followed by .title, so the target screen can read
 * both.
 */
package com.miritor.calvavex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.miritor.utility.TouchOnHighlight;
import com.miritor.utility.global;
import com.flurry.android.FlurryAgent;

public class BWtrainingMenuActivity extends FragmentActivity {
	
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
	
	@Override
	public void onCreate(Bundle initState)
	{
		super.onCreate(initState);
		setContentView(R.layout.bw_training_activity);
		
		// Records a Flurry event each time this screen is created, including re-creation after a
		// configuration change.
		FlurryAgent.logEvent("Training Therapy View");
		
		// Prefix for the title extra key; an app package p gives the key p.title.
		final String pkg = getPackageName();
		
	    global.setAppFont((ViewGroup) findViewById(android.R.id.content).getRootView(),global.FONT_MULI,true);

	    final LinearLayout titlebar = (LinearLayout)findViewById(R.id.title_bar);
        LayoutParams params = titlebar.getLayoutParams();
        // Same five thirty-seconds of screen width as the tips screen, e.g. 1080 px gives 168 px;
        // it uses whatever value global.wid holds when this screen is created.
        params.height= global.wid*5/32;     	
		
		final ImageButton back = (ImageButton) findViewById(R.id.backButton);
        back.setOnTouchListener(new TouchOnHighlight (back));
		back.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
     		{
				finish();	
     		}
    	});		
		
		final ImageButton btnSchool = (ImageButton) findViewById(R.id.btnSchool);
		btnSchool.setOnTouchListener(new TouchOnHighlight (btnSchool));
		btnSchool.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
     		{
    			// The code is written to the shared global before startActivity, so the started
    			// screen can read it when it is created.
    			global.strWhichActivity = "31";
				Intent screenSchool = new Intent(mContext, BWactivitiesNewMapList_Activity.class);
				screenSchool.putExtra(pkg + ".title", getString(R.string.training_school));
				startActivity(screenSchool);
     		}
    	});	
		
		final ImageButton btnTrainers = (ImageButton) findViewById(R.id.btnTrainers);
		btnTrainers.setOnTouchListener(new TouchOnHighlight (btnTrainers));
		btnTrainers.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
     		{
				// Trainers and therapists each start their own collection screen, while the school
				// button goes to the map list screen.
				global.strWhichActivity = "32";
				
				Intent screenTrainer = new Intent(mContext, BWtrainingTrainersCollectionActivity.class);
				screenTrainer.putExtra(pkg + ".title", getString(R.string.training_trainers_title));
				startActivity(screenTrainer);
     		}
    	});	
		
		final ImageButton btnTherapist = (ImageButton) findViewById(R.id.btnTherapist);
		btnTherapist.setOnTouchListener(new TouchOnHighlight (btnTherapist));
		btnTherapist.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
     		{
				global.strWhichActivity = "33";

				Intent screenTherapists = new Intent(mContext, BWtrainingTherapistsCollectionActivity.class);
				screenTherapists.putExtra(pkg + ".title", getString(R.string.training_therapist));
				startActivity(screenTherapists);
     		}
    	});	
		

		
	}
}
