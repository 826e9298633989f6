/*
 * Binds dogs to grid cells loaded with Glide, where a dog whose image is the string "plus" is
 * drawn with the plusImage resource instead of a photo. getView inflates each cell once, stores
 * its views in a ViewHolder and adds a touch hook. On every bind it clears the image, resets
 * padding, loads the plus drawable or the dog's image, and frames the current user's own dog with
 * 2 pixels of padding. A nonzero width is passed to the image view's initFifthSize on each bind.
 */
package com.miritor.calvavex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.miritor.utility.QuadSquareImageView;
import com.miritor.utility.VolleySingleton;
import com.miritor.utility.global;
import com.bumptech.glide.Glide;

import java.util.List;

public class GridViewPlusAdapter extends BaseAdapter {
    private Context mContext;
    private ImageLoader mImageLoader;
    private List<BWdog> dogs;
    private int layoutResourceId;
    private int plusImage;
    /**
     * A value of 0 skips the initFifthSize call in getView.
     */
    private int width;

    public GridViewPlusAdapter(Context mContext, int layoutResourceId, List<BWdog> dogs, int plusImage, int width) {
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.dogs = dogs;
        this.plusImage = plusImage;
        mImageLoader = VolleySingleton.getInstance(this.mContext).getImageLoader();
        this.width = width;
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
        QuadSquareImageView image;
        ProgressBar pbLoading;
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
            holder.name =  v.findViewById(R.id.txtName);
            holder.image =  v.findViewById(R.id.picView);
            holder.distance = v.findViewById(R.id.txtDistance);
            //item loading
            holder.pbLoading = v.findViewById(R.id.pbLoadImage);

            // Any touch on the image clears global.notifBottom; returning false leaves the event
            // unconsumed, so the grid's own item click handling still runs.
            holder.image.setOnTouchListener((v1, e) -> {
                //nascondo animazione notifica
                global.notifBottom = false;
                //passo l'evento al listener dell'item
                return false;
            });

            if(item.getImage().equals("plus")){
                Glide.with(holder.image)
                        .load(plusImage)
                        .into(holder.image);
                holder.pbLoading.setVisibility(View.INVISIBLE);
            }

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // Loading a transparent colour first replaces the recycled cell's previous image before
        // the real load below.
        Glide.with(holder.image).load(android.R.color.transparent).into(holder.image);
        holder.image.setAdjustViewBounds(true);

        // Reset here because a recycled cell may still carry the 2-pixel frame from a previous
        // item that was the user's own dog.
        holder.image.setPadding(0,0,0,0);
        if(item.getImage().equals("plus")){
            Glide.with(holder.image)
                    .load(plusImage)
                    .into(holder.image);
            holder.pbLoading.setVisibility(View.INVISIBLE);
        }
        else{
            Glide.with(holder.image)
                    .load(item.getImage())
                    .into(holder.image);

            // Compares against global.myDog, so that value must be set before the grid binds any
            // non-plus item.
            if(global.myDog.getDogid().equals(item.getDogid())){
                holder.image.setPadding(2, 2, 2, 2);
            }
        }

        if(width != 0)
            holder.image.initFifthSize(width);

        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.name.setText(item.getName());
        holder.distance.setText(item.getDistance());
        return v;
    }
}
