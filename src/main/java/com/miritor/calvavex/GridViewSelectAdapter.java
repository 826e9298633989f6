/*
 * Shows dogs as selectable grid cells, with an image from the shared Volley loader and a name, and
 * marks each cell's state from the dog: getSelected() equal to 1 means selected, and isDisabled()
 * turns on a separate overlay. Views are inflated once and cached in a ViewHolder. Every bind
 * rewrites image, name, selection label, overlay and opacity, so recycled cells show the current
 * dog's state.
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

public class GridViewSelectAdapter extends BaseAdapter {
    ImageLoader mImageLoader;
    private Context mContext;
    private List<BWdog> dogs;
    private int layoutResourceId;

    public GridViewSelectAdapter(Context mContext, int layoutResourceId, List<BWdog> dogs) {
        mImageLoader = VolleySingleton.getInstance(mContext).getImageLoader();
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.dogs = dogs;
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
        TextView select;
        NetworkSquareImageView image;
        ImageView disabledView;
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
            holder.disabledView = (ImageView) v.findViewById(R.id.disabledView);
            holder.select =  v.findViewById(R.id.txtSelect);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        holder.image.setAdjustViewBounds(true);
        holder.image.setImageUrl(item.getImage(), mImageLoader);
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.name.setText(item.getName());

        // Unselected cells are dimmed to 30% opacity; only getSelected() == 1 gives full opacity,
        // so any other value, e.g. 0 or 2, counts as unselected.
        float alpha = 0.3f;
        if (item.getSelected() == 1){
            alpha = 1f;
        }

        holder.select.setVisibility((item.getSelected() == 1) ? View.VISIBLE : View.INVISIBLE);
        // Disabled is independent of selection, so a cell can show the selection label and the
        // disabled overlay at the same time.
        holder.disabledView.setVisibility(item.isDisabled() ? View.VISIBLE :View.INVISIBLE);
        holder.image.setAlpha(alpha);
        return v;
    }
}
