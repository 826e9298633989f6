/*
 * Binds a list of BWclassActivityItem.ItemReviews to rows of an AdapterView. Each row shows a
 * photo, a name, text and a five-paw rating, and tapping the photo opens a profile screen. getView
 * inflates a row only when no recycled one is offered and caches its child views in a ViewHolder
 * stored as the row tag. It then rebinds every field on each call, so a reused row never keeps
 * another review's content. Images load through the ImageLoader shared by VolleySingleton.
 */
package com.miritor.calvavex;

import android.content.Context;
import android.content.Intent;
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

public class ReviewCell_Adapter extends BaseAdapter {

    private Context mContext;
    private int layoutResourceId;
    /**
     * Stored by reference and not copied; it must be non-null, since getCount calls size() on it.
     */
    private List<BWclassActivityItem.ItemReviews> reviews;

    ImageLoader mImageLoader;

    public ReviewCell_Adapter(Context context, int layoutResourceId, List<BWclassActivityItem.ItemReviews> reviews) {

        this.mContext = context;
        this.reviews = reviews;
        this.layoutResourceId = layoutResourceId;
        // Fetched once per adapter from the shared VolleySingleton instead of once per row.
        this.mImageLoader = VolleySingleton.getInstance(mContext).getImageLoader();
    }

    @Override
    public int getCount() {
        return reviews.size();
    }

    @Override
    public Object getItem(int position) {
        return reviews.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;
        final BWclassActivityItem.ItemReviews rev = (BWclassActivityItem.ItemReviews) getItem(position);

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with attachToRoot false gives the row layout params from parent without
            // adding it, so getLayoutParams() is non-null below. With integer division, a
            // global.wid of 1080 gives 10800 / 32 = 337 pixels.
            row = inflater.inflate(layoutResourceId, parent, false);
            //Keep consistent scaling
            row.getLayoutParams().height = (global.wid * 10 /32) ;

            holder = new ViewHolder();
            holder.name = (TextView) row.findViewById(R.id.txtDogName);
            holder.text = (TextView) row.findViewById(R.id.txtReview);

            holder.image = (NetworkSquareImageView) row.findViewById(R.id.dogImageView);
            holder.imageRate1 = (ImageView) row.findViewById(R.id.imageRate1);
            holder.imageRate2 = (ImageView) row.findViewById(R.id.imageRate2);
            holder.imageRate3 = (ImageView) row.findViewById(R.id.imageRate3);
            holder.imageRate4 = (ImageView) row.findViewById(R.id.imageRate4);
            holder.imageRate5 = (ImageView) row.findViewById(R.id.imageRate5);

            // Storing the holder as the tag lets a recycled row skip findViewById; the else branch
            // reads it back.
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();


        }
        holder.image.setAdjustViewBounds(true);
        holder.image.setImageUrl(rev.getUrlPhoto(), mImageLoader);
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // This tag on the image view is separate from the row tag that holds the ViewHolder.
        holder.image.setTag(rev.getItemId() );

        holder.name.setText(rev.getName());
        holder.text.setText(rev.getText());
        // getRates() must hold a decimal integer; Integer.parseInt throws NumberFormatException
        // otherwise. A rating of 3 fills paws 1 to 3; all start white, so a recycled row shows its own.
        holder.imageRate1.setImageResource(R.drawable.pawsmallwhite);
        holder.imageRate2.setImageResource(R.drawable.pawsmallwhite);
        holder.imageRate3.setImageResource(R.drawable.pawsmallwhite);
        holder.imageRate4.setImageResource(R.drawable.pawsmallwhite);
        holder.imageRate5.setImageResource(R.drawable.pawsmallwhite);
        if(Integer.parseInt(rev.getRates())>0) holder.imageRate1.setImageResource(R.drawable.pawsmallgreen);
        if(Integer.parseInt(rev.getRates())>1) holder.imageRate2.setImageResource(R.drawable.pawsmallgreen);
        if(Integer.parseInt(rev.getRates())>2) holder.imageRate3.setImageResource(R.drawable.pawsmallgreen);
        if(Integer.parseInt(rev.getRates())>3) holder.imageRate4.setImageResource(R.drawable.pawsmallgreen);
        if(Integer.parseInt(rev.getRates())>4) holder.imageRate5.setImageResource(R.drawable.pawsmallgreen);


        // A new listener replaces the old one on every bind, so a recycled row always captures the
        // rev of its current position.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item id is compared as a string with the dog id of global.myDog. A match
                // opens BWprofileActivity with no extras; otherwise
                // BWdailyBarkOtherProfileActivity gets the id under the key packageName +
                // ".dogid".
                if( rev.getItemId().toString().equals(global.myDog.getDogid())) {
                    Intent intent = new Intent(mContext, BWprofileActivity.class);
                    mContext.startActivity(intent);
                }
                else{
                    final	String PACKAGE_NAME;
                    PACKAGE_NAME = mContext.getPackageName();
                    Intent intent = new Intent(mContext,BWdailyBarkOtherProfileActivity.class);
                    intent.putExtra(PACKAGE_NAME + ".dogid", rev.getItemId().toString());
                    mContext.startActivity(intent);
                }
            }
        });


        return row;
    }

    /**
     * Caches a row's child views; being static, it holds no reference to the adapter.
     */
    static class ViewHolder {

        NetworkSquareImageView image;
        TextView name, text;
        ImageView imageRate1, imageRate2, imageRate3, imageRate4, imageRate5;

    }


}
