/*
 * Binds each LostFoundReport in the list given to the constructor to one grid cell, showing the
 * dog's name and a thumbnail loaded through the shared Volley ImageLoader. The list is kept by
 * reference, so the owner changes it and calls notifyDataSetChanged to refresh the grid.
 */
package com.miritor.lostfound;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.miritor.calvavex.R;
import com.miritor.utility.NetworkSquareImageView;
import com.miritor.utility.VolleySingleton;

import java.util.List;

public class GridViewLostFoundAdapter extends BaseAdapter{
    private Context mContext;
    private List<LostFoundReport> dogs;
    private int layoutResourceId;
    private ImageLoader mImageLoader;
    public GridViewLostFoundAdapter(Context context, int layoutResourceId, List<LostFoundReport> dogs) {
        super();
        this.layoutResourceId = layoutResourceId;
        mContext = context;
        this.dogs = dogs;
        // All cells share one ImageLoader taken from the Volley singleton.
        mImageLoader = VolleySingleton.getInstance(mContext).getImageLoader();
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LostFoundReport dog = (LostFoundReport) this.getItem(position);
        // A cell is inflated only when no recycled view is offered; its child views are looked up
        // once and kept in a ViewHolder in the view's tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.txtName);
            holder.image = (NetworkSquareImageView)convertView.findViewById(R.id.picView);
            holder.distance = (TextView) convertView.findViewById(R.id.txtDistance);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.image.setAdjustViewBounds(true);
        // Set on every call, because a recycled cell still shows the previous report's image.
        holder.image.setImageUrl(dog.getDog_thumbnail(), mImageLoader);
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        holder.name.setText(dog.getDog_name());
        return convertView;
    }
    /**
     * Caches a cell's child views so rebinding skips findViewById.
     */
    static class ViewHolder {
        TextView name;
        TextView distance;
        NetworkSquareImageView image;
    }
}
