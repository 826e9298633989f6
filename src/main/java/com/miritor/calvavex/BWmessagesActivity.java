/*
 * Shows the messages sent to the user's current dog and lets the user reply to one or delete one.
 * onCreate checks that an id and token are set, wires the views, and ends by calling getMessages.
 * getMessages POSTs the credentials and the dog id, rebuilds the shared messages list that backs
 * the adapter, and refreshes the list. Tapping a row opens a dialog whose runnable stores the
 * sender in dogidToSend and slides in the reply panel; sendMessage posts the text, and
 * closeSendMessageView clears the target. A long press confirms a deletion through
 * delMessagesAtPosition, and onDestroy cancels the load and closes any open progress dialog or
 * HUD.
 */
package com.miritor.calvavex;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.miritor.utility.MavAlertDialog;
import com.miritor.utility.ProgressHUD;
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

public class BWmessagesActivity extends FragmentActivity {

	/**
	 * Same instance as mContext below; kept as an Activity for global.hideKeyboard.
	 */
	Activity   mActivity 		= this;
	/**
	 * Used to show every MavAlertDialog this screen opens.
	 */
	FragmentManager fm 			= getSupportFragmentManager();

	TextView txtTitleActivity;
	RelativeLayout viewPanel;
	RelativeLayout viewSendMessage;
	EditText editTextMessage;
	ListView listOfMessages;
	RelativeLayout viewPanelMessages;
	Context mContext 			= BWmessagesActivity.this;
	LinearLayout viewBarButton;
	Button btnMessages;
	
	/**
	 * Backed by the messages list, so every change to that list must be followed by
	 * notifyDataSetChanged on this adapter to reach the screen.
	 */
	MyMessageCell_Adapter messAdapter;
	
	/**
	 * Dog id of the sender being replied to; an empty value means no reply target is chosen, and
	 * sendMessage then refuses to send.
	 */
	String   dogidToSend 		= "";
	/**
	 * Holds the rows in list order, so a ListView position indexes it directly; it is filled by
	 * getMessages and shrunk by delMessagesAtPosition.
	 */
	private List<BWclassMessages> messages = new ArrayList<BWclassMessages>();
	
	/**
	 * Both helpers log under the tag "BW" and add a newline; vDebug logs at verbose level and
	 * eDebug at error level.
	 */
	void vDebug(String logthis){Log.v("BW", logthis + "\n");}
    void eDebug(String logthis){Log.e("BW", logthis + "\n");}
    
	String TAG_BTN 				= "";
	/**
	 * Serves both as the JSON key of the message array in the load response and as the Volley tag
	 * that onDestroy cancels.
	 */
	String TAG_MESSAGES 		= "messages";
	/**
	 * Kept so onDestroy can close a delete dialog whose request is still pending.
	 */
	ProgressDialog delDialog;
	ProgressHUD activeHUD;
	/*
	 * Remembers whether this activity was brought back to the front by a reordering intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
	  super.onNewIntent(intent);
	  // The flag is tested as a bit mask, so other flags on the same intent do not matter.
	  if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) > 0) {
	    isRestoredToTop = true;
	  }
	}
	 
	/**
	 * Set only by onNewIntent and never reset; read only by finish.
	 */
	private boolean isRestoredToTop = false;
	 
	@Override
	public void finish() {
	  super.finish();
	  //When finishing a restored activity, bring its task back to the front
	  if (!isTaskRoot() && isRestoredToTop) {
	    // MOVE_TASK_WITH_HOME also brings the home screen up behind the task.
	    ActivityManager mActivityManager = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
	    mActivityManager.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
	  }
	}

