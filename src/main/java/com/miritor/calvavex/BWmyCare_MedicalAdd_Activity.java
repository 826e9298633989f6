/*
 * Shows a form for one medical entry (description, date, vet name, notes), filled in from intent
 * extras when editing, and posts it to the server. onCreate reads the extras, sizes the layouts
 * from global.wid and wires the listeners; when the date field gains focus, a date picker opens,
 * and its callback writes the chosen date and moves focus on. saveMedical copies the field text
 * into the shared string fields, checks the two required ones and queues a tagged POST whose
 * getParams reads those same fields when the body is built. onDestroy cancels requests carrying
 * the same tag.
 */
package com.miritor.calvavex;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.miritor.utility.TouchOnHighlight;
import com.miritor.utility.VolleySingleton;
import com.miritor.utility.global;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 *  This is pretty simple activity that allows you to add a medical data.
 */
public class BWmyCare_MedicalAdd_Activity extends Activity {

	/**
	 * Both activity and mContext point at this instance, so anonymous listeners can reach the
	 * activity where their own this would be the listener.
	 */
	Activity activity = this;
	Context mContext = this;
	/**
	 * Every request queued here carries this tag, and onDestroy cancels by the same tag.
	 */
	String TAG_VOLLEY = "medicalAdd";

	// ## UI ELEMENT ##
	private EditText editDescription,
					 editNotes,
					 editDate,
					 editVetname;
	
	// ## VARIABLE ##
	String typeTag = "0";
	BWclassMedical med = new BWclassMedical();
	/**
	 * These strings hold the extras after onCreate and the field text after saveMedical; getParams
	 * reads them only when Volley builds the request body.
	 */
	String medid = "",
		   description = "",
		   date = "",
		   vetname = "",
		   notes = "";
	/**
	 * Decides both whether populate fills the fields and whether medid is sent with the save.
	 */
	Boolean isEditMode = false;

