/*
 * Lists the current dog's medical entries of one type and opens the add/edit form when a row is
 * tapped or the add button is pressed. The medicals list backs the adapter: getMedical empties it,
 * refills it from the server response and notifies the adapter. A long press asks for
 * confirmation, then deletes on the server and removes the row only after a success status. The
 * form is started for a result, and onActivityResult reloads the list only on RESULT_OK. Every
 * request carries TAG_VOLLEY, so onDestroy can cancel them.
 */
package com.miritor.calvavex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  This is a very simple activity. The data need to be displayed in listview
 */
public class BWmyCare_MedicalListView_Activity extends FragmentActivity {

	/**
	 * Used to show the delete confirmation dialog.
	 */
	FragmentManager fm = getSupportFragmentManager();
	Activity mActivity = this;
	Context mContext = this;
	String TAG_VOLLEY = "medical";
	// ## UI ELEMENT ##
	ListView listOfMedical;
	/**
	 * The adapter wraps the medicals list itself, so changing that list and calling
	 * notifyDataSetChanged updates the rows.
	 */
	MyCareCell_MedicalAdapter adapter;
	// ## VARIABLE ##
	String typeTag = "0",
		   title = "";
	// ## FOR LIST VIEW ##
	private List<BWclassMedical> medicals = new ArrayList<BWclassMedical>();
	
	void vDebug(String msg) {
		Log.v("BW", msg+"\n");
	}

	void eDebug(String msg) {
		Log.e("BW", msg+"\n");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bw_mycare_medical_listview_activity);
		
