/*
 * Binds promotions into list rows. Each row shows the business name, offer title, special and
 * regular price, distance, an expiry date, a colour band picked by activity type, and an image
 * loaded by URL. getView creates or reuses a row through a ViewHolder tag, then fills it in a
 * fixed order: texts, expiry, colour, image. The expiry and colour steps each have their own try
 * block, so a bad value in one still lets the rest be bound. An outer try prints any other failure
 * and returns the row as far as it was filled.
 */
package com.miritor.calvavex;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.miritor.utility.NetworkSquareImageView;
import com.miritor.utility.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyPromotionList_Adapter extends BaseAdapter {

    ImageLoader mImageLoader;

    private Context mContext;
    private List<BWclassPromotion> items;
    /**
     * Row layout; it must hold every id that the ViewHolder looks up below.
     */
    private int layoutResourceId;

    public MyPromotionList_Adapter(Context c, int resourceId,List<BWclassPromotion> af) {
        mContext = c;
        mImageLoader = VolleySingleton.getInstance(mContext).getImageLoader();
        items = af;
        layoutResourceId=resourceId;
    }

    public int getCount() {
        return items.size();

    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder{
        TextView   txtTitle;
        TextView   txtSubtitle;
        TextView   txtSpecialPrice;
        TextView   txtRegularPrice;
        TextView   txtScadenza;
        TextView   txtDistance;
        NetworkSquareImageView imageView;
        LinearLayout viewBgColor;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        final BWclassPromotion row = (BWclassPromotion) this.getItem(position);
        try {
            ViewHolder holder = null;

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(layoutResourceId, parent, false);


                holder = new ViewHolder();
                holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
                holder.txtSubtitle = (TextView) convertView.findViewById(R.id.txtSubtitle);
                holder.txtSpecialPrice = (TextView) convertView.findViewById(R.id.txtSpecialPrice);
                holder.txtRegularPrice = (TextView) convertView.findViewById(R.id.txtRegularPrice);
                holder.txtScadenza = (TextView) convertView.findViewById(R.id.txtScadenza);
                holder.txtDistance = (TextView) convertView.findViewById(R.id.txtDistance);
                holder.imageView = (NetworkSquareImageView) convertView.findViewById(R.id.imageView);
                holder.viewBgColor = (LinearLayout) convertView.findViewById(R.id.viewBgColor);

                convertView.setTag(holder);


            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            holder.txtTitle.setText(row.getActivityName());
            holder.txtSubtitle.setText(row.getTitle());

            holder.txtSpecialPrice.setText(row.getSpecial_price());
            holder.txtRegularPrice.setText(row.getRegular_price());
            // Cleared first, so that when the expiry cannot be parsed a recycled row shows nothing
            // rather than the previous promotion's date.
            holder.txtScadenza.setText("");
            holder.txtDistance.setText(row.getDistance());
            String expire_offer = row.getExpire_offer();

            // expire_offer is in seconds, multiplied in long to get milliseconds: "1500" becomes
            // 1500000. A null or non-numeric value throws, and the catch below leaves the expiry
            // blank while colour and image are still bound.
            try {
                Date date = new Date(Long.parseLong(expire_offer) * 1000);
                // Built with the device's default locale and time zone, so the same timestamp can
                // show a different day on devices in other zones.
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()); // the format of your date

                String formatted = formatter.format(date);
                // The text is the time_valid_till string, then ": ", then the date in dd/MM/yyyy
                // form.
                holder.txtScadenza.setText(mContext.getText(R.string.time_valid_till) + ": " + formatted);
            } catch (Exception ex) {
                ex.printStackTrace();
            }


            //colore
            String activityType = row.getActivityType();
            Log.v("COLOR", "TYPE ACTIVITY: " + activityType);
            try {
                // Colour resources are named bgpromo_ plus the activity type, so type "3" looks up
                // R.color.bgpromo_3.
                String resourceName = "bgpromo_" + activityType;
                // getIdentifier returns 0 when no such colour exists, and getColor(0) then throws
                // Resources.NotFoundException; it is caught below, so the image is still bound.
                int resId = mContext.getResources().getIdentifier(resourceName, "color", mContext.getPackageName());
                int color = mContext.getResources().getColor(resId);
                holder.viewBgColor.setBackgroundColor(color);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The empty-promotions drawable is set before the URL, so the view starts from it
            // rather than from a recycled row's picture.
            holder.imageView.setImageResource(R.drawable.ico_promotions_empty);
            holder.imageView.setImageUrl(row.getImageUrl(), mImageLoader);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return convertView;
    }

}
