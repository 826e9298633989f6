/*
 * Shows a service's text blocks and a slide-up map of the area it covers. onCreateView joins the
 * item's arrblock entries into one TextView and wires two buttons that slide the map panel in and
 * out. It then attaches a SupportMapFragment to the mapWs container through fmanager, or reuses
 * one already there, and asks for onMapReady. onMapReady centres the camera on the item's
 * areaCovered point, adds a marker and draws a circle around it. With the no-argument constructor,
 * activityItem and fmanager stay null; the caught exceptions then leave the text empty and no map
 * attached.
 */
package com.miritor.calvavex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miritor.utility.TouchOnHighlight;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class BWservicePanelWS extends Fragment implements OnMapReadyCallback {
	
	/**
	 * These three fields are set only by the three-argument constructor.
	 */
	BWclassActivityItem activityItem;
	Context mContext;
	FragmentManager fmanager;
	
	public BWservicePanelWS() {
	}

	public BWservicePanelWS(Context mContext,BWclassActivityItem activityItem,FragmentManager fmanager) {
		this.activityItem = activityItem;
		this.mContext=mContext;
		this.fmanager=fmanager;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View root = inflater.inflate(R.layout.bw_service_panel_ws,null);
		// Falls back to the inflater's context, which the button animations need.
		if (mContext == null) mContext = inflater.getContext();
		try {
			TextView txtServicesBlockWs=(TextView) root.findViewById(R.id.txtServicesBlockWs);
			String optionalServices = "";
			int l=activityItem.services.arrblock.size();
			for (int i = 0; i < l; i++) {
				// Each block is preceded by three newlines, e.g. ["A","B"] gives "\n\n\nA\n\n\nB",
				// so the text opens with blank lines.
				optionalServices += "\n\n\n" + activityItem.services.arrblock.get(i);
			}
			txtServicesBlockWs.setText(optionalServices);		
		}catch (Exception e) {
    			e.printStackTrace();
    	
		}
		try {
			final RelativeLayout viewAreaCoveredMap = (RelativeLayout) root.findViewById(R.id.viewAreaCoveredMap);
			// The panel starts hidden; each button plays its slide animation and then sets the
			// matching visibility.
			viewAreaCoveredMap.setVisibility(View.INVISIBLE);
			Button btnAreaCovered = (Button) root.findViewById(R.id.btnWsAreaCovered);
			btnAreaCovered.setOnTouchListener(new TouchOnHighlight(btnAreaCovered));
			btnAreaCovered.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {	
					Animation aniSlideUp = AnimationUtils.loadAnimation(mContext,R.anim.push_in_from_bottom);
					viewAreaCoveredMap.startAnimation(aniSlideUp);
  		        	viewAreaCoveredMap.setVisibility(View.VISIBLE);
	            }
			});
			Button btnCloseMap = (Button) root.findViewById(R.id.btnCloseWsMap);
			btnCloseMap.setOnTouchListener(new TouchOnHighlight(btnCloseMap));
			btnCloseMap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {	
					Animation aniSlideDown = AnimationUtils.loadAnimation(mContext,R.anim.push_out_to_bottom);
					viewAreaCoveredMap.startAnimation(aniSlideDown);
  		        	viewAreaCoveredMap.setVisibility(View.INVISIBLE);
	            }
			});
			try {
				supportmapfragment = new SupportMapFragment();
				// The lookup result replaces the instance created on the line above, so a map
				// fragment already in mapWs is reused and not added a second time.
				supportmapfragment =(SupportMapFragment) fmanager.findFragmentById(R.id.mapWs);
				if (supportmapfragment == null) {
					supportmapfragment = SupportMapFragment.newInstance();
					FragmentTransaction fragmentTransaction = fmanager.beginTransaction();
					fragmentTransaction.add(R.id.mapWs, supportmapfragment, "map");
					fragmentTransaction.commit();
				}
				// Map setup continues in onMapReady once the map is ready.
				supportmapfragment.getMapAsync(this);
			} catch (Exception e) {
				Log.v("","errore mappa");
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return root;
	}	
	
	SupportMapFragment supportmapfragment;
	  
	@Override
	public void onMapReady(GoogleMap map) {
		// Enabling the my-location layer needs location permission granted beforehand; this call
		// sits outside the try blocks below.
		map.setMyLocationEnabled(true);
		map.getUiSettings().setMyLocationButtonEnabled(true);
		map.getUiSettings().setAllGesturesEnabled(true);
		map.getUiSettings().setCompassEnabled(true);
		
		try {
			// The lat/lon strings are parsed here; a null or non-numeric value makes this block
			// throw and skips the camera move and marker.
			Double lat					= Double.valueOf(activityItem.areaCovered.getLat());
			Double lng					= Double.valueOf(activityItem.areaCovered.getLon());
			LatLng center = new LatLng(lat, lng);

			map.animateCamera(
				CameraUpdateFactory.newCameraPosition(
					new CameraPosition(
						center, // Sets the center of the map to the covered area
						13,   // Sets the zoom
						0,  	// Sets the tilt of the camera to 0 degrees
						0	// Sets the orientation of the camera to 0 degrees
					)
				)
			);

			// Focused Marker
			MarkerOptions markerOptions = new MarkerOptions().position(center).title(activityItem.getTitle());
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.areacoveredmarker));
			map.addMarker(markerOptions);
		}
		catch(Exception e) {
			Log.v("","errore punto area covered");
			e.printStackTrace();
		}
		
		try {
    		// The circle radius is in metres and defaults to 100 when the item's radius is null or
    		// empty. This block parses the point again, so the circle does not depend on the block
    		// above.
    		String radius = "100";
			if(activityItem.areaCovered.getRadius()!=null && !activityItem.areaCovered.getRadius().equals("")) {
    			radius = activityItem.areaCovered.getRadius();
			}
			Double lat					= Double.valueOf(activityItem.areaCovered.getLat());
			Double lng					= Double.valueOf(activityItem.areaCovered.getLon());
			LatLng pos = new LatLng(lat, lng);

			// Both colours are blue, with the stroke at alpha 100 and the fill at alpha 50 out of
			// 255.
			map.addCircle(new CircleOptions().
					center(pos).
					radius(Double.valueOf(radius)).
					strokeColor(Color.argb(100, 0, 0, 255)).
					fillColor(Color.argb(50, 0, 0, 255))
			);
		}
			catch(Exception e) {
				Log.v("","errore area covered");
				e.printStackTrace();
		}
		
	}              

}
