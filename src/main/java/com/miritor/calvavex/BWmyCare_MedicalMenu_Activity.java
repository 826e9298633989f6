/*
 * Shows a menu of six medical categories once a login is present, and sends each tap to one shared
 * list screen. onCreate first sets the layout, then checks the id and token held in global. If
 * either is an empty string, it only calls global.checkLogged and wires nothing. Otherwise it
 * applies the app font to the whole view tree, sizes the title bar, and gives the back button and
 * each category button a touch highlight and a click handler. The category handlers differ only in
 * the typeTag digit and the title string they put in the intent.
 */
package com.miritor.calvavex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.miritor.utility.TouchOnHighlight;
import com.miritor.utility.global;

public class BWmyCare_MedicalMenu_Activity extends FragmentActivity { 

	Activity	mActivity = this;
	Context		mContext  = this;
	FragmentManager fm = getSupportFragmentManager();

	/**
	 * Log helpers at verbose and error level under the tag BW, with a newline appended to each
	 * message.
	 */
	void vDebug(String strInput)
	{
		Log.v("BW", strInput+"\n");
	}
	
	void eDebug(String strInput)
	{
		Log.e("BW", strInput+"\n");
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bw_mycare_medical_menu_activity);
		
    	// This check runs before any view is wired. With an empty id or token the layout is still
    	// shown, but no button gets a listener and control passes to global.checkLogged.
    	if (global.myId.equals("") || global.myToken.equals("")) {
	    	global.checkLogged(this);
    	} else {
    	
    		// getRootView climbs from the content frame to the top of the window's view tree, so
    		// the font pass starts from the topmost view rather than only the inflated layout.
    		final ViewGroup root = (ViewGroup) findViewById(android.R.id.content).getRootView();
    		
    		global.setAppFont( root, global.FONT_MULI, true);
 			
    		LinearLayout llTitleBar = (LinearLayout) findViewById(R.id.title_bar);
    		// Title bar height follows global.wid in integer arithmetic: with wid 1080, 1080*5 =
    		// 5400, and 5400/32 = 168, with the .75 dropped.
    		llTitleBar.getLayoutParams().height = global.wid*5/32;
    		    		
    		ImageButton btnLeft = (ImageButton) findViewById(R.id.backButton);
    		// TouchOnHighlight is set as the touch listener alongside the click listener; every
    		// button below uses the same pair.
    		btnLeft.setOnTouchListener(new TouchOnHighlight(btnLeft));
    		btnLeft.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// Back only closes this screen, returning to the activity below it in the
    				// task.
    				finish();    				
    			}
    		});
    		
    		
    		
    		Button btnMedVaccinations = (Button)findViewById(R.id.btnMedVaccinations);
    		btnMedVaccinations.setOnTouchListener(new TouchOnHighlight(btnMedVaccinations));
    		btnMedVaccinations.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// Every category builds an intent for the same list activity. Extras are keyed
    				// by the package name plus a suffix, such as "<package>.typeTag", so the
    				// receiving screen must read them under the same keys.
    				Intent iMedicalList = new Intent(getApplicationContext(), BWmyCare_MedicalListView_Activity.class);
    				String PACKAGE_NAME = getPackageName();
    				// typeTag is passed as a String, not an int; the six buttons use "1" to "6" in
    				// the order they appear here.
    				iMedicalList.putExtra(PACKAGE_NAME+".typeTag", "1");
    				// The title is looked up from string resources at click time, so it follows
    				// the current locale.
    				iMedicalList.putExtra(PACKAGE_NAME+".title", getString(R.string.mycare_medical_menu_vaccinations));
    				startActivity(iMedicalList);
    			}
    		});
    		
    		Button btnMedVet = (Button)findViewById(R.id.btnMedVet);
    		btnMedVet.setOnTouchListener(new TouchOnHighlight(btnMedVet));
    		btnMedVet.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				Intent iMedicalList = new Intent(getApplicationContext(), BWmyCare_MedicalListView_Activity.class);
    				String PACKAGE_NAME = getPackageName();
    				iMedicalList.putExtra(PACKAGE_NAME+".typeTag", "2");
    				iMedicalList.putExtra(PACKAGE_NAME+".title", getString(R.string.mycare_medical_menu_veterinarian));
    				startActivity(iMedicalList);
    			}
    		});
    		
    		Button btnMedPreventions = (Button)findViewById(R.id.btnMedPreventions);
    		btnMedPreventions.setOnTouchListener(new TouchOnHighlight(btnMedPreventions));
    		btnMedPreventions.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				Intent iMedicalList = new Intent(getApplicationContext(), BWmyCare_MedicalListView_Activity.class);
    				String PACKAGE_NAME = getPackageName();
    				iMedicalList.putExtra(PACKAGE_NAME+".typeTag", "3");
    				iMedicalList.putExtra(PACKAGE_NAME+".title", getString(R.string.mycare_medical_menu_prevention));
    				startActivity(iMedicalList);
    			}
    		});
    		
    		Button btnMedSurgeries = (Button)findViewById(R.id.btnMedSurgeries);
    		btnMedSurgeries.setOnTouchListener(new TouchOnHighlight(btnMedSurgeries));
    		btnMedSurgeries.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				Intent iMedicalList = new Intent(getApplicationContext(), BWmyCare_MedicalListView_Activity.class);
    				String PACKAGE_NAME = getPackageName();
    				iMedicalList.putExtra(PACKAGE_NAME+".typeTag", "4");
    				iMedicalList.putExtra(PACKAGE_NAME+".title", getString(R.string.mycare_medical_menu_surgeries));
    				startActivity(iMedicalList);
    			}
    		});
    		
    		Button btnMedMedications = (Button)findViewById(R.id.btnMedMedications);
    		btnMedMedications.setOnTouchListener(new TouchOnHighlight(btnMedMedications));
    		btnMedMedications.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				Intent iMedicalList = new Intent(getApplicationContext(), BWmyCare_MedicalListView_Activity.class);
    				String PACKAGE_NAME = getPackageName();
    				iMedicalList.putExtra(PACKAGE_NAME+".typeTag", "5");
    				iMedicalList.putExtra(PACKAGE_NAME+".title", getString(R.string.mycare_medical_menu_medications));
    				startActivity(iMedicalList);
    			}
    		});
    		
    		Button btnMedFleatick = (Button)findViewById(R.id.btnMedFleatick);
    		btnMedFleatick.setOnTouchListener(new TouchOnHighlight(btnMedFleatick));
    		btnMedFleatick.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				Intent iMedicalList = new Intent(getApplicationContext(), BWmyCare_MedicalListView_Activity.class);
    				String PACKAGE_NAME = getPackageName();
    				// This is the last category, using "6". Adding one means a new button in the
    				// layout, a handler like these, and a new typeTag value.
    				iMedicalList.putExtra(PACKAGE_NAME+".typeTag", "6");
    				iMedicalList.putExtra(PACKAGE_NAME+".title", getString(R.string.mycare_medical_menu_fleatick));
    				startActivity(iMedicalList);
    			}
    		});

    	}
		
	}
 
	
	
}
