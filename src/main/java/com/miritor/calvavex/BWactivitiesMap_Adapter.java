/*
 * Builds a custom info window for map markers, finding each marker's BWclassActivityMarkerItem by
 * marker id in a shared map. getInfoWindow inflates a fresh view on each call, fills title,
 * distance and up to five paw rating icons, picks an icon and background by activity type, and
 * starts loading the item's photo through the shared Volley image loader. When the photo arrives
 * later the window is hidden and shown again so the map redraws it with the photo.
 */
package com.miritor.calvavex;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.miritor.utility.NetworkSquareImageView;
import com.miritor.utility.VolleySingleton;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;

	public class BWactivitiesMap_Adapter implements GoogleMap.InfoWindowAdapter {
		
		LayoutInflater mInflater;
		/**
		 * Held by reference; its keys must be Marker.getId() values, since getInfoWindow looks
		 * items up that way.
		 */
		private HashMap<String, BWclassActivityMarkerItem> markersHash;
		private Context mContext;
		private ImageLoader mImageLoader; 

		
		/**
		 * This form sets only the inflater and the item map; mContext and mImageLoader stay null.
		 */
		public BWactivitiesMap_Adapter(LayoutInflater layoutInflater,HashMap<String, BWclassActivityMarkerItem> markersHash) {
			mInflater = layoutInflater;
			this.markersHash= markersHash;
		}
		
		public BWactivitiesMap_Adapter(Context context, LayoutInflater layoutInflater, HashMap<String, BWclassActivityMarkerItem> markersHash) {
			mInflater = layoutInflater;
			this.markersHash= markersHash;
			mContext = context;
			mImageLoader = VolleySingleton.getInstance(context).getImageLoader();
		}
		
		@Override
		public View getInfoContents(final Marker marker) {
			// The map calls this only when getInfoWindow returns null; returning null here too
			// makes it show its default window.
			return null;
		}

		@Override
		public View getInfoWindow(final Marker marker) {
			// The map draws the returned view as a static image, so changes made to it later only
			// show after showInfoWindow is called again.
			View v = mInflater.inflate(R.layout.bw_activities_map_cell, null);
			TextView txtTitle = (TextView) v.findViewById(R.id.txtTitleActivityMap);
            TextView txtDistance = (TextView) v.findViewById(R.id.txtDistanceActivityMap);
 		    final NetworkSquareImageView imageView = (NetworkSquareImageView) v.findViewById(R.id.imageView);
            txtTitle.setText("");
            txtDistance.setText("");
			ImageView imagerate1 = (ImageView) v.findViewById(R.id.imageMapRate1);
			ImageView imagerate2 = (ImageView) v.findViewById(R.id.imageMapRate2);
			ImageView imagerate3 = (ImageView) v.findViewById(R.id.imageMapRate3);
			ImageView imagerate4 = (ImageView) v.findViewById(R.id.imageMapRate4);
			ImageView imagerate5 = (ImageView) v.findViewById(R.id.imageMapRate5);
   	        // All five paws start white and are turned green below up to the rating.
   	        imagerate1.setImageResource(R.drawable.pawsmallwhite);
   	        imagerate2.setImageResource(R.drawable.pawsmallwhite);
   	        imagerate3.setImageResource(R.drawable.pawsmallwhite);
   	        imagerate4.setImageResource(R.drawable.pawsmallwhite);
   	        imagerate5.setImageResource(R.drawable.pawsmallwhite);	

   	        try {
   	        	
   	        BWclassActivityMarkerItem item = markersHash.get(marker.getId());
			// An item id of "0" gets no custom window, so the map falls back to its default.
			if(item.getItemId().equals("0")) return null;
			
   	        txtTitle.setText(item.getTitle());
   	        txtDistance.setText(item.getDistance());
			// rates must parse as an integer; e.g. "3" turns paws 1 to 3 green and leaves 4 and 5
			// white, 0 or less leaves all white, and above 5 fills all five.
			int s = Integer.parseInt(item.getRates());
			if(s>0) imagerate1.setImageResource(R.drawable.pawsmallgreen);
			if(s>1) imagerate2.setImageResource(R.drawable.pawsmallgreen);
			if(s>2) imagerate3.setImageResource(R.drawable.pawsmallgreen);
			if(s>3) imagerate4.setImageResource(R.drawable.pawsmallgreen);
			if(s>4) imagerate5.setImageResource(R.drawable.pawsmallgreen);
			String strWhichActivity = item.getActivitytype();
    		// get image icon by file name
			int resID = 0;
			try{
				resID = mContext.getResources().getIdentifier("icon_default_"+ strWhichActivity, "drawable", mContext.getPackageName()); 
				imageView.setDefaultImageResId(resID);
			}
			catch(Exception e){
				e.printStackTrace();
			}
			// get background color by activity type
			try{
        	    int colorid = mContext.getResources().getIdentifier("bgpromo_"+strWhichActivity, "color", mContext.getPackageName());
        	    imageView.setBackgroundColor(mContext.getResources().getColor(colorid));
        	}
        	catch(Exception e)
        	{
        	   e.printStackTrace();
        	}

            Log.v("PHOTO","PHOTOURL " + item.getTitle() + " "+item.getUrlphotosmall());
            // Volley calls onResponse straight away with isImmediate true, carrying the cached
            // bitmap or null, and again later when a network load finishes; only that later call
            // needs the redraw.
            mImageLoader.get(item.getUrlphotosmall(),new ImageLoader.ImageListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                            Log.v("ERROR",String.valueOf(error.getMessage()));
                    }

         			@Override
         		    public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
                            Log.v("RESPONSE",container.toString());
                            imageView.setImageBitmap(container.getBitmap());
                            // redraw the info window so the loaded photo shows
                            if(!isImmediate && marker != null && marker.isInfoWindowShown()) {
                                marker.hideInfoWindow();
                                marker.showInfoWindow();
                            }
                        }
            });

            imageView.setImageUrl(item.getUrlphotosmall(), mImageLoader);
			return v;
			}
  			catch (NumberFormatException e) {
  				e.printStackTrace();
  				return null;
  			}
		}

	}
