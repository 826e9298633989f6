/*
 * Shows nine service categories, logs a Flurry event each time it is created, and sends each tap
 * to BWactivitiesNewMapList_Activity or, for walkers and sitters, to BWwalkerSitter_Activity.
 * onCreate sets the layout, applies the app font to the whole view tree, sizes the title bar and
 * wires the back button. It then gives each category button a touch highlight and a click handler.
 * Each handler first writes a category code into the static field global.strWhichActivity, then
 * starts the target with a title extra keyed by the package name. Unlike the medical menu, no
 * login check is made here.
 */
package com.miritor.calvavex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.miritor.utility.TouchOnHighlight;
import com.miritor.utility.global;
import com.flurry.android.FlurryAgent;

public class BWmyNeedsActivity extends FragmentActivity {
	FragmentManager fm = getSupportFragmentManager();
	Activity 		mActivity = this;
	Context 		mContext = this;
	
	/**
	 * One-line log helpers with the tag BW, at verbose and error level, with a newline appended.
	 */
	void vDebug(String strInput){Log.v("BW", strInput+"\n");}
	void eDebug(String strInput){Log.e("BW", strInput+"\n");}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bw_myneeds_activity);
		
		// This fires on every onCreate, including recreation after a configuration change such as
		// rotation, so the count is per creation, not per visit.
		FlurryAgent.logEvent("My Needs View");

		// Read once and declared final so the anonymous click handlers below can capture it.
		final String PACKAGE_NAME = getPackageName();
		
		final ViewGroup root = (ViewGroup) findViewById(android.R.id.content).getRootView();
		global.setAppFont( root, global.FONT_MULI, true);

		LinearLayout llTitleBar = (LinearLayout) findViewById(R.id.title_bar);
		// Same sizing as the medical menu: with global.wid 1080, 1080*5/32 = 168 in integer
		// division.
		llTitleBar.getLayoutParams().height = global.wid*5/32;   		
		ImageButton btnLeft = (ImageButton) findViewById(R.id.backButton);
		btnLeft.setOnTouchListener(new TouchOnHighlight(btnLeft));
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();    				
			}
		});   		 		
		
		
		ImageButton btnVetClinics = (ImageButton) findViewById(R.id.btnVetClinics);
		btnVetClinics.setOnTouchListener(new TouchOnHighlight(btnVetClinics));
		btnVetClinics.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The category code travels through shared static state rather than the intent, so
				// it must be assigned before startActivity. It stays set after this screen is gone
				// until the next tap overwrites it. "3_4_5" is a compound code, unlike the single
				// numbers the other buttons use.
				global.strWhichActivity = "3_4_5";
				// Only the title goes into the intent; the category is not added as an extra.
				Intent iBWactivitiesList = new Intent(mContext, BWactivitiesNewMapList_Activity.class);
				iBWactivitiesList.putExtra(PACKAGE_NAME+".title", getString(R.string.myneeds_vetclinics));
				startActivity(iBWactivitiesList);
			}
		});
		
		
		
		ImageButton btnPetstore = (ImageButton) findViewById(R.id.btnPetstore);
		btnPetstore.setOnTouchListener(new TouchOnHighlight(btnPetstore));
		btnPetstore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				global.strWhichActivity = "1";
				Intent iBWactivitiesList = new Intent(mContext, BWactivitiesNewMapList_Activity.class);
				iBWactivitiesList.putExtra(PACKAGE_NAME+".title", getString(R.string.myneeds_petstores));
				startActivity(iBWactivitiesList);
			}
		});
		
		
		
		ImageButton btnGroomers = (ImageButton) findViewById(R.id.btnGroomers);
		btnGroomers.setOnTouchListener(new TouchOnHighlight(btnGroomers));
		btnGroomers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				global.strWhichActivity = "2";
				Intent iBWactivitiesList = new Intent(mContext, BWactivitiesNewMapList_Activity.class);
				iBWactivitiesList.putExtra(PACKAGE_NAME+".title", getString(R.string.myneeds_groomers));
				startActivity(iBWactivitiesList);
			}
		});
		
		
	
		ImageButton btnWalkersitter = (ImageButton) findViewById(R.id.btnWalkersitter);
		btnWalkersitter.setOnTouchListener(new TouchOnHighlight(btnWalkersitter));
		btnWalkersitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This button also sets a code, "10", even though it opens BWwalkerSitter_Activity
				// instead of the shared list screen. Any reader of global.strWhichActivity on that
				// screen sees "10".
				global.strWhichActivity = "10";
				Intent iBWwalkerSitter = new Intent(mContext, BWwalkerSitter_Activity.class);
				iBWwalkerSitter.putExtra(PACKAGE_NAME+".title", getString(R.string.myneeds_walkerandsitters));
				startActivity(iBWwalkerSitter);
			}
		});

		
		
		ImageButton btnPharmacies = (ImageButton) findViewById(R.id.btnPharmacies);
		btnPharmacies.setOnTouchListener(new TouchOnHighlight(btnPharmacies));
		btnPharmacies.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Codes do not follow the order of the buttons: pharmacies "8", kennels "6",
				// shelters "9", breeders "7". Keep each code tied to its own button when
				// reordering or copying a handler.
				global.strWhichActivity = "8";
				Intent iBWactivitiesList = new Intent(mContext, BWactivitiesNewMapList_Activity.class);
				iBWactivitiesList.putExtra(PACKAGE_NAME+".title", getString(R.string.myneeds_pharmacies));
				startActivity(iBWactivitiesList);
			}
		});
		

		ImageButton btnKennels = (ImageButton) findViewById(R.id.btnKennels);
		btnKennels.setOnTouchListener(new TouchOnHighlight(btnKennels));
		btnKennels.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				global.strWhichActivity = "6";
				Intent iBWactivitiesList = new Intent(mContext, BWactivitiesNewMapList_Activity.class);
				iBWactivitiesList.putExtra(PACKAGE_NAME+".title", getString(R.string.myneeds_kennels));
				startActivity(iBWactivitiesList);
			}
		});
		
		
		ImageButton btnShelters = (ImageButton) findViewById(R.id.btnShelters);
		btnShelters.setOnTouchListener(new TouchOnHighlight(btnShelters));
		btnShelters.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				global.strWhichActivity = "9";
				Intent iBWactivitiesList = new Intent(mContext, BWactivitiesNewMapList_Activity.class);
				iBWactivitiesList.putExtra(PACKAGE_NAME+".title", getString(R.string.myneeds_shelters));
				startActivity(iBWactivitiesList);
			}
		});

		
		
		ImageButton btnBreeders = (ImageButton) findViewById(R.id.btnBreeders);
		btnBreeders.setOnTouchListener(new TouchOnHighlight(btnBreeders));
		btnBreeders.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Breeders uses "7" with the same shared list screen and its own title string.
				global.strWhichActivity = "7";
				Intent iBWactivitiesList = new Intent(mContext, BWactivitiesNewMapList_Activity.class);
				iBWactivitiesList.putExtra(PACKAGE_NAME+".title", getString(R.string.myneeds_breeders));
				startActivity(iBWactivitiesList);
			}
		});
		
		ImageButton btnAssociations = (ImageButton) findViewById(R.id.btnAssociations);
		btnAssociations.setOnTouchListener(new TouchOnHighlight(btnAssociations));
		btnAssociations.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Associations uses "16". A new category follows the same three steps in this
				// order: set the code, build the intent with the title extra, start it.
				global.strWhichActivity = "16";
				Intent iBWactivitiesList = new Intent(mContext, BWactivitiesNewMapList_Activity.class);
				iBWactivitiesList.putExtra(PACKAGE_NAME+".title", getString(R.string.myneeds_associations));
				startActivity(iBWactivitiesList);
			}
		});
		
		
	}

	
	
}
