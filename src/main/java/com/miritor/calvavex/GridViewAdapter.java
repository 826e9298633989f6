/*
 * Fills a grid with dogs, each cell showing the dog's image from the shared Volley loader, its
 * name and its distance text. Cells are inflated once and their views cached in a ViewHolder on
 * the view tag. Each getView call rewrites image, name and distance from the dog at that position,
 * so recycled cells show current data.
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

public class GridViewAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The caller's list itself is kept, so later changes to it appear once the grid is notified of
     * them.
     */
    private List<BWdog> dogs;
    private ImageLoader mImageLoader;
    private int layoutResourceId;

    public GridViewAdapter(Context mContext, int layoutResourceId, List<BWdog> dogs) {
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.dogs = dogs;
        mImageLoader = VolleySingleton.getInstance(this.mContext).getImageLoader();
    }

    @Override
    public int getCount() {
        return dogs.size();
    }

    @Override
    public Object getItem(int position) {
        return dogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    static class ViewHolder {
        TextView name;
        TextView distance;
        NetworkSquareImageView image;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;

        BWdog item = (BWdog) getItem(position);

        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.name = (TextView) v.findViewById(R.id.txtName);
            holder.image = (NetworkSquareImageView) v.findViewById(R.id.picView);
            holder.distance = (TextView) v.findViewById(R.id.txtDistance);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        holder.image.setAdjustViewBounds(true);
        // Setting a new URL on a recycled view replaces the previous dog's image or pending load.
        holder.image.setImageUrl(item.getImage(), mImageLoader);
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.name.setText(item.getName());
        holder.distance.setText(item.getDistance());
        return v;
    }
}
