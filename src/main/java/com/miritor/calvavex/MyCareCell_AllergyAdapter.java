/*
 * Shows allergy records in a list, one row per BWclassAllergy, with two text fields. Rows are
 * inflated only when no recycled view is offered, get a fixed height, and keep their text views in
 * a ViewHolder stored as the view's tag. Both texts are rebound on every call.
 */
package com.miritor.calvavex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.miritor.utility.VolleySingleton;
import com.miritor.utility.global;

import java.util.List;

public class MyCareCell_AllergyAdapter extends BaseAdapter {

    private Context mContext;
    private int layoutResourceId;
    private List<BWclassAllergy> allergy;
    ImageLoader mImageLoader;

    public MyCareCell_AllergyAdapter(Context mContext, int layoutResourceId, List<BWclassAllergy> allergy) {
        this.mContext = mContext;
        this.mImageLoader = VolleySingleton.getInstance(mContext).getImageLoader();
        this.allergy = allergy;
        this.layoutResourceId = layoutResourceId;
    }

    public int getCount() {
        return allergy.size();
    }

    public Object getItem(int position) {
        return allergy.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    // Here's where you'll get each of the desired elements
    // onto your instance of ViewHolder for future use
    static class ViewHolder {



        TextView description;
        TextView date;

    }

    public View getView(int pos, View convertView, ViewGroup parent) {

        BWclassAllergy row = (BWclassAllergy) getItem(pos);
        ViewHolder viewHolder;
        if (convertView == null) {


            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutResourceId, parent, false);

            // The row height is fixed at inflation to 10/32 of global.wid. Multiplying first keeps
            // precision: 1080 gives 10800/32 = 337, against 330 if divided first. The layout
            // params exist because inflate was given the parent.
            convertView.getLayoutParams().height = global.wid * 10 / 32;

            viewHolder = new ViewHolder();
            viewHolder.description = (TextView) convertView.findViewById(R.id.txtDescription);
            viewHolder.date = (TextView) convertView.findViewById(R.id.txtDate);

            // Finally, lets save the ViewHolder where it belongs!
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        viewHolder.description.setText(row.getAllergy());
        // The view named date shows the record's reaction text.
        viewHolder.date.setText(row.getReaction());


        return convertView;
    }
}