	void vDebug(String msg) {
		Log.v("BW", msg+"\n");
	}
	void eDebug(String msg) {
		Log.e("BW", msg+"\n");
	}
	//	### menerima proses untuk membuat date ###
	private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
			// DatePicker months are zero-based, so March arrives as 2 and is written as 3; day and
			// month pass through global.checkDigit before joining as day-month-year.
			editDate.setText(global.checkDigit(dayOfMonth)+"-"+global.checkDigit(month+1)+"-"+year);
			// Moving focus off the date field means the next time it gains focus, its focus
			// listener runs again and reopens the picker.
			editVetname.requestFocus();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bw_mycare_medical_add_activity);
		// Without a stored id and token, control goes to global.checkLogged and none of the views
		// or listeners below are set up.
		if(global.myId.equals("") || global.myToken.equals("")) global.checkLogged(this);
		else {
			global.setAppFont((ViewGroup)findViewById(android.R.id.content).getRootView(), global.FONT_MULI, true);
			// ## Getting data from parent activity ##
			Intent i = getIntent();
			// Extra keys are the package name plus a field suffix, matching the keys the list
			// activity puts.
			String packageName = getPackageName();
			// Any exception while reading the extras or setting the title prints a stack trace and
			// finishes the activity.
			try {
				typeTag = i.getStringExtra(packageName+".typeTag");
				isEditMode = i.getBooleanExtra(packageName+".isEditMode",false);
				description = i.getStringExtra(packageName+".description");
				vetname = i.getStringExtra(packageName+".vetname");
				medid = i.getStringExtra(packageName+".medid");
				date = i.getStringExtra(packageName+".date");
				notes = i.getStringExtra(packageName+".notes");
				// Settings title
				String title = i.getStringExtra(packageName+".title");
				TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
				txtTitle.setText(title);
			} catch(Exception e) {
				e.printStackTrace();
				finish();
			}
			LinearLayout layTitle = (LinearLayout) findViewById(R.id.title_bar);
			// Sizes come from integer arithmetic on global.wid; for wid 1080 the title bar gets
			// 1080*5/32 = 168.
			layTitle.getLayoutParams().height = global.wid * 5/32;
			
			// For wid 1080, lefRight is 28080/32 = 877 and topBottom is (int)(155.25) = 155; the
			// notes box below gets 14040/32 = 438.
			int lefRight = global.wid * 26/32,
				topBottom = (int) (global.wid * 4.6/32);
			LinearLayout layDescription = (LinearLayout) findViewById(R.id.viewDescription);
			layDescription.getLayoutParams().width = lefRight;
			layDescription.getLayoutParams().height = topBottom;
			LinearLayout layDate = (LinearLayout) findViewById(R.id.viewDate);
			layDate.getLayoutParams().width = lefRight;
			layDate.getLayoutParams().height = topBottom;
			LinearLayout layVetname = (LinearLayout) findViewById(R.id.viewVetname);
			layVetname.getLayoutParams().width = lefRight;
			layVetname.getLayoutParams().height = topBottom;
			LinearLayout layNotes = (LinearLayout) findViewById(R.id.viewNotes);
			layNotes.getLayoutParams().width = lefRight;
			layNotes.getLayoutParams().height = global.wid *13/32;
			
			editDescription = (EditText) findViewById(R.id.editDescription);
			editDate = (EditText) findViewById(R.id.editDate);
			editVetname = (EditText) findViewById(R.id.editVetname);
			editNotes = (EditText) findViewById(R.id.editNotes);

			// Gaining focus hides the keyboard and opens the picker.
			editDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus) {
						global.hideKeyboard(activity);
						showDate();
					}
				}
			});
			
			
			LinearLayout myLayout = (LinearLayout) findViewById(R.id.viewButton);
			myLayout.getLayoutParams().width = global.wid*26/32;
			myLayout.getLayoutParams().height = (int) (global.wid*3.5/32);
			
			Button btnCancel = (Button) findViewById(R.id.btnCancel);
			btnCancel.setOnTouchListener(new TouchOnHighlight(btnCancel));
			btnCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					global.hideKeyboard(activity);
					Intent intent = new Intent();
					// RESULT_CANCELED leaves the caller's list as it is, because the list only
					// reloads on RESULT_OK.
					setResult(RESULT_CANCELED, intent);
					finish();
				}
			});

			Button btnSave= (Button) findViewById(R.id.btnSave);
			btnSave.setOnTouchListener(new TouchOnHighlight(btnSave));
			btnSave.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					saveMedical();
				}
			});

			vDebug("EDIT MODE: "+isEditMode.toString());
			// Edit mode, display to field
			if(isEditMode) {
				// In add mode the caller passes empty strings, so the fields are left untouched.
				populate();
			}
		}
	}

	// menampilkan data ke field
	/**
	 *  	Display the data in the fields
	 */
	public void populate() {
		// Needs the EditTexts bound in onCreate, so call it only after onCreate has reached this
		// point.
		editDescription.setText(description);
		editDate.setText(date);
		editVetname.setText(vetname);
		editNotes.setText(notes);
	}

	// fungsi untuk date picker
	/**
	 *  	Date Picker Method
	 */
	public void showDate() {
		// The picker always opens on today's date, whatever date the field already holds.
		Calendar cal = Calendar.getInstance();
		int Year = cal.get(Calendar.YEAR);
		int Month = cal.get(Calendar.MONTH);
		int Day = cal.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog dp = new DatePickerDialog(this,myDateListener,Year,Month,Day);
		dp.show();
		// Pressing the picker's negative button moves focus to the vet name field, as choosing a
		// date does.
		dp.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which==DialogInterface.BUTTON_NEGATIVE) {
					editVetname.requestFocus();
				}
			}
		});
	}


	/**
	 *  	Send the entry to the server and close on success
	 */
	public void saveMedical() {
		// The field text goes into the shared fields first, because getParams reads those fields
		// and not the views.
		description = editDescription.getText().toString();
		date = editDate.getText().toString();
		vetname = editVetname.getText().toString();
		notes = editNotes.getText().toString();
		// Only description and date are required. Vet name and notes may be empty.
		if(!description.equals("") && !date.equals("")) {
			// OPTIONAL field
			if(vetname.equals("")) vetname = " ";
			if(notes.equals("")) notes = " ";
			String urlUpdate = global.urlserver + "bwMyCare_medicalHistory_manage.php";
			// Login is checked again here; a missing id or token only shows a toast and leaves the
			// form open.
			if(global.myId.equals("") || global.myToken.equals("")) {
				Toast.makeText(mContext,"Try to login again", Toast.LENGTH_LONG).show();
			} else {
				final ProgressDialog pDialog = new ProgressDialog(this);
				// Touching outside does not close the dialog; it is dismissed only in the response
				// or error listener.
				pDialog.setCanceledOnTouchOutside(false);
				pDialog.setMessage("saving...");
				pDialog.show();
				
				StringRequest updateRequest = new StringRequest(Request.Method.POST, urlUpdate, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jObj = new JSONObject(response);
							String status = jObj.getString("success");
							// Only status "101" closes the form, with RESULT_OK, which makes the
							// list reload. Any other status shows error_message and leaves the
							// form open. A parse failure prints a stack trace and shows a save
							// error message, leaving the form open. The dialog is
							// dismissed in every case.
							if(status.equals("101")) {
								vDebug("yes");
								Intent intent = new Intent();
								setResult(RESULT_OK, intent);
								finish();
							} else if(status.equals("400")) {
								final String error_message = jObj.getString("error_message");
								Toast.makeText(mContext, error_message, Toast.LENGTH_LONG).show();
							} else {
								final String error_message = jObj.getString("error_message");
								Toast.makeText(mContext, error_message, Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(mContext, "Saving failed, please try again", Toast.LENGTH_LONG).show();
						}
						pDialog.dismiss();
					}
				},new Response.ErrorListener() {

					@Override
					public void onErrorResponse(final VolleyError e) {
						// A network error only logs and dismisses the dialog; the form stays open
						// with its text for another try.
						Log.d("ERROR", "error => "+e.toString());
						pDialog.dismiss();
					}
				}) {
					@Override
					protected Map<String,String> getParams(){
						Map<String,String> params = new HashMap<String, String>();
						params.put("myId",global.myId);
						params.put("myToken",global.myToken);
						params.put("api_key","YOUR_MANAGE_API_KEY");
						params.put("dogid",global.myDog.getDogid());
						// medid is left out of the body when adding.
						if(isEditMode) params.put("medid",medid);
						params.put("description",description);
						params.put("date",date);
						params.put("vetname",vetname);
						params.put("notes",notes);
						params.put("type",typeTag);
						return params;
					}
				};
				// 5000 ms timeout and zero retries, so a failed POST is not sent again.
				updateRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				// Adding request to request queue
				VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(updateRequest, TAG_VOLLEY);
			}
		} else {
			// Both checks run separately, so both fields can show the error together.
			if(description.equals("")) {
				editDescription.setError(getString(R.string.fill_error));
			}
			if(date.equals("")) {
				editDate.setError(getString(R.string.fill_error));
			}
		}
	}

	/**
	 *  Cancel pending requests
	 */
	@Override
	protected void onDestroy() {
		// Cancelling by tag stops Volley from delivering responses for this form's requests after
		// it is destroyed.
		super.onDestroy();

		// Get the RequestQueue
		VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
	}
	
}
