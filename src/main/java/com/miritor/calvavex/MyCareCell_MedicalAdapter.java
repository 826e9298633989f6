/*
 * Feeds medical records to an adapter view, one fixed-height row each, showing the record's
 * description and date. The constructor keeps the list as given. getView inflates the row layout
 * only when no recycled view arrives, caches the two text views in a ViewHolder tag, and rebinds
 * them for every position.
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

public class MyCareCell_MedicalAdapter extends BaseAdapter {

    ImageLoader mImageLoader;

    private Context mContext;
    private List<BWclassMedical> medicals;
    private int layoutResourceId;

    public MyCareCell_MedicalAdapter(Context c, int resourceId,List<BWclassMedical> ap) {
        mContext = c;
        mImageLoader = VolleySingleton.getInstance(this.mContext).getImageLoader();
        medicals = ap;
        layoutResourceId=resourceId;
    }

    public int getCount() {
        return medicals.size();
    }

    public Object getItem(int position) {
        return medicals.get(position);
    }

    public long getItemId(int position) {
        // Position serves as the id, so an id is not tied to a record once the list is reordered.
        return position;
    }

    static class ViewHolder{
        TextView   description;
        TextView   date;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        final BWclassMedical row = (BWclassMedical) this.getItem(position);

        ViewHolder holder = null;

        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutResourceId, parent, false);

            // Height is set only when a row is created; with global.wid at 720 it is 7200/32 =
            // 225.
            convertView.getLayoutParams().height = global.wid*10/32;

            holder = new ViewHolder();
            holder.description = (TextView) convertView.findViewById(R.id.txtDescription);
            holder.date = (TextView) convertView.findViewById(R.id.txtDate);

            convertView.setTag(holder);


        } else{
            // Reused rows skip findViewById and take their text views from the tag.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.description.setText(row.getDescription());
        holder.date.setText(row.getDate());

        return convertView;
    }

}
