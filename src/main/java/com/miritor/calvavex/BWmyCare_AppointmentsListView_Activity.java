/*
 * Loads the current dog's appointments from the server into a list, and lets the user open one for
 * editing, start a new one of eight types, or delete one after confirming. onCreate wires the
 * views and listeners, then calls getAppointments, which clears the shared appointments list,
 * posts a Volley request and refills the list and adapter in the response callback. Both the add
 * and the edit paths start the add/edit screen for a result, and onActivityResult reloads the
 * whole list when that screen returns RESULT_OK. delAtPosition removes the matching calendar event
 * through the calendar content provider, then posts a delete request and drops the row only on a
 * "101" reply. The type menu slides over the list, and isOpen records which panel the back key
 * acts on.
 */
package com.miritor.calvavex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.miritor.utility.MavAlertDialog;
import com.miritor.utility.TouchOnHighlight;
import com.miritor.utility.VolleySingleton;
import com.miritor.utility.global;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BWmyCare_AppointmentsListView_Activity extends FragmentActivity {

	/**
	 * Used to show the MavAlertDialog confirmation on a long press.
	 */
	FragmentManager fm = getSupportFragmentManager();
	Activity activity = this;
	Context mContext = this;
	RelativeLayout viewList;
	RelativeLayout viewMenu;
	/**
	 * Both the load and the delete requests are queued under this tag, so onDestroy can cancel
	 * every pending one in a single call.
	 */
	String TAG_VOLLEY = "appointments";
	/**
	 * The adapter is given this same list instance, so ListView positions map directly to indices
	 * here. getAppointments clears and refills it, a successful delete removes one index from it,
	 * and the click handlers read from it by position.
	 */
	private List<BWclassAppointments> appointments = new ArrayList<BWclassAppointments>();
	ListView listOfAppointments;
	MyCareCell_AppointmentsAdapter adapter;
	/**
	 * Holds the dialog of the latest delete so onDestroy can dismiss it if it is still showing.
	 */
	private ProgressDialog deleteDialog;

	/**
	 * True while the type menu is shown. showViewMenu and closeViewMenu set it, and onKeyDown
	 * reads it.
	 */
	Boolean isOpen = false;
	void vDebug(String strMsg){Log.v("BW", strMsg + "\n");}
	void eDebug(String strMsg){Log.e("BW", strMsg + "\n");}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bw_mycare_appointments_listview_activity);

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// The screen width is kept in global for sizing. Both title bars get 5/32 of it with
		// integer division, so a 1080 px wide screen gives 5400 / 32 = 168 px.
		global.wid = displayMetrics.widthPixels;

		// Without an id or token, control passes to global.checkLogged and onCreate returns before
		// any view is wired. getAppointments and delAtPosition repeat the same check.
		if (global.myId.equals("") || global.myToken.equals("")) {
			global.checkLogged(this);
			return;
		}

		ViewGroup mainView = (ViewGroup) findViewById(android.R.id.content)
				.getRootView();
		global.setAppFont(mainView, global.FONT_MULI, true);
		FlurryAgent.logEvent("Next Appointments View");
		// --- TITLE BAR
		LinearLayout titleBar = (LinearLayout) findViewById(R.id.title_bar);
		titleBar.getLayoutParams().height = global.wid * 5 / 32;
		LinearLayout titleBarMenu = (LinearLayout) findViewById(R.id.titleBarMenu);
		titleBarMenu.getLayoutParams().height = global.wid * 5 / 32;

		viewList = (RelativeLayout) findViewById(R.id.viewList);
		// The list starts visible and the menu invisible, which matches the initial isOpen value
		// of false.
		viewList.setVisibility(View.VISIBLE);
		viewMenu = (RelativeLayout) findViewById(R.id.viewMenu);
		viewMenu.setVisibility(View.INVISIBLE);

		listOfAppointments = (ListView) findViewById(R.id.listOfAppointments);
		adapter = new MyCareCell_AppointmentsAdapter(mContext,
				R.layout.bw_mycare_cell, appointments);
		listOfAppointments.setAdapter(adapter);
		listOfAppointments.setDivider(null);
		listOfAppointments
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The fresh instance is replaced at once by the list element at the tapped
						// position.
						BWclassAppointments appoInfo = new BWclassAppointments();
						appoInfo = appointments.get(position);
						String PACKAGE_NAME = getPackageName();					
						Log.e("isEditMode", " " + true);
						Log.e("appoid", " " + appoInfo.getAppoid());
						Log.e("date", " " + appoInfo.getDate());
						Log.e("vetname", " " + appoInfo.getVetname());
						Log.e("description", " " + appoInfo.getDescription());
						Log.e("typeTag", " " + appoInfo.getType());
						Log.e("alertTag", " " + appoInfo.getAlertTag());
						Log.e("repetitionTag", " " + appoInfo.getRepetitionTag());
						Log.e("EventId", " " + appoInfo.getIdCalendar());
						
						Intent intent = new Intent(mContext,
								BWmyCare_AppointmentsAdd_Activity.class);
						intent.putExtra(PACKAGE_NAME + ".isEditMode", true);
						intent.putExtra(PACKAGE_NAME + ".appoid",
								appoInfo.getAppoid());
						intent.putExtra(PACKAGE_NAME + ".date",
								appoInfo.getDate());
						intent.putExtra(PACKAGE_NAME + ".vetname",
								appoInfo.getVetname());
						intent.putExtra(PACKAGE_NAME + ".description",
								appoInfo.getDescription());
						intent.putExtra(PACKAGE_NAME + ".notes",
								appoInfo.getNotes());
						intent.putExtra(PACKAGE_NAME + ".typeTag",
								appoInfo.getType());
						// alertTag and repetitionTag are ints on the bean but are sent as strings.
						// This matches the string "100" that openAddView sends for a new
						// appointment.
						intent.putExtra(PACKAGE_NAME + ".alertTag", String.valueOf(appoInfo.getAlertTag()));
						intent.putExtra(PACKAGE_NAME + ".repetitionTag", String.valueOf(appoInfo.getRepetitionTag()));
						intent.putExtra(PACKAGE_NAME + ".eventId", appoInfo.getIdCalendar());

						// Request code 1 is not checked on return. onActivityResult reloads on any
						// RESULT_OK.
						startActivityForResult(intent, 1);
					}
				});
		listOfAppointments
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						String str = getString(R.string.mycare_appointments_remove_message);
						// The final position is captured when the long press happens and is passed
						// to delAtPosition only if the user confirms.
						Runnable yesAction = new Runnable() {
							@Override
							public void run() {
								delAtPosition(position);
							}
						};
						MavAlertDialog alert = new MavAlertDialog(str, yesAction);
						alert.show(fm, "mycare");

						// Returning true consumes the long press, so the item click listener does
						// not also open the edit screen.
						return true;
					}
				});

		ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setOnTouchListener(new TouchOnHighlight(backButton));
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This button finishes the screen directly, even if the menu is open. The hardware
				// back key closes the menu first instead.
				finish();
			}
		});

		ImageButton backButtonMenu = (ImageButton) findViewById(R.id.backButtonMenu);
		backButtonMenu.setOnTouchListener(new TouchOnHighlight(backButtonMenu));
		backButtonMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeViewMenu();

			}
		});

		ImageButton btAdd = (ImageButton) findViewById(R.id.btAdd);
		btAdd.setOnTouchListener(new TouchOnHighlight(btAdd));
		btAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showViewMenu();

			}
		});

		Button btnMedVaccinations = (Button) findViewById(R.id.btnMedVaccinations);
		btnMedVaccinations.setOnTouchListener(new TouchOnHighlight(
				btnMedVaccinations));
		btnMedVaccinations.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each type button passes its own string tag, "1" through "8", which reaches the
				// add screen as typeTag.
				openAddView("1");

			}
		});

		Button btnMedVet = (Button) findViewById(R.id.btnMedVet);
		btnMedVet.setOnTouchListener(new TouchOnHighlight(btnMedVet));
		btnMedVet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAddView("2");
			}
		});

		Button btnMedPreventions = (Button) findViewById(R.id.btnMedPreventions);
		btnMedPreventions.setOnTouchListener(new TouchOnHighlight(
				btnMedPreventions));
		btnMedPreventions.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openAddView("3");

			}
		});

		Button btnMedSurgeries = (Button) findViewById(R.id.btnMedSurgeries);
		btnMedSurgeries.setOnTouchListener(new TouchOnHighlight(btnMedSurgeries));
		btnMedSurgeries.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openAddView("4");

			}
		});

		Button btnMedMedications = (Button) findViewById(R.id.btnMedMedications);
		btnMedMedications.setOnTouchListener(new TouchOnHighlight(
				btnMedMedications));
		btnMedMedications.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openAddView("5");

			}
		});

		Button btnMedFleatick = (Button) findViewById(R.id.btnMedFleatick);
		btnMedFleatick.setOnTouchListener(new TouchOnHighlight(btnMedFleatick));
		btnMedFleatick.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openAddView("6");

			}
		});

		Button btnMedWalker = (Button) findViewById(R.id.btnMedWalker);
		btnMedWalker.setOnTouchListener(new TouchOnHighlight(btnMedWalker));
		btnMedWalker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openAddView("7");

			}
		});

		Button btnMedGroomer = (Button) findViewById(R.id.btnMedGroomer);
		btnMedGroomer.setOnTouchListener(new TouchOnHighlight(btnMedGroomer));
		btnMedGroomer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openAddView("8");

			}
		});

		// This is the first load. Later loads come only from onActivityResult.
		getAppointments();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or other result leaves the current list untouched.
		if (resultCode == Activity.RESULT_OK) {
			vDebug("RESULT_OK");
			getAppointments();
		} else {
			vDebug("RESULT_CANCELED");
		}
	}

	/**
	 * Visibilities change immediately and the animations are only visual. The menu slides in at
	 * once, while the list fade starts after a 300 ms offset.
	 */
	public void showViewMenu() {
		Animation animSlideIn = AnimationUtils.loadAnimation(mContext,
				R.anim.slide_in_right);
		viewMenu.startAnimation(animSlideIn);
		viewMenu.setVisibility(View.VISIBLE);

		Animation animFadeOut = AnimationUtils.loadAnimation(mContext,
				R.anim.fade_out);
		animFadeOut.setStartOffset(300);
		viewList.startAnimation(animFadeOut);
		viewList.setVisibility(View.INVISIBLE);
		isOpen = true;
	}

	/**
	 * This reverses showViewMenu without any offset, so the slide-out and the fade-in run
	 * together.
	 */
	public void closeViewMenu() {
		Animation animSlideOut = AnimationUtils.loadAnimation(mContext,
				R.anim.slide_out_right);
		viewMenu.startAnimation(animSlideOut);
		viewMenu.setVisibility(View.INVISIBLE);

		Animation animFadeIn = AnimationUtils.loadAnimation(mContext,
				R.anim.fade_in);
		viewList.startAnimation(animFadeIn);
		viewList.setVisibility(View.VISIBLE);
		isOpen = false;
	}

	/**
	 * The menu is closed first, so the list is showing when the add screen returns. Ids and text
	 * fields are sent as empty strings, the alert and repetition tags as "100", and no notes or
	 * eventId extras are put.
	 */
	public void openAddView(String _typeTag) {
		closeViewMenu();
		String PACKAGE_NAME = getPackageName();
		Intent intent = new Intent(mContext,
				BWmyCare_AppointmentsAdd_Activity.class);
		intent.putExtra(PACKAGE_NAME + ".isEditMode", false);
		intent.putExtra(PACKAGE_NAME + ".appoid", "");
		intent.putExtra(PACKAGE_NAME + ".date", "");
		intent.putExtra(PACKAGE_NAME + ".vetname", "");
		intent.putExtra(PACKAGE_NAME + ".description", "");		
		intent.putExtra(PACKAGE_NAME + ".typeTag", _typeTag);
		intent.putExtra(PACKAGE_NAME + ".alertTag", "100");
		intent.putExtra(PACKAGE_NAME + ".repetitionTag", "100");
		
		startActivityForResult(intent, 1);

	}

	public void getAppointments() {
		String url = global.urlserver + "bwMyCare_appointments.php";
		if (global.myId.equals("") || global.myToken.equals("")) {
			global.checkLogged(this);
			return;
		}

		// Clearing and notifying before the request makes the list show empty while loading. It
		// stays empty if the request fails.
		appointments.clear();
		adapter.notifyDataSetChanged();
		
		// The view is declared final so both callbacks can hide it.
		final ProgressBar pbLoading = (ProgressBar) ((Activity) mContext)
				.findViewById(R.id.progressBar);
		pbLoading.setVisibility(View.VISIBLE);

		StringRequest appointmentsRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonRootObject = new JSONObject(response);
							Log.e("Appointment Response", jsonRootObject.toString());

							String success = jsonRootObject.getString("success");
							// Only "101" fills the list. The "400" branch and any other code both
							// show the server's error_message in a toast.
							if (success.equals("101")) {
								vDebug("yes");
								JSONArray jsonArray = jsonRootObject
										.getJSONArray("appointments");

								// Every element must carry all of these keys, because getString
								// and getInt throw on a missing key. If element 3 of 5 lacks one,
								// elements 0 to 2 stay in the list, the catch swallows the error,
								// and the code below still shows those three rows.
								for (int i = 0; i < jsonArray.length(); i++) {
									BWclassAppointments bean = new BWclassAppointments();
									JSONObject jsonobject = jsonArray
											.getJSONObject(i);
									bean.setAppoid(jsonobject.getString("id"));
									bean.setType(jsonobject.getString("type"));
									bean.setDate(jsonobject.getString("date"));
									bean.setDescription(jsonobject
											.getString("description"));
									bean.setVetname(jsonobject
											.getString("vet_name"));
									bean.setNotes(jsonobject.getString("notes"));
									bean.setAlertTag(jsonobject.getInt("alert_tag"));
									bean.setRepetitionTag(jsonobject.getInt("repetition_tag"));
									bean.setIdCalendar(jsonobject.getString("id_calendar"));
									appointments.add(bean);
								}
							} else if (success.equals("400")) {
								String error_message = jsonRootObject
										.getString("error_message");
								Toast.makeText(mContext, error_message,
										Toast.LENGTH_LONG).show();
							} else {
								String error_message = jsonRootObject
										.getString("error_message");
								Toast.makeText(mContext, error_message,
										Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// This runs after a normal reply and after a parse failure alike.
						pbLoading.setVisibility(View.INVISIBLE);
						
						// Apply the animation on the ListView  
						Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
		                listOfAppointments.startAnimation(anim);
		                
		                listOfAppointments.setVisibility(View.VISIBLE);
		                // The adapter is notified once, after every row has been added.
		                adapter.notifyDataSetChanged();
		                
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d("ERROR", "error => " + error.toString());
						// On a network error the progress bar is hidden but the list, cleared
						// earlier, stays empty and no message is shown.
						pbLoading.setVisibility(View.INVISIBLE);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("myId", global.myId);
				params.put("myToken", global.myToken);
				params.put("api_key", "YOUR_APPOINTMENTS_API_KEY");
				params.put("dogid", global.myDog.getDogid());
				return params;
			}
		};

		// The timeout and retry count come from global, combined with Volley's default backoff
		// multiplier.
		appointmentsRequest
				.setRetryPolicy(new DefaultRetryPolicy(
						global.DEFAULT_TIMEOUT,
						global.DEFAULT_MAX_RETRIES,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		VolleySingleton.getInstance(getApplicationContext())
				.addToRequestQueue(appointmentsRequest, TAG_VOLLEY);

	}

	/**
	 * This is the fallback lookup when no calendar id is stored. It scans all non-deleted events
	 * and returns the _id of the last one whose title equals the appointment's description, or -1
	 * if none match or the description is empty. With events titled "Rabies shot" at ids 12 and
	 * 40, it returns whichever comes later in the provider's unsorted order.
	 */
	private int readCalendar(int position) {
		BWclassAppointments appoInfo = new BWclassAppointments();
		appoInfo = appointments.get(position);			
        ContentResolver cr = getContentResolver();
        Uri uri = Uri.parse("content://com.android.calendar/events");
 
        // The query asks only for _id and title, filtered by deleted = 0, with no sort order.
        Cursor managedCursor = cr.query(uri, new String[]{ "_id", "title" }, "deleted = ?", (new String[]{ "0" }), null);
       
        int idEvent = -1;
        while(managedCursor.moveToNext())
        {
        	 int _idEvent = managedCursor.getInt(0);
        	 String title = managedCursor.getString(1);  
        	 
             if (appoInfo.getDescription() != null && !TextUtils.isEmpty(appoInfo.getDescription())) {
          	   if (appoInfo.getDescription().equals(title)) { 
           		  idEvent = _idEvent;  		  
           	   }             
             }
        }   
        managedCursor.close(); 
		
        return idEvent;
    }
	
	  private void deleteEvent(int idToDelete){
		  	// This builds events/<id> and deletes that single row. The count of deleted rows is
		  	// ignored.
		  	Uri uri = ContentUris.withAppendedId(Uri.parse("content://com.android.calendar/events"),idToDelete);
			getContentResolver().delete(uri, null, null);
	}
	
	public void delAtPosition(final int position) {
		
		
		// The calendar event is removed before the server call is made, and it is removed whatever
		// the server answers. It is found by its stored id, else by a title equal to the description.
		String idCal = appointments.get(position).getIdCalendar();
		// An empty id or "0" falls back to the title search. Any other value is parsed directly,
		// so "57" deletes events/57.
		deleteEvent(TextUtils.isEmpty(idCal) || idCal.equals("0") ? readCalendar(position) : Integer.parseInt(idCal));
		
		
		// Read now so the getParams closure sends the id of the row that was long-pressed.
		String appoid = appointments.get(position).getAppoid();

		String url = global.urlserver + "bwMyCare_appointments_delete.php";

		if (global.myId.equals("") || global.myToken.equals("")) {
			global.checkLogged(this);
			return;
		}

		// The non-cancelable dialog blocks input until the response or error callback dismisses
		// it.
		final ProgressDialog pDialog = new ProgressDialog(this);
		pDialog.setCancelable(false);
		pDialog.setMessage("Deleting...");
		pDialog.show();
		deleteDialog = pDialog;

		StringRequest deleteRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonRootObject = new JSONObject(response);
							String success = jsonRootObject.getString("success");
							// The row is removed from the list only on "101", using the position
							// captured at the long press. On any other code the list is left as
							// is.
							if (success.equals("101")) {
								appointments.remove(position);
								adapter.notifyDataSetChanged();
							} else if (success.equals("400")) {
								String error_message = jsonRootObject
										.getString("error_message");
								Toast.makeText(mContext, error_message,
										Toast.LENGTH_LONG).show();
							} else {
								String error_message = jsonRootObject
										.getString("error_message");
								Toast.makeText(mContext, error_message,
										Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The dialog is dismissed after every reply, including one that fails to
						// parse.
						pDialog.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d("ERROR", "error => " + error.toString());
						pDialog.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("myId", global.myId);
				params.put("myToken", global.myToken);
				params.put("api_key", "YOUR_APPOINTMENTS_DELETE_API_KEY");
				params.put("dogid", global.myDog.getDogid());
				// This is the same field set as the load request, plus the id of the appointment
				// to delete.
				params.put("appoid", appoid);

				return params;
			}
		};

		deleteRequest
				.setRetryPolicy(new DefaultRetryPolicy(
						global.DEFAULT_TIMEOUT,
						global.DEFAULT_MAX_RETRIES,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		VolleySingleton.getInstance(getApplicationContext())
				.addToRequestQueue(deleteRequest, TAG_VOLLEY);

		

	}

	@Override
	protected void onDestroy() {
		// A delete dialog still showing is dismissed, so it is not left attached to a window that
		// is being destroyed.
		if (deleteDialog != null && deleteDialog.isShowing()) {
			deleteDialog.dismiss();
		}
		super.onDestroy();
		// Asks the singleton to cancel every request still pending under TAG_VOLLEY, covering both
		// loads and deletes.
		VolleySingleton.getInstance(getApplicationContext())
				.cancelPendingRequests(TAG_VOLLEY);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the menu when it is open, otherwise it finishes the screen. Either way the
		// key is consumed, and other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isOpen) {
				closeViewMenu();
			} else {
				finish();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	
}
