/*
 * Shows a list of photo URLs as square grid cells loaded through the shared Volley image loader,
 * where the exact string "plus" marks a cell that shows the plusImage resource instead of a photo.
 * getView inflates a cell once and caches its views in a ViewHolder, then on each bind resets the
 * placeholder to transparent and applies either the plus image or the item's URL, so a recycled
 * cell does not keep the previous item's placeholder.
 */
package com.miritor.calvavex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.toolbox.ImageLoader;
import com.miritor.utility.NetworkSquareImageView;
import com.miritor.utility.VolleySingleton;

import java.util.List;

public class GridPhotoAdapter extends BaseAdapter {
    ImageLoader mImageLoader;
    private Context mContext;
    private List<String> photo;
    private int layoutResourceId;
    /**
     * Drawable resource id shown for "plus" entries.
     */
    private int plusImage;

    public GridPhotoAdapter(Context mContext, int layoutResourceId, List<String> photo, int plusImage) {
        mImageLoader = VolleySingleton.getInstance(mContext).getImageLoader();
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.photo = photo;
        this.plusImage = plusImage;
    }

    @Override
    public int getCount() {
        return photo.size();
    }

    @Override
    public String getItem(int position) {
        return photo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    static class ViewHolder {
        NetworkSquareImageView image;
        ProgressBar pbLoading;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;

        String item = getItem(position);

        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.image = v.findViewById(R.id.picView);
            holder.pbLoading = v.findViewById(R.id.pbLoadImage);

            if(item.equals("plus")){
                holder.image.setImageUrl(null, mImageLoader);
                holder.image.setDefaultImageResId(plusImage);
                holder.pbLoading.setVisibility(View.INVISIBLE);
            }

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // Reset on every bind; without it, a cell once used for "plus" would show the plus
        // drawable as the placeholder while a real photo loads.
        holder.image.setDefaultImageResId(android.R.color.transparent);
        holder.image.setAdjustViewBounds(true);

        if(item.equals("plus")){
            // With a null URL there is nothing to fetch, so the default image set on the next line
            // is what the cell displays.
            holder.image.setImageUrl(null, mImageLoader);
            holder.image.setDefaultImageResId(plusImage);
            holder.pbLoading.setVisibility(View.INVISIBLE);
        }
        else
            holder.image.setImageUrl(item, mImageLoader);


        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        return v;
    }
}
