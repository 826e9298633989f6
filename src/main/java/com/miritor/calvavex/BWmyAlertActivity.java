/*
 * Shows a push message in an alert dialog over this activity's layout, and finishes the activity
 * when the dialog is closed or cancelled, so the activity lasts only as long as the dialog. Before
 * anything is built, the login id and token held in global must both be non-empty. If either is
 * empty, control passes to global.checkLogged and no dialog appears.
 */
package com.miritor.calvavex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.miritor.utility.global;

public class BWmyAlertActivity extends FragmentActivity {
	
	FragmentManager fm = getSupportFragmentManager();
	Context mContext = this;
	
	void vDebug(String msg) { Log.v("BW",msg+"\n"); }		// verbose 
	void eDebug(String msg) { Log.e("BW",msg+"\n"); }		// error 

    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.trasparent_activity);
            
            // Either value being empty counts as not logged in. The return skips the font setup
            // and the dialog, so only the content layout is left.
            if (global.myId.equals("")||global.myToken.equals("")) {
            	global.checkLogged(BWmyAlertActivity.this);
            	return;
            }

			ViewGroup root = (ViewGroup) this.findViewById(android.R.id.content).getRootView();
			global.setAppFont(root,global.FONT_MULI,true);    

		    Intent showMyAlert = getIntent();
	 	    // Taken from the launching Intent's "push_message" extra; getStringExtra gives null
	 	    // when the extra is absent.
	 	    String msg = showMyAlert.getStringExtra("push_message");

		    new AlertDialog.Builder(mContext)
		    	    .setMessage(msg)
		    	    .setOnCancelListener(new DialogInterface.OnCancelListener() {
		    	    	@Override
		    	    	public void onCancel(DialogInterface dialog) {
		    	    		finish();
		    	    	}
		    	    })
		    	    .setNegativeButton(mContext.getString(R.string.btn_close), new DialogInterface.OnClickListener() {
						
		    	    	@Override
		    	    	public void onClick(DialogInterface arg0, int arg1) {
		    	    		arg0.dismiss();
		    	    		finish();
		    	    	}
					})
					.create()
					.show();
    }      
	
}
