/*
 * Binds activity marker items to list rows showing a title, a distance, a five-paw rating and a
 * network photo whose placeholder depends on the activity type. getView reuses recycled rows
 * through a tagged ViewHolder and rebinds every field on each call. The whole bind runs inside one
 * try block. Any exception prints a stack trace, and the row is returned partly bound, or as null
 * if inflation itself threw.
 */
package com.miritor.calvavex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.miritor.utility.NetworkSquareImageView;
import com.miritor.utility.VolleySingleton;

import java.util.List;

public class MyActivityListCell_Adapter extends BaseAdapter {

    private Context mContext;
    private int layoutResourceId;
    private List<BWclassActivityMarkerItem> items;
    private ImageLoader mImageLoader;

    public MyActivityListCell_Adapter(Context mContext, int layoutResourceId, List<BWclassActivityMarkerItem> items) {
        this.mContext = mContext;
        this.items = items;
        this.layoutResourceId = layoutResourceId;
        mImageLoader = VolleySingleton.getInstance(mContext).getImageLoader();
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
        // The position doubles as the id, so an id only names the same item while the list order
        // is unchanged.
        return position;
    }

    // Here's where you'll get each of the desired elements
    // onto your instance of ViewHolder for future use
    static class ViewHolder {
        TextView title;
        TextView distance;
        NetworkSquareImageView imageView;
        ImageView imageRate1;
        ImageView imageRate2;
        ImageView imageRate3;
        ImageView imageRate4;
        ImageView imageRate5;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Ask for the current element
        BWclassActivityMarkerItem item = (BWclassActivityMarkerItem) getItem(position);


        ViewHolder viewHolder;
        try {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(layoutResourceId, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.txtTitleActivity);
                viewHolder.distance = (TextView) convertView.findViewById(R.id.txtDistanceActivity);
                viewHolder.imageRate1 = (ImageView) convertView.findViewById(R.id.imageRate1);
                viewHolder.imageRate2 = (ImageView) convertView.findViewById(R.id.imageRate2);
                viewHolder.imageRate3 = (ImageView) convertView.findViewById(R.id.imageRate3);
                viewHolder.imageRate4 = (ImageView) convertView.findViewById(R.id.imageRate4);
                viewHolder.imageRate5 = (ImageView) convertView.findViewById(R.id.imageRate5);
                viewHolder.imageView = (NetworkSquareImageView) convertView.findViewById(R.id.imageView);

                // Finally, lets save the ViewHolder where it belongs!
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.title.setText(item.getTitle());
            viewHolder.distance.setText(item.getDistance());


            //Set rates
            viewHolder.imageRate1.setImageResource(R.drawable.pawsmallwhite);
            viewHolder.imageRate2.setImageResource(R.drawable.pawsmallwhite);
            viewHolder.imageRate3.setImageResource(R.drawable.pawsmallwhite);
            viewHolder.imageRate4.setImageResource(R.drawable.pawsmallwhite);
            viewHolder.imageRate5.setImageResource(R.drawable.pawsmallwhite);
            // All five paws were set to white first, because recycled rows keep the previous
            // item's green paws. Paw i turns green when rates is at least i: "3" gives three green
            // and two white. Above 5 fills all five, and zero or less fills none. A non-numeric
            // value leaves the remaining paws white.
            try {
            // Every check parses the same string, so a bad value fails on the first parse and all
            // five paws stay white. A null rates value also raises NumberFormatException from
            // parseInt.
            if (Integer.parseInt(item.getRates())>0)
                viewHolder.imageRate1.setImageResource(R.drawable.pawsmallgreen);
            if (Integer.parseInt(item.getRates()) >1)
                viewHolder.imageRate2.setImageResource(R.drawable.pawsmallgreen);
            if (Integer.parseInt(item.getRates()) >2)
                viewHolder.imageRate3.setImageResource(R.drawable.pawsmallgreen);
            if (Integer.parseInt(item.getRates()) >3)
                viewHolder.imageRate4.setImageResource(R.drawable.pawsmallgreen);
            if (Integer.parseInt(item.getRates()) >4)
                viewHolder.imageRate5.setImageResource(R.drawable.pawsmallgreen);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // The placeholder drawable is looked up by name, e.g. type "park" gives
            // icon_default_park. getIdentifier returns 0 when no drawable has that name, and that
            // 0 is passed as the default id.
            String sType=item.getActivitytype();
            try {
                int resId = mContext.getResources().getIdentifier("icon_default_"+sType, "drawable", mContext.getPackageName());
                viewHolder.imageView.setDefaultImageResId(resId);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // The URL is set after the default id, so the placeholder is already chosen when the
            // load starts.
            viewHolder.imageView.setImageUrl(item.getUrlphotosmall(), mImageLoader);
        }
        catch (Exception e) {
            e.printStackTrace();
        }


        return convertView;
    }
}
