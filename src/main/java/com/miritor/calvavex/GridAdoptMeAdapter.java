/*
 * Binds a list of adoption items to grid cells, one per item, showing the item's name, a thumbnail
 * loaded through the shared Volley image loader, and a gender bullet. getView inflates a cell
 * once, caches its views in a ViewHolder stored as the view tag, and on every call, whether the
 * cell is new or recycled, rewrites all three views from the item at that position.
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
import com.miritor.utility.global;

import java.util.List;

/*
 *
 * Adapter
 * Tab Adotta
 *
 */

public class GridAdoptMeAdapter extends BaseAdapter {
    ImageLoader mImageLoader;
    private Context mContext;
    /**
     * The caller's list is kept by reference, so changes to it show up after notifyDataSetChanged;
     * getCount and getItem read it directly.
     */
    private List<BWclassActivityItem.ItemAdoptMe> items;
    private int layoutResourceId;

    public GridAdoptMeAdapter(Context mContext, int layoutResourceId, List<BWclassActivityItem.ItemAdoptMe> items) {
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
        NetworkSquareImageView image;
        ImageView imageGender;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;

        BWclassActivityItem.ItemAdoptMe item = (BWclassActivityItem.ItemAdoptMe) getItem(position);

        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.name = v.findViewById(R.id.txtName);
            holder.image = v.findViewById(R.id.picView);
            holder.imageGender = v.findViewById(R.id.imageGender);

            // Sized only at inflation because recycled cells keep their layout params; integer
            // division of global.wid by 16, e.g. 1080 gives 67.
            holder.imageGender.getLayoutParams().width =  global.wid / 16;

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // recycled views must show the gender of the current item
        if("female".equals(item.getGender()))
            holder.imageGender.setImageResource(R.drawable.adoptme_fbullet);
        else
            holder.imageGender.setImageResource(R.drawable.adoptme_mbullet);

        holder.image.setAdjustViewBounds(true);
        // Setting the URL on every bind replaces whatever image a recycled cell was showing or
        // loading for its previous item.
        holder.image.setImageUrl(item.getUrlThumb(), mImageLoader);

        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        holder.name.setText(item.getName());
        return v;
    }
}
