/*
 * Shows the signed-in dog's received messages and the other dogs who barked at it, in two lists
 * that load from the server by Volley POST requests and are switched with a pair of tab buttons.
 * Each list is backed by a field list (messages, barks) that the success callbacks clear, refill
 * and then announce to the adapter. Tapping a message opens a dialog whose reply action stores the
 * sender in dogidToSend and slides up the send panel; sendMessage reads that field and
 * closeSendMessageView clears it. Bark actions go through requestWith, which reloads the barks
 * list after most replies. onCreate checks the login first and only then wires the views and
 * starts both loads; onDestroy cancels the tagged requests and dismisses the dialogs that
 * delDialog and activeHUD point to.
 */
package com.miritor.calvavex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.miritor.utility.ProgressHUD;
import com.miritor.utility.TouchOnHighlight;
import com.miritor.utility.VolleySingleton;
import com.miritor.utility.global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BWmessages_old_Activity extends FragmentActivity {
	
	/**
	 * Both mActivity and mContext point at this activity, so that the anonymous listeners below
	 * can reach it without writing the outer-class name.
	 */
	Activity mActivity = this;
	/**
	 * Fetched while the instance is constructed; the reply and delete dialogs are shown through
	 * this manager.
	 */
	FragmentManager fm = getSupportFragmentManager();
	Context mContext = this;
	
	TextView txtTitleActivity;
	RelativeLayout viewPanel;
	RelativeLayout viewSendMessage;
	EditText editTextMessage;
	/**
	 * Id of the dog the send panel will message. An empty string means no reply target is set;
	 * sendMessage refuses to send in that case.
	 */
	String dogidToSend = "";
	
	RelativeLayout viewPanelMessages;
	RelativeLayout viewPanelBarks;
	LinearLayout viewBarButton;
	MyMessageCell_Adapter messAdapter;
	private List<BWclassMessages> messages = new ArrayList<BWclassMessages>();
	ListView listOfMessages;
	MyBarksCell_Adapter barksAdapter;
	private List<BWdog> barks = new ArrayList<BWdog>();
	ListView listOfBarks;
	Button btnMessages;
	Button btnBarks;
	
	/**
	 * TAG_MESSAGES and TAG_BARKS double as Volley queue tags; onDestroy cancels requests with
	 * these tags and with the delete and send tags.
	 */
	String TAG_BTN = "";
	String TAG_MESSAGES = "messages";
	String TAG_BARKS = "medical";
	/**
	 * Keeps the delete progress dialog so that onDestroy can dismiss it if the screen closes while
	 * a delete is running.
	 */
	ProgressDialog delDialog;
	/**
	 * Holds only the most recent HUD opened by requestWith or sendMessage, because each call
	 * overwrites it. onDestroy dismisses that one.
	 */
	ProgressHUD activeHUD;

	/**
	 * Logs at verbose level under the tag "BW", with a newline added to the end of the message.
	 */
	void vDebug(String msg)
	{
		Log.v("BW",msg+"\n");
	}
	/**
	 * Same as vDebug, but logs at error level.
	 */
	void eDebug(String msg)
	{
		Log.e("BW",msg+"\n");
	}
	
    
    /*
	=====================================================================
     					ON CREATE
	=====================================================================
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before the login check, so a user who is not signed in still gets a
        // layout, but none of its views are wired up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bw_messages_activity);
        
        // Screen width in pixels. The bar heights below are fractions of it.
        global.wid = getResources().getDisplayMetrics().widthPixels;
        
        // If the id or the token is empty, hands off to the login check and returns early. No
        // lists or listeners are set up, and no requests are sent.
        if (global.myId.equals("") || global.myToken.equals("")) {
			global.checkLogged(this);
			return;
        }
        
        ViewGroup layoutContainer = (ViewGroup)findViewById(android.R.id.content).getRootView();
        global.setAppFont(layoutContainer, global.FONT_MULI, true);
        
        LinearLayout title_bar = (LinearLayout)findViewById(R.id.title_bar);
        // Integer fraction of the width: on a 1080 px screen, 1080*5/32 = 5400/32, which truncates
        // to 168 px.
        title_bar.getLayoutParams().height = global.wid*5/32;
        
        txtTitleActivity = (TextView)findViewById(R.id.txtTitleActivity);
        viewPanel = (RelativeLayout)findViewById(R.id.viewPanel);
        viewSendMessage = (RelativeLayout)findViewById(R.id.viewSendMessage);
        
        editTextMessage = (EditText)findViewById(R.id.editTextMessage);
        editTextMessage.clearFocus();
        Button btnSaveMessage = (Button)findViewById(R.id.btnSaveMessage);
        btnSaveMessage.setOnTouchListener(new TouchOnHighlight(btnSaveMessage));
        btnSaveMessage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				global.hideKeyboard(mActivity);
				
				// Sends only when the field has text; otherwise an error is shown on the field.
				// sendMessage repeats the empty-text check and also needs dogidToSend to be set.
				if (!editTextMessage.getText().toString().equals("") && editTextMessage.getText() != null)
					sendMessage(dogidToSend);
				else{
					String errormessage = getString(R.string.otherdog_sendmessage_error);
					editTextMessage.setError(errormessage);
				}
			}
        });
        Button btnCancelMessage = (Button)findViewById(R.id.btnCancelMessage);
        btnCancelMessage.setOnTouchListener(new TouchOnHighlight(btnCancelMessage));
        btnCancelMessage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				global.hideKeyboard(mActivity);
				closeSendMessageView();
			}
        });

        
        
        viewPanelMessages = (RelativeLayout)findViewById(R.id.viewPanelMessages);
        viewPanelMessages.setBackgroundColor(Color.parseColor("#CC232323"));
        viewPanelBarks = (RelativeLayout)findViewById(R.id.viewPanelBarks);
        
        viewBarButton = (LinearLayout)findViewById(R.id.viewBarButton);
        // The tab bar is 4/32 of the width, for example 1080*4/32 = 135 px.
        viewBarButton.getLayoutParams().height = global.wid*4/32;
        
        listOfMessages = (ListView)findViewById(R.id.listOfMessages);
        // The adapter wraps the same messages list that getMessages and delMessagesAtPosition
        // change, so it must be notified after each change.
        messAdapter = new MyMessageCell_Adapter(mContext, R.layout.bw_messages_cell, messages);
        listOfMessages.setAdapter(messAdapter);
        listOfMessages.setDivider(null);
        listOfMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		// The position is copied to a final local so that the dialog's Runnable can still
        		// read it after onItemClick has returned.
        		final int posi = position;
        		
        		String message = messages.get(position).getText();
				String name = messages.get(position).getName();

				// The Runnable runs when the dialog's OK (reply) button is pressed. It stores the
				// sender's dog id, slides the send panel in from the bottom, fades the main panel
				// out after a 200 ms offset, and shows the sender's name as the title.
				MavAlertDialog mavAlertDialog = new MavAlertDialog(name, message, new Runnable() {
					public void run() {
						dogidToSend = messages.get(posi).getDogid();
						Animation slideUp = AnimationUtils.loadAnimation(mContext, R.anim.push_in_from_bottom);
						viewSendMessage.startAnimation(slideUp);
						viewSendMessage.setVisibility(View.VISIBLE);
						Animation OutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
						OutAnimation.setStartOffset(200);
						viewPanel.startAnimation(OutAnimation);
						viewPanel.setVisibility(View.INVISIBLE);
						// closeSendMessageView puts the default title back when the panel is
						// closed.
						txtTitleActivity.setText(messages.get(posi).getName());
					}
				});

				String btnReplay = getString(R.string.btn_replay);
				mavAlertDialog.setOkButton(btnReplay);
				String btnClose = getString(R.string.btn_close);
				mavAlertDialog.setCancelButton(btnClose);
				mavAlertDialog.show(fm, "message");
        	}
        });
        // A long press asks for confirmation and then deletes that message on the server through
        // delMessagesAtPosition.
        listOfMessages.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        	@Override
        	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        		final int posi = position;

				String message = getString(R.string.mess_remove_messages);
				MavAlertDialog mavAlertDialog = new MavAlertDialog(message, new Runnable() {
					public void run() {
						delMessagesAtPosition(posi);
					}
				});
				mavAlertDialog.show(fm, "messages");
				
        		// Returning true consumes the long press, so the regular item click does not also
        		// fire.
        		return true;
        	}
        });

        
        // Barks
        listOfBarks = (ListView)findViewById(R.id.listOfBarks);
        // The adapter shares the barks list that getBarks rebuilds.
        barksAdapter = new MyBarksCell_Adapter(mContext, R.layout.bw_barks_cell, barks);
        listOfBarks.setAdapter(barksAdapter);
        listOfBarks.setDivider(null);

        
        // Button Back
        ImageButton btnBack = (ImageButton)findViewById(R.id.backButton);
        btnBack.setOnTouchListener(new TouchOnHighlight(btnBack));
        btnBack.setOnClickListener(new View.OnClickListener(){ public void onClick(View v) {
			finish();
        }});
        
        // Button Messages
        btnMessages = (Button)findViewById(R.id.btnMessages);
        btnMessages.setOnTouchListener(new TouchOnHighlight(btnMessages));
        // The messages tab starts as the selected tab: it gets the panel colour and is disabled so
        // it cannot be pressed again.
        btnMessages.setBackgroundColor(Color.parseColor("#CC232323"));
        btnMessages.setOnClickListener(new View.OnClickListener(){ public void onClick(View v) {
			openMessages();
        }});
        btnMessages.setEnabled(false);
        
        // Button Barks
        btnBarks = (Button)findViewById(R.id.btnBarks);
        btnBarks.setOnTouchListener(new TouchOnHighlight(btnBarks));
        btnBarks.setOnClickListener(new View.OnClickListener(){ public void onClick(View v) {
			openBarks();
        }});
        

        // The two lists load in parallel. Each request shows and hides its own progress bar.
        getMessages();
        getBarks();
    }
    
    /**
     * Moves the disabled (selected) state to the messages tab and swaps the panel visibility.
     */
    public void openMessages(){
    	btnMessages.setEnabled(false);
    	btnBarks.setEnabled(true);
    	crossfadeView(viewPanelBarks, viewPanelMessages);
    }
    
    public void openBarks(){
    	btnMessages.setEnabled(true);
    	btnBarks.setEnabled(false);
    	crossfadeView(viewPanelMessages, viewPanelBarks);
    }
    
    /**
     * Hides viewFrom and shows viewTo at once. The 200 ms alpha animations are built here but
     * never attached to either view.
     */
    public void crossfadeView(View viewFrom, View viewTo) {
        AlphaAnimation outAnimation = new AlphaAnimation(1.0f, 0.0f);
        outAnimation.setDuration(200);
        viewFrom.setVisibility(View.INVISIBLE);
        
        AlphaAnimation inAnimation = new AlphaAnimation(0.0f, 1.0f);
        inAnimation.setDuration(200);
        viewTo.setVisibility(View.VISIBLE);
    }
    
    public void closeSendMessageView(){
    	// Clearing the target means a later send cannot reach the previous dog until a new reply
    	// sets it again.
    	dogidToSend = "";
		Animation slideDown = AnimationUtils.loadAnimation(mContext, R.anim.push_out_to_bottom);
		viewSendMessage.startAnimation(slideDown);
		viewSendMessage.setVisibility(View.INVISIBLE);
		
		Animation InAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
		// Delayed by 200 ms, so the main panel fades back in after the send panel has started
		// sliding down.
		InAnimation.setStartOffset(200);
		viewPanel.startAnimation(InAnimation);
		viewPanel.setVisibility(View.VISIBLE);
		String title = getString(R.string.mess_new);
		txtTitleActivity.setText(title);
    }

    
    /**
     * Replaces the contents of messages with the server's list. Only the success code "101"
     * changes the list; any other code shows the server's error_message in a toast.
     */
    public void getMessages() {
		String message_url = global.urlserver+"bwMyPack_messages.php";

		if (global.myId.equals("") || global.myToken.equals("")) {
			global.checkLogged(this);
			return;
		}
		
    	// SHOW PROGRESS
		ProgressBar pbLoadingMessages = (ProgressBar)((Activity)mContext).findViewById(R.id.pbLoadingMessages);
		// Looked up on each call. The callbacks close over this local reference to hide the bar
		// again.
		pbLoadingMessages.setVisibility(View.VISIBLE);
		
		StringRequest mStringRequest = new StringRequest(Request.Method.POST, message_url,
	    new Response.Listener<String>() {
	        @Override
	        public void onResponse(String response) {

	            try {
					JSONObject jsonData = new JSONObject(response);
					Log.d("Response", jsonData.toString());
					
					String success = jsonData.getString("success");
					if (success.equals("101")) {
						vDebug("yes");
						
						// The list is cleared only after a "101" reply, so a failed load keeps the
						// messages already shown.
						messages.clear();
						
						JSONArray jaData = jsonData.getJSONArray("messages");
						for (int i=0; i<jaData.length(); i++) {
							BWclassMessages mess = new BWclassMessages();
							JSONObject row = jaData.getJSONObject(i);
							
							mess.setMessid(row.getString("messid"));
							mess.setDogid(row.getString("dogid"));
							mess.setName(row.getString("name"));
							mess.setImage(row.getString("imgUrl"));
							mess.setText(row.getString("text"));
							mess.setStatus(row.getString("status"));
							
							messages.add(mess);
						}

						// Lowers the global flag that marks unread messages as pending, once the
						// list has loaded.
						global.thereMessages = false;

					} else if (success.equals("400")) {
						String error_message = jsonData.getString("error_message");						
						Toast toast = Toast.makeText(mContext, error_message, Toast.LENGTH_LONG);
						toast.show();
					} else {
						String error_message = jsonData.getString("error_message");						
						Toast toast = Toast.makeText(mContext, error_message, Toast.LENGTH_LONG);
						toast.show();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
		    	// HIDE PROGRESS
                pbLoadingMessages.setVisibility(View.INVISIBLE);
                AlphaAnimation inAnimation = new AlphaAnimation(0.0f, 1.0f);
                inAnimation.setDuration(200);
                listOfMessages.setVisibility(View.VISIBLE);
				
				// This runs on every successful HTTP response, including error codes, so the
				// ListView redraws from whatever the list holds.
				messAdapter.notifyDataSetChanged();
				
	        }
	    },
	    new Response.ErrorListener() {
	        @Override
	        public void onErrorResponse(VolleyError error) {
	            // A network failure only hides the progress bar. The list is not made visible and
	            // its contents stay as they were.
	            Log.d("ERROR","error => "+error.toString());
	            
		    	// HIDE PROGRESS
                pbLoadingMessages.setVisibility(View.INVISIBLE);
	        }
	    }
	    ) {
	        @Override
	        protected Map<String, String> getParams() {
	            Map<String, String> params = new HashMap<String, String>();
	            params.put("myId", global.myId);
	            params.put("myToken", global.myToken);
	            params.put("api_key", "YOUR_API_KEY");
	            // Every request in this screen identifies the signed-in dog with the user id, the
	            // token and the current dog's id.
	            params.put("dogid", global.myDog.getDogid());
	            return params;
	        }
	    };
	    
	    // 5000 ms timeout with 0 retries: a request that times out fails once and goes straight to
	    // the error listener.
	    mStringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	    // Turns off Volley's response cache, so each call reaches the server.
	    mStringRequest.setShouldCache(false);
        // Tagged TAG_MESSAGES so that onDestroy can cancel it.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(mStringRequest, TAG_MESSAGES);

    }
    
    public void delMessagesAtPosition(int pos) {
		final int posi = pos;
		// The message id is read when the user confirms. The server deletes by this id, while the
		// local removal below goes by position.
		final String messid = messages.get(posi).getMessid();
		
		String message_url = global.urlserver+"bwMyPack_messages_delete.php";
		if (global.myId.equals("") || global.myToken.equals("")) {
			global.checkLogged(this);
			return;
		}
		final ProgressDialog pDialog = new ProgressDialog(BWmessages_old_Activity.this);
		// The dialog cannot be cancelled, so the user waits for the reply or for the network error
		// before doing anything else.
		pDialog.setCancelable(false);
		pDialog.setMessage("Deleting...");
		pDialog.show();
		delDialog = pDialog;
		
		StringRequest mStringRequest = new StringRequest(Request.Method.POST, message_url,
	    new Response.Listener<String>() {
	        @Override
	        public void onResponse(String response) {

	            try {
					JSONObject jsonData = new JSONObject(response);
					String success = jsonData.getString("success");
					
					if (success.equals("101")) {
						// On success only the row at the captured position is removed, and the
						// list is not reloaded.
						messages.remove(posi);
						messAdapter.notifyDataSetChanged();
						
					} else if (success.equals("400")) {
						String error_message = jsonData.getString("error_message");						
						Toast toast = Toast.makeText(mContext, error_message, Toast.LENGTH_LONG);
						toast.show();
					} else {
						String error_message = jsonData.getString("error_message");						
						Toast toast = Toast.makeText(mContext, error_message, Toast.LENGTH_LONG);
						toast.show();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Both the success path and the error listener dismiss the dialog, whatever code
				// the server returned.
				pDialog.dismiss();
	        }
	    },
	    new Response.ErrorListener() {
	        @Override
	        public void onErrorResponse(VolleyError error) {
	            Log.d("ERROR","error => "+error.toString());
	            
	            pDialog.dismiss();

	        }
	    }
	    ) {
	        @Override
	        protected Map<String, String> getParams() {
	            Map<String, String> params = new HashMap<String, String>();
	            params.put("myId", global.myId);
	            params.put("myToken", global.myToken);
	            params.put("api_key", "YOUR_API_KEY");
	            params.put("dogid", global.myDog.getDogid());
	            params.put("messid", messid);
	            return params;
	        }
	    };
	    
	    mStringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	    mStringRequest.setShouldCache(false);
        // Tagged "del"+TAG_BARKS; onDestroy cancels it if the screen closes first.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(mStringRequest, "del"+TAG_BARKS);
        
    }
    
    
    
    /**
     * Same request pattern as getMessages, but it fills barks with one BWdog per row: the row's
     * "id" field goes into the dog id, together with name and image URL.
     */
    public void getBarks() {
		String message_url = global.urlserver+"bwMyPack_barks.php";

		if (global.myId.equals("") || global.myToken.equals("")) {
			global.checkLogged(this);
			return;
		}
		
    	// SHOW PROGRESS
		ProgressBar pbLoadingBarks = (ProgressBar)((Activity)mContext).findViewById(R.id.pbLoadingBarks);
		pbLoadingBarks.setVisibility(View.VISIBLE);
		
		StringRequest mStringRequest = new StringRequest(Request.Method.POST, message_url,
	    new Response.Listener<String>() {
	        @Override
	        public void onResponse(String response) {

	            try {
					JSONObject jsonData = new JSONObject(response);
					Log.d("Response", jsonData.toString());
					
					String success = jsonData.getString("success");
					if (success.equals("101")) {
						vDebug("yes");
						
						// Cleared only on "101", so earlier rows stay when a reload fails.
						barks.clear();
						
						JSONArray jaData = jsonData.getJSONArray("barks");
						for (int i=0; i<jaData.length(); i++) {
							BWdog dog = new BWdog();
							JSONObject row = jaData.getJSONObject(i);
							
							dog.setDogid(row.getString("id"));
							dog.setName(row.getString("name"));
							dog.setImage(row.getString("imgUrl"));
							
							barks.add(dog);
						}

						// Marks pending barks as seen once the list has loaded.
						global.thereBarks = false;

					} else if (success.equals("400")) {
						String error_message = jsonData.getString("error_message");						
						Toast toast = Toast.makeText(mContext, error_message, Toast.LENGTH_LONG);
						toast.show();
					} else {
						String error_message = jsonData.getString("error_message");						
						Toast toast = Toast.makeText(mContext, error_message, Toast.LENGTH_LONG);
						toast.show();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
		    	// HIDE PROGRESS
                pbLoadingBarks.setVisibility(View.INVISIBLE);
                AlphaAnimation inAnimation = new AlphaAnimation(0.0f, 1.0f);
                inAnimation.setDuration(200);
                listOfBarks.setVisibility(View.VISIBLE);
				
                barksAdapter.notifyDataSetChanged();
				
	        }
	    },
	    new Response.ErrorListener() {
	        @Override
	        public void onErrorResponse(VolleyError error) {
	            Log.d("ERROR","error => "+error.toString());
	            
		    	// HIDE PROGRESS
                pbLoadingBarks.setVisibility(View.INVISIBLE);
	        }
	    }
	    ) {
	        @Override
	        protected Map<String, String> getParams() {
	            Map<String, String> params = new HashMap<String, String>();
	            params.put("myId", global.myId);
	            params.put("myToken", global.myToken);
	            params.put("api_key", "YOUR_API_KEY");
	            params.put("dogid", global.myDog.getDogid());
	            return params;
	        }
	    };
	    
	    mStringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	    mStringRequest.setShouldCache(false);
        // requestWith uses the same tag, so onDestroy cancels both the load and any pending bark
        // action together.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(mStringRequest, TAG_BARKS);

    }
    
    
    /**
     * The other dog's id comes from the tag of the clicked view, which must therefore be set.
     * Sends type "3".
     */
    public void barkBack(View v) {
		requestWith(v.getTag().toString(), "3");
    }
    /**
     * Same as barkBack, but sends type "2" to the server.
     */
    public void closeBark(View v) {
		requestWith(v.getTag().toString(), "2");
    }
    
    /**
     * Posts a bark action for the dog id against the other dog's id and then handles the reply
     * code. "101" reloads the barks and, unless the type is "2", shows the success HUD. "151"
     * reloads silently. "0" toasts and reloads. Any other code only toasts.
     */
    public void requestWith(String dogid, final String type) {

		String message_url = global.urlserver+"bwMyPack_barks_request.php";

		if (global.myId.equals("") || global.myToken.equals("")) {
			global.checkLogged(this);
			return;
		}
		
		// PROGRESS HUD
		final ProgressHUD mProgressHUD = ProgressHUD.show(mContext, "", true, true, null);
		activeHUD = mProgressHUD;

	    
	    StringRequest stringRequest = new StringRequest(Request.Method.POST, message_url,
	    new Response.Listener<String>() {
	        @Override
	        public void onResponse(String response) {

	            try {
					JSONObject jsonData = new JSONObject(response);
					String success = jsonData.getString("success");
					
					if (success.equals("101")) {
						String error_message = jsonData.getString("error_message");
						
						// Reloads barks so the row the user acted on reflects the new state on the
						// server.
						getBarks();
						
						if (!type.equals("2")) {
							successHUD(mProgressHUD);
							// Returning skips the dismiss at the end, so successHUD can show its
							// check state and dismiss the HUD later. With type "2" the code falls
							// through and the HUD is dismissed at once.
							return;
						}
						
					} else if (success.equals("151")) {
						getBarks();
						
					} else if (success.equals("400")) {
						String error_message = jsonData.getString("error_message");						
						Toast toast = Toast.makeText(mContext, error_message, Toast.LENGTH_LONG);
						toast.show();
					} else if (success.equals("0")) {
						String error_message = jsonData.getString("error_message");						
						Toast toast = Toast.makeText(mContext, error_message, Toast.LENGTH_LONG);
						toast.show();
						
						getBarks();
						
					} else {
						String error_message = jsonData.getString("error_message");						
						Toast toast = Toast.makeText(mContext, error_message, Toast.LENGTH_LONG);
						toast.show();

					}
					
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				
				// Reached for every code except the early return above, and after a parse
				// exception.
				mProgressHUD.dismiss();
	        }
	    },
	    new Response.ErrorListener() {
	        @Override
	        public void onErrorResponse(VolleyError error) {
	            Log.d("ERROR","error => "+error.toString());
	            
	            mProgressHUD.dismiss();
	        }
	    }
	    ) {
	        @Override
	        protected Map<String, String> getParams() {
	            Map<String, String> params = new HashMap<String, String>();
	            params.put("myId", global.myId);
	            params.put("myToken", global.myToken);
	            params.put("api_key", "YOUR_API_KEY");
	            params.put("dogid", global.myDog.getDogid());
	            
	            params.put("other_dogid", dogid);
	            params.put("type", type);
	            return params;
	        }
	    };
	    
	    stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	    stringRequest.setShouldCache(false);
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, TAG_BARKS);

    }
    
    
    
    
    
    
    
    public void sendMessage(String toDogId){
    	if (editTextMessage.getText().toString().equals("")) {
			String errormessage = getString(R.string.fill_error);
			editTextMessage.setError(errormessage);
    	} else if (dogidToSend.equals("")) {
			String errormessage = getString(R.string.error_retry);
			global.alertStatus(mContext, errormessage, "");
		} else {
			String toDog = toDogId;
			// The text is captured here, so getParams sends what was typed when the button was
			// pressed, even if the field changes later.
			final String text = editTextMessage.getText().toString();
			
			String message_url = global.urlserver+"bwMyPack_messages_send.php";
			
	    	// PROGRESS HUD
	        final ProgressHUD mProgressHUD = ProgressHUD.show(mContext, "", true, true, null);
	        activeHUD = mProgressHUD;
			
		    StringRequest mStringRequest = new StringRequest(Request.Method.POST, message_url,
		    new Response.Listener<String>() {
		        @Override
		        public void onResponse(String response) {

		            try {
						JSONObject jsonData = new JSONObject(response);
						
						String success = jsonData.getString("success");
						if (success.equals("101")) {
							// On success the send panel closes first, which also clears
							// dogidToSend, and then the HUD shows success and dismisses itself;
							// the return skips the dismiss below.
							closeSendMessageView();
							
							successHUD(mProgressHUD);
							return;
							
						} else if (success.equals("400")) {
							String error_message = jsonData.getString("error_message");
							Toast toast = Toast.makeText(mContext, error_message, Toast.LENGTH_LONG);
							toast.show();
						} else {
							String error_message = jsonData.getString("error_message");
							Toast toast = Toast.makeText(mContext, error_message, Toast.LENGTH_LONG);
							toast.show();
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					mProgressHUD.dismiss();
		        }
		    },
		    new Response.ErrorListener() {
		        @Override
		        public void onErrorResponse(VolleyError error) {
		            Log.d("ERROR","error => "+error.toString());
		            // A network failure gets a generic retry message, while server error codes
		            // show the server's own text.
		            String error_message = getString(R.string.error_retry);
					Toast toast = Toast.makeText(mContext, error_message, Toast.LENGTH_LONG);
					toast.show();
					
		      	  	// PROGRESS HUD
					mProgressHUD.dismiss();
		        }
		    }
		    ) {
		        @Override
		        protected Map<String, String> getParams() {
		            Map<String, String> params = new HashMap<String, String>();
		            params.put("myId", global.myId);
		            params.put("myToken", global.myToken);
		            params.put("api_key", "YOUR_API_KEY");
		            params.put("dogid", global.myDog.getDogid());
		            params.put("other_dogid", toDog);
		            params.put("text", text);
		            return params;
		        }
		    };
		    
		    // Unlike the other requests here, the timeout and retry count come from the shared
		    // global constants instead of 5000 ms and 0 retries.
		    mStringRequest.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT, global.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		    mStringRequest.setShouldCache(false);
	        // The "notes" tag is the one onDestroy cancels for sends.
	        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(mStringRequest, "notes");
	    }
		
	}
    
    @Override
    protected void onDestroy() 
    {
    	super.onDestroy();
    	// Cancels the messages, barks, delete and send requests so their callbacks do not run
    	// after the screen is destroyed; their dialogs are dismissed here instead.
    	VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_MESSAGES);
    	VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_BARKS);
    	VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("del"+TAG_BARKS);
    	VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("notes");
    	// The delete dialog is dismissed only while it is showing, whereas the HUD reference is
    	// dismissed whenever it has been set.
    	if (delDialog != null && delDialog.isShowing()) delDialog.dismiss();
    	if (activeHUD != null) activeHUD.dismiss();
    }

    
    /**
     * Switches the HUD to its success state, then dismisses it 1200 ms later on this thread's
     * looper. Callers return before their own dismiss so that the success state stays visible.
     */
    protected void successHUD(final ProgressHUD mProgressHUD) {
	      // To dismiss the dialog
	      
	  	mProgressHUD.setSuccess();
    	
     	 Handler handler = new Handler();
     	 handler.postDelayed(new Runnable() {
        	   public void run() {
        		   mProgressHUD.dismiss();
        	   }
     	 }, 1200);
	   }
    
}