	/**********************************************************************************
	**	Create Activity & Assign Variables
	**********************************************************************************/
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bw_messages_activity);
		
		// Stored globally and used right below to size the title bar.
		global.wid = getResources().getDisplayMetrics().widthPixels;
				
		/*
		 * Check for Valid user/token, if invalid bring-up the Login Activity
		 */
		if (global.myId.equals("") || global.myToken.equals("")){
			global.checkLogged(BWmessagesActivity.this);
		}else{
			FlurryAgent.logEvent("Messages View");
			
			/**********************************
			**	SETUP global FONTS
			**********************************/
			
			global.setAppFont((ViewGroup)findViewById(android.R.id.content).getRootView(), global.FONT_MULI, true); //setting user font
			
			/**********************************
			**	TITLE BAR
			**********************************/
			LinearLayout viewTitleBar = (LinearLayout)findViewById(R.id.title_bar);
			// The bar height is 5/32 of the screen width in integer math; on a 1080 px wide
			// screen, 1080 * 5 / 32 = 5400 / 32 = 168 px, with the fraction dropped.
			viewTitleBar.getLayoutParams().height = global.wid * 5 / 32;
			
			txtTitleActivity= (TextView) findViewById(R.id.txtTitleActivity);
						
			/**********************************
			**	SEND MESSAGES
			**********************************/
			viewPanel 		= (RelativeLayout)findViewById(R.id.viewPanel);
			viewSendMessage	= (RelativeLayout)findViewById(R.id.viewSendMessage);
			editTextMessage	= (EditText)findViewById(R.id.editTextMessage);
			editTextMessage.clearFocus();
			Button btnSaveMessages = (Button)findViewById(R.id.btnSaveMessage);
			btnSaveMessages.setOnTouchListener(new TouchOnHighlight(btnSaveMessages));
			btnSaveMessages.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						global.hideKeyboard(mActivity);
	        			
						// Empty input sets an error on the field instead of calling sendMessage.
						if(editTextMessage.getText().toString().equals("") || editTextMessage.getText() ==  null){
							editTextMessage.setError(getString(R.string.otherdog_sendmessage_error));    						
						}else{
							// Passes the target chosen in the row dialog; if none is set,
							// sendMessage shows a retry alert.
							sendMessage(dogidToSend);
						}
					}
				}
      	  	);
			
			Button btnCancelMessage = (Button)findViewById(R.id.btnCancelMessage);
			btnCancelMessage.setOnTouchListener(new TouchOnHighlight(btnCancelMessage));
			btnCancelMessage.setOnClickListener(
  					new View.OnClickListener() {
  						@Override
  						public void onClick(View v) {
  							global.hideKeyboard(mActivity);
                          	closeSendMessageView();
  						}
  					}
  	      	  	);
			
			/**********************************
			**	MESSAGES CELL
			**********************************/
			
			viewPanelMessages = (RelativeLayout)findViewById(R.id.viewPanelMessages);
			viewPanelMessages.setBackgroundColor(Color.parseColor("#CC232323"));
			
			listOfMessages = (ListView) findViewById(R.id.listOfMessages);
			// The adapter gets the same list object that getMessages and delMessagesAtPosition
			// change.
			messAdapter=new MyMessageCell_Adapter(mContext,  R.layout.bw_messages_cell, messages);
			listOfMessages.setAdapter(messAdapter);
			// A null divider removes the separator lines between rows.
			listOfMessages.setDivider(null);
			listOfMessages.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		            @Override
		            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		            	// The message text and the sender name are passed to the dialog, name
		            	// first.
		            	String noteBold	= messages.get(position).getText();
		            	String noteText = messages.get(position).getName();
		            	MavAlertDialog fragment = new MavAlertDialog(noteText, noteBold, new Runnable(){
		                        @Override
		                        public void run() {
		                        	// Reads the row again when the dialog runnable runs, which
		                        	// stores that sender as the reply target before the panel
		                        	// opens.
		                        	dogidToSend = messages.get(position).getDogid();
		                        	Animation animOpenSendNote = AnimationUtils.loadAnimation(mContext, R.anim.push_in_from_bottom);
		                        	viewSendMessage.startAnimation(animOpenSendNote);
		            				viewSendMessage.setVisibility(View.VISIBLE);
		            				
		            				//Inflate and fade-out Panel
		                        	Animation animOutPanelAnim = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
		        					// The 200 ms offset delays the panel fade so it follows the
		        					// start of the slide-in; the fade still plays after
		        					// setVisibility, because a view with a running animation is
		        					// drawn even when invisible.
		        					animOutPanelAnim.setStartOffset(200);
		        					viewPanel.startAnimation(animOutPanelAnim);
		        					viewPanel.setVisibility(View.INVISIBLE);
		        					
		        			        // The title shows the recipient while the reply panel is open;
		        			        // closeSendMessageView sets it back.
		        			        txtTitleActivity.setText(messages.get(position).getName());
		                        }
		                    });
		            	fragment.setOkButton(getString(R.string.btn_replay));
		            	fragment.setCancelButton(getString(R.string.btn_close));
		            	fragment.show(fm, "message");
		            }
		        });
			
			/*
			 * Allows for an item in a ListView to be removed
			 */
			listOfMessages.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	            @Override
	            public boolean onItemLongClick(AdapterView<?> parent,
	            final View view, final int position, long id) {
	            	String str = getString(R.string.mess_remove_messages);
	            	MavAlertDialog notice = new MavAlertDialog(str, new Runnable(){
	                    @Override
	                    public void run() {
	                         delMessagesAtPosition(position);
	                    }
	                });
	            	notice.show(fm, "messages");
	                // Returning true consumes the long press, so the tap listener does not also
	                // open the message dialog.
	                return true;
	            }
	        });
			
			/**********************************
			**	BACK TO PARENT
			**********************************/
			ImageButton backButton = (ImageButton)findViewById(R.id.backButton);
			backButton.setOnTouchListener(new TouchOnHighlight(backButton));
			backButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Goes through the finish override above, which can bring the task back to
						// the front.
						finish();
						return;
					}
				}
			);
			// Called last, after the adapter is attached, because the response handler refreshes
			// that adapter and shows the list.
			getMessages();
		}
	}
	/*******************************************************
	**	Switches visibility between two Views
	*******************************************************/
	/*
	 * Hides fadeOutView and shows fadeInView.
	 * The fade animations are created but not started.
	 */
	public void crossfadeView(View fadeOutView, View fadeInView)
	{
		final long duration = 200;
		
		AlphaAnimation fadeOut = new AlphaAnimation(1.0f,0.0f);
		fadeOut.setDuration(duration);
	 
		// Visibility changes at once, because neither AlphaAnimation is passed to a view.
		fadeOutView.setVisibility(View.INVISIBLE);
		
		AlphaAnimation fadeIn = new AlphaAnimation(0.0f,1.0f);
		fadeIn.setDuration(duration);
		fadeInView.setVisibility(View.VISIBLE);
	}
	
	/*******************************************************
	**	Close Send Message Layout
	*******************************************************/
	public void closeSendMessageView(){
		// Clearing the target means a later send fails the dogidToSend check until a row is chosen
		// again.
		dogidToSend = "";
        Animation animCloseSendNote  = AnimationUtils.loadAnimation(mContext, R.anim.push_out_to_bottom);
 		viewSendMessage.startAnimation(animCloseSendNote);
 		viewSendMessage.setVisibility(View.INVISIBLE);
 		
 		//Inflate and fade-in Panel
     	Animation animInPanelAnim = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
     	// Same 200 ms offset as on the opening path, so the panel fades in after the reply view
     	// starts to slide out.
     	animInPanelAnim.setStartOffset(200);
     	viewPanel.startAnimation(animInPanelAnim);
     	viewPanel.setVisibility(View.VISIBLE);
     	txtTitleActivity.setText(getString(R.string.mess_new));
	}
	
	/* Loads the messages for this dog
	********************************************************************************/
	public void getMessages(){
		String url = global.urlserver + "bwMyPack_messages.php";
		
		// The same credential check as in onCreate, repeated here because this method is public
		// and can be called at any time.
		if (global.myId.equals("") || global.myToken.equals("")){
			global.checkLogged(BWmessagesActivity.this);
		}else{
			/*************************
			**	PROGRESS BAR:
			*************************/
			final ProgressBar procBar = (ProgressBar)((Activity)mContext).findViewById(R.id.pbLoadingMessages);
			procBar.setVisibility(View.VISIBLE);
			
			StringRequest stringRequest = new StringRequest(
					com.android.volley.Request.Method.POST, url, 
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {								
								JSONObject jsonObj=new JSONObject(response);
								Log.d("Response", jsonObj.toString());
								String success = jsonObj.getString("success");
								// "101" means success; the list is cleared before refilling, so a
								// reload replaces rows instead of adding duplicates.
								if (success.equals("101")){
									vDebug("yes");					
									messages.clear();
									JSONArray mess = jsonObj.getJSONArray(TAG_MESSAGES);
									
									// Each array entry becomes one BWclassMessages; a missing key
									// throws, and the catch below keeps the rows parsed before it.
									for(int i=0;i<mess.length();i++){								
										BWclassMessages messeges = new BWclassMessages();
										JSONObject m = mess.getJSONObject(i);
										messeges.setMessid(m.getString("messid"));
										messeges.setDogid(m.getString("dogid"));
										messeges.setName(m.getString("name"));
										messeges.setImage(m.getString("imgUrl"));
										messeges.setText(m.getString("text"));
										messeges.setStatus(m.getString("status"));
										messages.add(messeges);
									}
									// Cleared only after a full successful parse.
									global.thereMessages = false;
								}else if(success.equals("400")){
									String error_message = jsonObj.getString("error_message"); 																		
									Toast.makeText(mContext, error_message, Toast.LENGTH_LONG).show();							
								}else{
									// The "400" branch and this branch both show the server's
									// error_message as a long toast.
									String error_message = jsonObj.getString("error_message"); 
									Toast.makeText(mContext, error_message, Toast.LENGTH_LONG).show();										
								}
							} catch (Exception e) {// Catch the download exception
								e.printStackTrace();
							}
							/************************************
							**	HIDE PROGRESS BAR:
							************************************/
							procBar.setVisibility(View.INVISIBLE);
							/************************************
							**	SHOW MESSAGES LIST:
							************************************/	
				        	Animation anim1 = new AlphaAnimation(0.0f,1.0f);
				        	anim1.setDuration(200);
				        	listOfMessages.setVisibility(View.VISIBLE);
				        	messAdapter.notifyDataSetChanged();
						}
					}, new Response.ErrorListener() {				
						@Override
						public void onErrorResponse(VolleyError error) {
							// error
							Log.d("ERROR", "error => " + error.toString());
							// On a network error only the spinner is hidden; the list's visibility
							// and contents stay as they were.
							procBar.setVisibility(View.INVISIBLE); // Hide the Loading Progress Bar
						}
					}
						//getParms
					) {
						@Override  
			            protected Map<String, String> getParams() {  
				            // Sent as form fields in the POST body; the dog id comes from
				            // global.myDog at the moment Volley builds the body.
				            Map<String, String> params = new HashMap<String, String>();  
				            params.put("myId", global.myId);
				            params.put("myToken", global.myToken);
				            params.put("api_key", "YOUR_API_KEY");  
				            params.put("dogid", global.myDog.getDogid());
				            
				            return params;
			            } 
		            };
			
					// A 5000 ms timeout with zero retries, so the backoff multiplier never applies
					// and a timeout goes straight to the error listener.
					stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
					// Turns off Volley's response cache, so each load asks the server again.
					stringRequest.setShouldCache(false);
					
					// Tagged with TAG_MESSAGES, so onDestroy can cancel this load.
					VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, TAG_MESSAGES);
		}	
	}
		
	/* Function to delete a message
	 ********************************************************************************/
	public void delMessagesAtPosition(final int position){
		// The message id is read before the request is built and kept for getParams, so the POST
		// names the row tapped at long-press time.
		String messid = messages.get(position).getMessid();
		String url = global.urlserver + "bwMyPack_messages_delete.php";
		
		final ProgressDialog progDelMessages = new ProgressDialog(BWmessagesActivity.this);
		// A non-cancelable dialog blocks the screen until one of the callbacks below, or
		// onDestroy, dismisses it.
		progDelMessages.setCancelable(false);
		progDelMessages.setMessage("Deleting...");
		progDelMessages.show();
		delDialog = progDelMessages;
		
		if (global.myId.equals("") || global.myToken.equals("")){
			// The dialog is already showing at this point, so the login branch has to close it.
			progDelMessages.dismiss();
			global.checkLogged(BWmessagesActivity.this);
		}else{			
			StringRequest stringRequest = new StringRequest(
					com.android.volley.Request.Method.POST, url, 
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {								
								JSONObject jsonObj = new JSONObject(response); 
								String success = jsonObj.getString("success");
								
								if (success.equals("101")){
									// Removes the row only after the server confirms with "101";
									// on any other code the list is left as it was.
									messages.remove(position);
						            messAdapter.notifyDataSetChanged();
								}else if(success.equals("400")){
									String error_message = jsonObj.getString("error_message"); 									
									Toast.makeText(BWmessagesActivity.this, error_message, Toast.LENGTH_LONG).show();							
								}else{
									String error_message = jsonObj.getString("error_message"); 									
									Toast.makeText(BWmessagesActivity.this, error_message, Toast.LENGTH_LONG).show();	
								}
							} catch (Exception e) {// Catch the download exception
								e.printStackTrace();
							}
							// Runs on every parsed or failed response; on a network error the
							// error listener closes the dialog instead.
							progDelMessages.dismiss();
						}
					}, new Response.ErrorListener() {				
						@Override
						public void onErrorResponse(VolleyError error) {
							// error
							Log.d("ERROR", "error => " + error.toString());
							progDelMessages.dismiss(); // Hide the progress dialog
						}
					}
						//getParms
					) {
						@Override  
			            protected Map<String, String> getParams() {  
				            Map<String, String> params = new HashMap<String, String>();

				            params.put("myId", global.myId);
				            params.put("myToken", global.myToken);
				            params.put("api_key", "YOUR_API_KEY");  
				            params.put("dogid", global.myDog.getDogid());
				            // messid identifies the row to delete; the other fields match the load
				            // request.
				            params.put("messid", messid);
				            
				            return params;
			            } 
		            };
			
					// Same 5 s timeout with no retries as the load request.
					stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
					stringRequest.setShouldCache(false);
					
					VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, "del_message");
		}		
	} 

	/* Function to send a message to another dog
	*******************************************************************************/
	public void sendMessage(final String dogid){
		// Checked again here, with a different message, because sendMessage is public and the
		// click handler is not its only possible caller.
		if(editTextMessage.getText().toString().equals("")){
			editTextMessage.setError(getString(R.string.fill_error));
		}else{
			// Tests the field dogidToSend, not the dogid parameter; at the call in onCreate both
			// hold the same value.
			if(dogidToSend.equals("")){
				global.alertStatus(mContext, getString(R.string.error_retry), "");
			}else{				
				// The text is read once here, so edits made while the request is pending do not
				// change what is sent.
				final String text = editTextMessage.getText().toString();				

	    		String url = global.urlserver + "bwMyPack_messages_send.php";
	    		
	    		//Show HUD Transform
	    	    final ProgressHUD mProgressHUD = ProgressHUD.show(mContext, "", true, true, null);
	    	    // Kept so onDestroy can close the HUD if the activity goes away mid-request.
	    	    activeHUD = mProgressHUD;
	    	           
	                StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, url, 
	                      new Response.Listener<String>()
	                      {
	                          @Override
	                          public void onResponse(String response) {
	                              try {
	                                  JSONObject jsonObj = new JSONObject(response);
	                                  String success = jsonObj.getString("success");
	                                  
	                                  if (success.equals("101")){
	                                	  // On success the reply panel closes, and the return
	                                	  // skips the dismiss below; successHUD closes the HUD
	                                	  // after its delay instead.
	                                	  closeSendMessageView();
	                                	  successHUD(mProgressHUD);
	                                	  return;
	                                  }else if(success.equals("400")){
	                                	  String error_message = jsonObj.getString("error_message"); 									
	  									  Toast.makeText(mContext, error_message, Toast.LENGTH_LONG).show();									  
	                                  }else{
	                                	  String error_message = jsonObj.getString("error_message"); 									
	  									  Toast.makeText(mContext, error_message, Toast.LENGTH_LONG).show();	
	                                  }
	                              } catch (Exception e) {// Catch the download exception
	                                  e.printStackTrace();
	                              }
	                              // Reached only for a non-success code or a parse error; the user
	                              // is then still in the reply panel with the text kept.
	                              mProgressHUD.dismiss();
	                          }
	                      }, new Response.ErrorListener() {
	                          @Override
	                          public void onErrorResponse(VolleyError error) {
	                              // error
	                              Log.d("ERROR", "error => " + error.toString());
	                              // Unlike the load and delete errors, a failed send also shows a
	                              // retry toast.
	                              String error_retry = getString(R.string.error_retry);
	  	                        Toast.makeText(mContext, error_retry, Toast.LENGTH_LONG).show();
	                              mProgressHUD.dismiss(); // Hide the progress HUD
	                          }
	                      }
	                      //getParms
	                     ) {
	                         @Override  
	                             protected Map<String, String> getParams() {  
	                             Map<String, String> params = new HashMap<String, String>();     
	                             
	                             params.put("myId", global.myId);
	                             params.put("myToken", global.myToken);
	                             params.put("api_key", "YOUR_API_KEY");
	                                                          
	                             params.put("dogid", global.myDog.getDogid());
	                             // other_dogid is the recipient chosen in the row dialog, and
	                             // dogid is the sender's own dog.
	                             params.put("other_dogid", dogid);
	                             params.put("text", text);
	                             
	                             return params;
	                         } 
	                     };
	                     
	                     //STRING TIMEOUT
	                     stringRequest.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT, global.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	                     stringRequest.setShouldCache(false);
	    	                     
	                     // Tagged "notes", a tag that onDestroy does not cancel.
	                     VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, "notes");
			}//end if/else
	  	}//end if(editTextMessage.getText().toString().equals(""))
		
	}//end sendMessage
	
	/*
     * Cancels the pending messages request in the volley queue,
     * so no data is set on a layout that is already gone, for example
     * when the user quickly leaves the activity after data was requested.
     */
	@Override
    protected void onDestroy() {
        super.onDestroy();
     
        // cancel the Volley Request to the server
        VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_MESSAGES);
        // The delete and send requests are not cancelled, so their dialogs are closed here; a
        // late dismiss in their callbacks then does nothing.
        if (delDialog != null && delDialog.isShowing()) delDialog.dismiss();
        // The HUD reference is not cleared after a dismiss, so this can run on a HUD that is
        // already closed.
        if (activeHUD != null) activeHUD.dismiss();
     }
    
    /**
     * Switches the HUD to its success state, then closes it after 1200 ms.
     */
    protected void successHUD(final ProgressHUD mProgressHUD){
    	//Show success and dismiss after a delay
	    mProgressHUD.setSuccess();
	    // A no-argument Handler posts to the calling thread's looper; Volley calls response
	    // listeners on the main thread, so the dismiss runs there.
	    new Handler().postDelayed(new Runnable(){
	    public void run() { 
	         mProgressHUD.dismiss();              
	      }
	    }, 1200);
    }
}
