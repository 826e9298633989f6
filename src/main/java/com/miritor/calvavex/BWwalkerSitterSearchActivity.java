/*
 * Shows a search form above a paged grid of walker and sitter results and fetches each page from
 * the server with a Volley POST. The search button stores the typed name and city, resets pag to 1
 * and calls search(). search() clears the list, shows a blocking dialog and sends name, city,
 * subtype, the global userlat/userlon and pag. Each "101" response appends items to the list
 * GridWalkersAdapter renders, advances pag and sets loadmore, which the scroll listener reads
 * before requesting the next page. Tapping a cell stores its id in global.strWhichActivityId and
 * then opens BWactivityActivity.
 */
package com.miritor.calvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.miritor.utility.GridViewWithHeaderAndFooter;
import com.miritor.utility.TouchOnHighlight;
import com.miritor.utility.VolleySingleton;
import com.miritor.utility.global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BWwalkerSitterSearchActivity extends FragmentActivity implements AdapterView.OnItemSelectedListener {
	
	GridViewWithHeaderAndFooter gridView;
	private GridWalkersAdapter adapter;
	/**
	 * Backing list shared with GridWalkersAdapter; it is changed in place, so the grid redraws
	 * only after adapter.notifyDataSetChanged().
	 */
	private List<BWclassActivityMarkerItem>	items=new ArrayList<BWclassActivityMarkerItem>(); 
	/**
	 * Page number sent with the next request; a new search sets it to 1, and every "101" response
	 * advances it by one, even one with no items.
	 */
	int pag;
	String 	TAG_VOLLEY="search";
	String	name,city;
	FragmentManager fm = getSupportFragmentManager();

	Context mContext = this;
	private EditText	editName,editCity;
	String	subtype;
	boolean	loadmore;
	
	private Spinner spinner1;
	private ProgressDialog progressDialog;

	
	void vDebug(String msg){Log.v("BW",msg+"\n");};
	void eDebug(String msg){Log.e("BW",msg+"\n");};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bw_walker_sitter_search_activity);
		
		// Sizes below are 32nds of this width with integer division, so a 1080 px screen gets a
		// title bar of 1080*5/32 = 168 px.
		global.wid=getResources().getDisplayMetrics().widthPixels;		
	
		global.setAppFont( (ViewGroup) findViewById(android.R.id.content).getRootView(),global.FONT_MULI,true);
		
		LinearLayout titlebar=(LinearLayout) findViewById(R.id.title_bar);
		titlebar.getLayoutParams().height=global.wid*5/32;
		
		
		LayoutInflater inflater=LayoutInflater.from(this);
		View header=inflater.inflate(R.layout.bw_walker_sitter_search_header, null);
		
		
		// global.strWhichActivity is shared: BWwalkerSitter_Activity logs it as its event name and
		// sends it as the type parameter of its later requests.
		global.strWhichActivity="10";
		
		LinearLayout viewName=(LinearLayout)header.findViewById(R.id.viewName);
		viewName.getLayoutParams().width=global.wid*26/32;
		// The 4.6 factor makes this a double product that the cast truncates: 1080*4.6/32 = 155.25
		// becomes 155 px.
		viewName.getLayoutParams().height=(int)(global.wid*(4.6)/32);
		
		LinearLayout viewCity=(LinearLayout)header.findViewById(R.id.viewCity);
		viewCity.getLayoutParams().width=global.wid*26/32;
		viewCity.getLayoutParams().height=(int)(global.wid*(4.6)/32);

		spinner1=(Spinner)header.findViewById(R.id.spinner1);
		spinner1.setOnItemSelectedListener(this);
		List<String> list=new ArrayList<String>();
		list.add(getString(R.string.art_select_category));
		list.add(getString(R.string.ws_walkers));
		list.add(getString(R.string.ws_sitters));
		list.add(getString(R.string.ws_walkers_sitter_select));
		ArrayAdapter<String> dataAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner1.setAdapter(dataAdapter);
		
		LinearLayout viewSpinner=(LinearLayout)header.findViewById(R.id.viewSpinner);
		viewSpinner.getLayoutParams().width=global.wid*26/32;
		viewSpinner.getLayoutParams().height=(int)(global.wid*(4.6)/32);
		
		
		
		editName=(EditText)header.findViewById(R.id.editName);
		editCity=(EditText)header.findViewById(R.id.editCity);
		
		editName.requestFocus();
		
		gridView=(GridViewWithHeaderAndFooter)findViewById(R.id.gridview);		
		gridView.addHeaderView(header);
		
		adapter=new GridWalkersAdapter(this,R.layout.bw_walker_sitter_cell,items);
		adapter.setImageResource(R.drawable.wes_icon);
		gridView.setAdapter(adapter);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// The id reaches BWactivityActivity through the shared global field, not an Intent
				// extra.
				BWclassActivityMarkerItem item=items.get(position);
				Intent intent=new Intent(mContext, BWactivityActivity.class);
				global.strWhichActivityId=item.getItemId();
				startActivity(intent);
				
			}
		});
		
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
				
				// This is true once the last item is on screen. More pages load only while
				// loadmore is set and over 20 items are shown. Otherwise loadmore is switched off,
				// and only a response that returns items, or a failed later page, turns it back on.
				if (totalItemCount-(firstVisibleItem+visibleItemCount)<=0) {
					if (loadmore && items.size()>20) {
						loadmore=false;
						search();
					}else
						loadmore=false;
					
				}
				
			}
		});

		ImageButton backButton=(ImageButton)findViewById(R.id.backButton);
		backButton.setOnTouchListener(new TouchOnHighlight(backButton));
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {		
				finish();
			}});
		
		
		Button btnSearch=(Button)header.findViewById(R.id.btnSearch);
		btnSearch.getLayoutParams().width=global.wid*26/32;
		btnSearch.getLayoutParams().height=global.wid*4/32;
		
		btnSearch.setOnTouchListener(new TouchOnHighlight(btnSearch));
		btnSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				vDebug("search");
				name=editName.getText().toString();
				city=editCity.getText().toString();
				if(name==null || city==null)return;
				// At least one field must be non-empty; with both empty nothing is sent and the
				// current results stay.
				if (name.equals("") && city.equals("") )
					return;
				// A new search restarts at page 1, so search() drops the previous results
				// before loading.
				pag=1;
				search();
			}
		});
		
		
		subtype="100";
		loadmore=true;
		pag=1;

	}

	

	public void search(){
		global.hideKeyboard(this);
		
		// Page 1 means a fresh search, so old results are dropped and the grid is redrawn before
		// the request goes out; later pages append.
		if (pag==1) {items.clear(); adapter.notifyDataSetChanged();}
		
		// Blank fields are sent as a single space; this rewrites the fields themselves, which the
		// button reads again on its next press.
		if (name==null || name.equals("")) name=" ";
		if (city==null || city.equals("")) city=" ";
		
		String strurl=global.urlserver + "activitylistofitems_walkers_search.php";

		//Dialog
		final ProgressDialog pDialog = new ProgressDialog(BWwalkerSitterSearchActivity.this);
		pDialog.setCancelable(false);
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.setMessage("Loading...");
		pDialog.show();
		progressDialog=pDialog;
		
		
		StringRequest stringRequest=new StringRequest(Request.Method.POST,strurl,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							
							JSONObject jObj=new JSONObject(response);
							
							String success=jObj.getString("success");
							
							// Only a success of "101" is parsed as a page; any other value shows
							// error_message as a toast and leaves pag and loadmore unchanged.
							if(success.equals("101")){
								vDebug("yes");
								JSONArray itemArray=jObj.getJSONArray("items");
								for(int i=0;i<itemArray.length();i++){
									BWclassActivityMarkerItem item=new BWclassActivityMarkerItem();
									JSONObject jobj2=itemArray.getJSONObject(i);
				
									
									item.setItemId(jobj2.getString("id"));
									item.setTitle(jobj2.getString("name"));
									item.setUrlphotosmall(jobj2.getString("imgUrl"));
									item.setDistance(jobj2.getString("distance")+" km");
									item.setIssitter(jobj2.getString("isSitter"));
									item.setIswalker(jobj2.getString("isWalker"));
									item.setPremium(jobj2.getString("premium"));
									
									items.add(item);
								}

								// An empty page stops further loading; any items re-enable it, so
								// the next scroll to the end fetches page pag.
								if(itemArray.length()==0)
									loadmore=false;
								else
									loadmore=true;
								
								pag++;
								
							} else if(success.equals("400")){
								String error_message=jObj.getString("error_message");
								
								Toast.makeText(mContext, error_message,Toast.LENGTH_LONG).show();
							} else {
								String error_message=jObj.getString("error_message");
								Toast.makeText(mContext, error_message,Toast.LENGTH_LONG).show();
							}
					
						
						} catch (Exception e){
							e.printStackTrace();
						}
						pDialog.dismiss();
						adapter.notifyDataSetChanged();   
						
					}
				},
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError e) {
						Log.d("ERROR", "error => " + e.toString());
						pDialog.dismiss();
						// pag was not advanced, so after a failed later page the next scroll to
						// the end retries that same page; a failed first page leaves loadmore as
						// it was.
						if (pag>1) loadmore=true;
					}
				})
		{
			// Volley calls this while building the POST body, so it reads name, city, subtype and
			// pag as they are then, not as they were when search() ran.
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params=new HashMap<String,String>();				
				params.put("name",name);
				params.put("city",city);
				params.put("subtype",subtype);
				
				params.put("userlat",global.userlat);
				params.put("userlon",global.userlon);
				
				params.put("pag",String.valueOf(pag));

				return params;
			}
		};
		// 5000 ms timeout with zero retries, so one slow attempt goes straight to the error
		// listener.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		
		VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, TAG_VOLLEY);

	}
	
	/**
	 * Cancelling by tag stops pending responses from reaching this finished activity, and a dialog
	 * still showing is closed with it.
	 */
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
	    if (progressDialog!=null && progressDialog.isShowing()) progressDialog.dismiss();
	}


	/**
	 * The subtype is the spinner position plus 100: the first entry gives "100", the value
	 * onCreate also sets, and the fourth gives "103".
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		subtype=String.valueOf(position+100);
		Log.d("SUBTYPE", "SUBTYPE => " + subtype);
	}



	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
