/*
 * Builds a menu screen with eight buttons, each opening its own care screen, after applying the
 * app font and sizing the title bar from the screen width. Every menu button passes through the
 * same gate: setPermissionCalendar must report calendar write permission as already granted before
 * the target activity starts. If it is not granted, the system permission request is made instead
 * and nothing opens on that tap. REQUEST_CALENDAR links the request made in setPermissionCalendar
 * to the result delivered to onRequestPermissionsResult. All view setup depends on the login id
 * and token in global being non-empty.
 */
package com.miritor.calvavex;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.miritor.utility.TouchOnHighlight;
import com.miritor.utility.global;
import com.flurry.android.FlurryAgent;

public class BWmyCare_Activity extends FragmentActivity {

	
	Activity mActivity = this;
	FragmentManager fm = getSupportFragmentManager();
	/**
	 * Same object as mActivity. setPermissionCalendar uses it for the permission check.
	 */
	Context mContext = this;
	
   	void vDebug(String msg) { Log.v("BW",msg+"\n"); }		// verbose 
	void eDebug(String msg) { Log.e("BW",msg+"\n"); }		// error 

    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.bw_mycare_activity);
            
    		// Written to shared global state before the login check, so it is updated even when
    		// onCreate returns early. The title bar height below is derived from it.
    		global.wid = this.getResources().getDisplayMetrics().widthPixels;

            
            // An empty id or token counts as not logged in. Returning here skips the analytics
            // event, the font, the sizing and every listener, so the layout is shown but no button
            // responds.
            if (global.myId.equals("")||global.myToken.equals("")) {
            	global.checkLogged(BWmyCare_Activity.this);
            	return;
            }

            // Sent only on the logged-in path, once per onCreate.
            FlurryAgent.logEvent("My Care View");
            
			ViewGroup root = (ViewGroup) this.findViewById(android.R.id.content).getRootView();
			global.setAppFont(root,global.FONT_MULI,true);    

			// title
            LinearLayout titleBar = (LinearLayout) findViewById(R.id.title_bar);
            ViewGroup.LayoutParams layoutParams = titleBar.getLayoutParams();
            // The height uses integer arithmetic on the screen width: for 1080 px, 1080*5 = 5400,
            // and 5400/32 gives 168 px, with the fraction dropped. The params object belongs to
            // the view and is changed before the first layout pass, so the new height applies.
            layoutParams.height = global.wid*5/32;
            
			// back button
			ImageButton imageButton_Back = (ImageButton) findViewById(R.id.backButton);
			imageButton_Back.setOnTouchListener(new TouchOnHighlight(imageButton_Back));
			imageButton_Back.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            		// Closes this menu and returns to the activity beneath it in the task.
	            		finish();
	            }
			});
			
            Button btnMedicalHistory = (Button) findViewById(R.id.btnMedicalHistory);
            btnMedicalHistory.setOnTouchListener(new TouchOnHighlight(btnMedicalHistory));
            btnMedicalHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
        			// The tap opens the medical menu only when the permission was already granted.
        			// On a first tap without the permission, the prompt appears and the user must
        			// tap again after granting.
        			if (setPermissionCalendar()) {
        				Intent i = new Intent(getApplicationContext(), BWmyCare_MedicalMenu_Activity.class);
        				startActivity(i);	
        			}
                }
            });
            
            Button btnNextApp = (Button) findViewById(R.id.btnNextApp);
            btnNextApp.setOnTouchListener(new TouchOnHighlight(btnNextApp));
            btnNextApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
        			if (setPermissionCalendar()) {
        				Intent i = new Intent(getApplicationContext(), BWmyCare_AppointmentsListView_Activity.class);
        				startActivity(i);
        			}
                }
            });
            
            Button btnDangerousFood = (Button) findViewById(R.id.btnDangerousFood);
            btnDangerousFood.setOnTouchListener(new TouchOnHighlight(btnDangerousFood));
            btnDangerousFood.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
        			if (setPermissionCalendar()) {
        				// Like every button here, this one is gated on calendar permission,
        				// although the target screen is a different kind of page.
        				Intent i = new Intent(getApplicationContext(), BWmyCare_DangerousFood_Activity.class);
        				startActivity(i);
        			}
                }
            });
            
            Button btnTips = (Button) findViewById(R.id.btnTips);
            btnTips.setOnTouchListener(new TouchOnHighlight(btnTips));
            btnTips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
        			if (setPermissionCalendar()) {
        				Intent i = new Intent(getApplicationContext(), BWtipsActivity.class);
        				startActivity(i);
        			}
                }
            });
            

            Button btnInfoIdentification = (Button) findViewById(R.id.btnInfoIdentification);
            btnInfoIdentification.setOnTouchListener(new TouchOnHighlight(btnInfoIdentification));
            btnInfoIdentification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {            	
        			if (setPermissionCalendar()) {
        				Intent i = new Intent(getApplicationContext(), BWmyCare_GeneralInfoIdentification_Activity.class);
        				startActivity(i);
        			}
                }
            });
            
            
            Button btnInfoAllergies = (Button) findViewById(R.id.btnInfoAllergies);
            btnInfoAllergies.setOnTouchListener(new TouchOnHighlight(btnInfoAllergies));
            btnInfoAllergies.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
        			if (setPermissionCalendar()) {
        				Intent i = new Intent(getApplicationContext(), BWmyCare_GeneralInfoAllergies_Activity.class);
        				startActivity(i);
        			}
                }
            });
            
            Button btnInfoWeight = (Button) findViewById(R.id.btnInfoWeight);
            btnInfoWeight.setOnTouchListener(new TouchOnHighlight(btnInfoWeight));
            btnInfoWeight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
        			if (setPermissionCalendar()) {
        				Intent i = new Intent(getApplicationContext(), BWmyCare_GeneralInfoWeight_Activity.class);
        				startActivity(i);
        			}
                }
            });
            
            // The last of the eight menu buttons. It follows the same pattern: highlight on touch,
            // then the permission gate before starting its activity.
            Button btnInfoHeatPeriod = (Button) findViewById(R.id.btnInfoHeatPeriod);
            btnInfoHeatPeriod.setOnTouchListener(new TouchOnHighlight(btnInfoHeatPeriod));
            btnInfoHeatPeriod.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
        			if (setPermissionCalendar()) {
        				Intent i = new Intent(getApplicationContext(), BWmyCare_GeneralInfoHeatPeriod_Activity.class);
        				startActivity(i);
        			}
                }
            });
    }       

    
        
	/**
	 * Identifies the calendar request. onRequestPermissionsResult matches its case on this value.
	 */
	private static final int REQUEST_CALENDAR = 112; 
	
	/**
	 * Used only by the permission log lines, apart from the "BW" tag used by vDebug and eDebug.
	 */
	private static final String TAG = "Calvavex"; 
	 
	// Asks for calendar write permission when it is not yet granted; returns true only if already granted
	@SuppressLint("NewApi")
	private boolean setPermissionCalendar() {
		// Starts true so that a granted permission, or a device below Android M, falls through
		// with no further change.
		boolean c = true;
		// Below Android M, permissions are granted at install time and no runtime check applies,
		// so true is returned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
	            Log.v(TAG,"Permission is granted");
	        } else {
	            Log.v(TAG,"Permission is revoked");
	            // The request is asynchronous and this call returns at once. The user's answer
	            // arrives later in onRequestPermissionsResult, so this tap reports false.
	            ActivityCompat.requestPermissions(BWmyCare_Activity.this, new String[]{Manifest.permission.WRITE_CALENDAR}, REQUEST_CALENDAR);
	            c = false;
	        }
	    } else {
	        Log.v(TAG,"Permission is granted");
	    }
	
		return c;

	}
	
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
         // Only the calendar request code is handled. grantResults may be empty if the request was
         // interrupted, which the length check allows for. Neither outcome starts a screen here.
         // After a grant, the next tap passes setPermissionCalendar.
         switch (requestCode) {
         case REQUEST_CALENDAR:
             if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            	 
             } else {
            	 
             }
             break;
         }
    }

    
}
