/*
 * Turns a list of appointment records into fixed-height list rows, each showing the record's
 * description and date over a background coloured by its type. getView inflates the row layout
 * only when no recycled view is passed in, caches the two text views in a ViewHolder stored as the
 * view's tag, and reuses that holder on later calls. The list is kept as passed, not copied.
 */
package com.miritor.calvavex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.miritor.utility.VolleySingleton;
import com.miritor.utility.global;

import java.util.List;

public class MyCareCell_AppointmentsAdapter extends BaseAdapter {

    ImageLoader mImageLoader;

    private Context mContext;
    private List<BWclassAppointments> appointments;
    /**
     * Layout inflated for each new row; it must contain txtDescription, txtDate and
     * myCareCellDescriptionView.
     */
    private int layoutResourceId;

    public MyCareCell_AppointmentsAdapter(Context c, int resourceId,List<BWclassAppointments> ap) {
        mContext = c;
        mImageLoader = VolleySingleton.getInstance(this.mContext).getImageLoader();
        appointments = ap;
        layoutResourceId=resourceId;
    }

    public int getCount() {
        return appointments.size();

    }

    public Object getItem(int position) {
        return appointments.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and shift when rows are
        // inserted or removed.
        return position;
    }

    static class ViewHolder{
        TextView   description;
        TextView   date;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        final BWclassAppointments row = (BWclassAppointments) this.getItem(position);

        ViewHolder holder = null;

        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutResourceId, parent, false);

            // Integer arithmetic, multiplied before dividing: a global.wid of 1080 gives 10800/32
            // = 337. Only new rows get this height; recycled rows keep theirs.
            convertView.getLayoutParams().height = global.wid*10/32;

            holder = new ViewHolder();
            holder.description = (TextView) convertView.findViewById(R.id.txtDescription);
            holder.date = (TextView) convertView.findViewById(R.id.txtDate);

            convertView.setTag(holder);

        } else{
            // A recycled view must come from this adapter's layout, because its tag is cast
            // straight to ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }

        // Looked up on every call, since the holder does not cache this view.
        RelativeLayout myCareCellDescriptionView=(RelativeLayout) convertView.findViewById(R.id.myCareCellDescriptionView);

        // getType must not be null. Only types "7" and "8" colour the background; set on every
        // call, so a recycled row does not keep the previous row's colour.
        myCareCellDescriptionView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        if (row.getType().equals("7")) {
            myCareCellDescriptionView.setBackgroundColor(mContext.getResources().getColor(R.color.mycare_cell_description_walker));
        }
        if (row.getType().equals("8")) {
            myCareCellDescriptionView.setBackgroundColor(mContext.getResources().getColor(R.color.mycare_cell_description_grooming));
        }

        holder.description.setText(row.getDescription());
        holder.date.setText(row.getDate());

        return convertView;
    }

}
