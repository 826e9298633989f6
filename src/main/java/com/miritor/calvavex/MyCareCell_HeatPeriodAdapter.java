/*
 * Adapts a list of heat-period records for an adapter view, one row per record, using the same
 * two-text layout as the other care lists. getView inflates a new row only when none is recycled,
 * keeps its text views in a ViewHolder tag, and fills them from the record at that position.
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

public class MyCareCell_HeatPeriodAdapter extends BaseAdapter {

    ImageLoader mImageLoader;

    private Context mContext;
    private List<BWclassHeatPeriod> heatperiod;
    private int layoutResourceId;

    public MyCareCell_HeatPeriodAdapter(Context c, int resourceId,List<BWclassHeatPeriod> ap) {
        mContext = c;
        heatperiod = ap;
        layoutResourceId=resourceId;
        mImageLoader = VolleySingleton.getInstance(this.mContext).getImageLoader();
    }

    public int getCount() {
        return heatperiod.size();
    }

    public Object getItem(int position) {
        return heatperiod.get(position);
    }

    public long getItemId(int position) {
        // Ids are the positions themselves, so they shift whenever the list changes.
        return position;
    }

    static class ViewHolder{
        TextView   description;
        TextView   date;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        final BWclassHeatPeriod row = (BWclassHeatPeriod) this.getItem(position);

        ViewHolder holder = null;

        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutResourceId, parent, false);

            // Same height rule as the other care rows: global.wid*10/32, so 640 gives 200.
            convertView.getLayoutParams().height = global.wid*10/32;

            holder = new ViewHolder();
            holder.description = (TextView) convertView.findViewById(R.id.txtDescription);
            holder.date = (TextView) convertView.findViewById(R.id.txtDate);

            convertView.setTag(holder);

        } else{
            holder = (ViewHolder) convertView.getTag();
        }

        // The description field shows the start date and the date field shows the end date, so
        // each row reads as a range.
        holder.description.setText(row.getStartDate());
        holder.date.setText(row.getEndDate());

        return convertView;
    }

}
