/*
 * List adapter that shows one cell per activity marker item: title, distance, address, phone, a
 * photo loaded over the network, an icon and background colour chosen by activity type, and a
 * premium border. Cells are recycled through a ViewHolder stored in each view's tag, so getView
 * rebinds every widget on each call. The image loader comes from the shared Volley singleton, and
 * tapping a phone number opens a dialog that can place a call. Failures in a binding step are
 * printed and the cell is still returned.
 */
package com.miritor.calvavex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.miritor.utility.NetworkSquareImageView;
import com.miritor.utility.VolleySingleton;

import java.util.List;

	public class BWactivitiesListCell_Adapter extends BaseAdapter {

		private Context mContext;
		/**
		 * The list is held by reference, not copied; changes made to it elsewhere show after
		 * notifyDataSetChanged.
		 */
		private List<BWclassActivityMarkerItem> items; 
	    private int layoutResourceId;    
		private ImageLoader mImageLoader; 


		
		public BWactivitiesListCell_Adapter(Context context, int layoutResourceId, List<BWclassActivityMarkerItem> items) {
			this.mContext = context;
			this.items = items;	
			this.layoutResourceId = layoutResourceId;
			this.mImageLoader = VolleySingleton.getInstance(context).getImageLoader();
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids shift when items are inserted or removed
			// above a row.
			return position;
		}
	    
	   
	    @Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    View v = convertView;
	        final ViewHolder holder;
			BWclassActivityMarkerItem item = (BWclassActivityMarkerItem) getItem(position);
			try {
		            if (convertView == null) {
		            	// inflate the cell layout and cache its widgets
		        		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        		v = inflater.inflate(layoutResourceId, parent, false);
		      
		        		holder = new ViewHolder();
		        		holder.title = (TextView) v.findViewById(R.id.txtTitle);
		        		holder.distance = (TextView) v.findViewById(R.id.txtDistance);
		        		holder.phone = (TextView) v.findViewById(R.id.txtPhone);
		        		holder.city = (TextView) v.findViewById(R.id.txtCity);
		        		holder.imageView = (NetworkSquareImageView) v.findViewById(R.id.imageView);
		        		holder.viewBgColor =  (LinearLayout) v.findViewById(R.id.viewBgColor);
		        		holder.border_premium = (RelativeLayout) v.findViewById(R.id.border_premium);
			            v.setTag(holder);
		            }
		            else
		                holder = (ViewHolder)v.getTag();
		            
		            holder.title.setText(item.getTitle());
		            holder.distance.setText(item.getDistance());
		            holder.city.setText(item.getAddress());
		            holder.phone.setText(item.getPhone());
		            
		            // A new listener replaces the old one on every bind, so a recycled cell always
		            // acts on the item it currently shows, captured from this call.
		            holder.phone.setOnClickListener(new View.OnClickListener() {
		                @Override
		                public void onClick(View v) {
		                	 try {
		            			new AlertDialog.Builder(mContext).setTitle("").setMessage(item.getPhone().replace(" ","")).setPositiveButton(R.string.btn_call, new android.content.DialogInterface.OnClickListener() {
		                 			    public void onClick(DialogInterface dialog, int which) {
		                 			    	String phone ="tel://"+item.getPhone().replace(" ","");
		                 			    	mContext.startActivity(new Intent(Intent.ACTION_CALL,Uri.parse(phone)));
		                 			    }
		                 			}).setNegativeButton(mContext.getString(R.string.btn_close), null).create().show();
		            		}
		                	catch (Exception e) {
		        				e.printStackTrace();
		        			}
		                }
		            });

					try {
						// The border shows only when premium is the exact string "true" and exempt
						// the exact string "false"; any other text hides it, and a null field
						// throws, leaving the visibility the recycled cell had.
						if (item.getPremium().equals("true") && item.getExempt().equals("false")) {
							holder.border_premium.setVisibility(View.VISIBLE);
						} else
							holder.border_premium.setVisibility(View.INVISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}
		            String strWhichActivity = item.getActivitytype();
		    		// get image icon by file name
					int resID = 0;
					try{
						// Looks up a drawable named icon_default_ followed by the activity type;
						// getIdentifier returns 0 when no such drawable exists.
						resID = mContext.getResources().getIdentifier("icon_default_"+ strWhichActivity, "drawable", mContext.getPackageName()); 
						holder.imageView.setDefaultImageResId(resID);
					}
					catch(Exception e){
						e.printStackTrace();
					}
					// get background color by activity type
					try{
		        	    // A missing bgpromo_ colour for the type gives id 0, and getColor(0)
		        	    // throws Resources.NotFoundException, which the catch absorbs, leaving the
		        	    // colours the recycled cell already had.
		        	    int colorid = mContext.getResources().getIdentifier("bgpromo_"+strWhichActivity, "color", mContext.getPackageName());
		        	    holder.viewBgColor.setBackgroundColor(mContext.getResources().getColor(colorid));
		        	    holder.imageView.setBackgroundColor(mContext.getResources().getColor(colorid));
		        	}
		        	catch(Exception e)
		        	{
		        	   e.printStackTrace();
		        	}
					
		            
		            Log.v("PHOTO","PHOTOURL " + item.getTitle() + " "+item.getUrlphotosmall());
		            
			            holder.imageView.setImageUrl(item.getUrlphotosmall(), mImageLoader);
          
  			}
  			catch (Exception e) {
  				e.printStackTrace();
  			}

	          	            
			return v;
		}
		
		/**
		 * Caches the cell's child views, found once at inflation and kept in the view's tag.
		 */
		static class ViewHolder {
	    	TextView title;
	    	TextView distance;
	    	TextView city;
	    	TextView phone;
	    	NetworkSquareImageView imageView;
	    	LinearLayout viewBgColor;
	    	RelativeLayout border_premium;
	    }

	}
