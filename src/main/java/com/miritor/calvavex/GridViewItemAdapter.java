/*
 * Shows map marker items in a grid: a photo through the shared Volley loader, a title, a distance
 * and a premium border. Views are inflated once and kept in a ViewHolder; each bind sets the
 * optional default image, the photo URL, the texts and the border from the current item. The
 * border is visible only when getPremium() returns the exact string "true". A default image
 * resource can be set through setImageResource and applies to cells bound after that call.
 */
package com.miritor.calvavex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.miritor.utility.NetworkSquareImageView;
import com.miritor.utility.VolleySingleton;

import java.util.List;

public class GridViewItemAdapter extends BaseAdapter {
    ImageLoader mImageLoader;
    private Context mContext;
    private List<BWclassActivityMarkerItem> items;
    private int layoutResourceId;
    /**
     * 0 means no default image is set on the cells; any other value is used as the drawable
     * resource id shown while photos load.
     */
    private int imageResource = 0;

    public GridViewItemAdapter(Context mContext, int layoutResourceId, List<BWclassActivityMarkerItem> items) {
        mImageLoader = VolleySingleton.getInstance(mContext).getImageLoader();
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.items = items;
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
        return 0;
    }

    static class ViewHolder {
        TextView name;
        TextView distance;
        RelativeLayout border_premium;
        NetworkSquareImageView image;
        ImageView isSitter, isWalker;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;

        BWclassActivityMarkerItem item = (BWclassActivityMarkerItem) getItem(position);

        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.name = (TextView) v.findViewById(R.id.txtName);
            holder.image = (NetworkSquareImageView) v.findViewById(R.id.picView);
            holder.distance = (TextView) v.findViewById(R.id.txtDistance);
            holder.border_premium = (RelativeLayout) v.findViewById(R.id.border_premium);

            // The premium check also runs here at inflation; any exception from reading the flag,
            // such as a null premium value, is printed and the border keeps the visibility it had
            // from the layout.
            try {
                if (item.getPremium().equals("true")) {
                    //bordo premium
                    holder.border_premium.setVisibility(View.VISIBLE);
                } else {
                    holder.border_premium.setVisibility(View.INVISIBLE);
                }
            } catch (Exception er) {
                er.printStackTrace();
            }

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // Skipped while imageResource is 0, so the cell keeps whatever default image the view
        // already had.
        if(imageResource != 0)
            holder.image.setDefaultImageResId(imageResource);

        holder.image.setAdjustViewBounds(true);
        holder.image.setImageUrl(item.getUrlphotosmall(), mImageLoader);
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        holder.name.setText(item.getTitle());
        holder.distance.setText(item.getDistance());

        // Run on every bind so recycled cells take the current item's border; if getPremium()
        // throws, the border keeps the state from the cell's previous bind.
        try {
            if (item.getPremium().equals("true")) {
                //bordo premium
                holder.border_premium.setVisibility(View.VISIBLE);
            } else {
                holder.border_premium.setVisibility(View.INVISIBLE);
            }
        } catch (Exception er) {
            er.printStackTrace();
        }

        return v;
    }

    public int getImageResource() {
        return imageResource;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }
}
