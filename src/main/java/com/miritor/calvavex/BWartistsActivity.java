/*
 * Builds a menu screen that opens artist lists by category. onCreate inflates the layout, stores
 * the screen width in global.wid, applies the app font and sizes the title bar from that width. It
 * then wires fourteen buttons. Back finishes the screen. Search opens BWartistsSearchActivity.
 * Each of the twelve category buttons sets global.strWhichActivity and starts
 * BWartistsCollectionActivity with two extras: a title and a subtype code. No state is kept
 * between taps; each click builds a fresh Intent.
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

public class BWartistsActivity extends FragmentActivity {

	FragmentManager fm = getSupportFragmentManager();

	/**
	 * Both fields refer to this activity. The anonymous click listeners below use mContext because
	 * inside them `this` is the listener, not the activity.
	 */
	Context mContext = this;
	Activity mActivity = this;

	/**
	 * Logs at verbose level under the tag "BW" with a trailing newline. eDebug below does the same
	 * at error level.
	 */
	void vDebug(String strTMP) {
		Log.v("BW", strTMP + "\n");
	}

	void eDebug(String strTMP) {
		Log.e("BW", strTMP + "\n");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bw_artists_activity);

		// Final so the listeners can capture it. It prefixes the extra keys ".title" and
		// ".subtype", which BWartistsCollectionActivity reads back with its own getPackageName()
		// and the same suffixes.
		final String pkg = getPackageName();
		// Stores the pixel width in the shared global.wid for sizing. BWartistsCollectionActivity
		// overwrites it the same way when it starts.
		global.wid = getResources().getDisplayMetrics().widthPixels;

		// Logs one analytics event each time this screen is created, so a recreated activity logs
		// it again.
		FlurryAgent.logEvent("Artist View");
		// Runs after setContentView so the inflated views exist when the font is applied. The
		// title bar line that follows makes its height 5/32 of the width; for 1080 px, 1080 * 5 /
		// 32 = 168 with integer division.
		global.setAppFont((ViewGroup) this.findViewById(android.R.id.content)
				.getRootView(), global.FONT_MULI, true);
		((LinearLayout) findViewById(R.id.title_bar)).getLayoutParams().height = global.wid * 5 / 32;

		final ImageButton btnBack = (ImageButton) findViewById(R.id.backButton);
		// Every button on this screen gets a TouchOnHighlight touch listener built around itself,
		// next to its click listener.
		btnBack.setOnTouchListener(new TouchOnHighlight(btnBack));
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing returns to whichever screen started this one, and nothing is passed
				// back.
				finish();
			}
		});

		final ImageButton btSearchArtists = (ImageButton) findViewById(R.id.btSearchArtists);
		btSearchArtists
				.setOnTouchListener(new TouchOnHighlight(btSearchArtists));
		btSearchArtists.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Search starts its screen with no extras and leaves global.strWhichActivity as it
				// was, unlike the category buttons.
				Intent i = new Intent(mContext, BWartistsSearchActivity.class);
				startActivity(i);
			}
		});

		// The twelve category blocks below share one pattern and differ only in the title string
		// and the subtype code. The code is sent to the server as the "subtype" POST parameter by
		// BWartistsCollectionActivity.getArtists. A new category therefore needs an unused code as
		// well as a matching button id in the layout.
		final ImageButton art_photography = (ImageButton) findViewById(R.id.art_photography);
		art_photography.setOnTouchListener(new TouchOnHighlight(
				art_photography));
		art_photography.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before startActivity so the value is already in place when the next screen
				// is created.
				global.strWhichActivity = "17";
				Intent i = new Intent(mContext, BWartistsCollectionActivity.class);
				// The next screen shows this resolved string as its header text.
				i.putExtra(pkg + ".title", getString(R.string.art_photography));
				i.putExtra(pkg + ".subtype", "101");
				startActivity(i);
			}
		});

		final ImageButton art_painting = (ImageButton) findViewById(R.id.art_painting);
		art_painting.setOnTouchListener(new TouchOnHighlight(art_painting));
		art_painting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				global.strWhichActivity = "17";
				Intent i = new Intent(mContext, BWartistsCollectionActivity.class);
				i.putExtra(pkg + ".title", getString(R.string.art_painting));
				i.putExtra(pkg + ".subtype", "102");
				startActivity(i);
			}
		});

		final ImageButton art_drawing = (ImageButton) findViewById(R.id.art_drawing);
		art_drawing.setOnTouchListener(new TouchOnHighlight(art_drawing));
		art_drawing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				global.strWhichActivity = "17";
				Intent i = new Intent(mContext, BWartistsCollectionActivity.class);
				i.putExtra(pkg + ".title", getString(R.string.art_drawing));
				i.putExtra(pkg + ".subtype", "103");
				startActivity(i);
			}
		});

		final ImageButton art_sculpture = (ImageButton) findViewById(R.id.art_sculpture);
		art_sculpture.setOnTouchListener(new TouchOnHighlight(art_sculpture));
		art_sculpture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				global.strWhichActivity = "17";
				Intent i = new Intent(mContext, BWartistsCollectionActivity.class);
				i.putExtra(pkg + ".title", getString(R.string.art_sculpture));
				i.putExtra(pkg + ".subtype", "104");
				startActivity(i);
			}
		});

		final ImageButton art_toys = (ImageButton) findViewById(R.id.art_toys);
		art_toys.setOnTouchListener(new TouchOnHighlight(art_toys));
		art_toys.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				global.strWhichActivity = "17";
				Intent i = new Intent(mContext, BWartistsCollectionActivity.class);
				i.putExtra(pkg + ".title", getString(R.string.art_toys));
				i.putExtra(pkg + ".subtype", "105");
				startActivity(i);
			}
		});

		final ImageButton art_textile = (ImageButton) findViewById(R.id.art_textile);
		art_textile.setOnTouchListener(new TouchOnHighlight(art_textile));
		art_textile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				global.strWhichActivity = "17";
				Intent i = new Intent(mContext, BWartistsCollectionActivity.class);
				i.putExtra(pkg + ".title", getString(R.string.art_textile));
				i.putExtra(pkg + ".subtype", "106");
				startActivity(i);
			}
		});

		final ImageButton art_design = (ImageButton) findViewById(R.id.art_design);
		art_design.setOnTouchListener(new TouchOnHighlight(art_design));
		art_design.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				global.strWhichActivity = "17";
				Intent i = new Intent(mContext, BWartistsCollectionActivity.class);
				i.putExtra(pkg + ".title", getString(R.string.art_design));
				i.putExtra(pkg + ".subtype", "107");
				startActivity(i);
			}
		});

		final ImageButton art_graphics = (ImageButton) findViewById(R.id.art_graphics);
		art_graphics.setOnTouchListener(new TouchOnHighlight(art_graphics));
		art_graphics.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				global.strWhichActivity = "17";
				Intent i = new Intent(mContext, BWartistsCollectionActivity.class);
				i.putExtra(pkg + ".title", getString(R.string.art_graphics));
				i.putExtra(pkg + ".subtype", "108");
				startActivity(i);
			}
		});

		final ImageButton art_jewelery = (ImageButton) findViewById(R.id.art_jewelery);
		art_jewelery.setOnTouchListener(new TouchOnHighlight(art_jewelery));
		art_jewelery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				global.strWhichActivity = "17";
				Intent i = new Intent(mContext, BWartistsCollectionActivity.class);
				i.putExtra(pkg + ".title", getString(R.string.art_jewelery));
				i.putExtra(pkg + ".subtype", "109");
				startActivity(i);
			}
		});

		final ImageButton art_foodart = (ImageButton) findViewById(R.id.art_foodart);
		art_foodart.setOnTouchListener(new TouchOnHighlight(art_foodart));
		art_foodart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				global.strWhichActivity = "17";
				Intent i = new Intent(mContext, BWartistsCollectionActivity.class);
				i.putExtra(pkg + ".title", getString(R.string.art_foodart));
				i.putExtra(pkg + ".subtype", "110");
				startActivity(i);
			}
		});

		final ImageButton art_multimedia = (ImageButton) findViewById(R.id.art_multimedia);
		art_multimedia.setOnTouchListener(new TouchOnHighlight(art_multimedia));
		art_multimedia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				global.strWhichActivity = "17";
				Intent i = new Intent(mContext, BWartistsCollectionActivity.class);
				i.putExtra(pkg + ".title", getString(R.string.art_multimedia));
				i.putExtra(pkg + ".subtype", "111");
				startActivity(i);
			}
		});

		final ImageButton art_others = (ImageButton) findViewById(R.id.art_others);
		art_others.setOnTouchListener(new TouchOnHighlight(art_others));
		art_others.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				global.strWhichActivity = "17";
				Intent i = new Intent(mContext, BWartistsCollectionActivity.class);
				i.putExtra(pkg + ".title", getString(R.string.art_others));
				i.putExtra(pkg + ".subtype", "112");
				// Codes run in the order the buttons are wired here: photography "101", painting
				// "102", and so on through others "112".
				startActivity(i);
			}
		});

	}
}
