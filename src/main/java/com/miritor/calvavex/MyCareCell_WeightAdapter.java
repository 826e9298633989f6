/*
 * Lists weight entries in an adapter view, one fixed-height row per entry, with the weight in the
 * first text field and its date in the second. getView reuses a recycled row when given one,
 * reading its cached text views from the ViewHolder tag. Otherwise it inflates the layout and
 * caches the text views.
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

public class MyCareCell_WeightAdapter extends BaseAdapter {

    ImageLoader mImageLoader;

    private Context mContext;
    private List<BWclassWeight> weights;
    private int layoutResourceId;

    public MyCareCell_WeightAdapter(Context c, int resourceId,List<BWclassWeight> ap) {
        mContext = c;
        weights = ap;
        layoutResourceId=resourceId;
        mImageLoader = VolleySingleton.getInstance(mContext).getImageLoader();
    }

    public int getCount() {
        return weights.size();
    }

    public Object getItem(int position) {
        // List.get throws IndexOutOfBoundsException for a position outside 0 to getCount()-1.
        return weights.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder{
        TextView   description;
        TextView   date;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        final BWclassWeight row = (BWclassWeight) this.getItem(position);

        ViewHolder holder = null;

        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutResourceId, parent, false);

            // Integer arithmetic: a global.wid of 1440 gives 14400/32 = 450.
            convertView.getLayoutParams().height = global.wid*10/32;

            holder = new ViewHolder();
            holder.description = (TextView) convertView.findViewById(R.id.txtDescription);
            holder.date = (TextView) convertView.findViewById(R.id.txtDate);

            convertView.setTag(holder);

        } else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Both texts are set on every call, overwriting whatever a recycled row showed before.
        holder.description.setText(row.getWeight());
        holder.date.setText(row.getDate());

        return convertView;
    }

}