		// Without login data, nothing below runs, so no views are wired and no list load starts.
		if(global.myId.equals("") || global.myToken.equals("")) global.checkLogged(this);
		else {
			global.setAppFont((ViewGroup)findViewById(android.R.id.content).getRootView(), global.FONT_MULI, true);
			// ## Getting data from parent activity ##
			Intent i = getIntent();
			String packageName = getPackageName();
			// Unlike the form, a failure here only prints a stack trace and the activity stays
			// open.
			try {
				typeTag = i.getStringExtra(packageName+".typeTag");
				// Settings title
				title = i.getStringExtra(packageName+".title");
				TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
				txtTitle.setText(title);
			} catch(Exception e) {
				e.printStackTrace();
			}
			LinearLayout layTitle = (LinearLayout) findViewById(R.id.title_bar);
			layTitle.getLayoutParams().height = global.wid * 5/32;
			
			listOfMedical = (ListView) findViewById(R.id.listOfMedical);
			adapter = new MyCareCell_MedicalAdapter(mContext, R.layout.bw_mycare_cell, medicals);
			listOfMedical.setAdapter(adapter);
			listOfMedical.setDivider(null);
			listOfMedical.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					vDebug("MEDICAL : "+medicals.get(position).getMedid().toString());
					BWclassMedical med = new BWclassMedical();
					med = medicals.get(position);
					String packageName = getPackageName();
					// Sends every field of the tapped entry with isEditMode true, under the same
					// package-prefixed keys the form reads.
					Intent intent = new Intent(mContext, BWmyCare_MedicalAdd_Activity.class);
					intent.putExtra(packageName+".typeTag", typeTag);
					intent.putExtra(packageName+".title", title);
					intent.putExtra(packageName+".isEditMode", true);
					intent.putExtra(packageName+".description", med.getDescription());
					intent.putExtra(packageName+".vetname", med.getVetname());
					intent.putExtra(packageName+".date", med.getDate());
					intent.putExtra(packageName+".notes", med.getNotes());
					intent.putExtra(packageName+".medid", med.getMedid());
					// onActivityResult does not check request code 1, so any RESULT_OK from a
					// started activity triggers a reload.
					startActivityForResult(intent,1);
				}
			});
			listOfMedical.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
					String message = getString(R.string.mycare_medical_remove_message);
					Runnable rAction = new Runnable() {

						@Override
						public void run() {
							delAtPosition(position);
						}
					};
					// The delete runs only if the dialog invokes rAction. Returning true marks the
					// long press as consumed.
					new MavAlertDialog(message, rAction).show(fm, "mycare");
					return true;
				}
			});

			
			ImageButton btnBack = (ImageButton) findViewById(R.id.backButton);
			btnBack.setOnTouchListener(new TouchOnHighlight(btnBack));
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			ImageButton btnAdd = (ImageButton) findViewById(R.id.btAdd);
			btnAdd.setOnTouchListener(new TouchOnHighlight(btnAdd));
			btnAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String packageName = getPackageName();
					// Add mode sends empty strings for every field, including an empty medid.
					Intent intent = new Intent(mContext, BWmyCare_MedicalAdd_Activity.class);
					intent.putExtra(packageName+".typeTag", typeTag);
					intent.putExtra(packageName+".description", "");
					intent.putExtra(packageName+".vetname", "");
					intent.putExtra(packageName+".date", "");
					intent.putExtra(packageName+".notes", "");
					intent.putExtra(packageName+".medid", "");
					intent.putExtra(packageName+".title", title);
					intent.putExtra(packageName+".isEditMode", false);
					startActivityForResult(intent,1);
				}
			});
			// The first load of the list happens here, once setup is done.
			getMedical();
		}
	}

	// ## Results Activity ##
	/**
	 *  
	 * 	Reloads the list when the add/edit activity returns RESULT_OK
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The form returns RESULT_OK only after the server answers with status 101.
		if(resultCode==RESULT_OK) {
			vDebug("RESULT_OK");
			getMedical();
		} else {
			vDebug("RESULT_CANCELED");
		}
	}
	
	/**
	 *  	Get all data needed 
	 */
	public void getMedical() {
		String urlMedical = global.urlserver + "bwMyCare_medicalHistory.php";
		if(global.myId.equals("") || global.myToken.equals("")) {
			global.checkLogged(mContext);
		} else {
			// The list is cleared before the request so rows are not duplicated on reload, and the
			// adapter is told at once, so the list shows empty while loading.
			if(medicals.size()!=0) medicals.clear();
			adapter.notifyDataSetChanged();
			// Progress Bar configuration
			final ProgressBar pbLoading = (ProgressBar) ((Activity)mContext).findViewById(R.id.progressBar);
			pbLoading.setVisibility(View.VISIBLE);
			// Connecting to server
			StringRequest medicalRequest = new StringRequest(Request.Method.POST, urlMedical, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						JSONObject jObj = new JSONObject(response);
						String status = jObj.getString("success");
						if(status.equals("101")) {
							// Each element of history becomes one entry. A missing key throws into
							// the catch below, and the entries parsed before it stay in the list.
							JSONArray anArray = jObj.getJSONArray("history");
							int aLength = anArray.length();
							for (int i = 0; i < aLength; i++) {
								BWclassMedical amedical = new BWclassMedical();
								JSONObject medicalJson = anArray.getJSONObject(i);
								amedical = new BWclassMedical();
								amedical.setMedid(medicalJson.getString("id"));
								amedical.setDescription(medicalJson.getString("description"));
								amedical.setDate(medicalJson.getString("date"));
								amedical.setVetname(medicalJson.getString("vet_name"));
								amedical.setType(medicalJson.getString("type"));
								amedical.setNotes(medicalJson.getString("notes"));
								medicals.add(amedical);
							}
						} else if(status.equals("400")) {
							final String error_message = jObj.getString("error_message");
							Toast.makeText(mContext, error_message, Toast.LENGTH_LONG).show();
						} else {
							final String error_message = jObj.getString("error_message");
							Toast.makeText(mContext, error_message, Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Setting datas to ListView
					pbLoading.setVisibility(View.INVISIBLE);
					Animation aniFadeIn = AnimationUtils.loadAnimation(mContext,R.anim.fade_in);
					listOfMedical.startAnimation(aniFadeIn);
					listOfMedical.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				}
			},new Response.ErrorListener() {
				@Override
				public void onErrorResponse(final VolleyError e) {
					// On a network error the bar is hidden and a toast shown; the list stays empty
					// after the clear above.
					pbLoading.setVisibility(View.INVISIBLE);
					Toast.makeText(mContext, "Could not load the list. Please try again.", Toast.LENGTH_LONG).show();
				}
			}) {
				@Override
				protected Map<String,String> getParams() {
					Map<String,String> params = new HashMap<String, String>();
					params.put("myId",global.myId);
					params.put("myToken",global.myToken);
					params.put("api_key","YOUR_LIST_API_KEY");
					params.put("dogid",global.myDog.getDogid());
					params.put("type",typeTag);
					return params;
				}
			};

			// 5000 ms timeout with zero retries, so a slow or failed load is not resent.
			medicalRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

			// Adding request to request queue
			VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(medicalRequest, TAG_VOLLEY);

		}
	}
	
	/*
	 * This method deletes the entry at the given position
	 */
	public void delAtPosition(final int position) {
		// The id comes from the entry at position when the user confirms the delete, and getParams
		// sends it.
		String medid = medicals.get(position).getMedid();
		String urlMedDel = global.urlserver + "bwMyCare_medicalHistory_delete.php";
		// The dialog is shown before the login check, so that branch dismisses it itself.
		final ProgressDialog pDialog = new ProgressDialog(BWmyCare_MedicalListView_Activity.this);
		pDialog.setCancelable(false);
		pDialog.setMessage("Deleting...");
		pDialog.show();

		if(global.myId.equals("") || global.myToken.equals("")) {
			pDialog.dismiss();
			global.checkLogged(this);
		} else {
			StringRequest delRequest = new StringRequest(Request.Method.POST, urlMedDel, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						JSONObject jObj = new JSONObject(response);
						String status = jObj.getString("success");
						if(status.equals("101")) {
							// After a 101 status, the same position is removed from the list, so
							// the row disappears without a reload.
							medicals.remove(position);
							adapter.notifyDataSetChanged();
						} else if(status.equals("400")) {
							final String error_message = jObj.getString("error_message");
							Toast.makeText(mContext, error_message, Toast.LENGTH_LONG).show();
						} else {
							final String error_message = jObj.getString("error_message");
							Toast.makeText(mContext, error_message, Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					pDialog.dismiss();
				}
			},new Response.ErrorListener() {
				@Override
				public void onErrorResponse(final VolleyError e) {
					// A network error only dismisses the dialog; the row stays and no message is
					// shown.
					pDialog.dismiss();
				}
			}) {
				@Override
				protected Map<String,String> getParams(){
					Map<String,String> params = new HashMap<String, String>();
					params.put("myId",global.myId);
					params.put("myToken",global.myToken);
					params.put("api_key","YOUR_DELETE_API_KEY");
					params.put("dogid",global.myDog.getDogid());
					params.put("medid",medid);
					return params;
				}
			};
			delRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			// Adding request to request queue
			VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(delRequest, TAG_VOLLEY);
		}
	}
	
	// cancelPendingRequests
	@Override
	protected void onDestroy() {
		// Cancels every queued request tagged TAG_VOLLEY, including loads and deletes, so their
		// listeners do not run after destruction.
		super.onDestroy();

		// Get the RequestQueue
		VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
	}
	
}
